// Stand-in for androidx.fragment.app.DialogFragment (not served here): show() creates the dialog
// from onCreateDialog over the manager's activity and shows it; its dismissal reaches onDismiss.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class DialogFragment implements DialogInterface.OnDismissListener {

  private FragmentActivity activity;
  private Dialog dialog;

  public void show(FragmentManager manager, String tag) {
    activity = manager.activity;
    dialog = onCreateDialog(null);
    dialog.setOnDismissListener(this);
    dialog.show();
  }

  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new Dialog(activity);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  public final FragmentActivity getActivity() {
    return activity;
  }

  public void startActivity(Intent intent) {
    activity.startActivity(intent);
  }

  // Subclasses read their own arguments here; the base keeps none.
  public void setArguments(Bundle args) {
  }
}
