/*
 * Checks local notifications end to end: AppActivity.push schedules an alarm through AlarmManager,
 * and firing that alarm's pending intent runs LocalNotificationReceiver, which posts the
 * notification. deletePush cancels the alarm for one tag. Both tests read the scheduled alarms
 * from Robolectric's shadow AlarmManager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    /**
     * Cancelled alarms drop out of this list, which is how deletePush is checked.
     */
    private static List<ScheduledAlarm> alarms() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private static Intent savedIntent(PendingIntent pendingIntent) {
        // Unwraps the intent inside a pending intent so its extras can be read.
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void pushedAlarmPostsTheNotificationThatOpensTheGame() throws Exception {
        AppActivityTest.launch();
        AppActivity.push("Come back!", 0, 7);

        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // With these arguments the alarm is due 86 400 000 ms, that is 24 hours, after the current
        // shadow clock time.
        assertEquals(ShadowSystem.currentTimeMillis() + 86400000L, alarm.getTriggerAtMs());
        // Delivers the broadcast; idling the main looper then runs the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        Application app = RuntimeEnvironment.getApplication();
        // The notification id is the tag passed to push, 7 here.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(7);
        assertEquals("Come back!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        assertEquals(Notification.FLAG_AUTO_CANCEL, notification.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(AppActivity.class.getName(), savedIntent(notification.contentIntent).getComponent().getClassName());
    }

    @Test
    public void sameTagReplacesTheAlarmAndDeleteCancelsOnlyThatTag() {
        AppActivityTest.launch();
        AppActivity.push("first", 0, 1);
        AppActivity.push("second", 0, 1);
        AppActivity.push("other", 0, 2);
        // A second push with tag 1 replaces the first alarm rather than adding one, so two remain
        // and tag 1 carries the second message.
        assertEquals(2, alarms().size());
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = savedIntent(alarm.operation);
            assertEquals(intent.getIntExtra("notification_id", 0) == 1 ? "second" : "other", intent.getStringExtra("message"));
        }

        AppActivity.deletePush(1);
        // Cancelling tag 1 leaves the tag 2 alarm in place.
        assertEquals(1, alarms().size());
        assertEquals("other", savedIntent(alarms().get(0).operation).getStringExtra("message"));
    }
}
