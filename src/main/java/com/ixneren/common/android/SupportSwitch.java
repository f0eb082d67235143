/*
 * Draws a CompoundButton entirely in its own onDraw, without calling super, as a two-half switch
 * over the padded height. Checked shows the right half blue with "ON", unchecked shows the left
 * half grey with "OFF", and a pressed state uses a brighter blue in either half. Touch handling
 * sets the pressed state on down and toggles through performClick on up. setChecked always clears
 * the pressed state and redraws.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.CompoundButton;

public class SupportSwitch extends CompoundButton {

	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	public SupportSwitch(Context context) {
		super(context);
	}

	public SupportSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		int top = getPaddingTop();
		int bottom = h - getPaddingBottom();
		int mid = w/2;
		
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(0xffc7c7c7);
		// The light track spans the full width first; the active half is painted over it.
		canvas.drawRect(0, top, w, bottom, fillPaint);
		
		// The label uses the button's own text size, so the usual text size attribute sizes it.
		textPaint.setTextSize(getTextSize());
	
		if (isChecked()) {
			if (isPressed()) {
				fillPaint.setColor(0xff33b5e5); 
			} else {
				fillPaint.setColor(0xff28a2cb);
			}
			
			canvas.drawRect(mid, top, w, bottom, fillPaint); 
			String text = "ON";
			float x = TextLayout.getAlignedX(mid, w, HorizontalAlign.CENTER, textPaint, text);
			textPaint.setColor(0xffffffff);
			float y = TextLayout.getAlignedY(top, bottom,
					VerticalAlign.CENTER, textPaint);
			
			canvas.drawText(text, x, y, textPaint);
		} else {
			if(isPressed()) {
				fillPaint.setColor(0xff33b5e5);
			} else {
				fillPaint.setColor(0xffb5b5b5);
			}
			
			canvas.drawRect(0, top, mid, bottom, fillPaint); 
			String text = "OFF";
			float x = TextLayout.getAlignedX(0, mid, HorizontalAlign.CENTER, textPaint, text);
			textPaint.setColor(0xfff0f0f0);
			float y = TextLayout.getAlignedY(top, bottom,
					VerticalAlign.CENTER, textPaint);
			
			canvas.drawText(text, x, y, textPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// Every up event clicks, wherever the finger is lifted, and CompoundButton's
			// performClick toggles the checked state.
			playSoundEffect(SoundEffectConstants.CLICK);
			performClick();
			setPressed(false);
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			invalidate();
			break;
		default :
			// Moves and other actions fall through to CompoundButton's own handling.
			handled = super.onTouchEvent(event);
			break;
		}
		
		return handled;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// A state change from code or from performClick is therefore always drawn unpressed.
		setPressed(false);
		invalidate();
	}
}
