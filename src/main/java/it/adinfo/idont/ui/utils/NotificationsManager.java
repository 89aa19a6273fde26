/*
 * Posts the app's warning notifications, each titled with the app name, carrying a message from
 * string resources and opening MainActivity when tapped. The four public methods differ only in
 * the message, and sendNotification builds and posts every one of them.
 */
package it.adinfo.idont.ui.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import it.adinfo.idont.MainActivity;
import it.adinfo.idont.R;

public class NotificationsManager
{
    private Context context;

    /**
     * Per-instance counter used as the notification id. AppCheckerThread creates a new instance
     * for each notification, so each one posts with id 1 and replaces any earlier one still shown.
     */
    private int notificationId = 1;

    public NotificationsManager(Context context)
    {
        this.context = context;
    }

    public void sendNearClosureNotification()
    {
        Intent detoxApp = new Intent(context, MainActivity.class);
        sendNotification(context.getString(R.string.app_name), context.getString(R.string.near_closure_text), detoxApp);
    }

    public void sendLimitReachedNotification()
    {
        Intent detoxApp = new Intent(context, MainActivity.class);
        sendNotification(context.getString(R.string.app_name), context.getString(R.string.limit_reached_text), detoxApp);
    }

    public void sendFiftyClosureNotification()
    {
        Intent detoxApp = new Intent(context, MainActivity.class);
        sendNotification(
                context.getString(R.string.app_name),
                context.getString(R.string.fifty_notification_text),
                detoxApp
        );
    }

    public void sendFiveMinutesNotification()
    {
        Intent detoxApp = new Intent(context, MainActivity.class);
        sendNotification(
                context.getString(R.string.app_name),
                context.getString(R.string.five_minutes_closure_text),
                detoxApp
        );
    }

    private void sendNotification(String title, String message, Intent toIntent)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).
                setSmallIcon(R.drawable.ic_launcher).
                setContentTitle(title).
                setContentText(message);

        // Tapping dismisses the notification; it also plays the default sound and vibration.
        mBuilder.setAutoCancel(true);
        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // Request code 0 with FLAG_UPDATE_CURRENT makes these notifications share one
        // PendingIntent for MainActivity, updated with the latest intent's extras.
        PendingIntent notifyIntent =
                PendingIntent.getActivity(
                        context,
                        0,
                        toIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        mBuilder.setContentIntent(notifyIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Post-increment: an instance's first notification uses id 1 and its next uses id 2.
        mNotificationManager.notify(notificationId++, mBuilder.build());
    }
}
