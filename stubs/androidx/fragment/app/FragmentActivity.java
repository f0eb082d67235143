// Stand-in for androidx.fragment.app.FragmentActivity (not served here): a framework Activity that
// hands out the FragmentManager its dialog fragments are shown with.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {

  private final FragmentManager fragmentManager = new FragmentManager(this);

  public FragmentManager getSupportFragmentManager() {
    return fragmentManager;
  }
}
