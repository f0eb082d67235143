/*
 * Shows one pack, named by the "pk" intent extra, with its image and description, and wires
 * buttons to start a download, cancel the download, close the screen and toggle notifications. The
 * notification checkbox starts from the saved preference. When Play services are available, a
 * PlusClient is connected in onStart and disconnected in onStop so the +1 button in onResume can
 * use it. A connection failure that has a resolution launches it with request code 9000, and a
 * successful return reconnects in onActivityResult. The result stays canceled unless other code
 * sets it.
 */
package com.ixneren.collagemaker;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.collagemaker.packs.PackInfo;
import com.ixneren.collagemaker.packs.PackManager;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.AndroidUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPackActivity extends android.support.v7.a.f implements GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {
    /**
     * Static and single-threaded, so it is shared by every instance of this activity and runs
     * submitted tasks one at a time.
     */
    static ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);
    View downloadButtonsView;
    Button downloadButton;
    View downloadingView;
    int launchMode;
    private PlusOneButton plusOneButton;
    ProgressBar progressBar;
    Preferences preferences;
    private PlusClient plusClient;
    private boolean playServicesAvailable;
    Logger callbackHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_pack);
        this.playServicesAvailable = AndroidUtils.isPlayServicesAvailable(this);
        Intent intent = getIntent();
        String packId = intent.getStringExtra("pk");
        // Only launches flagged with the "cn" extra send the NotificationClicked event, under the
        // category "pack__" plus the pack id.
        if (intent.getBooleanExtra("cn", false)) {
            Analytics.tracker.trackEvent("pack__" + packId, new String[]{"NotificationClicked"});
        }
        this.launchMode = intent.getIntExtra("lm", 0);
        this.preferences = Preferences.getInstance(this);
        CheckBox cb = (CheckBox) findViewById(R.id.enable_notifications);
        cb.setChecked(this.preferences.notificationsEnabled);
        cb.setOnCheckedChangeListener(new NotificationsCheckedChangeListener(this));
        this.downloadButtonsView = findViewById(R.id.download_buttons);
        this.downloadingView = findViewById(R.id.downloading);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The pack's fields are read right away, so "pk" must name a pack that PackManager knows.
        PackInfo pack = PackManager.getInstance().getPack(packId);
        TextView description = (TextView) findViewById(R.id.pack_description);
        description.setText(pack.description);
        this.downloadButton = (Button) findViewById(R.id.download_btn);
        // The listener gets both the PackInfo and its id.
        this.downloadButton.setOnClickListener(new DownloadPackClickListener(this, pack, packId));
        ((ImageView) findViewById(R.id.pack_image)).setImageResource(pack.imageResId);
        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.cancel_download).setOnClickListener(new CancelDownloadClickListener(this));
        this.plusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
        // The client is built only here, and every later use of plusClient checks the same flag,
        // so it is never touched while null.
        if (this.playServicesAvailable) {
            this.plusClient = new PlusClient.Builder(this, this, this).clearScopes().build();
        } else {
            // 4 is View.INVISIBLE, which keeps the prompt's space in the layout, while 8 is
            // View.GONE, which removes the button from the layout entirely.
            findViewById(R.id.please_plus_one).setVisibility(4);
            this.plusOneButton.setVisibility(8);
        }
        // 0 is RESULT_CANCELED, so the caller sees a cancel unless a later setResult replaces it.
        setResult(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.tracker.register(this);
        if (this.playServicesAvailable) {
            // Paired with the disconnect in onStop, so the client is connected only while the
            // activity is visible.
            this.plusClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.tracker.unregister(this);
        if (this.playServicesAvailable) {
            this.plusClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.playServicesAvailable) {
            // This runs on every resume, so the button is set up again with the client and the +1
            // URL each time the screen returns.
            this.plusOneButton.initialize(this.plusClient, AndroidUtils.getPlusOneUrl(this), 7);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK, so the client reconnects only when the resolution started in
        // onConnectionFailed returns successfully.
        if (this.playServicesAvailable && 9000 == requestCode && -1 == resultCode) {
            this.plusClient.connect();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures without a resolution are ignored, and the client stays unconnected.
        if (connectionResult.hasResolution()) {
            try {
                // 9000 is the request code checked in onActivityResult
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                // The resolution could not be started, so the connection is simply tried again.
                this.plusClient.connect();
            }
        }
    }
}
