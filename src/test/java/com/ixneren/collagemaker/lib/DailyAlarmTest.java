/*
 * Checks the repeating daily alarm the program schedules when it starts, and the clean-up its
 * broadcast runs. dailyAlarm searches the AlarmManager shadow's scheduled alarms for one whose
 * PendingIntent carries the package's ".ALARM" action and repeats every INTERVAL_DAY, returning
 * null if there is none. One test shows that scheduling again later keeps the first trigger time.
 * The other plants a document folder that holds only thumb.png, sends the alarm broadcast, and
 * waits for the folder to disappear.
 */
package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The daily alarm the program sets when it starts, and the clean-up it runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAlarmTest {

    private static ShadowAlarmManager.ScheduledAlarm dailyAlarm(Application app) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String action = Shadows.shadowOf(alarm.operation).getSavedIntent().getAction();
            if ((app.getPackageName() + ".ALARM").equals(action) && alarm.interval == AlarmManager.INTERVAL_DAY) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void theDailyAlarmIsPendingAfterStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The test schedules nothing itself: the alarm must already exist from the application's
        // start, or dailyAlarm returns null and this line throws.
        long firstRun = dailyAlarm(app).triggerAtTime;

        // Starting again later doesn't put the alarm off.
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 3600000L);
        GlobalBroadcastReceiver.scheduleAlarm(app);
        // The trigger time must stay the same after rescheduling an hour later.
        assertEquals(firstRun, dailyAlarm(app).triggerAtTime);
    }

    @Test
    public void cleanUpRemovesADocumentFolderWithoutItsDefFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Files.getDocumentDir(app, "nodef"));
        // Both calls must return true, so the assertion also fails if the folder already exists,
        // because mkdirs then returns false.
        assertTrue(new File(dir, "thumb.png").getParentFile().mkdirs() && new File(dir, "thumb.png").createNewFile());

        app.sendBroadcast(new Intent(app.getPackageName() + ".ALARM").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        // The removal may finish after the broadcast returns, so the test polls up to 100 × 20 ms
        // before the final check.
        for (int i = 0; i < 100 && dir.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dir.exists());
    }
}
