// Stand-in for androidx.core.app.TaskStackBuilder (not served here): the framework's
// android.app.TaskStackBuilder under the support name.
package androidx.core.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {

  private final android.app.TaskStackBuilder builder;

  private TaskStackBuilder(android.app.TaskStackBuilder builder) {
    this.builder = builder;
  }

  public static TaskStackBuilder create(Context context) {
    return new TaskStackBuilder(android.app.TaskStackBuilder.create(context));
  }

  public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
    builder.addParentStack(sourceActivityClass);
    return this;
  }

  public TaskStackBuilder addNextIntent(Intent nextIntent) {
    builder.addNextIntent(nextIntent);
    return this;
  }

  public PendingIntent getPendingIntent(int requestCode, int flags) {
    return builder.getPendingIntent(requestCode, flags);
  }
}
