package com.ixneren.collagemaker.lib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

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

    @Test
    public void theDailyAlarmIsPendingAfterStart() {
        Application app = RuntimeEnvironment.getApplication();
        boolean daily = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : Shadows.shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            String action = Shadows.shadowOf(alarm.operation).getSavedIntent().getAction();
            daily |= (app.getPackageName() + ".ALARM").equals(action) && alarm.interval == AlarmManager.INTERVAL_DAY;
        }
        assertTrue(daily);
    }

    @Test
    public void cleanUpRemovesADocumentFolderWithoutItsDefFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Files.getDocumentDir(app, "nodef"));
        assertTrue(new File(dir, "thumb.png").getParentFile().mkdirs() && new File(dir, "thumb.png").createNewFile());

        app.sendBroadcast(new Intent(app.getPackageName() + ".ALARM").setPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 100 && dir.exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(dir.exists());
    }
}
