// Stand-in for androidx.recyclerview.widget.RecyclerView (not served here): a scrolling ViewGroup
// that lays out its adapter's items in rows of the LayoutManager's span count, creating and binding
// a ViewHolder for an item once the item scrolls into view. A change notified by the adapter lays
// the items out anew. Vertical drags scroll it; horizontal drags over an item go to the attached
// ItemTouchHelper.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

  static final int NO_POSITION = -1;

  private Adapter<?> adapter;
  private LayoutManager layoutManager;
  private final List<ViewHolder> holders = new ArrayList<>();
  private int pendingScrollPosition = NO_POSITION;
  ItemTouchHelper itemTouchHelper;

  private final int touchSlop;
  private float downX, downY, lastY;
  private boolean scrolling;
  private ViewHolder swiping;

  public RecyclerView(Context context) {
    this(context, null);
  }

  public RecyclerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  public void setAdapter(Adapter<?> adapter) {
    if (this.adapter != null) {
      this.adapter.recyclerView = null;
    }
    this.adapter = adapter;
    adapter.recyclerView = this;
    dataChanged();
  }

  public void setLayoutManager(LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
    dataChanged();
  }

  // Only a hint for the real widget's layout; every layout here measures the items anyway.
  public void setHasFixedSize(boolean hasFixedSize) {
  }

  public void scrollToPosition(int position) {
    pendingScrollPosition = position;
    requestLayout();
  }

  /**
   * Every holder and item view is dropped, and the next layout creates and binds items again from
   * the start; androidx rebinds existing holders and recycles their views.
   */
  void dataChanged() {
    for (ViewHolder holder : holders) {
      holder.position = NO_POSITION;
    }
    holders.clear();
    removeAllViews();
    requestLayout();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    fill();
  }

  // Lays out the items from the first down to the last one that shows, creating holders for the
  // ones not made yet, and keeps the scroll within the items.
  private void fill() {
    if (adapter == null || layoutManager == null || getWidth() == 0) {
      return;
    }
    int span = layoutManager.spanCount;
    int cellWidth = getWidth() / span;
    int count = adapter.getItemCount();
    int top = 0, rowHeight = 0, i = 0;
    for (; i < count; i++) {
      if (i % span == 0) {
        top += rowHeight;
        rowHeight = 0;
        if (top >= getScrollY() + getHeight() && i > pendingScrollPosition) {
          break;
        }
      }
      // Holders are never recycled: one is made for each item the layout reaches and kept until
      // the data changes, unlike androidx, which reuses views that scroll out.
      if (i == holders.size()) {
        ViewHolder holder = adapter.createAndBind(this, i);
        holders.add(holder);
        LayoutParams params = holder.itemView.getLayoutParams();
        addViewInLayout(holder.itemView, -1, params != null ? params : generateDefaultLayoutParams(), true);
      }
      View view = holders.get(i).itemView;
      MarginLayoutParams lp = (MarginLayoutParams) view.getLayoutParams();
      view.measure(MeasureSpec.makeMeasureSpec(cellWidth - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
          getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
      int left = (i % span) * cellWidth + lp.leftMargin;
      view.layout(left, top + lp.topMargin, left + view.getMeasuredWidth(), top + lp.topMargin + view.getMeasuredHeight());
      rowHeight = Math.max(rowHeight, lp.topMargin + view.getMeasuredHeight() + lp.bottomMargin);
      if (i == pendingScrollPosition) {
        pendingScrollPosition = NO_POSITION;
        scrollTo(0, top);
      }
    }
    pendingScrollPosition = NO_POSITION;
    int maxScroll = Math.max(0, top + rowHeight - getHeight());
    if (i == count && getScrollY() > maxScroll) {
      scrollTo(0, maxScroll);
    }
    invalidate();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return track(event);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    track(event);
    return true;
  }

  private boolean track(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX();
        downY = lastY = event.getY();
        scrolling = false;
        swiping = null;
        return false;
      case MotionEvent.ACTION_MOVE:
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (!scrolling && swiping == null) {
          if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
            scrolling = true;
          } else if (Math.abs(dx) > touchSlop && itemTouchHelper != null) {
            swiping = holderAt(downX, downY + getScrollY());
          }
        }
        if (scrolling) {
          scrollTo(0, Math.max(0, getScrollY() + (int) (lastY - event.getY())));
          fill();
        } else if (swiping != null) {
          swiping.itemView.setTranslationX(dx);
        }
        lastY = event.getY();
        return scrolling || swiping != null;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (swiping != null) {
          itemTouchHelper.released(swiping, event.getActionMasked() == MotionEvent.ACTION_UP ? event.getX() - downX : 0);
        }
        // Scrolling stops when the finger lifts; there is no fling as in androidx.
        scrolling = false;
        swiping = null;
    }
    return false;
  }

  private ViewHolder holderAt(float x, float y) {
    for (ViewHolder holder : holders) {
      View view = holder.itemView;
      if (x >= view.getLeft() && x < view.getRight() && y >= view.getTop() && y < view.getBottom()) {
        return holder;
      }
    }
    return null;
  }

  @Override
  public LayoutParams generateLayoutParams(AttributeSet attrs) {
    return new MarginLayoutParams(getContext(), attrs);
  }

  @Override
  protected LayoutParams generateDefaultLayoutParams() {
    return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  @Override
  protected LayoutParams generateLayoutParams(LayoutParams p) {
    return new MarginLayoutParams(p);
  }

  @Override
  protected boolean checkLayoutParams(LayoutParams p) {
    return p instanceof MarginLayoutParams;
  }

  public abstract static class Adapter<VH extends ViewHolder> {

    RecyclerView recyclerView;

    public abstract int getItemCount();

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    VH createAndBind(RecyclerView parent, int position) {
      // viewType is always 0 here, since this adapter has no getItemViewType; androidx passes the
      // type of the item at that position.
      VH holder = onCreateViewHolder(parent, 0);
      holder.position = position;
      onBindViewHolder(holder, position);
      return holder;
    }

    public final void notifyDataSetChanged() {
      if (recyclerView != null) {
        recyclerView.dataChanged();
      }
    }

    /**
     * Insertions and removals rebuild every item, with no animation, just as a full data set
     * change does.
     */
    public final void notifyItemInserted(int position) {
      notifyDataSetChanged();
    }

    public final void notifyItemRemoved(int position) {
      notifyDataSetChanged();
    }
  }

  public abstract static class ViewHolder {

    public final View itemView;
    int position = NO_POSITION;

    public ViewHolder(View itemView) {
      this.itemView = itemView;
    }

    public final int getAdapterPosition() {
      return position;
    }
  }

  public abstract static class LayoutManager {

    int spanCount = 1;
  }
}
