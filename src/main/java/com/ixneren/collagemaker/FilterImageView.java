/*
 * Shows a bitmap decoded at roughly the view's size, centred and scaled to fit, and switches
 * between the source and a filtered copy of the same size. Decoding waits until both the source
 * path and a non-zero view size are known, whichever of the two arrives last, and it runs again on
 * every size change. After each successful decode, the registered listener is told that both
 * bitmaps exist, so the owner can draw a filter into the filtered one.
 */
package com.ixneren.collagemaker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.BitmapUtils;
import com.ixneren.common.android.DecodedBitmap;

public class FilterImageView extends View {

  private Bitmap sourceBitmap;
  private Bitmap filteredBitmap;
  /**
   * Picks which bitmap onDraw uses; each setter call also repaints.
   */
  private boolean showFiltered = false;

  private Paint paint;
  /**
   * Maps bitmap pixels to view pixels; rebuilt by each loadBitmaps call.
   */
  private Matrix matrix = new Matrix();
  private String sourcePath;
  private OnBitmapsAllocatedListener bitmapsAllocatedListener;
  
  public FilterImageView(Context context) {
    super(context);
    initPaint();
  }
  public FilterImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initPaint();
  }
  public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initPaint();
  }

  private void initPaint() {
    paint = new Paint();
    paint.setFilterBitmap(true);
  }
  
  Bitmap getSourceBitmap() {
    return sourceBitmap;
  }
  
  Bitmap getFilteredBitmap() {
    return filteredBitmap;
  }
  
  void setShowFiltered(boolean showFiltered) {
    this.showFiltered = showFiltered;
    invalidate();
  }
  
  /**
   * If the view has not been laid out yet, onSizeChanged does the loading later.
   */
  public void setSourceBitmapPath(String path) {
    this.sourcePath = path;
    if (getWidth() > 0 && getHeight() > 0) {
      loadBitmaps();
    }
  }
  
  public void setOnBitmapsAllocatedListener(OnBitmapsAllocatedListener onBitmapsAllocatedListener) {
    this.bitmapsAllocatedListener = onBitmapsAllocatedListener;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    if (w > 0 && h > 0 && sourcePath != null) {
      loadBitmaps();
    }
  }
  
  /**
   * Both fields are set to null after recycling, so a later onDraw draws nothing instead of
   * touching a recycled bitmap.
   */
  public final void recycleBitmaps() {
    sourceBitmap.recycle();
    sourceBitmap = null;
    
    filteredBitmap.recycle();
    filteredBitmap = null;
  }
  
  private void loadBitmaps() {
    if (sourcePath != null) {
      sourceBitmap = null;
      filteredBitmap = null;
      
      final int w = getWidth();
      final int h = getHeight();
      
      Point size = BitmapUtils.getImageSize(sourcePath);
      int sourceWidth = Math.max(1, size.x);
      int sourceHeight = Math.max(1, size.y);

      // The decode sample size is the larger rounded ratio of source size to view size. Example: a
      // 4000x3000 image in a 1000x800 view gives round(4.0)=4 and round(3.75)=4, so 4, and the
      // decode is about 1000x750. Sources smaller than the view give 1.
      int sampleSize = Math.max(1, Math.max(Math.round((float)sourceWidth / w), Math.round((float)sourceHeight / h)));
      
      DecodedBitmap sb = BitmapUtils.decodeSampled(sourcePath, sampleSize, 4);
      if (sb != null) {
        sourceBitmap = sb.bitmap;
        
        // Fit scale, capped at 2 so small images are enlarged at most twofold. For 1000x750 in
        // 1000x800: min(1.0, 1.067) = 1.0.
        float s = Math.min(2, Math.min((float)w / sourceBitmap.getWidth(), (float)h / sourceBitmap.getHeight()));
        matrix.reset();
        // The steps put the bitmap centre at the origin, scale around it, then move it to the view
        // centre. The halves use integer division.
        matrix.postTranslate(-sourceBitmap.getWidth() / 2, -sourceBitmap.getHeight() / 2);
        matrix.postScale(s, s);
        matrix.postTranslate(w/2, h/2);

        // The filtered bitmap has the decoded bitmap's size, so the same matrix places both and
        // the source can be drawn onto it at 0,0.
        filteredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmapsAllocatedListener != null) {
          bitmapsAllocatedListener.onBitmapsAllocated();
        }
      }
      // This repaint also runs when decoding fails and leaves both bitmaps null.
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    Bitmap b = sourceBitmap;
    if (showFiltered) {
      b = filteredBitmap;
    }
    
    if (b != null) {
      canvas.drawBitmap(b, matrix, paint);
    }
  }

}
