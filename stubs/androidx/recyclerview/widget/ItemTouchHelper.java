// Stand-in for androidx.recyclerview.widget.ItemTouchHelper (not served here): swipes only. The
// RecyclerView moves a horizontally dragged item with the finger and hands it here on release; a
// swipe in an allowed direction over more than half the item's width goes to the callback's
// onSwiped, a shorter one puts the item back.
package androidx.recyclerview.widget;

public class ItemTouchHelper {

  public static final int LEFT = 4;
  public static final int RIGHT = 8;

  private final Callback callback;

  public ItemTouchHelper(Callback callback) {
    this.callback = callback;
  }

  public void attachToRecyclerView(RecyclerView recyclerView) {
    recyclerView.itemTouchHelper = this;
  }

  void released(RecyclerView.ViewHolder holder, float dx) {
    int direction = dx < 0 ? LEFT : RIGHT;
    if ((callback.swipeDirs & direction) != 0 && Math.abs(dx) > holder.itemView.getWidth() / 2f) {
      callback.onSwiped(holder, direction);
    } else {
      holder.itemView.setTranslationX(0);
    }
  }

  public abstract static class Callback {

    int swipeDirs;

    public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);
  }

  public abstract static class SimpleCallback extends Callback {

    public SimpleCallback(int dragDirs, int swipeDirs) {
      this.swipeDirs = swipeDirs;
    }
  }
}
