/*
 * Robolectric tests of the push-message service. They hand RemoteMessage objects straight to
 * MyFirebaseMessagingService.onMessageReceived, then check three things: the notifications posted
 * through the shadow NotificationManager, the intents those notifications open, and the
 * widget-update jobs queued with android-job. The user's notification hour is stored in the
 * "gotohoroscope" preferences under "notifcation_start", the key App.calculateTimeOfNotication
 * reads, and each test sets it relative to the current hour before sending. setUp clears queued
 * jobs so that job counts start from zero.
 */
package leo.daily.horoscopes.service.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.evernote.android.job.JobManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private MyFirebaseMessagingService service;
    private NotificationManager notifications;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws InterruptedException {
        // Keeps the hour from turning during a test.
        while (Calendar.getInstance().get(Calendar.MINUTE) == 59 && Calendar.getInstance().get(Calendar.SECOND) > 50) {
            // For example, at 10:59:53 it sleeps in one-second steps until 11:00:00. At 10:59:49
            // it goes on at once, which leaves at least ten seconds before the hour turns.
            Thread.sleep(1000);
        }
        Context app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = app.getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE);
        // Cancelling here means the job counts asserted later cover only the requests the test's
        // own messages queued.
        JobManager.instance().cancelAll();
    }

    @After
    public void tearDown() {
        // Removes every planted tree, so the capturing tree from refreshedTokenIsLogged does not
        // go on collecting in later tests.
        Timber.uprootAll();
    }

    /**
     * Builds a data-only message with no notification part. A null title is put into the map as
     * given, which the no-title test relies on.
     */
    private static RemoteMessage data(String title, String activity, String tab) {
        Map<String, String> data = new HashMap<>();
        data.put("title", title);
        data.put("body", "Your stars are bright today");
        data.put("activity", activity);
        data.put("tab", tab);
        return new RemoteMessage(data, null);
    }

    private void userHourIs(int hour) {
        // commit() writes synchronously, so the service sees the new hour at once. Removing
        // "last_notif_time" stops a notification shown earlier in the same hour from blocking the
        // next one.
        prefs.edit().putInt("notifcation_start", hour).remove("last_notif_time").commit();
    }

    private int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    private static List<Intent> openedBy(Notification notification) {
        // The saved intents come back in the order the PendingIntent was built with them, so index
        // 0 is the root of the back stack.
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    @Test
    public void notificationPayloadShowsAtOnce() {
        // An hour ahead, wrapping 23 to 0, puts now outside the user's hour, so this shows that a
        // notification payload does not wait for that hour.
        userHourIs((currentHour() + 1) % 24);
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Leo", "New horoscope")));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Leo", shown.extras.getString(Notification.EXTRA_TITLE));
        // Android 8 and later drop a notification with no channel unless the app targets below 26.
        int target = RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion;
        assertTrue(shown.getChannelId() != null || target < Build.VERSION_CODES.O);
        // A tap opens the app and clears the notification.
        assertEquals(MainActivity.class.getName(), openedBy(shown).get(0).getComponent().getClassName());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Besides showing the notification, the message queues exactly one widget refresh.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UpdateWidgetOnceJob.TAG).size());
    }

    @Test
    public void dataMessageShowsOnceInTheUsersHourAndOpensItsScreen() {
        userHourIs(currentHour());
        service.onMessageReceived(data("Daily", "1", "2"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        List<Intent> stack = openedBy(shadowOf(notifications).getAllNotifications().get(0));
        assertEquals(MainActivity.class.getName(), stack.get(0).getComponent().getClassName());
        // Activity "1" opens DailyHoroscopeActivity on top of MainActivity, and the tab sent as
        // the string "2" arrives as an int extra.
        assertEquals(DailyHoroscopeActivity.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(2, stack.get(1).getIntExtra("tab", -1));

        // A second message in the same hour shows nothing.
        service.onMessageReceived(data("Again", "1", "0"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Resetting the hour also clears the stored last-notification time, so this third message
        // may show.
        userHourIs(currentHour());
        notifications.cancelAll();
        service.onMessageReceived(data("Compatibility", "5", "7"));
        stack = openedBy(shadowOf(notifications).getAllNotifications().get(0));
        assertEquals(HoroscopeCompatibilityActivity.class.getName(), stack.get(1).getComponent().getClassName());
        assertEquals(7, stack.get(1).getIntExtra("tab", -1));
    }

    @Test
    public void dataMessageOutsideTheHourOrWithoutTitleShowsNothingButRefreshesWidgets() {
        // The first message arrives outside the user's hour and the second has a null title.
        // Neither shows anything, but each queues its own refresh, which gives the count of 2
        // below.
        userHourIs((currentHour() + 1) % 24);
        service.onMessageReceived(data("Daily", "1", "0"));
        userHourIs(currentHour());
        service.onMessageReceived(data(null, "1", "0"));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        assertEquals(2, JobManager.instance().getAllJobRequestsForTag(UpdateWidgetOnceJob.TAG).size());
    }

    @Test
    public void refreshedTokenIsLogged() {
        final List<String> logged = new ArrayList<>();
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        });
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        // The expected line is built from the same FirebaseInstanceId token that onTokenRefresh
        // reads.
        assertTrue(logged.contains("Refreshed token: " + FirebaseInstanceId.getInstance().getToken()));
    }
}
