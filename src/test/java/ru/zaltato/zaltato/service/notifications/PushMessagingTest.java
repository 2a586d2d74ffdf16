/*
 * Tests the app's Firebase messaging service, whose callbacks are called directly as Firebase
 * would call them. deliver builds a notification message with a title, a body and an optional
 * click action. It returns the last notification the NotificationManager shadow recorded, after
 * checking that its channel has been created. One group of tests maps message types to channels
 * and checks what the notification's content intent starts. Another sends a new push token, which
 * makes the service register the stored merchant with ApiServer. When the server refuses that
 * merchant, the service signs them out and opens the authorisation screen.
 */
package ru.zaltato.zaltato.service.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** Push messages and push tokens, delivered to the app's messaging service as Firebase does. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private Application app;
    private FirebaseNotificationMessagingService service;

    @Before
    public void setUp() {
        app = TestHost.startApi();
        service = Robolectric.buildService(FirebaseNotificationMessagingService.class).create().get();
    }

    /** Delivers a notification message and returns the notification shown for it. */
    private Notification deliver(String title, String type) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "Body");
        // Without a click action, the message has no type and falls back to the main channel.
        if (type != null) message.addData("gcm.n.click_action", type);
        service.onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        Notification notification = shown.get(shown.size() - 1);
        // The channel id is also the assertion message, so a missing channel names itself in the
        // failure.
        assertNotNull(notification.getChannelId(), manager.getNotificationChannel(notification.getChannelId()));
        return notification;
    }

    @Test
    public void messagesShowOnTheirTypesChannelAndOpenTheMerchantScreen() throws Exception {
        // An empty title is replaced by the app's name.
        Notification orders = deliver("", "orders");
        assertEquals("orders_notification_channel", orders.getChannelId());
        assertEquals("ZaltaTo", orders.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent records the started activity: the main screen, with the
        // message type as its action.
        orders.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ZaltaToMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("orders", opened.getAction());

        assertEquals("news_notification_channel", deliver("News", "news").getChannelId());
        assertEquals("payments_notification_channel", deliver("Paid", "payment").getChannelId());
        Notification plain = deliver("Hello", null);
        assertEquals("main_notification_channel", plain.getChannelId());
        assertEquals("Hello", plain.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void eachOfTwoMessagesOfATypeOpensTheScreen() throws Exception {
        Notification first = deliver("First", "news");
        Notification second = deliver("Second", "news");
        // Both intents are sent before either start is read. Each must still start the screen with
        // its own action, so the second does not replace the first.
        first.contentIntent.send();
        second.contentIntent.send();
        assertEquals("news", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("news", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void newTokenReregistersTheMerchantAndARefusalSignsItOut() throws Exception {
        // The stored token "stale" must be replaced by the token ApiServer returns after
        // registering.
        ZaltaToStorage.saveUserData(app, "Flower Shop", TestHost.MERCHANT_ID, TestHost.MERCHANT_KEY, "stale");
        service.onNewToken("token");
        // The token is stored in a preferences file named after the merchant's id.
        TestHost.await(() -> TestHost.MERCHANT_TOKEN.equals(app.getSharedPreferences(
                "ru.zaltato.pref.DATA_MERCHANT_" + TestHost.MERCHANT_ID, 0).getString("token", "")));
        assertEquals(TestHost.MERCHANT_KEY, ApiServer.lastParams("register").get("mobile_key").getAsString());

        // The merchant's key is revoked on the server.
        ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().addProperty("mobile_key", "revoked");
        service.onNewToken("token2");
        // A registration refused because of the revoked key signs the merchant out, and the auth
        // screen is started.
        TestHost.await(() -> !ZaltaToStorage.isMerchantLoggedIn(app));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
    }
}
