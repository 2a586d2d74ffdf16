/*
 * Tests both home-screen widget kinds under Robolectric. Each test adds a widget through the
 * shadow widget manager and starts the provider's configuration activity with that widget id, as a
 * launcher would. It then waits for the widget's views to show figures that the API server
 * answers. A tap on the widget's root view, after a balance is changed in ApiServer.state(),
 * checks that the widget fetches fresh figures. setUp runs before each test and fills app and
 * host, which add, text and the tests share, while screen always holds the configuration activity
 * of the widget added last.
 */
package ru.zaltato.zaltato.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** The home-screen widgets, with Robolectric's widget manager as the launcher. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    /**
     * Shadow of the app's AppWidgetManager: it hands out widget ids and keeps, for each id, the
     * view tree built from the views last applied to it.
     */
    private ShadowAppWidgetManager host;
    /**
     * Replaced by every add call, so after a second add it refers to the second widget's
     * configuration screen, not the first one's.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        app = TestHost.startApi();
        TestHost.signInMerchant(app);
        host = shadowOf(AppWidgetManager.getInstance(app));
        // Like a launcher that restores a widget, every update is drawn from the views last sent.
        host.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /** The launcher adds a widget and opens its configuration screen; returns the widget id. */
    private int add(Class<? extends AppWidgetProvider> provider, int layout, Class<? extends Activity> config) {
        int id = host.createWidget(provider, layout);
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, config)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // setup() runs create, start and resume, so by the time add returns the activity has
        // handled the intent and may already have finished itself.
        screen = Robolectric.buildActivity(config, intent).setup().get();
        return id;
    }

    private String text(int id, int view) {
        // A view id that is not in the widget's layout makes findViewById return null, and the
        // cast call then throws NullPointerException instead of failing an assertion.
        return ((TextView) host.getViewFor(id).findViewById(view)).getText().toString();
    }

    @Test
    public void todayWidgetShowsTheOnlyMerchantAndRefreshesOnTap() {
        int id = add(ZaltaToAppTodayWidget.class, R.layout.free_kassa_app_today_widget, ConfigTodayWidgetActivity.class);
        // No click is made: with one merchant signed in, the screen has to finish on its own and
        // report RESULT_OK, which a launcher needs before it keeps the widget.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // From API 26 on, a receiver declared in the manifest gets only broadcasts named to it.
        assertEquals(ZaltaToAppTodayWidget.class.getName(),
                shadowOf(app).getBroadcastIntents().get(0).getComponent().getClassName());
        // The figures arrive only after a request to the server, so the balance is awaited first
        // and the other fields are then read directly.
        TestHost.await(() -> text(id, R.id.appwidget_balance_tv).equals("15250.00 RUB"));
        assertEquals("3", text(id, R.id.appwidget_orders_tv));
        assertEquals("2250.50 RUB", text(id, R.id.appwidget_profit_tv));
        assertNotNull(TestHost.withText(host.getViewFor(id), "Orders today:"));
        assertNotNull(TestHost.withText(host.getViewFor(id), "Profit today:"));

        // Merchant 0 in the server state is the one this widget shows; its balance goes from
        // 15250.00 to 16000.00.
        tapAfterBalanceChange(0, id, "16000.00");
    }

    /** The merchant's balance changes on the server; a tap on the widget shows the new one. */
    private void tapAfterBalanceChange(int merchant, int id, String balance) {
        // Only the server's in-memory state changes, so the new value can reach the widget only
        // through a fresh request triggered by the tap.
        ApiServer.state().getAsJsonArray("merchants").get(merchant).getAsJsonObject().addProperty("balance", balance);
        host.getViewFor(id).performClick();
        TestHost.await(() -> text(id, R.id.appwidget_balance_tv).equals(balance + " RUB"));
    }

    @Test
    public void monthWidgetListsTheMerchantsAndNeedsAChoice() throws Exception {
        // A second saved merchant makes the month screen list two entries, so the user has to
        // choose before confirming.
        ZaltaToStorage.saveUserData(app, "Gift Boxes", "100002", "13650bce4bfaae4be18c823666ecd3bf",
                "547371d43037fdeb1748809cd9adb088");
        int id = add(ZaltaToAppMonthWidget.class, R.layout.free_kassa_app_month_widget, ConfigMonthWidgetActivity.class);
        assertNotNull(TestHost.withText(screen.getWindow().getDecorView(), "Flower Shop (ID: 100001)"));
        TestHost.withText(screen.getWindow().getDecorView(), "Gift Boxes (ID: 100002)").performClick();
        TestHost.withText(screen.getWindow().getDecorView(), app.getString(R.string.msg_ok)).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The list keeps every broadcast sent during this test, so the newest one, sent on
        // confirming, is the one checked.
        assertEquals(ZaltaToAppMonthWidget.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        TestHost.await(() -> text(id, R.id.appwidget_balance_tv).equals("320.00 RUB"));
        // The four month figures are joined with spaces so that one assertion compares them all: 1
        // order today, 1 this month, and 320.00 RUB profit for each.
        assertEquals("1 1 320.00 RUB 320.00 RUB", text(id, R.id.appwidget_orders_today_tv) + " "
                + text(id, R.id.appwidget_orders_month_tv) + " " + text(id, R.id.appwidget_profit_today_tv) + " "
                + text(id, R.id.appwidget_profit_month_tv));
        for (String label : new String[]{"Today", "This month", "Orders", "Profit"}) {
            assertNotNull(label, TestHost.withText(host.getViewFor(id), label));
        }
        // Index 1 has to be the merchant chosen above, Gift Boxes, or the tap would not show
        // 400.00 RUB.
        tapAfterBalanceChange(1, id, "400.00");

        // A second widget confirmed with nothing chosen stays on its screen with the message.
        int second = add(ZaltaToAppMonthWidget.class, R.layout.free_kassa_app_month_widget, ConfigMonthWidgetActivity.class);
        TestHost.withText(screen.getWindow().getDecorView(), app.getString(R.string.msg_ok)).performClick();
        assertEquals(app.getString(R.string.widget_config_error_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // A widget with no stored merchant reads back as an empty string, not null.
        assertEquals("", ZaltaToStorage.getWidgetInfo(app, second));
    }

    @Test
    public void removedWidgetDropsItsMerchantAndASignedOutMerchantIsReported() {
        int removed = add(ZaltaToAppTodayWidget.class, R.layout.free_kassa_app_today_widget, ConfigTodayWidgetActivity.class);
        // Two widgets of the same kind, so the test can check that deleting one leaves the other's
        // merchant stored.
        int kept = add(ZaltaToAppTodayWidget.class, R.layout.free_kassa_app_today_widget, ConfigTodayWidgetActivity.class);
        TestHost.await(() -> text(kept, R.id.appwidget_balance_tv).equals("15250.00 RUB"));
        // The deletion broadcast a launcher sends, addressed to the provider by name, with the
        // removed widget's id.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, ZaltaToAppTodayWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed));
        // The provider handles the broadcast only once it is delivered, so the entry is awaited
        // rather than read at once.
        TestHost.await(() -> ZaltaToStorage.getWidgetInfo(app, removed).isEmpty());
        assertEquals(TestHost.MERCHANT_ID, ZaltaToStorage.getWidgetInfo(app, kept));

        ZaltaToStorage.clearAllMerchantPrefs(app); // the log-out of the drawer and of the PIN screen
        host.getViewFor(kept).performClick();
        // With the merchant data cleared, the tap has to end in the not-authorized toast rather
        // than in new figures.
        TestHost.await(() -> app.getString(R.string.widget_error_not_authorized).equals(ShadowToast.getTextOfLatestToast()));
    }
}
