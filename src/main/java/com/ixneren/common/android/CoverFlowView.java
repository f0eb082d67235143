/*
 * Renders a horizontal cover-flow strip. The focused cover is drawn flat in the middle with its
 * reflection, and its neighbours are scaled and rotated about the Y axis with a Camera. A single
 * scroll position, scrollX, is measured in the same units as getItemCenterX. Drags, flings, tap
 * animations and snaps all move it through setScrollPosition, which converts it to a focused index
 * and moves focus along. Covers load lazily on a single-thread executor, with a placeholder shown
 * until then, and bitmaps far from focus are recycled on each focus change. Tapping the centre
 * cover starts a bounce, and the select listener is notified once the bounce is done.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoverFlowView extends View implements OnGestureListener {
	/**
	 * An item of the strip: its cover comes from a drawable resource and is loaded when needed.
	 */
	public static class CoverItem {
		final String id;
		final String title;
		final String description;
		final int imageResId;
		/**
		 * Filled by the background loader; recycled and cleared when the item falls far from
		 * focus, and dropped when its width no longer matches itemWidth.
		 */
		Bitmap bitmap;
		/**
		 * Set when a load is queued so the same item is not queued twice; cleared again only when
		 * its bitmap is recycled.
		 */
		boolean loading;

		public CoverItem(String id, String title, String description, int imageResId) {
			this.id = id;
			this.title = title;
			this.description = description;
			this.imageResId = imageResId;
		}
	}

	/**
	 * Hears of a tap on the focused item, once its bounce is done.
	 */
	public interface OnSelectListener {
		void onSelect(CoverItem item);
	}

	public interface OnItemFocusChangeListener {
		void onFocusChange(CoverItem item);
	}

	final static Interpolator decelerateInterpolator = new DecelerateInterpolator();
	final static Interpolator accelerateInterpolator = new AccelerateDecelerateInterpolator();
	
	private static final ArrayList<CoverItem> EMPTY_ITEMS = new ArrayList<CoverItem>(0);
	
	/**
	 * Starts as a shared empty list so drawing and focus code can call isEmpty before setItems is
	 * ever called.
	 */
	ArrayList<CoverItem> items = EMPTY_ITEMS;
	
	int itemWidth;
	private int itemHeight;

	private int reflectionOffset;

	private int coverHeight;

	/**
	 * Horizontal distance between neighbouring item positions, in scroll units; focus changes each
	 * time scrollX crosses one spacing.
	 */
	int itemSpacing;
	private int visibleRange;
	private int itemTop;
	
	/**
	 * Upper bound for scrollX while not animating: a margin of firstItemOffset on both sides of
	 * all the item slots.
	 */
	private int maxScroll;
	int scrollX;
	private int lastScrollX;

	private int firstItemOffset;
	
	/**
	 * True during an animated item replacement; it lets scrollX run past maxScroll, turns off the
	 * edge damping and hides the text.
	 */
	boolean scrollingAnimated = false;
	
	/**
	 * Set by a fling; onDraw snaps to the focused item once the scroller has finished.
	 */
	private boolean pendingSnap;
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private Bitmap placeholderBitmap;
	private Rect textBounds = new Rect();
	
	private OnSelectListener onSelectListener = null;
	private OnItemFocusChangeListener focusListener = null;
	
	/**
	 * True while a finger is down on the centre cover; the focus border is drawn only then.
	 */
	private boolean centerPressed;
	private int centerX;
	private Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint descPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint focusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	Paint bitmapPaint = new Paint();
	
	private int focusedIndex = 0;
	private int titleY;
	private int descY;
	private int titleX;
	private int descX;
	private String titleText = "";
	private String descText = "";
	
	private Camera camera = new Camera();
	Matrix matrix = new Matrix();
	
	public CoverFlowView(Context context) {
		super(context);
		initPaints(context);
	}
	
	public CoverFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}
	
	private void initPaints(Context context) {
		titlePaint.setColor(Color.WHITE);
		descPaint.setColor(Color.WHITE);
		gestureDetector = new GestureDetector(getContext(), this);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		
		focusPaint.setStyle(Style.STROKE);
		focusPaint.setColor(Color.rgb(0xff, 0x80, 0));
		focusPaint.setStrokeWidth(8);
		
		focusPaint.setMaskFilter(new BlurMaskFilter(4, Blur.NORMAL));
		
		bitmapPaint.setFilterBitmap(true);
	}
	
	public void setItems(ArrayList<CoverItem> items) {
		setItemsAnimated(items, false);
	}
	
	/**
	 * The focused item's id is kept so focus stays on the same item in the new list. In animated
	 * mode the current strip scrolls past its end over 500 ms, and the new list and id go to
	 * ItemsUpdater, posted to run after the same 500 ms.
	 */
	public void setItemsAnimated(ArrayList<CoverItem> items, boolean animated) {
		stopScrolling();
		
		String focusedId = null;
		
		if(!this.items.isEmpty()) {
			focusedId = this.items.get(focusedIndex).id;
		}
		
		if(animated && !this.items.isEmpty()) {
			scrollingAnimated = true;
			
			scroller.startScroll(scrollX, 0, maxScroll + itemWidth, 0, 500);
			new Handler().postDelayed(new ItemsUpdater(this, items, focusedId), 500);
		} else {
			this.items = items;
			recomputeLayout();
			int newFocusIndex = indexOfItem(focusedId);
			setFocusIndex(newFocusIndex, true, false);
			// Set here too because setFocusIndex returns before touching scrollX while the view
			// has no width.
			scrollX = getItemCenterX(newFocusIndex) ;
		}
		invalidate();
	}
	
	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}
	
	public void setOnFocusChangeListener(OnItemFocusChangeListener onFocusChangeListener) {
		this.focusListener = onFocusChangeListener;
	}
	
	/**
	 * Returns 0 when the id is not in the list, including a null id, so focus falls back to the
	 * first item.
	 */
	private int indexOfItem(String itemId) {
		for(int i=0; i < items.size(); i++) {
			if(items.get(i).id.equals(itemId)) {
				return i;
			}
		}
		
		return 0;
	}
	
	public String getFocusedItemId() {
		return items.isEmpty() ? null : items.get(focusedIndex).id;
	}
	
	/**
	 * Derives every size from the view. Example: w 1000, h 600 gives itemWidth 450, coverHeight
	 * 450, itemHeight 337, reflectionOffset 113, itemSpacing 103, visibleRange 275/103+1 = 3,
	 * itemTop 75, firstItemOffset 275-51 = 224, and maxScroll 448 + 103 per item.
	 */
	final void recomputeLayout() {
		
		int h = getHeight();
		int w = getWidth();
		// Before the first layout the size is zero; the earlier values are left as they are.
		if(w == 0 || h == 0) {
			return;
		}
		
		final float widthReductionRatio;
		if(w >= h) {
			widthReductionRatio = 0.45f;
		} else {
			widthReductionRatio = 0.6f;
		}
		
		final float aspectRatio = 1;
		final float reflectionToItemRatio = 1/3f;

		itemWidth = (int) (w * widthReductionRatio);
		coverHeight = (int) (itemWidth / aspectRatio);
		// Caps the cover at 86% of the view height, shrinking the width with it, so the cover fits
		// inside wide but short views.
		if(coverHeight > 0.86f * h) {
			coverHeight = (int) (0.86f * h);
			itemWidth = (int) (coverHeight * aspectRatio);
		}
		// itemHeight is the image part and coverHeight includes the reflection below it; the
		// reflection is a third of the image height.
		itemHeight = (int) (itemWidth / (1+reflectionToItemRatio));

		reflectionOffset = coverHeight - itemHeight;

		itemSpacing = (int) (itemWidth * 0.23f);

		visibleRange = (w - itemWidth) / 2 / itemSpacing + 1;
		
		itemTop = (h - coverHeight) / 2;
		
		firstItemOffset = (w - itemWidth) / 2 - itemSpacing / 2;
		maxScroll = firstItemOffset + itemSpacing * items.size() + firstItemOffset;
		
		createPlaceholder();
		
        float textRatio = 0.09f;
        float smallTextRatio = 0.066f;
        
        float textSize = textRatio * (float)coverHeight;
        float descSize = smallTextRatio * (float)coverHeight;
        
        float density = getContext().getResources().getDisplayMetrics().density;
        // Text never falls below 18 dp for the title and 15 dp for the description, converted to
        // pixels with rounding.
        textSize = Math.max((int) (18 * density + 0.5f), textSize);
        descSize = Math.max((int) (15 * density + 0.5f), descSize);
        
        titlePaint.setTextSize(textSize);
        descPaint.setTextSize(descSize);
        
        float spacing = (int) (textSize*0.3f);
        // ascent is negative, so subtracting it puts the top of the title one spacing below the
        // image, over the reflection area.
        titleY = (int) (itemTop+itemHeight-titlePaint.ascent() + spacing);
        descY = (int) (titleY + textSize + spacing);
	}
	
	private void createPlaceholder() {
		
		// Rebuilt on each layout pass so the placeholder always has the current item size.
		Bitmap bitmap = Bitmap.createBitmap(itemWidth, itemHeight, Config.RGB_565);

		Paint paint = new Paint();
		paint.setColor(Color.rgb(30, 30, 30));
		paint.setStyle(Style.FILL);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0, 0, itemWidth, itemHeight, paint);
		paint.setColor(Color.GRAY);
		paint.setStyle(Style.STROKE);
		canvas.drawRect(0, 0, itemWidth-1, itemHeight-1, paint);
		
		placeholderBitmap = BitmapUtil.addReflection(bitmap, reflectionOffset, 0);
		bitmap.recycle();
	}

	/**
	 * force re-runs the work for an unchanged index after a size or list change. While the width
	 * is 0, only the index is stored. Items more than visibleRange+2 away are recycled: with focus
	 * 10 and visibleRange 3, indexes 0 to 4 and 15 onward lose their bitmaps, while 5 to 14 keep
	 * theirs.
	 */
	final void setFocusIndex(int newIndex, boolean force, boolean animated) {
		if(force || newIndex != focusedIndex) {
			
			int w = getWidth();
			int oldFocuedIndex = focusedIndex;
			if(w == 0) {
				focusedIndex = newIndex;
				return;
			}
			
			focusedIndex = newIndex;
			
			titleText = null;
			descText = null;
			// An index past the end leaves both texts empty instead of failing.
			if(items != null && items.size() > focusedIndex) {
				CoverItem coverItem = items.get(focusedIndex);
				titleText = coverItem.title;
				descText = coverItem.description;
			}
			if(titleText == null) {
				titleText = "";
			}
			if(descText == null) {
				descText = "";
			}
			
			titlePaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
			titleX = (w - textBounds.width()) / 2;
			descPaint.getTextBounds(descText, 0, descText.length(), textBounds);
			descX = (w - textBounds.width()) / 2;
			
			if(animated) {
				// Animated changes hand the old and new index to snapAnimator; otherwise scrollX
				// jumps straight to the new item's centre.
				snapAnimator.start(focusedIndex, oldFocuedIndex);
			} else {
				scrollX = getItemCenterX(focusedIndex) ;
			}
			
	        for(int i = 0; i < focusedIndex - visibleRange - 2 && i < items.size(); i++) {
	    		CoverItem item = items.get(i);
				recycleItemBitmap(item);
			}
	        for(int i = focusedIndex + visibleRange + 2; i < items.size(); i++) {
	    		CoverItem item = items.get(i);
				recycleItemBitmap(item);
			}
	        
	        invalidate();
			notifyFocusChanged();
		}
	}

	private void recycleItemBitmap(CoverItem item) {
		if(item.bitmap != null) {
			item.bitmap.recycle();
			item.bitmap = null;
			item.loading = false;
		}
	}

	private void setFocusedItem(int newFocusIndex) {
		setFocusIndex(newFocusIndex, false, true);
	}

	private int getItemCenterX(int itemIndex) {
		// Example: with firstItemOffset 224 and itemSpacing 103, item 2 is centred at 224 + 206 +
		// 51 = 481.
		return firstItemOffset + itemIndex * itemSpacing + itemSpacing / 2;
	}
	
	/**
	 * Returns how far scrollX sits from the focused item's centre. Within one spacing the offset
	 * is used as is. Beyond it, which happens only at the ends because the focus index is clamped,
	 * the overshoot is damped. Example: at scrollX 0 item 0 is centred at 275, so the offset -275
	 * is 172 past one spacing. rangeLeft is 1-172/224 ≈ 0.23 and damped is (int)(172*1.23/2) =
	 * 105, giving -208.
	 */
	private int getFocusItemCenterScrollOffset() {
		int focustItemCenterX = getItemCenterX(focusedIndex);
		int offset = scrollX - focustItemCenterX;
		
		if(!scrollingAnimated) {
			if(offset < -itemSpacing || offset > itemSpacing) {
				// beyond one spacing, the focused item follows the scroll with growing damping
				float scrollOffsetPastFirst;
				
				if(offset < 0) {
					scrollOffsetPastFirst = -itemSpacing - offset;
				} else {
					scrollOffsetPastFirst = offset - itemSpacing;
				}
				
				float rangeLeft = 1 - scrollOffsetPastFirst/firstItemOffset;
				
				int dampedOffset = (int) (scrollOffsetPastFirst * (1 + rangeLeft) / 2); 
				
				if(offset < 0) {
					offset = -itemSpacing - dampedOffset;
				} else {
					offset = itemSpacing + dampedOffset;
				}
			}
		}
		return offset;
	}
	
	private int getFocusItemIndexFromPosition() {
		// Integer division picks the slot containing scrollX, clamped to valid indexes. Example:
		// scrollX 481 gives (481-224)/103 = 2.
		int offset = Math.max(0, Math.min((scrollX - firstItemOffset) / itemSpacing, items.size()-1));
		return offset;
	}

	private void animateToItem(int itemIndex, int duration) {
		int center = getItemCenterX(itemIndex);
		int deltaX = center - scrollX; 
		if(deltaX != 0) {
			// The scroller only supplies positions; onDraw feeds them to setScrollPosition, so
			// focus moves along as the strip passes items.
			scroller.startScroll(scrollX, 0, deltaX, 0, duration);
			
			bounceAnimator.cancel();
			
			invalidate();
		}
	}

	private void snapToFocus(int duration) {
		animateToItem(focusedIndex, duration);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		centerX = w / 2;
		recomputeLayout();
		setFocusIndex(focusedIndex, true, false);
		scrollX = getItemCenterX(focusedIndex);
		
		// On the first layout the strip starts at 0, or half a spacing before the focused item,
		// and glides to it over 3000 ms.
		if(oldw == 0) {
			if(focusedIndex == 0) {
				scrollX = 0;
			} else {
				scrollX = getItemCenterX(focusedIndex) - itemSpacing / 2;
			}
			
			snapToFocus(3000);
		}
	}
	
	private void setScrollPosition(float x) {
        
        // Clamped to [0, maxScroll] except during an animated item swap, when it may move past the
        // end.
        int ix = (int) (scrollingAnimated ? x : Math.max(0, Math.min(maxScroll, x)));
        
        if (scrollX != ix) {
        	lastScrollX = scrollX;
        	scrollX = ix;
        	scrollingForward = scrollX > lastScrollX;
            
        	// Focus follows the position through the animated path, so each crossing of a slot
        	// starts snapAnimator.
        	setFocusedItem(getFocusItemIndexFromPosition());
            
        	invalidate();
        }   

	}
	
	private void dragBy(float dx) {
        setScrollPosition(scrollX + dx);
	}
	
	private boolean scrollingForward = false;
	private boolean touching = false;
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(items.isEmpty()) {
			return ;
		}
		
		// Each frame advances the scroller and requests the next frame. After a fling's scroller
		// stops, the pending snap centres the focused item.
		if (scroller.computeScrollOffset()) {
            setScrollPosition(scroller.getCurrX());
			invalidate();
		} else if(pendingSnap) {
			pendingSnap = false;
			snapToFocus(500);
		}
		
		snapAnimator.step();
		if(!snapAnimator.running) {
			invalidate();
		}
		
		// Farther neighbours are drawn first on each side and the focused cover last, so nearer
		// covers overlap farther ones.
		for(int i = -visibleRange; i < 0; i++) {
			drawItem(canvas, focusedIndex + i);
		}

		for(int i = visibleRange; i > 0; i--) {
			drawItem(canvas, focusedIndex + i);
		}
		
		drawFocusedItem(canvas);
		
		if(!scrollingAnimated) {
			canvas.drawText(titleText, titleX, titleY, titlePaint);
			canvas.drawText(descText, descX, descY, descPaint);
		}
	}
	
	/**
	 * While snapAnimator runs, the focused cover is drawn with its end transform. Otherwise it is
	 * drawn flat, and during a bounce the image and its reflection are split apart by up to 6% of
	 * coverHeight, with a redraw requested each frame. After a bounce that reached its peak, the
	 * select listener is called from here.
	 */
	private void drawFocusedItem(Canvas canvas) {
		bounceAnimator.update();

		Bitmap bitmap = getItemBitmap(items.get(focusedIndex));
		
		if(snapAnimator.isFinished()) {
			int y;
			int x;
			
			int offset = getFocusItemCenterScrollOffset();
			
			x = centerX - itemWidth / 2 - offset;
			
			if(bounceAnimator.isFinished()) {
				y = itemTop;
				
				if(centerPressed) {
					canvas.drawRect(x, y, x + itemWidth, y + itemHeight, focusPaint);
				}
				canvas.drawBitmap(bitmap, x, y, null);

				if(bounceAnimator.peakReached) {
					notifySelected();
				}
			} else {
				float progress = bounceAnimator.getProgress();
				y = (int) (0.06f * progress *coverHeight);
					
				canvas.save(Canvas.CLIP_SAVE_FLAG);
				// This clip keeps only the reflection strip, shifted down by y; the next clip
				// keeps only the image, shifted up by y.
				canvas.clipRect(x, itemTop + y + itemHeight, x + itemWidth, itemTop + y + coverHeight);
				canvas.drawBitmap(bitmap, x, itemTop+y, null);
				canvas.restore();

				canvas.save(Canvas.CLIP_SAVE_FLAG);
				canvas.clipRect(x, itemTop - y, x + itemWidth, itemTop - y + itemHeight);
				canvas.drawBitmap(bitmap, x, itemTop-y, null);
				canvas.restore();
				
				invalidate();
			}
		} else {
			int offset = getFocusItemCenterScrollOffset();

			float rotation = snapAnimator.endTransform.rotation;
			float scale = snapAnimator.endTransform.scale;
			float x = centerX - offset + snapAnimator.endTransform.offset; 
						
			drawTransformedBitmap(canvas, bitmap, rotation, scale, x); 
		}
		
	}

	private void drawItem(Canvas canvas, int itemIndex) {
		if(itemIndex < 0 || itemIndex >= items.size()) {
			return;
		}
		
		int offset = getFocusItemCenterScrollOffset();
		
		float rotation;
		float scaling;
		float offdx;
		
		float alpha = 70;
		final int maxRotation = 70;
		final float maxRotationAddition = 8.0f;
		
		int direction = itemIndex > focusedIndex ? 1 : -1;
		int dn = itemIndex - focusedIndex;

		// x is the centre of the adjacent neighbour on that side, and farther items step by
		// itemSpacing. Example: centerX 500, itemWidth 450, spacing 103, offset 0 and dn 2 give x
		// 776 and offdx 879.
		int x = centerX + direction * itemWidth / 2
						+ direction * itemSpacing / 2
						- offset;
		
		offdx = (dn-direction) * itemSpacing + x;
		
		// The item being snapped into focus is drawn with the animator's start transform, so it
		// blends with the focused cover.
		if(!snapAnimator.isFinished() && itemIndex == snapAnimator.targetIndex) {
			rotation = snapAnimator.startTransform.rotation;
			scaling = snapAnimator.startTransform.scale;
			offdx += snapAnimator.startTransform.offset;
		} else {
			// alpha is the tilt in degrees. While dragging toward the next neighbour, that
			// neighbour tilts up to 8 degrees more. Example: offset 26 over spacing 103 gives
			// fraction 0.25, interpolated at 0.5 to 0.75, so about 76 degrees.
			alpha = maxRotation; 
			scaling = 0.85f;
			
			if(touching && itemIndex == focusedIndex+direction && (itemIndex > focusedIndex) == scrollingForward) {
				//that's what we are moving to.
				float fraction = direction * offset / (float) itemSpacing ;
				if(fraction > 0) {
					float play = decelerateInterpolator.getInterpolation(fraction * 2);
					
					alpha = play * maxRotationAddition + maxRotation;
				}
			}
			
			rotation = - direction * alpha;
		}
		
		drawTransformedBitmap(canvas, getItemBitmap(items.get(itemIndex)), rotation, scaling, offdx);

	}

	/**
	 * The pre-operations apply first: the bitmap centre is moved to the origin, then scaled and
	 * rotated around it. postTranslate then places that centre at (x, itemTop+coverHeight/2), so x
	 * is the item's centre.
	 */
	private void drawTransformedBitmap(Canvas canvas, Bitmap bitmap, float rotation, float scaling, float x) {
		camera.save();
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();

		matrix.preScale(scaling, scaling);
		matrix.preTranslate(-itemWidth / 2, -coverHeight / 2);
		matrix.postTranslate(x, coverHeight / 2 + itemTop);
		canvas.drawBitmap(bitmap, matrix, bitmapPaint);
	}
		
    private Bitmap getItemBitmap(CoverItem item) {
    	
    	if(item.bitmap != null) {
    		// A cached bitmap from an earlier size is dropped, not recycled, and reloaded at the
    		// current size.
    		if(item.bitmap.getWidth() != itemWidth) {
    			item.bitmap = null;
    		} else {
        		return item.bitmap;
    		}
    	}
    	
    	if(item.loading) {
    		return placeholderBitmap;
    	}
    	
    	item.loading = true;
    	
    	// The single-thread executor loads one cover at a time, in request order; the placeholder
    	// is shown until the loader fills item.bitmap.
    	executor.execute(new ItemBitmapLoader(this, item, itemWidth, itemHeight, reflectionOffset, getResources()));
    	
		return placeholderBitmap;
	}

	private void startBounce() {
		// A disabled view never bounces, so it never reports a selection.
		if(isEnabled()) {
			bounceAnimator.start();
			invalidate();
		}
	}
    
    private void notifySelected() {
    	if(items != null && focusedIndex < items.size() && onSelectListener != null) {
    		onSelectListener.onSelect(items.get(focusedIndex));
    	}
    }
    
    private void notifyFocusChanged() {
    	if(items != null && focusedIndex < items.size() && focusListener != null) {
    		focusListener.onFocusChange(items.get(focusedIndex));
    	}
    }
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean result = gestureDetector.onTouchEvent(event);
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A running fling keeps its own pending snap; snapping only when the scroller is idle
			// avoids cutting the fling short.
			if(scroller.isFinished()) {
				snapToFocus(500);
				touching = false;
				invalidate();
			}
			break;
		}
		
		return result;
	}

	private SnapAnimator snapAnimator = new SnapAnimator(this);
	private BounceAnimator bounceAnimator = new BounceAnimator(this);
	
	private ExecutorService executor=Executors.newSingleThreadExecutor();
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A shut-down executor rejects new tasks, so a view that is attached again gets a fresh
		// one.
		if(executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		executor.shutdown();
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		stopScrolling();
		invalidate();
		
		int x = (int) e.getX();
		int y = (int) e.getY();

		// The hit area covers the whole centre cover, reflection included.
		if(y >= itemTop && y <= itemTop+coverHeight
			&& x >= centerX-itemWidth/2 && x <= centerX+itemWidth/2) {
			centerPressed= true;
		}
		return true;
	}
	
	final void stopScrolling() {
		scroller.forceFinished(true);
		snapAnimator.reset();
		bounceAnimator.cancel();
		pendingSnap= false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		centerPressed = false;
		touching = false;
		
		pendingSnap = true;
		
		// Velocity is halved and negated, so a leftward swipe moves forward through the strip, and
		// the fling is limited to [0, maxScroll].
		scroller.fling(scrollX, 0, (int)(-velocityX/2), 0, 0, maxScroll, 0, 0);
		invalidate();
		
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		centerPressed = false;
		invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		centerPressed = false;
		
		// The strip moves at half the finger's distance, matching the halved fling.
		dragBy(distanceX / 2);
		
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		centerPressed = false;
		
		int x = (int) e.getX();
		int y = (int) e.getY();
		
		boolean inItemY = (y >= itemTop && y <= itemTop+coverHeight);
		if(inItemY) {
			if(x >= centerX-itemWidth/2 && x <= centerX+itemWidth/2) {
				startBounce();
			} else if(x > centerX) {
				// Counts whole spacings past the centre cover's edge. Example: centerX 500,
				// itemWidth 450, spacing 103 and a tap at x 900 give 175/103+1 = 2 items ahead;
				// the left side mirrors this.
				int next = (x - centerX - itemWidth/2) / itemSpacing + 1 + focusedIndex;
				if(next < items.size()) {
					animateToItem(next, 500);
				}
			} else {
				int next = (centerX - itemWidth / 2 - x) / itemSpacing;
				next = focusedIndex - next - 1;
				if (next >= 0) {
					animateToItem(next, 500);
				}
			}
		}	
		
		return true;
	}
}
