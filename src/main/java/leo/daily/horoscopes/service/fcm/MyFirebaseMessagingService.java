/*
 * Handles incoming Firebase Cloud Messaging messages: each one first queues a widget refresh, then
 * either shows the message's own notification directly or builds one from its data fields. A data
 * message is shown only if the current hour equals the user's chosen hour, stored in the
 * gotohoroscope preferences, and no data notification was already shown in that hour. The data
 * keys activity and tab pick the screen a tap opens, with MainActivity placed beneath it in the
 * back stack.
 */
package leo.daily.horoscopes.service.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import leo.daily.horoscopes.App;
import leo.daily.horoscopes.R;
import leo.daily.horoscopes.activity.DailyHoroscopeActivity;
import leo.daily.horoscopes.activity.HoroscopeCompatibilityActivity;
import leo.daily.horoscopes.activity.HoroscopeYearlyActivity;
import leo.daily.horoscopes.activity.MainActivity;
import leo.daily.horoscopes.activity.NewHoroscopeZodiacActivity;
import leo.daily.horoscopes.service.UpdateWidgetOnceJob;

import timber.log.Timber;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Timber.d("Получено сообщение %s", remoteMessage.getData());

        // Runs before any check, so every message refreshes the widget even when no notification
        // follows.
        UpdateWidgetOnceJob.startOnce();

        Map<String, String> data = remoteMessage.getData();
        RemoteMessage.Notification remoteNotification = remoteMessage.getNotification();
        // A notification payload skips the hour and once-per-hour checks, and the data keys are
        // then never read.
        if(remoteNotification != null) {
            Timber.d("Сообщение содержит нотификацию и будет отправлено напрямую");
            sendCommonNotification(remoteNotification);
            return;
        }
            String title = data.get("title");
            String message = data.get("body");

        // Both title and body are required; a data message lacking either is logged and dropped.
        if(message == null || title == null)  {
            Timber.d("В разделе data body=%s или title=%s отсутствуют", message, title);
            return;
        }

        // Uses the device's default time zone, while the once-per-hour key is built in GMT+03:00.
        // With nothing stored the chosen hour is 10, so a message at 10:xx passes and one at 11:xx
        // is dropped.
        int curHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        int hourWhenStartSend = getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE).getInt("notifcation_start", 10);

        if(curHour != hourWhenStartSend) {
            Timber.d("Пользователь установил часы получения %d ,но сообщение пришло в %d и будет отклонено", hourWhenStartSend, curHour);
            return;
        }

        // Comes after the other checks because, when it returns false, it also records the current
        // hour as used.
        if(isUserRecievedNotificationInCurHour()) return;

        Intent destActivityIntent;
            try {
                // A missing activity key makes parseInt throw NumberFormatException just as a
                // non-number does, so both fall back to MainActivity; values other than 1, 2, 3
                // and 5 reach MainActivity through default.
                int type = Integer.parseInt(data.get("activity"));
                switch (type) {

                    case 1:
                        destActivityIntent = new Intent(MyFirebaseMessagingService.this, DailyHoroscopeActivity.class);
                        break;
                    case 2:
                        destActivityIntent = new Intent(MyFirebaseMessagingService.this, HoroscopeYearlyActivity.class);
                        break;
                    case 3:
                        destActivityIntent = new Intent(MyFirebaseMessagingService.this, NewHoroscopeZodiacActivity.class);
                        break;
                    case 5:
                        destActivityIntent = new Intent(MyFirebaseMessagingService.this, HoroscopeCompatibilityActivity.class);
                        break;
                    default:
                        destActivityIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                        break;
                }
            }catch(NumberFormatException ex){
                destActivityIntent = new Intent(MyFirebaseMessagingService.this, MainActivity.class);
                ex.printStackTrace();
            }

            String curTab = data.get("tab");
            // The tab extra is added only when tab parses as an int; otherwise the destination
            // opens without it.
            try {
                destActivityIntent.putExtra("tab", Integer.parseInt(curTab));
            }catch(NumberFormatException ex){
                ex.printStackTrace();
            }
            Intent mainActivityIntent = new Intent(getApplicationContext(), MainActivity.class);

        PendingIntent backwardIntent;
            // Putting MainActivity under the destination makes Back from the destination return to
            // MainActivity.
            TaskStackBuilder builder = TaskStackBuilder.create(this);
            builder.addNextIntent(mainActivityIntent);
            builder.addNextIntent(destActivityIntent);
            // The same number serves as the PendingIntent request code and the notification id, so
            // a later notification with an equal number replaces this one and its intent.
            int notificationCode = App.calculateTimeOfNotication(this) + 1000 ;
            backwardIntent = builder.getPendingIntent(notificationCode, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification =
                    new NotificationCompat.Builder(this)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setAutoCancel(true)//спрятать значек нотификации
                            .setContentIntent(backwardIntent)
                            .setSmallIcon(R.mipmap.icon)
                            .build();

            NotificationManagerCompat.from(this).notify(notificationCode, notification);
            Timber.d("Нотификация с возможность перехода на актитви показана");
    }

    /**
     * Synchronized so two messages handled at once cannot both read the old key before either
     * stores the new one; it returns true when the stored key equals the current one, and
     * otherwise saves the current key and returns false.
     */
    private synchronized boolean isUserRecievedNotificationInCurHour(){
        SharedPreferences sharedPreferences = getSharedPreferences("gotohoroscope", Context.MODE_PRIVATE);

        String curMSkTime = getCurrentTimeSInMsk();
        String lastNotifTime = getLastNotificationTime(sharedPreferences);
        if(lastNotifTime.equals(curMSkTime)){
            Timber.d("Пользователь уже получил уведомленеи в текущем часу");
            return true;
        }else{
            setLastNotificationTime(curMSkTime, sharedPreferences);
        }
        return false;
    }

    private void setLastNotificationTime(String time, SharedPreferences sharedPreferences) {
        sharedPreferences
            .edit()
            .putString("last_notif_time", time)
            .apply();
    }

    /**
     * Builds the key from GMT+03:00 time as a two-digit hour, a three-digit day of year and the
     * year, so at 09:xx on day 45 it reads 09045 followed by the year's digits; two messages in
     * the same hour of the same day give equal keys.
     */
    private String getCurrentTimeSInMsk() {
        TimeZone mskTimeZone = TimeZone.getTimeZone("GMT+03:00");
        Calendar cal = Calendar.getInstance(mskTimeZone);
        return String.format("%02d%03d%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.DAY_OF_YEAR), cal.get(Calendar.YEAR));
    }

    private String getLastNotificationTime(SharedPreferences sharedPreferences){
        return sharedPreferences.getString("last_notif_time", "");
    }

    /**
     * A tap opens MainActivity through request code 0 with FLAG_UPDATE_CURRENT, so all such
     * notifications share one PendingIntent, while the random id below usually keeps each one from
     * replacing the last.
     */
    private void sendCommonNotification(RemoteMessage.Notification remoteNotification){
        Notification notification =
                new NotificationCompat.Builder(this)
                        .setContentTitle(remoteNotification.getTitle())
                        .setContentText(remoteNotification.getBody())
                        .setAutoCancel(true)
                        .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setSmallIcon(R.mipmap.icon)
                        .build();

        // Adds to the flags the builder set, keeping FLAG_AUTO_CANCEL, so the user cannot swipe
        // this notification away but a tap opens the app and clears it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
        NotificationManagerCompat.from(this).notify(new Random().nextInt(), notification);
    }
}
