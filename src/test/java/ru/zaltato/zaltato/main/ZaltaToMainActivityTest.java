/*
 * Tests the merchant main activity against the local API server, after MainScreen signs the seeded
 * merchant in. Each test opens the activity, in some cases with an intent action or a linked
 * wallet. It then checks the two drawer headers, the screen in the fragment container, the toolbar
 * title, dialogs and toasts, and the requests the server recorded. The location shadow keeps a
 * static last location, which setUp clears, so coordinates are sent only in tests that set one.
 * Later tests cover the rate dialog counter, balance refreshes, and the fallback when the stored
 * merchant is unknown to the server.
 */
package ru.zaltato.zaltato.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.fkwallet.currencies.CurrenciesFragment;
import ru.zaltato.zaltato.fkwallet.payment.PaymentFragment;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseFragment;
import ru.zaltato.zaltato.main.accounts.AccountsFragment;
import ru.zaltato.zaltato.main.help.FaqFragment;
import ru.zaltato.zaltato.main.invoices.InvoicesFragment;
import ru.zaltato.zaltato.main.news.NewsFragment;
import ru.zaltato.zaltato.main.orders.OrdersFragment;
import ru.zaltato.zaltato.main.reviews.ReviewsFragment;
import ru.zaltato.zaltato.main.settings.SettingsFragment;
import ru.zaltato.zaltato.main.withdrawals.WithdrawalFragment;
import stubs.ApiServer;
import stubs.ShadowFusedLocationProviderClient;
import utils.ZaltaToStorage;

/** The merchant main screen: its start, both drawers, and the "Merchant not found" answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFusedLocationProviderClient.class)
public class ZaltaToMainActivityTest {

    /**
     * The application returned by the sign-in, used for storage calls and permission grants.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainScreen.signIn();
        // lastLocation is static, so it is cleared here; without this, one test's location would
        // reach the next.
        ShadowFusedLocationProviderClient.lastLocation = null;
    }

    /** Links the merchant's wallet as the app does, and waits for its stored balance. */
    private void signInWallet() {
        ZaltaToStorage.fetchWalletApiKey(app);
        // A non-empty stored balance marks the wallet link as finished.
        TestHost.await(() -> !ZaltaToStorage.getBalance(app).isEmpty());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds a location fix with only latitude and longitude set.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private void signInUnknownMerchant() throws Exception {
        // Stores merchant 999999, which the server does not know, as the current user, alongside
        // the one setUp signed in.
        ZaltaToStorage.saveUserData(app, "Closed Shop", "999999", "0123456789abcdef0123456789abcdef",
                "0123456789abcdef0123456789abcdef");
    }

    @Test
    public void startShowsBothHeadersTheWithdrawalsAndTheTutorialAndSendsTheLocation() {
        // Linking the wallet first unlocks the right drawer and fills its header.
        signInWallet();
        ShadowFusedLocationProviderClient.lastLocation = location(55.75, 37.61);
        // With the permission granted up front, the location is sent without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        ZaltaToMainActivity activity = MainScreen.open(app, null);
        View left = activity.leftNavView.getHeaderView(0);
        View right = activity.rightNavView.getHeaderView(0);
        // Waits for both balance loads and the location request before any check.
        TestHost.await(() -> text(left, R.id.navigator_header_balance_tv).equals("15250.00")
                && text(right, R.id.nav_right_header_balance_tv_4).equals("0.00150000")
                && ApiServer.lastParams("current_location") != null);

        assertEquals("Flower Shop", text(left, R.id.navigator_header_username_tv));
        assertEquals("ID: 100001", text(left, R.id.navigator_header_user_id_tv));
        List<String> wallet = new ArrayList<>();
        // The right header shows the wallet id and then three balance slots.
        for (int id : new int[]{R.id.nav_right_header_wallet_id_tv, R.id.nav_right_header_balance_tv_1,
                R.id.nav_right_header_balance_tv_2, R.id.nav_right_header_balance_tv_3}) {
            wallet.add(text(right, id));
        }
        assertEquals(List.of("F1234567", "5000.00", "80.00", "120.50"), wallet);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(GravityCompat.END));
        assertEquals("Withdrawal", activity.toolbarTitle.getText().toString());
        MainScreen.shown(activity, WithdrawalFragment.class);
        // The tutorial text for both drawers shows here because a wallet is linked; the test
        // without a wallet finds the other text.
        assertNotNull(TestHost.withText(activity.getWindow().getDecorView(),
                app.getString(R.string.msg_first_time_tutorial_both_drawer)));
        // Coordinates are sent as latitude;longitude, so 55.75 and 37.61 become "55.75;37.61".
        assertEquals("55.75;37.61", ApiServer.lastParams("current_location").get("coordinates").getAsString());
    }

    @Test
    public void theIntentActionChoosesTheFirstScreen() {
        // Each action picks a first screen and title: "payment" opens Orders, "news" opens News
        // and "settings" opens Settings.
        String[] actions = {"payment", "news", "settings"};
        List<Class<? extends Fragment>> screens = List.of(OrdersFragment.class, NewsFragment.class, SettingsFragment.class);
        String[] titles = {"Orders", "News", "Settings"};
        for (int i = 0; i < actions.length; i++) {
            ZaltaToMainActivity activity = MainScreen.open(app, actions[i]);
            MainScreen.shown(activity, screens.get(i));
            assertEquals(titles[i], activity.toolbarTitle.getText().toString());
        }

        // A new intent while the wallet section is shown titles the toolbar it switches to.
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        // Moves to the wallet section first, so the new intent has to switch away from it.
        activity.rightNavView.getMenu().performIdentifierAction(R.id.nav_fkwallet_currencies, 0);
        MainScreen.shown(activity, CurrenciesFragment.class);
        // onNewIntent with "news" must show News and also replace the wallet title with "News".
        activity.onNewIntent(new Intent(actions[1]));
        MainScreen.shown(activity, NewsFragment.class);
        assertEquals(titles[1], activity.toolbarTitle.getText().toString());
    }

    @Test
    public void withoutAWalletOnlyTheLeftDrawerOpensAndTheTutorialComesOnce() {
        ZaltaToMainActivity activity = MainScreen.open(app, null);

        // Without a wallet, the right drawer stays locked shut and the wallet logo is hidden.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(GravityCompat.END));
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_fkwallet_nav_logo).getVisibility());
        TestHost.await(() -> TestHost.withText(activity.getWindow().getDecorView(),
                app.getString(R.string.msg_first_time_tutorial)) != null);
        // Dismissing the tutorial with OK removes the subTree view.
        TestHost.withText(activity.getWindow().getDecorView(), "OK").performClick();
        assertNull(activity.findViewById(R.id.subTree));

        ZaltaToMainActivity again = MainScreen.open(app, null);
        // An await whose condition is already true lets queued work run before the check below.
        TestHost.await(() -> true);
        // The tutorial is shown only at the first opening.
        assertNull(TestHost.withText(again.getWindow().getDecorView(), app.getString(R.string.msg_first_time_tutorial)));
    }

    @Test
    public void theLocationIsAskedForAndSentOnceGranted() {
        ShadowFusedLocationProviderClient.lastLocation = location(43.1, 131.9);
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        // Without a grant, opening the activity asks for fine location.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Granting the permission and passing the result back to the activity sends the
        // coordinates.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestHost.await(() -> ApiServer.lastParams("current_location") != null);
        assertEquals("43.1;131.9", ApiServer.lastParams("current_location").get("coordinates").getAsString());
    }

    @Test
    public void theRateDialogComesOnEverySeventhOpeningUntilDeclined() {
        // Six increments come before the opening; the test expects the opening itself to make the
        // seventh and show the rate dialog.
        for (int i = 0; i < 6; i++) ZaltaToStorage.incrementOpeningCounter(app);
        assertNull(ShadowDialog.getLatestDialog());
        MainScreen.open(app, null);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(TestHost.withText(rate.getWindow().getDecorView(), app.getString(R.string.rate_dialog_title)));

        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining with the negative button must stop later prompts.
        TestHost.await(() -> !rate.isShowing());
        // Six more increments and an opening reach the next multiple of seven, yet the latest
        // dialog is still the declined one.
        for (int i = 0; i < 6; i++) ZaltaToStorage.incrementOpeningCounter(app);
        MainScreen.open(app, null);
        assertSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void everyDrawerItemOpensItsScreenAndLogOutOpensSignIn() {
        signInWallet();
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        MainScreen.shown(activity, WithdrawalFragment.class);
        // Screens in menu order: the first eight belong to the left drawer and the last five to
        // the right, with log-out skipped.
        List<Class<? extends Fragment>> screens = List.of(OrdersFragment.class, AccountsFragment.class,
                InvoicesFragment.class, WithdrawalFragment.class, ReviewsFragment.class, NewsFragment.class,
                FaqFragment.class, SettingsFragment.class, CurrenciesFragment.class, PurchaseFragment.class,
                PaymentFragment.class, ru.zaltato.zaltato.fkwallet.withdrawal.WithdrawalFragment.class,
                ru.zaltato.zaltato.fkwallet.reviews.ReviewsFragment.class);
        List<Menu> menus = List.of(activity.leftNavView.getMenu(), activity.rightNavView.getMenu());
        int screen = 0;
        for (Menu menu : menus) {
            for (int i = 0; i < menu.size(); i++) {
                // Log-out is kept for the end, because it finishes the activity.
                if (menu.getItem(i).getItemId() == R.id.nav_log_out) continue;
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                MainScreen.shown(activity, screens.get(screen++));
                // The toolbar title must match the title of the menu item just picked.
                assertEquals(menu.getItem(i).getTitle(), activity.toolbarTitle.getText().toString());
                assertEquals(View.VISIBLE, ((View) activity.toolbarTitle.getParent()).getVisibility());
            }
        }

        ((View) TestHost.withText(activity.leftNavView.getHeaderView(0), "Flower Shop").getParent()).performClick();
        // Tapping the parent of the merchant name in the left header opens the accounts screen,
        // titled "Cash boxes".
        MainScreen.shown(activity, AccountsFragment.class);
        assertEquals("Cash boxes", activity.toolbarTitle.getText().toString());

        // Logging out clears the login, finishes the activity and starts AuthActivity.
        menus.get(0).performIdentifierAction(R.id.nav_log_out, 0);
        assertFalse(ZaltaToStorage.isMerchantLoggedIn(app));
        assertTrue(activity.isFinishing());
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theMenuButtonOfEitherToolbarOpensTheLeftDrawer() {
        signInWallet();
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        MainScreen.shown(activity, WithdrawalFragment.class);
        // The main toolbar, and the wallet toolbar after moving to a wallet screen, must each open
        // the left drawer.
        assertTrue(TestHost.menuButtonOpensLeftDrawer(activity.findViewById(R.id.toolbar_zaltato), activity.drawerLayout));
        // Closes the drawer without animation, so the second check starts from a closed drawer.
        activity.drawerLayout.closeDrawer(GravityCompat.START, false);
        activity.rightNavView.getMenu().performIdentifierAction(R.id.nav_fkwallet_currencies, 0);
        MainScreen.shown(activity, CurrenciesFragment.class);
        assertTrue(TestHost.menuButtonOpensLeftDrawer(activity.findViewById(R.id.toolbar_fkwallet), activity.drawerLayout));
    }

    @Test
    public void tappingTheBalanceRefreshesItAndReloadsTheWithdrawals() {
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        TextView balance = activity.leftNavView.getHeaderView(0).findViewById(R.id.navigator_header_balance_tv);
        TestHost.await(() -> balance.getText().toString().equals("15250.00"));
        View before = MainScreen.shown(activity, WithdrawalFragment.class).getView();

        // Raises the merchant's balance on the server, so the refresh has a new value to show.
        ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().addProperty("balance", "16000.00");
        balance.performClick();
        TestHost.await(() -> balance.getText().toString().equals("16000.00"));
        // A refresh also rebuilds the withdrawals screen, so its view differs from the one
        // captured before.
        TestHost.await(() -> MainScreen.shown(activity, WithdrawalFragment.class).getView() != before);

        // A refused refresh says why and stops its spinner; the balance stays.
        ApiServer.answer("balance", "{\"type\":\"error\",\"desc\":\"Try later\",\"time\":1}");
        // The answer is now an error whose desc, "Try later", must appear as a toast.
        balance.performClick();
        View spinner = activity.leftNavView.getHeaderView(0).findViewById(R.id.navigator_header_balance_pb);
        // The spinner leaving marks the refused refresh as handled.
        TestHost.await(() -> spinner.getVisibility() != View.VISIBLE);
        assertEquals("16000.00", balance.getText().toString());
        assertTrue(ShadowToast.showedToast("Try later"));
    }

    @Test
    public void tappingAWalletBalanceRefreshesItAndLongPressingChoosesItsCurrency() {
        signInWallet();
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        TextView slot = activity.rightNavView.getHeaderView(0).findViewById(R.id.nav_right_header_balance_tv_1);
        TestHost.await(() -> slot.getText().toString().equals("5000.00"));
        // Slot 1 shows the wallet's RUR balance; after it is raised on the server, a tap on the
        // slot shows 5100.00.
        ApiServer.state().getAsJsonArray("wallets").get(0).getAsJsonObject().getAsJsonObject("balance")
                .addProperty("RUR", "5100.00");
        slot.performClick();
        TestHost.await(() -> slot.getText().toString().equals("5100.00"));

        // A long press opens a currency chooser; picking USD shows 120.50 and stores USD for slot
        // 1.
        slot.performLongClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        TestHost.withText(chooser.getWindow().getDecorView(), "USD").performClick();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> slot.getText().toString().equals("120.50"));
        assertEquals("USD", ZaltaToStorage.getBalanceCurrency(app, 1));
    }

    @Test
    public void aWalletBalanceAnswerNamingTheApiIsAskedAgainOnlyOnce() {
        signInWallet();
        String apiError = "{\"type\":\"error\",\"desc\":\"Wrong API key\",\"time\":1}";
        // Every wallet_get_balance request now gets the Wrong API key error.
        ApiServer.answer("wallet_get_balance", apiError);
        MainScreen.open(app, null);
        // Lets 2000 ms pass, so the first request and its one repeat both happen.
        TestHost.run(2000);

        // Clears the recorded requests; after another 1000 ms none may reach wallet_get_balance,
        // so no third request follows.
        ApiServer.reset();
        ApiServer.answer("wallet_get_balance", apiError);
        TestHost.run(1000);
        assertNull(ApiServer.lastParams("wallet_get_balance"));
    }

    @Test
    public void aScreenShownIsInPlaceOnceTheMainThreadRunsItsTransactions() {
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        MainScreen.shown(activity, WithdrawalFragment.class);
        Fragment news = new NewsFragment();
        activity.showFragment(news);
        // Once the pending transactions run, the new screen must be the one in the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertSame(news, activity.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }

    @Test
    public void merchantNotFoundSwitchesToTheOtherStoredMerchant() throws Exception {
        // Stores the unknown merchant as current, alongside the seeded one from setUp.
        signInUnknownMerchant();
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        // Toasts: the balance's and the withdrawals' "Merchant not found", and the switch.
        TestHost.await(() -> activity.isFinishing() && ShadowToast.shownToastCount() >= 3);

        // The activity falls back to the other stored merchant and removes the unknown one's data.
        assertEquals(TestHost.MERCHANT_ID, ZaltaToStorage.getCurrentUserId(app));
        assertTrue(ZaltaToStorage.hasMerchantData(app, TestHost.MERCHANT_ID));
        assertFalse(ZaltaToStorage.hasMerchantData(app, "999999"));
        // The switch toast gives the merchant's name in upper case.
        assertTrue(ShadowToast.showedToast("Switched to FLOWER SHOP"));
    }

    @Test
    public void merchantNotFoundWithNoneLeftOpensSignInOnTheNextStart() throws Exception {
        // Clearing all merchants first leaves only the unknown one, so there is no merchant to
        // switch to.
        ZaltaToStorage.clearAllMerchantPrefs(app);
        signInUnknownMerchant();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ZaltaToMainActivity activity = MainScreen.open(app, null);
        // The activity finishes and the merchant is logged out.
        TestHost.await(activity::isFinishing);
        assertFalse(ZaltaToStorage.isMerchantLoggedIn(app));

        // It finishes in onCreate, and a device then neither starts nor resumes it.
        ZaltaToMainActivity next = Robolectric.buildActivity(ZaltaToMainActivity.class).create().get();
        // The next activity, only created, is already finishing and has started AuthActivity.
        assertTrue(next.isFinishing());
        assertEquals(AuthActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
