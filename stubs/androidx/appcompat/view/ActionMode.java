// Stand-in for androidx.appcompat.view.ActionMode (not served here): the support action mode that
// AppCompatActivity.startSupportActionMode hands out, working through the framework's ActionMode.
package androidx.appcompat.view;

import android.view.Menu;
import android.view.MenuItem;

public abstract class ActionMode {

  public abstract void setTitle(CharSequence title);

  public abstract void finish();

  public interface Callback {

    boolean onCreateActionMode(ActionMode mode, Menu menu);

    boolean onPrepareActionMode(ActionMode mode, Menu menu);

    boolean onActionItemClicked(ActionMode mode, MenuItem item);

    void onDestroyActionMode(ActionMode mode);
  }
}
