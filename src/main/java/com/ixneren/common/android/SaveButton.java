package com.ixneren.common.android;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ImageView;

/**
 * The save action of a share panel: shows whether the file still has to be saved or is saved.
 */
public class SaveButton extends ImageView {
	public enum State {
		SAVE, SAVED
	}

	private State state = State.SAVE;

	public SaveButton(Context context) {
		super(context);
	}

	public SaveButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
		setImageResource(state == State.SAVED ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_menu_save);
	}
}
