// Stand-in for com.google.android.material.snackbar.Snackbar (not served here): a bar with the
// message and an optional action button, added at the bottom of the activity's content frame (or
// else the nearest FrameLayout at or above the given view) until it times out, is dismissed or its
// action is clicked.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

  public static final int LENGTH_LONG = 0;

  // LENGTH_LONG is the only length asked for.
  private static final int LONG_DURATION_MS = 2750;

  private final ViewGroup parent;
  private final LinearLayout bar;
  private final Runnable dismissRunnable = new Runnable() {
    @Override
    public void run() {
      dismiss();
    }
  };

  private Snackbar(ViewGroup parent, CharSequence text) {
    this.parent = parent;
    bar = new LinearLayout(parent.getContext());
    bar.setGravity(Gravity.CENTER_VERTICAL);
    bar.setBackgroundColor(Color.DKGRAY);
    TextView textView = new TextView(parent.getContext());
    textView.setText(text);
    textView.setTextColor(Color.WHITE);
    int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
    textView.setPadding(padding, padding, padding, padding);
    bar.addView(textView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
  }

  public static Snackbar make(View view, int resId, int duration) {
    ViewGroup frame = null;
    for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
      if (v instanceof FrameLayout && (frame == null || v.getId() == android.R.id.content)) {
        frame = (ViewGroup) v;
      }
      if (v.getId() == android.R.id.content) {
        break;
      }
    }
    return new Snackbar(frame, view.getResources().getText(resId));
  }

  public Snackbar setAction(int resId, final View.OnClickListener listener) {
    Button button = new Button(parent.getContext());
    button.setText(resId);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onClick(v);
        dismiss();
      }
    });
    bar.addView(button);
    return this;
  }

  public void show() {
    parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    bar.postDelayed(dismissRunnable, LONG_DURATION_MS);
  }

  public void dismiss() {
    bar.removeCallbacks(dismissRunnable);
    parent.removeView(bar);
  }
}
