package com.ixneren.photosuite.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import com.ixneren.content.packs.ContentPacksManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class JobSchedulerServiceTest {

    @Test
    public void aPeriodicNotificationOnTheLastFridayIsNotFollowedByAnotherThatWeek() {
        Application app = RuntimeEnvironment.getApplication();
        // eleven periodic notifications two days apart, the newest on the latest Friday up to now
        Calendar friday = Calendar.getInstance();
        friday.add(Calendar.MINUTE, -1);
        friday.add(Calendar.DAY_OF_MONTH, -((friday.get(Calendar.DAY_OF_WEEK) - Calendar.FRIDAY + 7) % 7));
        StringBuilder records = new StringBuilder();
        for (int i = 10; i >= 0; i--) {
            records.append(i < 10 ? "," : "").append("NON_DATE_CONTENT_PACK:").append(friday.getTimeInMillis() - i * 2 * 86400000L);
        }
        app.getSharedPreferences("notification_store", 0).edit().putString("records", records.toString()).commit();
        // start-up unlocks a holiday pack in season in the background; done here so the run has only the periodic step
        ContentPacksManager.getInstance().getUnlocker().unlockDateBasedPack();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        int shown = Shadows.shadowOf(notifications).size();

        // the job scheduler's twice-a-day run starts the job
        Robolectric.buildService(PeriodicTaskService.class).create().get().onStartJob(null);
        Intent job = Shadows.shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(JobSchedulerService.class, job).create().get().onHandleIntent(job);
        assertEquals("periodic notifications recorded", 11, NotificationStore.getInstance(app).getRecords().size());
        assertEquals(shown, Shadows.shadowOf(notifications).size());
    }
}
