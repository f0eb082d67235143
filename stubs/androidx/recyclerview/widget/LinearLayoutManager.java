// Stand-in for androidx.recyclerview.widget.LinearLayoutManager (not served here): tells the
// stand-in RecyclerView to lay its items out one under the other.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

  public LinearLayoutManager(Context context) {
  }
}
