// Stand-in for androidx.appcompat.app.AlertDialog (not served here): the framework's
// android.app.AlertDialog under the support name, with a Builder that fills one in.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class AlertDialog extends android.app.AlertDialog {

  protected AlertDialog(Context context) {
    super(context);
  }

  public static class Builder {

    private final Context context;
    private final AlertDialog dialog;

    public Builder(Context context) {
      this.context = context;
      dialog = new AlertDialog(context);
    }

    public Builder setTitle(int titleId) {
      dialog.setTitle(titleId);
      return this;
    }

    public Builder setMessage(int messageId) {
      dialog.setMessage(context.getText(messageId));
      return this;
    }

    public Builder setIcon(int iconId) {
      dialog.setIcon(iconId);
      return this;
    }

    public Builder setView(View view) {
      dialog.setView(view);
      return this;
    }

    public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
      dialog.setButton(BUTTON_POSITIVE, context.getText(textId), listener);
      return this;
    }

    public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
      dialog.setButton(BUTTON_NEGATIVE, context.getText(textId), listener);
      return this;
    }

    public Builder setCancelable(boolean cancelable) {
      dialog.setCancelable(cancelable);
      return this;
    }

    /**
     * Returns the one dialog the Builder's constructor made, with every setter already applied, so
     * repeated calls give the same instance; the androidx builder makes a new dialog on each
     * create.
     */
    public AlertDialog create() {
      return dialog;
    }

    public AlertDialog show() {
      dialog.show();
      return dialog;
    }
  }
}
