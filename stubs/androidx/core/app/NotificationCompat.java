// Stand-in for androidx.core.app.NotificationCompat (not served here): a Builder that fills in the
// framework's Notification.Builder on the given channel, and the big picture style.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {

  public static final int PRIORITY_DEFAULT = 0;

  public static class Builder {

    private final Notification.Builder builder;

    public Builder(Context context, String channelId) {
      // The callers post on a channel that none of them creates; it is created here when missing.
      NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      if (manager.getNotificationChannel(channelId) == null) {
        // The new channel is named by its id and gets default importance; the androidx builder
        // creates no channel and only records the id.
        manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
      }
      builder = new Notification.Builder(context, channelId);
    }

    public Builder setContentTitle(CharSequence title) {
      builder.setContentTitle(title);
      return this;
    }

    public Builder setContentText(CharSequence text) {
      builder.setContentText(text);
      return this;
    }

    public Builder setTicker(CharSequence tickerText) {
      builder.setTicker(tickerText);
      return this;
    }

    public Builder setAutoCancel(boolean autoCancel) {
      builder.setAutoCancel(autoCancel);
      return this;
    }

    public Builder setSmallIcon(int icon) {
      builder.setSmallIcon(icon);
      return this;
    }

    public Builder setColor(int argb) {
      builder.setColor(argb);
      return this;
    }

    public Builder setPriority(int priority) {
      builder.setPriority(priority);
      return this;
    }

    public Builder setStyle(BigPictureStyle style) {
      builder.setStyle(style.style);
      return this;
    }

    public Builder setContentIntent(PendingIntent intent) {
      builder.setContentIntent(intent);
      return this;
    }

    public Notification build() {
      return builder.build();
    }
  }

  public static class BigPictureStyle {

    final Notification.BigPictureStyle style = new Notification.BigPictureStyle();

    public BigPictureStyle bigPicture(Bitmap bitmap) {
      style.bigPicture(bitmap);
      return this;
    }

    public BigPictureStyle setSummaryText(CharSequence text) {
      style.setSummaryText(text);
      return this;
    }
  }
}
