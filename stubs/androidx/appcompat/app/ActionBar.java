// Stand-in for androidx.appcompat.app.ActionBar (not served here): the support action bar as its
// callers use it, working through the framework's android.app.ActionBar of the activity.
package androidx.appcompat.app;

public class ActionBar {

  private final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar) {
    this.bar = bar;
  }

  public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
  }

  public void setTitle(int resId) {
    bar.setTitle(resId);
  }

  public void hide() {
    bar.hide();
  }
}
