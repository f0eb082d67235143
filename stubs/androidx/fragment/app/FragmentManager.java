// Stand-in for androidx.fragment.app.FragmentManager (not served here): only ties a shown
// DialogFragment to its activity.
package androidx.fragment.app;

public class FragmentManager {

  final FragmentActivity activity;

  FragmentManager(FragmentActivity activity) {
    this.activity = activity;
  }
}
