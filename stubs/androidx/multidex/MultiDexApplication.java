// Stand-in for androidx.multidex.MultiDexApplication (not served here): an Application that installs
// MultiDex, which needs nothing on this host.
package androidx.multidex;

import android.app.Application;
import android.content.Context;

public class MultiDexApplication extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }
}
