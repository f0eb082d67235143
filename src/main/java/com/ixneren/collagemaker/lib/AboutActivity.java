/*
 * Shows the About screen with the support tag, the app version and the bundled open-source
 * licenses, and reports its start and stop to analytics. It also has two hidden tap gestures.
 * Seven taps on the version text schedule the periodic tasks to run at once. Seven taps on the
 * logo open an input dialog whose text goes to the command executor. The logo's tap count is kept
 * in a field, while the version's count is kept inside its own listener.
 */
package com.ixneren.collagemaker.lib;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.InputDialog;
import com.ixneren.photosuite.editor.debugging.PhotosuiteCommandExecutor;
import com.ixneren.photosuite.jobs.PeriodicTaskService;

public class AboutActivity extends AppCompatActivity {
    /**
     * Counts taps on the logo across clicks and goes back to zero after each seventh tap.
     */
    private int wishTapCount;

    /**
     * Asks for one line of text and passes it to the command executor. If the executor throws
     * IllegalArgumentException, a toast is shown instead, so a rejected entry does not end the
     * activity.
     */
    private void showWishDialog() {
        InputDialog.show(this, "What is your quest?", new Callbacks.Callback<String>() {
            @Override
            public void onResult(String s) {
                try {
                    PhotosuiteCommandExecutor.execute(AboutActivity.this, s);
                } catch (IllegalArgumentException e) {
                    Toast.makeText(AboutActivity.this, "Your wish is my command.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The shared layout's rows that only the slideshow's About screen wires stay hidden here.
        for (int rowId : new int[] {R.id.credits, R.id.terms, R.id.whats_new, R.id.send_diagnostics}) {
            findViewById(rowId).setVisibility(View.GONE);
        }
        final TextView supportTagView = (TextView) findViewById(R.id.support_tag);
        // Placeholder text that stays until the device id callback arrives and replaces it.
        supportTagView.setText("Support tag: ...");
        DeviceId.requestDeviceId(this, new Callbacks.Callback<String>() {
            @Override
            public void onResult(String deviceTag) {
                supportTagView.setText("Support tag: " + deviceTag);
            }
        });

        supportTagView.setOnClickListener(new View.OnClickListener() {
            int tapCount = 0;

            @Override
            public void onClick(View view) {
                tapCount++;
            }
        });

        String versionName = AndroidUtil.getVersionName(this);

        String versionText = "Version " + versionName;

        TextView versionTextView = (TextView) findViewById(R.id.version);
        versionTextView.setText(versionText);

        // Seven taps on the version run the periodic tasks right away
        versionTextView.setOnClickListener(new View.OnClickListener() {
            // This count belongs to this listener only and is reset on the seventh tap, so each
            // trigger needs seven new taps.
            int tapCount = 0;

            @Override
            public void onClick(View view) {
                tapCount++;
                if (tapCount >= 7) {
                    tapCount = 0;
                    PeriodicTaskService.schedule(AboutActivity.this, PeriodicTaskService.Run.IMMEDIATELY);
                    Toast.makeText(AboutActivity.this, "I heard you.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Seven taps on the logo open the command dialog
        int logoId = com.ixneren.photosuite.lib.R.id.logo;
        findViewById(logoId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wishTapCount++;
                // The count resets after the dialog opens, so the 7th and the 14th taps each open
                // it, and the 8th does not.
                if (wishTapCount == 7) {
                    showWishDialog();
                    wishTapCount = 0;
                }
            }
        });


        WebView webView = (WebView) findViewById(R.id.licenses);
        // Loads the licence text packaged in the app's assets folder through the android_asset
        // file URL.
        webView.loadUrl("file:///android_asset/Opensource_licenses.txt");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        // Any item other than the up arrow goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        // Analytics is told before super.onStart, and onStop likewise tells it before
        // super.onStop.
        AnalyticsFactory.getInstance().onActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        AnalyticsFactory.getInstance().onActivityStop(this);
        super.onStop();
    }
}
