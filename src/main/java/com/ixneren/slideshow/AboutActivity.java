/*
 * Shows the about screen: version text, a support tag filled in once the device id arrives, links
 * to the credits, terms and what's-new screens, and a button that builds a diagnostics zip in the
 * background and hands it to an e-mail intent. The device-id callback writes the static
 * supportTag, and the diagnostics task later reads it for the subject line. A banner manager is
 * created at the end of onCreate and follows the activity's pause, resume and destroy calls.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.ads.lib.BannerManager;
import com.ixneren.common.Callbacks;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AndroidUtil;
import com.ixneren.common.android.DeviceId;
import com.ixneren.common.android.HandledExceptionLoggerFactory;
import com.ixneren.photosuite.jobs.PeriodicTaskService;

import java.io.File;
import java.io.IOException;

public class AboutActivity extends AppCompatActivity{
	
	/**
	 * Written by the device-id callback in onCreate and read by DiagnosticsTask.onPostExecute.
	 * Because it is static, it outlives any single activity instance and is shared by all of them
	 * in the process.
	 */
	private static String supportTag;
		
	// Builds a diagnostics report and offers to send it by e-mail
	private void runDiagnostics(){
		// Passes the activity as the task's only parameter, which doInBackground then reads as
		// params[0].
		new DiagnosticsTask().execute(this);
	}
	
	/**
	 * Being a static nested class, it has no hidden outer reference. The activity reaches it only
	 * as the execute argument, and the task keeps it in context for the main-thread step after the
	 * work.
	 */
	static class DiagnosticsTask extends AsyncTask<Context, Void, String>{
		
		Context context;
		
		@Override
		protected String doInBackground(Context... params) {
			// Stored on the worker thread because onPostExecute needs it later for the e-mail
			// intent or the toast.
			this.context = params[0];
			// The report goes to the temp file path with .zip appended, so a base path P becomes
			// P.zip.
			String reportFilePath = com.ixneren.common.android.Files.getTempFilePath(context) + ".zip";
			try {
				Diagnostics.createReport(context, reportFilePath);
			} catch (IOException e) {
				HandledExceptionLoggerFactory.getLogger().logException(e);
				// A null result tells onPostExecute that the report failed, so it shows a toast
				// instead of sending.
				return null;
			}
			
			return reportFilePath;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				String subject = "Diagnostings report: " + supportTag;
				AndroidUtil.sendEmailWithAttachment(context, subject, "", new File(result), "Send", "diags@support.example");
			} else {
				Toast.makeText(context, "Failed", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private BannerManager bannerManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ixneren.slideshow.lib.R.layout.activity_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		String versionName = "Version " + AndroidUtil.getVersionName(this);
		
		final TextView supportTagView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.support_tag);
		supportTagView.setText("Support tag: ...");
        DeviceId.requestDeviceId(this, new Callbacks.Callback<String>() {
            @Override
            public void onResult(String deviceId) {
                supportTagView.setText("Support tag: " + deviceId);
                AboutActivity.supportTag = deviceId;
            }
        });
		
		supportTagView.setOnClickListener(new View.OnClickListener() {
			int tapCount = 0;
			@Override
			public void onClick(View v) {
				tapCount++;
			}
		});
		
		TextView versionView = (TextView) findViewById(com.ixneren.slideshow.lib.R.id.version);
		versionView.setText(versionName);
		versionView.setOnClickListener(new View.OnClickListener() {
			
			int clickCounter = 0;
			
			@Override
			public void onClick(View v) {
				clickCounter++;
				// Every seventh tap schedules the periodic task service to run immediately and
				// resets the counter, so taps 7, 14 and 21 each trigger it once.
				if (clickCounter >= 7) {
					clickCounter = 0;
					PeriodicTaskService.schedule(AboutActivity.this, PeriodicTaskService.Run.IMMEDIATELY);
					Toast.makeText(AboutActivity.this, "I heard you. ", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		findViewById(com.ixneren.slideshow.lib.R.id.credits).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCredits();
				
			}
		});
		
		findViewById(com.ixneren.slideshow.lib.R.id.terms).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openTerms();
				
			}
		});
		
		findViewById(com.ixneren.slideshow.lib.R.id.whats_new).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openWhatsNew();
				
			}
		});
		
		findViewById(com.ixneren.slideshow.lib.R.id.send_diagnostics).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runDiagnostics();
				
			}
		});
		
		// Created last, after the layout is set. onPause, onResume and onDestroy all call into it
		// without a null check.
		bannerManager = BannerManager.create(this);
		
	}
	
	@Override
	protected void onDestroy() {
		bannerManager.destroy();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		bannerManager.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		bannerManager.resume();
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		// Paired with onActivityStop in onStop so the analytics instance sees each visible span of
		// this screen.
		AnalyticsFactory.getInstance().onActivityStart(this);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		AnalyticsFactory.getInstance().onActivityStop(this);
		super.onStop();
	}
	
	protected void openCredits(){
		startActivity(new Intent(this, com.ixneren.collagemaker.lib.CreditsActivity.class));
	}
	
	protected void openTerms(){
		startActivity(new Intent(this, TermsActivity.class));
	}
	
	protected void openWhatsNew(){
		startActivity(new Intent(this, WhatsNewActivity.class));
	}
	

}
