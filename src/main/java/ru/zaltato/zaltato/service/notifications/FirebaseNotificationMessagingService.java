/*
 * Turns incoming Firebase messages that carry a notification part into system notifications.
 * onMessageReceived filters the messages. showNotification picks a title and text, chooses a
 * channel from the click action, and builds a notification that opens ZaltaToMainActivity with
 * that action as the intent action, then posts it. A static counter gives each posted notification
 * its own id and pending-intent request code. onNewToken re-runs merchant registration only while
 * a merchant is logged in.
 */
package ru.zaltato.zaltato.service.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.ZaltaToStorage;

public class FirebaseNotificationMessagingService extends FirebaseMessagingService {

    /**
     * Serves as both the PendingIntent request code and the notify id and rises after each post,
     * so with FLAG_ONE_SHOT every notification keeps its own intent; it starts again at 0 in a new
     * process.
     */
    private static int notificationId;

    private void showNotification(RemoteMessage remoteMessage) {
        String channelId = "main_notification_channel";
        String notificationTitle;
        String notificationText;
        String notificationChannelName = "main";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            notificationTitle = remoteMessage.getNotification().getTitle();
            // An empty title is treated like a missing one and falls back to "ZaltaTo".
            if (notificationTitle.isEmpty()) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            notificationTitle = "ZaltaTo";
        }

        // A missing or empty body becomes an empty text line.
        try {
            notificationText = remoteMessage.getNotification().getBody();
            if (notificationText.isEmpty()) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            notificationText = "";
        }

        try {
            // A null click action throws NullPointerException in the switch and is caught below;
            // an unknown action matches no case. Both keep the main channel.
            switch (remoteMessage.getNotification().getClickAction()) {
                case "news":
                    channelId = "news_notification_channel";
                    notificationChannelName = getResources().getString(R.string.news_notification_channel_name);
                    break;
                case "payment":
                    channelId = "payments_notification_channel";
                    notificationChannelName = getResources().getString(R.string.payment_notification_channel_name);
                    break;
                case "orders":
                    channelId = "orders_notification_channel";
                    notificationChannelName = getResources().getString(R.string.orders_notification_channel_name);
                    break;
            }
        } catch (NullPointerException e) {
            // No type given: the main channel is kept
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.mipmap.ic_notification_statusbar_logo);
        builder.setColor(getResources().getColor(R.color.colorAccent));
        builder.setContentTitle(notificationTitle);
        builder.setContentText(notificationText);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);

        Intent intent = new Intent(FirebaseNotificationMessagingService.this, ZaltaToMainActivity.class);

        // The click action is passed on as the intent action so the activity can tell which kind
        // of notification opened it.
        if (remoteMessage.getNotification().getClickAction() != null) {
            intent.setAction(remoteMessage.getNotification().getClickAction());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire once; the distinct request code stops it from
        // replacing another notification's intent.
        PendingIntent pIntent = PendingIntent.getActivity(this,
                notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(pIntent);

        // The channel is created before notify on Android O and later, since the builder posts to
        // channelId there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

            //Create channel for Android O
            NotificationChannel mChannel = new NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.MAGENTA);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        // On API 16 to 25 this replaces the PRIORITY_MAX set above with PRIORITY_HIGH; below 16
        // MAX stays, and from O onward the channel importance governs instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        if (notificationManager != null) {
            // Post-increment: the first notification uses id 0 and the next one uses 1.
            notificationManager.notify(notificationId++, builder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages where getNotification() is null are ignored.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        Context context = this.getApplicationContext();
        // registerMerchant runs only for a logged-in merchant; otherwise a new token triggers
        // nothing here.
        if (ZaltaToStorage.isMerchantLoggedIn(context)) {
            ZaltaToStorage.registerMerchant(context);
        }
    }
}
