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

import androidx.core.app.h;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.ZaltaToStorage;

/**
 * Shows each incoming message as a notification, on a channel chosen by the message type.
 */
public class FirebaseNotificationMessagingService extends FirebaseMessagingService {

    /**
     * Incremented for each notification so each one gets its own id and does not replace the
     * previous one. Being static, it restarts at 0 in a new process.
     */
    private static int notificationId;

    private void showNotification(c_2 remoteMessage) {
        String channelId = "main_notification_channel";
        String notificationTitle;
        String notificationText;
        String notificationChannelName = "main";
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        try {
            notificationTitle = remoteMessage.k().c();
            // An empty title is treated like a missing one and falls back to "ZaltaTo".
            if (notificationTitle.isEmpty()) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            notificationTitle = "ZaltaTo";
        }

        try {
            notificationText = remoteMessage.k().a();
            if (notificationText.isEmpty()) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            notificationText = "";
        }

        try {
            // Switching on a null String throws NullPointerException, which is caught below. A
            // null or unknown type keeps the main channel and name.
            switch (remoteMessage.k().b()) {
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

        h.d_2 builder = new h.d_2(this, channelId);
        builder.a(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.e(R.mipmap.ic_notification_statusbar_logo);
        builder.a(getResources().getColor(R.color.colorAccent));
        builder.b(notificationTitle);
        builder.a((CharSequence) notificationText);
        // Set to MAX here and lowered to HIGH below on API 16 to 25, because the later call wins.
        // On Android O and later, the channel importance applies instead.
        builder.d(Notification.PRIORITY_MAX);
        builder.a(true);
        builder.b(2);

        Intent intent = new Intent(FirebaseNotificationMessagingService.this, ZaltaToMainActivity.class);

        // The type becomes the intent action so the opened activity can tell which kind was
        // tapped. CLEAR_TOP finishes activities above an existing instance.
        if (remoteMessage.k().b() != null) {
            intent.setAction(remoteMessage.k().b());
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this,
                0, intent, PendingIntent.FLAG_ONE_SHOT);
        builder.a(pIntent);

        // Must run before notify, because on Android O and later a notification posted to a
        // channel that does not exist is not shown. Creating an existing channel again only
        // updates its name.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && remoteMessage.k().b() != null){
            String msg = "sendNotification: " + channelId + " " + notificationChannelName;

            //Create channel for Android O
            NotificationChannel mChannel = new NotificationChannel(channelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.MAGENTA);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        if(Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            builder.d(Notification.PRIORITY_HIGH);
        }

        if (notificationManager != null) {
            notificationManager.notify(notificationId++, builder.a());
        }
    }

    @Override
    public void a(c_2 remoteMessage) {
        // Messages where k() is null are ignored.
        if (remoteMessage.k() != null) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void b(String s) {
        Context context = this.getApplicationContext();
        // Only a logged-in merchant is registered again.
        if (ZaltaToStorage.isMerchantLoggedIn(context)) {
            ZaltaToStorage.registerUser2(context);
        }
    }
}
