/*
 * Shows the terms-of-use text in a scroll view built in code, so long text can be read past the
 * screen height. The screen keeps no state and has no actions.
 */
package com.ixneren.slideshow;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixneren.slideshow.lib.R;

/**
 * The terms of use of the slideshow app.
 */
public class TermsActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.terms_text);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(text);
		setContentView(scroll);
	}
}
