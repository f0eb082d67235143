// Stands in for Google Play services' +1 button (com.google.android.gms:play-services-plus): a
// button that, once initialized with a page url, hands a view intent for that page to its
// listener when tapped.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
    public interface OnPlusOneClickListener {
        void onPlusOneClick(Intent intent);
    }

    private OnPlusOneClickListener listener;
    private String url;

    public PlusOneButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+1");
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url != null && listener != null) {
                    listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }

    public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
        this.listener = listener;
    }

    public void initialize(String url, int activityRequestCode) {
        this.url = url;
    }
}
