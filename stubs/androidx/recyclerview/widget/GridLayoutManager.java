// Stand-in for androidx.recyclerview.widget.GridLayoutManager (not served here): tells the
// stand-in RecyclerView to lay its items out in rows of spanCount equal columns.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

  public GridLayoutManager(Context context, int spanCount) {
    super(context);
    this.spanCount = spanCount;
  }
}
