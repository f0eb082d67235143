// Stands in for the MoPub SDK's interstitial (com.mopub:mopub-sdk): a plain stand-in network that
// answers a load on the main thread, filling a request that names an ad unit and answering
// NETWORK_NO_FILL to one that names none; show() puts up a placeholder ad, a dialog saying "Ad".
package com.mopub.mobileads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = fill;
                if (listener != null) {
                    if (fill) {
                        listener.onInterstitialLoaded(MoPubInterstitial.this);
                    } else {
                        listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                    }
                }
            }
        });
    }

    /**
     * Drops the listener, so an answer still on its way reaches no one.
     */
    public void destroy() {
        listener = null;
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Each loaded ad shows once.
     */
    public boolean show() {
        if (!ready || activity.isFinishing()) {
            return false;
        }
        ready = false;
        new AlertDialog.Builder(activity)
                .setMessage("Ad")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onInterstitialDismissed(MoPubInterstitial.this);
                        }
                    }
                })
                .show();
        if (listener != null) {
            listener.onInterstitialShown(MoPubInterstitial.this);
        }
        return true;
    }
}
