// Stand-in for androidx.appcompat.app.AppCompatActivity (not served here): the support action bar
// calls mapped onto the framework Activity's own action bar and toolbar.
package androidx.appcompat.app;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

  public ActionBar getSupportActionBar() {
    android.app.ActionBar bar = getActionBar();
    return bar == null ? null : new ActionBar(bar);
  }

  public void setSupportActionBar(Toolbar toolbar) {
    setActionBar(toolbar);
  }

  public void supportInvalidateOptionsMenu() {
    invalidateOptionsMenu();
  }
}
