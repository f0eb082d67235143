// Stand-in for androidx.multidex.MultiDex (not served here): this host loads every class from the
// one class path, so there are no secondary dex files to install.
package androidx.multidex;

import android.content.Context;

public class MultiDex {

  public static void install(Context context) {
  }
}
