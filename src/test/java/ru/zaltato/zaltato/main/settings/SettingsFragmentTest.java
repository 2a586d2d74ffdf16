/*
 * Tests the settings screen of the main activity. Each test opens it with the "settings" action
 * and waits until it shows the values held in ApiServer's merchant record. Edits are made through
 * each field's dialog. They are checked only in the parameters ApiServer recorded after the screen
 * was left or paused. The drawer helpers switch to the news section and back, and the activity
 * controller pauses and resumes the screen. These two routes are the points at which the screen
 * sends what changed.
 */
package ru.zaltato.zaltato.main.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;

/** Shop settings and purses, opened by the "settings" action: shown, edited, saved on leaving. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Both ids serve as ready-made examples: the site URL is one of the values awaitFresh waits
     * for, and the Yandex purse is the purse field the tests edit.
     */
    private static final int SITE_URL = R.id.fragment_settings_site_url_value_tv;
    private static final int YANDEX = R.id.fragment_settings_yandex_value_tv;

    private ZaltaToMainActivity activity;
    /** The screen's lifecycle, to pause and resume it. */
    private ActivityController<ZaltaToMainActivity> screen;

    /**
     * setup() runs the activity through create, start and resume, so the fragment has already
     * started loading when awaitFresh begins to poll.
     */
    @Before
    public void setUp() throws Exception {
        // Opened as MainScreen.open opens it, keeping the controller.
        screen = Robolectric.buildActivity(ZaltaToMainActivity.class,
                new Intent(MainScreen.signIn(), ZaltaToMainActivity.class).setAction("settings")).setup();
        activity = screen.get();
        awaitFresh();
    }

    /**
     * The first merchant in ApiServer's state is read on each call, so changes a test makes to
     * that record show up in later comparisons.
     */
    private static JsonObject merchant() {
        return ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject();
    }

    /**
     * Returns null when the view is not in the current layout; awaitFresh compares with equals on
     * the server value, so a missing view simply counts as not yet fresh.
     */
    private String text(int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /** Waits until the screen shows the server's site URL and card purse. */
    private void awaitFresh() {
        TestHost.await(() -> merchant().getAsJsonObject("settings").get("site_url").getAsString().equals(text(SITE_URL))
                && merchant().getAsJsonObject("wallets").get("card").getAsString().equals(text(R.id.fragment_settings_visa_ru_value_tv)));
    }

    /**
     * Runs the drawer menu item directly, as a tap would, without opening the drawer.
     */
    private void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_left_view)).getMenu().performIdentifierAction(item, 0);
    }

    /** Leaves for the news and comes back once this action has been sent. */
    private void leaveAndReturn(String action) {
        drawer(R.id.nav_news);
        TestHost.await(() -> ApiServer.lastParams(action) != null);
        drawer(R.id.nav_settings);
    }

    /**
     * The saved values are sent as one JSON string under a single parameter, so that string is
     * parsed again before single keys are checked.
     */
    private JsonObject sent(String action, String key) {
        return JsonParser.parseString(ApiServer.lastParams(action).get(key).getAsString()).getAsJsonObject();
    }

    /** Taps a field and saves its dialog with this text. */
    private void edit(int id, String value) {
        // The tap opens a dialog with one input; the latest dialog is taken to be that one.
        activity.findViewById(id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.fragment_settings_alerdialog_input)).setText(value);
        save(dialog);
    }

    private static void save(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dialog to close keeps the next tap from landing while it is still on
        // screen.
        TestHost.await(() -> !dialog.isShowing());
    }

    /**
     * The first five checks are the values shown after setUp: both secret words are masked as
     * eight asterisks rather than shown.
     */
    @Test
    public void showsTheCachedSettingsAndPursesFirstThenTheFreshOnes() {
        assertEquals("Flower Shop", text(R.id.fragment_settings_site_name_value_tv));
        assertEquals("GET", text(R.id.fragment_settings_notification_method_value_tv));
        assertEquals("79001234567", text(R.id.fragment_settings_qiwi_value_tv));
        assertEquals("********", text(R.id.fragment_settings_secret_word_value_tv));
        assertEquals("********", text(R.id.fragment_settings_secret_word_in_value_tv));
        edit(YANDEX, "410011112222");
        drawer(R.id.nav_news);
        TestHost.await(() -> ApiServer.lastParams("save_wallets") != null);
        // Changing the server's record after the wallets were sent makes the cached and fresh
        // values differ, so each phase can be told apart.
        merchant().getAsJsonObject("settings").addProperty("site_name", "Flower Shop & Co");
        merchant().getAsJsonObject("wallets").addProperty("qiwi", "79007654321");

        // Holding the stand-in's lock keeps its answers back until the cached values are checked.
        synchronized (ApiServer.class) {
            // While the lock is held, the screen can show only what it cached. That cache already
            // includes the Yandex purse edited before leaving.
            drawer(R.id.nav_settings);
            TestHost.await(() -> "Flower Shop".equals(text(R.id.fragment_settings_site_name_value_tv)));
            assertEquals("79001234567", text(R.id.fragment_settings_qiwi_value_tv));
            assertEquals("410011112222", text(YANDEX));
        }
        // Once the lock is released, the server's answers arrive and replace the cached qiwi purse
        // and site name.
        TestHost.await(() -> "79007654321".equals(text(R.id.fragment_settings_qiwi_value_tv)));
        assertEquals("Flower Shop & Co", text(R.id.fragment_settings_site_name_value_tv));
    }

    @Test
    public void editsAreSentOnLeavingAndComeBackOnTheNextVisit() {
        // Changing the site URL leaves the three callback URLs on the old site, so the screen
        // warns about them. The loop advances the main looper by 50 ms on each poll until that
        // warning appears.
        edit(SITE_URL, "https://roses.example");
        TestHost.await(() -> { // the tutorial's snackbar, if still showing, slides out first
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return TestHost.withText(activity.getWindow().getDecorView(), "All URLs must start with the site address https://roses.example") != null;
        });
        // Moving all three callback URLs onto the new site clears the condition that blocks
        // sending the shop settings.
        edit(R.id.fragment_settings_notification_url_value_tv, "https://roses.example/notify");
        edit(R.id.fragment_settings_success_url_value_tv, "https://roses.example/ok");
        edit(R.id.fragment_settings_failure_url_value_tv, "https://roses.example/fail");
        activity.findViewById(R.id.fragment_settings_notification_method_value_tv).performClick();
        AlertDialog methods = (AlertDialog) ShadowDialog.getLatestDialog();
        View post = TestHost.withText(methods.getWindow().getDecorView(), "POST");
        // Both the choice and the dialog title must be visible, not merely present in the view
        // tree.
        assertTrue(post.isShown() && TestHost.withText(methods.getWindow().getDecorView(), "Notification method").isShown());
        post.performClick();
        save(methods);
        edit(YANDEX, "410011112222");
        // Tapping the switch turns push notifications off; the screen later reports this as "0".
        activity.findViewById(R.id.fragment_settings_notification_switch).performClick();

        leaveAndReturn("save_settings");
        // POST travels as "2", not as its label. The screen maps it back to "POST" once the fresh
        // values are loaded.
        assertEquals("2", sent("save_shop_settings", "settings").get("notification_method").getAsString());
        assertEquals("410011112222", sent("save_wallets", "wallets").get("yandex_purse").getAsString());
        assertEquals("0", sent("save_settings", "settings").get("push").getAsString());
        // A shop-settings save is followed by an activation request. Here its presence is the only
        // thing checked.
        assertNotNull(ApiServer.lastParams("request_activating"));
        awaitFresh();
        assertEquals("https://roses.example/ok", text(R.id.fragment_settings_success_url_value_tv));
        assertEquals("POST", text(R.id.fragment_settings_notification_method_value_tv));
        assertEquals("410011112222", text(YANDEX));
        assertEquals("Notifications are off", text(R.id.fragment_settings_notification_tv));
    }

    @Test
    public void everyValueSaysWhatItIs() {
        // Each id is a value view whose caption is expected as the sibling right before it in the
        // same parent.
        int[] values = {R.id.fragment_settings_site_name_value_tv, SITE_URL, R.id.fragment_settings_secret_word_value_tv,
                R.id.fragment_settings_secret_word_in_value_tv, R.id.fragment_settings_notification_url_value_tv,
                R.id.fragment_settings_success_url_value_tv, R.id.fragment_settings_failure_url_value_tv,
                R.id.fragment_settings_confirm_orders_value_tv, R.id.fragment_settings_confirmOrdersSms_value_tv,
                R.id.fragment_settings_orders_need_phone_value_tv};
        List<String> captions = new ArrayList<>();
        for (int id : values) {
            View value = activity.findViewById(id);
            ViewGroup parent = (ViewGroup) value.getParent();
            // indexOfChild minus one picks the preceding sibling. A value placed first in its
            // parent would give index -1 and fail the lookup.
            captions.add(((TextView) parent.getChildAt(parent.indexOfChild(value) - 1)).getText().toString());
        }
        assertEquals(List.of("Site name", "Site URL", "Secret word", "Secret word 2", "Notification URL", "Success URL",
                "Failure URL", "Orders confirmed", "Orders confirmed by SMS", "Customer phone required"), captions);
    }

    @Test
    public void aCallbackUrlOffTheSiteKeepsTheSettingsFromBeingSent() {
        edit(SITE_URL, "https://roses.example");
        edit(YANDEX, "410011112222");
        leaveAndReturn("save_wallets");
        awaitFresh();
        assertEquals("https://flowers.example", text(SITE_URL));
        assertNull(ApiServer.lastParams("save_shop_settings"));
        assertNull(ApiServer.lastParams("request_activating"));
    }

    @Test
    public void aSecretWordIsSentOnlyWhenReplacedAndNeverShown() {
        // Saving the second secret word's dialog without typing anything must not count as a
        // change.
        activity.findViewById(R.id.fragment_settings_secret_word_in_value_tv).performClick();
        save((AlertDialog) ShadowDialog.getLatestDialog());
        activity.findViewById(R.id.fragment_settings_secret_word_value_tv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.fragment_settings_alerdialog_input);
        // The input starts empty, so the stored secret word is never put into the dialog.
        assertEquals("", input.getText().toString());
        input.setText("gamma");
        save(dialog);

        leaveAndReturn("save_shop_settings");
        JsonObject settings = sent("save_shop_settings", "settings");
        assertEquals("gamma", settings.get("secret_word").getAsString());
        // The untouched second secret word is left out of the payload, while the replaced one is
        // sent.
        assertFalse(settings.has("secret_word_in"));
        awaitFresh();
        assertEquals("********", text(R.id.fragment_settings_secret_word_value_tv));
    }

    @Test
    public void aPurseAlreadySetCannotBeEdited() {
        // A purse the server already holds answers a tap with a toast, and no dialog is opened.
        activity.findViewById(R.id.fragment_settings_qiwi_value_tv).performClick();
        TestHost.await(() -> "This can be changed on the website only".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void editsAreSentOnceThoughTheScreenPausesAgain() {
        edit(R.id.fragment_settings_site_name_value_tv, "Roses");
        // Pausing alone triggers the save, just as leaving through the drawer does.
        screen.pause();
        TestHost.await(() -> ApiServer.lastParams("save_shop_settings") != null);
        JsonObject sent = ApiServer.lastParams("save_shop_settings");
        screen.resume();
        awaitFresh();
        edit(YANDEX, "410011112222");
        screen.pause();
        TestHost.await(() -> ApiServer.lastParams("save_wallets") != null);
        // Extra time lets any duplicate save arrive. assertSame then proves the recorded
        // shop-settings parameters are still the object from the first pause, so only the wallets
        // were sent the second time.
        TestHost.run(500);
        assertSame(sent, ApiServer.lastParams("save_shop_settings"));
    }

    @Test
    public void aSaveThatFailsSaysSo() throws Exception {
        String error = activity.getString(R.string.error_data_error);
        edit(R.id.fragment_settings_site_name_value_tv, "Roses");
        edit(YANDEX, "410011112222");
        // Both saves get an unreadable answer, and each failure must show its own data-error
        // toast, two in all.
        ApiServer.answer("save_shop_settings", "oops");
        ApiServer.answer("save_wallets", "oops");
        ShadowToast.reset();
        screen.pause();
        TestHost.await(() -> ShadowToast.shownToastCount() == 2 && ShadowToast.showedToast(error));

        screen.resume();
        awaitFresh();
        edit(R.id.fragment_settings_site_name_value_tv, "Lilies");
        edit(R.id.fragment_settings_paypal_value_tv, "owner@pay.example");
        // With ApiServer stopped, the requests fail outright instead of getting a bad answer, and
        // the same two toasts are expected.
        ApiServer.stop();
        ShadowToast.reset();
        screen.pause();
        TestHost.await(() -> ShadowToast.shownToastCount() == 2 && ShadowToast.showedToast(error));
    }
}
