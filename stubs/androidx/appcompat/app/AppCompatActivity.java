// Stand-in for androidx.appcompat.app.AppCompatActivity (not served here): the support action bar
// and action mode calls mapped onto the framework Activity's own action bar, toolbar and modes.
package androidx.appcompat.app;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

  public ActionBar getSupportActionBar() {
    android.app.ActionBar bar = getActionBar();
    // Makes a new wrapper on each call and gives null when the activity has no framework action
    // bar; androidx keeps one support action bar of its own.
    return bar == null ? null : new ActionBar(bar);
  }

  public void setSupportActionBar(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  public void supportInvalidateOptionsMenu() {
    invalidateOptionsMenu();
  }

  public ActionMode startSupportActionMode(ActionMode.Callback callback) {
    SupportActionMode mode = new SupportActionMode(callback);
    return startActionMode(mode) == null ? null : mode;
  }

  private static class SupportActionMode extends ActionMode implements android.view.ActionMode.Callback {

    private final ActionMode.Callback callback;
    private android.view.ActionMode mode;

    SupportActionMode(ActionMode.Callback callback) {
      this.callback = callback;
    }

    @Override
    public void setTitle(CharSequence title) {
      mode.setTitle(title);
    }

    @Override
    public void finish() {
      mode.finish();
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
      this.mode = mode;
      return callback.onCreateActionMode(this, menu);
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
      return callback.onPrepareActionMode(this, menu);
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
      return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {
      callback.onDestroyActionMode(this);
    }
  }
}
