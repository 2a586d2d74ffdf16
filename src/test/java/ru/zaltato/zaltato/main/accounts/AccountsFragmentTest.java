/*
 * Robolectric tests for the cash boxes screen opened from the navigation drawer. Each test starts
 * signed in through MainScreen in setUp, opens AccountsFragment, and checks one path: the rows and
 * the subtitle count, switching the current cash box, a box not signed in on this device, the
 * offline path, or a failed load. Rows are compared as joined strings built by shown, so one
 * assertEquals checks site, id, balance and status of both shops against SHOPS. Stored user data,
 * the stub ApiServer and the connectivity shadow are changed between steps to steer what the
 * fragment sees the next time it opens.
 */
package ru.zaltato.zaltato.main.accounts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.main.MainScreen;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** The cash boxes screen (shops). */
@RunWith(RobolectricTestRunner.class)
public class AccountsFragmentTest {

    /**
     * Application returned by MainScreen.signIn, replaced before every test by setUp and used for
     * storage, system services and string lookups.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = MainScreen.signIn();
    }

    /** Each row as "site | id | balance | status". */
    private static List<String> shown(List<View> rows) {
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            // Joins four text views per row in the order title, subtitle1, subtitle2, status,
            // which is the order the SHOPS strings follow.
            shown.add(MainScreen.line(row, R.id.fragment_account_rv_title, R.id.fragment_account_rv_subtitle1,
                    R.id.fragment_account_rv_subtitle2, R.id.fragment_account_rv_tv_status));
        }
        return shown;
    }

    /**
     * Expected rows in list order; the second shop is the one the tests tap, and its 320.00
     * balance is what the drawer header must show after a switch.
     */
    private static final List<String> SHOPS = List.of(
            "https://flowers.example | ID: 100001 | Balance: 15250.00 RUB | Active",
            "https://gifts.example | ID: 100002 | Balance: 320.00 RUB | Not active");

    @Test
    public void theListShowsEveryCashBoxAndTappingAnotherSwitchesToIt() throws Exception {
        // Saves user data for shop 100002 under the name Gift Boxes before signing in, so that the
        // second box has stored data on this device and the tap below switches to it instead of
        // opening sign-in.
        ZaltaToStorage.saveUserData(app, "Gift Boxes", "100002", "13650bce4bfaae4be18c823666ecd3bf",
                "547371d43037fdeb1748809cd9adb088");
        TestHost.signInMerchant(app);
        AccountsFragment screen = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        // Asks for exactly two rows, one per entry in SHOPS.
        List<View> rows = MainScreen.rows(screen.getView().findViewById(R.id.fragment_accounts_rv), 2);
        assertEquals(SHOPS, shown(rows));
        assertEquals("2 cash boxes available",
                ((TextView) screen.getView().findViewById(R.id.fragment_accounts_subtitle)).getText().toString());

        // The switch is checked three ways: the header balance reaches 320.00, the stored current
        // id becomes 100002, and the toast names the shop in upper case.
        rows.get(1).performClick();
        TextView balance = screen.requireActivity().findViewById(R.id.navigator_header_balance_tv);
        // Polled with TestHost.await rather than asserted at once, since the header text is not
        // expected to change in the same step as the click.
        TestHost.await(() -> balance.getText().toString().equals("320.00"));
        assertEquals("100002", ZaltaToStorage.getCurrentUserId(app));
        assertEquals("Switched to GIFT BOXES", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCashBoxNotSignedInHereOpensSignInAndKeepsTheCurrentOne() {
        // setUp saves no data for the second shop here, so tapping it must leave the current id at
        // TestHost.MERCHANT_ID and start AuthActivity instead.
        AccountsFragment screen = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        MainScreen.rows(screen.getView().findViewById(R.id.fragment_accounts_rv), 2).get(1).performClick();

        assertEquals(TestHost.MERCHANT_ID, ZaltaToStorage.getCurrentUserId(app));
        assertEquals(AuthActivity.class.getName(),
                shadowOf(screen.requireActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineTheListLoadedBeforeIsShownWithTheNoInternetMessage() {
        AccountsFragment screen = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        // The first opening, while online, loads the list so that the later offline opening has
        // data loaded before it.
        MainScreen.rows(screen.getView().findViewById(R.id.fragment_accounts_rv), 2);

        // A null active network makes the connectivity shadow report no connection for the second
        // opening.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountsFragment again = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        RecyclerView list = again.getView().findViewById(R.id.fragment_accounts_rv);
        // The same two rows must still appear, so the earlier list is kept, while the no-internet
        // toast is awaited and the list stays VISIBLE.
        assertEquals(SHOPS, shown(MainScreen.rows(list, 2)));
        TestHost.await(() -> app.getString(R.string.msg_no_internet_connection).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aFirstLoadThatFailsHidesTheLoader() throws Exception {
        // Answers the shops request with a body that is not the expected data, so the first load
        // ends in the data error toast and the progress bar must be GONE.
        ApiServer.answer("shops", "oops");
        AccountsFragment screen = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        TestHost.await(() -> app.getString(R.string.error_data_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.fragment_accounts_pb).getVisibility());

        // With the stub server stopped, the next opening fails on the connection instead, and the
        // test only waits for the progress bar to be hidden again.
        ApiServer.stop();
        AccountsFragment again = MainScreen.openFromDrawer(app, R.id.nav_accounts, AccountsFragment.class);
        TestHost.await(() -> again.getView().findViewById(R.id.fragment_accounts_pb).getVisibility() == View.GONE);
    }
}
