// Stand-in for androidx.core.content.ContextCompat (not served here): the permission check, made
// on the framework Context.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

  public static int checkSelfPermission(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
