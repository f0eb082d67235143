/*
 * An IntentService that, on each intent, tries in turn to unlock a date-based content pack, to
 * generate a new photoshoot when one is due, to show an extra dated notification, and to show one
 * periodic notification gated by the time since the latest recorded notification. Every
 * notification passes through showNotification, which builds it with NotificationFactory, appends
 * its type and time to NotificationStore and saves the store. The intent may carry a custom list
 * of period gaps and a force flag. After a run with a non-null intent,
 * GlobalBroadcastReceiver.onJobFinished is called.
 */
package com.ixneren.photosuite.jobs;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.photoshoot.PhotoshootGenerator;
import com.ixneren.common.android.photoshoot.PhotoshootOptions;
import com.ixneren.common.android.notifications.NotificationRequest;
import com.ixneren.content.packs.ContentPacksManager;
import com.ixneren.content.packs.ContentPacksUnlocker;
import com.ixneren.photosuite.GlobalBroadcastReceiver;
import com.ixneren.photosuite.editor.notifications.ExtraNotificationSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Periodically generates photoshoot and content pack notifications.
 */
public class JobSchedulerService extends IntentService {

  private static final String TAG = JobSchedulerService.class.getSimpleName();

  /**
   * Intent extra keys: an int array of day gaps between periodic notifications, and a boolean that
   * skips the periodic timing check and is passed to the factory.
   */
  private static final String KEY_PERIOD_DAYS = "ekdbn";
  private static final String KEY_FORCE_USER_NOTIFICATION = "ekii";

  /**
   * The gap in days after the record at each index. With only the initial record the first gap is
   * 1 day, then 2 days for the next nine; once there are more than 10 records,
   * computeNextPeriodStart is used instead.
   */
  private static final int[] DEFAULT_PERIOD_DAYS = new int[]{1, 2, 2, 2, 2, 2, 2, 2, 2, 2};

  private static final NotificationType NEW_PHOTOSHOOT = NotificationType.fromName("NEW_PHOTOSHOOT");
  private static final NotificationType HISTORIC_PHOTOSHOOT = NotificationType.fromName("HISTORIC_PHOTOSHOOT");
  private static final NotificationType DATE_CONTENT_PACK = NotificationType.fromName("DATE_CONTENT_PACK");
  private static final NotificationType NON_DATE_CONTENT_PACK = NotificationType.fromName("NON_DATE_CONTENT_PACK");

  private NotificationStore notificationStore;
  private PhotoshootGenerator photoshootGenerator;

  private ContentPacksUnlocker contentPackNotifier;
  private ExtraNotifier extraNotifier;
  /**
   * Cleared after the first notification of a run, so at most one notification per run is created
   * with the force flag.
   */
  private boolean forceNotify;

  public JobSchedulerService() {
    super("JobSchedulerService");
  }

  public static Intent createIntent(Context context) {
    Intent intent = new Intent(context, JobSchedulerService.class);
    return intent;
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Collaborators are fetched again on every intent; all private helpers below depend on these
    // fields being set here first.
    notificationStore = NotificationStore.getInstance(this);
    photoshootGenerator = PhotoshootGenerator.getInstance();
    contentPackNotifier = ContentPacksManager.getInstance().getUnlocker();
    extraNotifier = ExtraNotificationSource.getInstance();

    // Reset on each intent because the field lives on between onHandleIntent calls.
    forceNotify = false;
    if (intent != null) {
      forceNotify = intent.getBooleanExtra(KEY_FORCE_USER_NOTIFICATION, false);
    }
    if (contentPackNotifier.canUnlockPack()) {
      Logger.d(TAG, "Attempt to unlock date pack");
      showDatePackNotification();
    }
    if (photoshootGenerator.isDue()) {
      Logger.d(TAG, "Attempt to generate new photoshoot");
      generateNewPhotoshoot();
    }
    if (extraNotifier != null) {
      Logger.d(TAG, "Attempt to generate an extra dated notification");
      NotificationRequest notification = extraNotifier.getDatedNotification();
      if (notification != null) {
        showNotification(notification, extraNotifier.getDatedType());
      }
    }
    Logger.d(TAG, "Attempt to generate periodic notification");
    // Runs last, so notifications recorded just above count as the latest record and usually
    // postpone this one. A force flag already used up by an earlier notification no longer
    // bypasses the timing check.
    showPeriodicNotification(intent);

    if (intent != null) {
      GlobalBroadcastReceiver.onJobFinished(intent);
    }
  }

  private void showPeriodicNotification(Intent intent) {
    int[] notificationPeriods = null;
    if (intent != null) {
      notificationPeriods = intent.getIntArrayExtra(KEY_PERIOD_DAYS);
    }
    if (notificationPeriods == null) {
      notificationPeriods = DEFAULT_PERIOD_DAYS;
    }

    // Precondition: the store holds at least one record, whose time marks the first run.
    List<NotificationStore.NotificationRecord> notificationList = notificationStore.getRecords();
    int lastIndex = notificationList.size() - 1;

    if (!forceNotify) {
      Logger.assertTrue(lastIndex >= 0, "First one is a fake with the time of first run");
      long nextTime;
      long lastNotificationTime = notificationList.get(lastIndex).getTimeMillis();

      // Every record type counts toward the index. For example, with the default array and 4
      // records, lastIndex is 3, so the next time is the last time plus periods[3] = 2 days; with
      // 11 records, lastIndex is 10 and the weekly rule applies.
      if (lastIndex >= notificationPeriods.length) {
        nextTime = computeNextPeriodStart(lastNotificationTime);
      } else {
        int nextPeriodDays = notificationPeriods[lastIndex];
        // The int is widened to long before multiplying, so large day counts do not overflow.
        long nextPeriodMillis = nextPeriodDays * DateUtils.DAY_IN_MILLIS;
        nextTime = lastNotificationTime + nextPeriodMillis;
      }
      if (nextTime > System.currentTimeMillis()) {
        Logger.d(TAG, "Time to show periodic notification wasn't reached yet. Next notification time: " +
            SimpleDateFormat.getInstance().format(Long.valueOf(nextTime)));
        return;
      }
    }

    // An extra periodic notification takes priority; when one is returned, no pack or historic
    // photoshoot is attempted in this run.
    if (extraNotifier != null) {
      Logger.d(TAG, "Attempt to generate an extra periodic notification");
      NotificationRequest notification = extraNotifier.getPeriodicNotification(notificationList);
      if (notification != null) {
        showNotification(notification, extraNotifier.getPeriodicType());
        return;
      }
    }

    NotificationType lastNotificationType = findLastNotificationType(notificationList);

    // When a pack can be unlocked and either no photoshoot is due or the last pack-or-historic
    // record was a historic photoshoot, the pack goes first with the photoshoot as fallback;
    // otherwise the photoshoot goes first with the pack as fallback. If both are available, they
    // alternate: after HISTORIC_PHOTOSHOOT comes a pack, after NON_DATE_CONTENT_PACK comes a
    // photoshoot.
    if (contentPackNotifier.canUnlockPack() && (!photoshootGenerator.isDue() || lastNotificationType == HISTORIC_PHOTOSHOOT)) {
      Logger.d(TAG, "Attempt to unlock non date based pack");
      boolean hasPack = showNonDatePackNotification();
      if (photoshootGenerator.isDue() && !hasPack) {
        Logger.d(TAG, "Attempt to generate historic photoshoot");
        generateHistoricPhotoshoot();
      }
    } else if (photoshootGenerator.isDue()) {
      Logger.d(TAG, "Attempt to generate historic photoshoot");
      boolean hasPhotoshoot = generateHistoricPhotoshoot();
      if (contentPackNotifier.canUnlockPack() && !hasPhotoshoot) {
        Logger.d(TAG, "Attempt to unlock non date based pack");
        showNonDatePackNotification();
      }
    }
  }

  /**
   * @return the most recent non-date pack or historic photoshoot type, NON_DATE_CONTENT_PACK if none was found
   */
  private NotificationType findLastNotificationType(List<NotificationStore.NotificationRecord> notificationList) {
    // Reversing a copy leaves the caller's list order untouched while the search runs from newest
    // to oldest.
    List<NotificationStore.NotificationRecord> list = new ArrayList<>(notificationList);
    Collections.reverse(list);
    for (NotificationStore.NotificationRecord notificationRecord : list) {
      NotificationType type = notificationRecord.getType();
      if (type == NON_DATE_CONTENT_PACK || type == HISTORIC_PHOTOSHOOT) {
        return type;
      }
    }
    //we should never reach here, because the list in the prefs is initialized with a dummy first CONTENT_PACKS notification
    Logger.fail("We should never reach here, because the list in the prefs is initialized with a dummy first CONTENT_PACKS notification");
    // Returning NON_DATE_CONTENT_PACK makes the caller prefer a photoshoot when one is due.
    return NON_DATE_CONTENT_PACK;
  }

  private void showNotification(NotificationRequest notificationContent, NotificationType notificationType) {
    if (notificationContent != null) {
      // The time returned by the factory, not the current clock, is what gets recorded and later
      // drives the periodic schedule.
      long time = NotificationFactory.getInstance().create(this, notificationType, notificationContent, forceNotify);
      recordNotificationTime(notificationType, time);
      Logger.d(TAG, "Has notification of type " + notificationType.getName() + " (might not be shown eventually due to user preferences)");
      forceNotify = false;
    } else {
      Logger.d(TAG, "Has no notifications of type " + notificationType.getName());
    }
  }

  private void showDatePackNotification() {
    NotificationRequest notification = ContentPacksUnlocker.createNotificationRequest(this, null, contentPackNotifier.unlockDateBasedPack());
    showNotification(notification, DATE_CONTENT_PACK);
  }

  //returns whether a pack notification was created
  private boolean showNonDatePackNotification() {
    NotificationRequest notification = ContentPacksUnlocker.createNotificationRequest(this, null, contentPackNotifier.unlockNextPack());
    showNotification(notification, NON_DATE_CONTENT_PACK);
    // True only when a request was built, not when the notification was actually displayed.
    return (notification != null) ? true : false;
  }

  private void generateNewPhotoshoot() {
    PhotoshootOptions photoshootOptions = new PhotoshootOptions();
    NotificationRequest newPhotoshootNotification = photoshootGenerator.generateNew(this, photoshootOptions);
    showNotification(newPhotoshootNotification, NEW_PHOTOSHOOT);
  }

  //returns whether a photoshoot notification was created
  private boolean generateHistoricPhotoshoot() {
    PhotoshootOptions photoshootOptions = new PhotoshootOptions();
    NotificationRequest historicPhotoshootNotification = photoshootGenerator.generateHistoric(this, photoshootOptions);
    showNotification(historicPhotoshootNotification, HISTORIC_PHOTOSHOOT);
    // True only when a request was built; false lets the caller fall back to a pack.
    return (historicPhotoshootNotification != null) ? true : false;
  }

  private void recordNotificationTime(NotificationType notificationType, long time) {
    // Saving after each add keeps the record even if a later step in the same run fails.
    notificationStore.add(notificationType, time);
    notificationStore.save(this);
  }

  /**
   * Adding 7 days keeps the week day, so the result moves notificationTime by whole days to the
   * Friday of the following Sunday-to-Saturday week. For example, a Wednesday moves forward 9 days.
   */
  private static long computeNextPeriodStart(long notificationTime) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(notificationTime);
    c.add(Calendar.DAY_OF_WEEK, 7);
    //offsets the time by the days from its week day to Friday
    return c.getTimeInMillis() + (Calendar.FRIDAY - c.get(Calendar.DAY_OF_WEEK)) * DateUtils.DAY_IN_MILLIS;
  }
}
