// Stands in for the MoPub SDK's banner view (com.mopub:mopub-sdk): a plain stand-in network that
// answers a load on the main thread with a placeholder banner (a grey strip saying "Ad") for a
// request that names an ad unit, and with NO_FILL for one that names none.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);

        void onBannerClicked(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener listener;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        final boolean fill = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (fill) {
                    removeAllViews();
                    TextView ad = new TextView(getContext());
                    ad.setText("Ad");
                    ad.setTextColor(Color.BLACK);
                    ad.setGravity(Gravity.CENTER);
                    ad.setBackgroundColor(Color.LTGRAY);
                    ad.setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
                    addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                if (listener != null) {
                    if (fill) {
                        listener.onBannerLoaded(MoPubView.this);
                    } else {
                        listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    }
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
