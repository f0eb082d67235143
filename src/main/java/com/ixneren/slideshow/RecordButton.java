/*
 * Circular record button that drives a Recorder through a two-second countdown, then recording,
 * then stopped, advancing those states from its own onDraw by repeatedly invalidating itself. A
 * click cancels a countdown, starts one when stopped, and stops an active recording. While
 * recording, each frame polls Recorder.getLevel, keeps the peak for each 100 ms slot in levels,
 * and draws a circle that grows with a smoothed level. getSilentTimes later turns the slots whose
 * peak stayed below 900 into time ranges.
 */
package com.ixneren.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.TimeDuration;
import com.ixneren.common.android.UnitsHelper;
import com.ixneren.common.math.MathF;
import com.ixneren.common.math.Range2F;
import com.ixneren.slideshow.lib.R;

import java.util.ArrayList;
import java.util.List;

public class RecordButton extends View implements View.OnClickListener {
  /**
   * Recording stops itself after 30 minutes; this also sizes levels to 18001 slots of 100 ms.
   */
  private static final int MAX_RECORD_TIME_MILLIS = 30 * 60 * 1000;
  /**
   * Smoothed level that maps to the largest drawn radius; higher levels are clamped.
   */
  private static final int MAX_AUDIO_SAMPLE_LEVEL = 20000;
  
  private static final int[] COUNTDOWN_COLORS = {0xFFCCCCCC, 0xFFBBBBBB };
  private static final int COLOR_RECORD = 0xFFF44336;
  private static final int COLOR_LEVEL = 0xFFD32F2F;
  private static final int COUNTDOWN_DURATION_SECONDS = 2;
  private static final long COUNTDOWN_DURATION_MILLIS = 1000 * COUNTDOWN_DURATION_SECONDS;
  
  private enum State {
    COUNTDOWN, 
    RECORDING, 
    STOPPED
  }
  
  private State state = State.STOPPED;
  private long recordStartMillis = 0;
  
  private RectF circleBounds;
  private Recorder recorder;
  private Paint circlePaint = new Paint();
  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  
  private int elapsedMillis = 0;
  private int radius;
  private int smoothedLevel;
  private float textX, textY;

  /**
   * Peak level per 100 ms slot since recording began, cleared when a countdown starts; slot i
   * covers i*100 to i*100+99 ms.
   */
  private int[] levels = new int[MAX_RECORD_TIME_MILLIS / 100 + 1];
  private Matrix iconMatrix = new Matrix();
  private Bitmap iconBitmap;
  
  public interface Recorder {
    public void onRecordingStart();
    public void onRecordingStop();
    public int getLevel();
    
    public void onCountdownStart();
    public void onCountdownCancel();
  }
  
  /**
   * Must be set before the first click, because onClick and startRecording call the recorder
   * without a null check.
   */
  public void setRecorder(Recorder recorder) {
    this.recorder = recorder;
  }
  
  public RecordButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    squarePaint.setColor(0xFFFFFFFF);
    textPaint.setColor(0xFF333333);
    levelPaint.setColor(COLOR_LEVEL);
    
    setOnClickListener(this);
    
    iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.x0);
  }
  
  /**
   * Called from onDraw once the countdown has elapsed, so the recording clock restarts at the
   * moment recording really begins.
   */
  private void startRecording() {
    state = State.RECORDING;
    elapsedMillis = 0;
    recordStartMillis = System.currentTimeMillis();
    recorder.onRecordingStart();
  }

  /**
   * Only resets the drawn state without notifying the recorder; stopRecording adds that callback.
   */
  public void showStopped() {
    state = State.STOPPED;
    invalidate();
  }

  
  public void stopRecording() {
    showStopped();
    if (recorder!=null) {
      recorder.onRecordingStop();
    }
  }
  
  /**
   * Scans the slots covered by elapsedMillis and merges runs below 900 into millisecond ranges,
   * returning null rather than an empty list when no slot is quiet. With 400 ms elapsed and peaks
   * 1000, 500, 600, 1200 the result is one range 100 to 299; a quiet run still open at the end is
   * closed at elapsedMillis.
   */
  public List<TimeDuration> getSilentTimes() {
    List<TimeDuration> result = null;
    TimeDuration silenceRange = null;
    for (int i=0; i<elapsedMillis/100 && i<levels.length; i++) {
      if (levels[i]<900) {
        if (silenceRange==null) {
          silenceRange = new TimeDuration(i*100, i*100);
          if (result==null) {
            result = new ArrayList<TimeDuration>();
          }
          result.add(silenceRange);
        }
      } else {
        if (silenceRange!=null) {
          silenceRange.setEnd(i*100-1);
          silenceRange = null;
        }
      }
    }
    
    if (silenceRange!=null) {
      silenceRange.setEnd(elapsedMillis);
    }
    
    return result;
  }
  
  /**
   * The countdown start time reuses recordStartMillis, which startRecording resets once recording
   * begins.
   */
  @Override
  public void onClick(View v) {
    if (state==State.COUNTDOWN) {
      state = State.STOPPED;
      recorder.onCountdownCancel();
    } else if (state!=State.RECORDING) {
      state = State.COUNTDOWN;
      for (int i=0; i<levels.length; i++) {
        levels[i] = 0;
      }
      recorder.onCountdownStart();
      recordStartMillis = System.currentTimeMillis();
      elapsedMillis = 0;
    } else {
      stopRecording();
    }
    invalidate();
  }
  
  /**
   * State changes happen here: the countdown turns into recording after two seconds and recording
   * stops at the time limit, so both depend on the view still being drawn.
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    int x = getWidth()/2;
    int y = getHeight()/2;

    switch (state) {
    case STOPPED:
      circlePaint.setColor(COLOR_RECORD);
      canvas.drawCircle(x, y, radius, circlePaint);

      canvas.drawBitmap(iconBitmap, iconMatrix, null);
      
      break;
      
    case COUNTDOWN:
      long elapsedTimeMillis = System.currentTimeMillis() - recordStartMillis;
      if (elapsedTimeMillis>=COUNTDOWN_DURATION_MILLIS) {
        circlePaint.setColor(COLOR_RECORD);
        canvas.drawCircle(x, y, radius, circlePaint);
        
        startRecording();
      } else {
        // The elapsed second drives both the alternating grays and the digit: at 1300 ms index is
        // 1, the front is the second gray, the sweep is 108 degrees and "1" is shown.
        int index = (int)(elapsedTimeMillis / 1000);
        int colorFront = COUNTDOWN_COLORS[1];
        int colorBack = COUNTDOWN_COLORS[0];
        if (index%2==0) {
          colorFront = COUNTDOWN_COLORS[0];
          colorBack = COUNTDOWN_COLORS[1];
        }
        
        circlePaint.setColor(colorFront);
        canvas.drawCircle(x, y, radius, circlePaint);
        
        float fraction = Range2F.map(0, 1000, elapsedTimeMillis % 1000, 0, 360);
        circlePaint.setColor(colorBack);
        canvas.drawArc(circleBounds, 270, fraction, true, circlePaint);
        canvas.drawText(String.valueOf(COUNTDOWN_DURATION_SECONDS-index), textX, textY, textPaint);
      }
      
      // Redraws immediately every frame to animate the sweep; recording uses a 50 ms delay
      // instead.
      invalidate();
      break;
  
    case RECORDING:
      // Clamped to zero in case the wall clock moved backward after recording started.
      elapsedMillis = (int)(System.currentTimeMillis() - recordStartMillis);
      if (elapsedMillis<0) {
        elapsedMillis = 0;
      }
      
      if (elapsedMillis>=MAX_RECORD_TIME_MILLIS) {
        stopRecording();
      }
      int level = recorder!=null?recorder.getLevel():0;
      
      int levelIndex = elapsedMillis/100;
      // Several frames land in one 100 ms slot, so only the highest reading in the slot is kept.
      if (levelIndex>=0&&levelIndex<levels.length&&level>levels[levelIndex]) {
        levels[levelIndex] = level;
      }
      
      if (level<900) {
        level = 0;
      }
      
      // Weights the new reading two-thirds: from 3000 with a new 9000 the result is (3000 + 18000)
      // / 3 = 11000. Readings under 900 were zeroed above, so quiet input shrinks the circle back
      // toward radius.
      smoothedLevel = (smoothedLevel + level * 2)/3;
      // A smoothed level of 10000 out of 20000 maps halfway between radius and half the canvas
      // width.
      float levelRadius = Range2F.clamp(smoothedLevel/((float)MAX_AUDIO_SAMPLE_LEVEL), 0, 1);
      levelRadius = Range2F.map(0, 1, levelRadius, radius, canvas.getWidth()/2);
      canvas.drawCircle(x, y, MathF.max(levelRadius, radius), levelPaint);
      
      // we'll draw a small square inside the circle
      int squareSize = iconBitmap.getWidth()/2;
      int squareHalfSize = squareSize/2;
      canvas.drawRect(x-squareHalfSize, y-squareHalfSize, x+squareHalfSize, y+squareHalfSize, squarePaint);
      
      postInvalidateDelayed(50);
      break;
    }
    
  }

  /**
   * Precomputes the digit position, icon matrix, 24 dp radius and countdown arc bounds from the
   * new size; the digit is centered by the bounds of "0", so every digit shares one position.
   */
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    textPaint.setTextSize(iconBitmap.getHeight() * 0.8f);
    int x = w / 2;
    int y = h / 2;
    
    Rect bounds = new Rect();
    textPaint.getTextBounds("0", 0, 1, bounds);
    textX = x - bounds.exactCenterX();
    textY = y - bounds.exactCenterY();
    
    iconMatrix.reset();
    int iconSize = iconBitmap.getWidth();
    // Shifts the icon back by half its width before moving it to the view center; the width is
    // used for both axes.
    iconMatrix.postTranslate(-iconSize/2, -iconSize/2);
    iconMatrix.postTranslate(x, y);
    
    radius = (int) UnitsHelper.dpToPixels(getContext(), 24);
    circleBounds = new RectF(x-radius,y-radius,x+radius,y+radius);
  }
}
