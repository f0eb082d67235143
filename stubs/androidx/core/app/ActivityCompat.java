// Stand-in for androidx.core.app.ActivityCompat (not served here): the runtime permission calls,
// made on the framework Activity; results arrive in its onRequestPermissionsResult.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat {

  public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
    return activity.shouldShowRequestPermissionRationale(permission);
  }

  public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    activity.requestPermissions(permissions, requestCode);
  }
}
