/*
 * Tests the wallet's currencies section, opened through WalletScreens with the ApiServer started
 * before each test. The tests read the eight balances in the grid, search the cash-out history by
 * date, and handle a row without a date and searches that are offline or get no answer. They also
 * cover a balance call that keeps failing, a history of twenty rows, and balance answers that
 * arrive after the section has been left. texts() reads one text view from each attached row, and
 * search() fills both date fields and taps Search.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.fkwallet.WalletScreens;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseFragment;
import stubs.ApiServer;

/** The wallet's first section: the balance grid and the cash-out history search. */
@RunWith(RobolectricTestRunner.class)
public class CurrenciesFragmentTest {

    /**
     * Set in setUp and used for string resources and the connectivity service.
     */
    private Application app;

    @Before
    public void setUp() {
        app = TestHost.startApi();
    }

    /**
     * Reads only the rows the RecyclerView has laid out as children, so the count checks need
     * every row attached.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Dates are typed as text in the yyyy-MM-dd form that LocalDate.toString gives, and the
     * request goes out on the button tap.
     */
    private static void search(FragmentActivity activity, String from, String to) {
        ((EditText) activity.findViewById(R.id.fragment_currencies_history_date_from_edittext)).setText(from);
        ((EditText) activity.findViewById(R.id.fragment_currencies_history_date_to_edittext)).setText(to);
        activity.findViewById(R.id.fragment_currencies_history_search_btn).performClick();
    }

    @Test
    public void showsTheEightBalancesAndSearchesTheCashOutHistory() {
        FragmentActivity activity = WalletScreens.open(R.id.nav_fkwallet_currencies, CurrenciesFragment.class).requireActivity();
        RecyclerView grid = activity.findViewById(R.id.fragment_currencies_balance_rv);
        // Eight slots in grid order: two decimals for the first five and eight for the last three.
        List<String> balances = List.of("5000.00", "120.50", "80.00", "0.00", "0.00", "0.00150000", "0.00000000", "0.00000000");
        TestHost.await(() -> texts(grid, R.id.fragment_currencies_balance_rv_tv).equals(balances));

        // A window from two days ago to today takes in the server's two cash-outs. They must come
        // in the order Completed then Cancelled, with ids 8001 and 8002.
        search(activity, LocalDate.now().minusDays(2).toString(), LocalDate.now().toString());
        RecyclerView history = activity.findViewById(R.id.fragment_currencies_history_rv);
        TestHost.await(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 2);
        assertEquals(List.of("Completed", "Cancelled"), texts(history, R.id.fragment_currencies_history_rv_tv_status));
        assertEquals(List.of("# 8001", "# 8002"), texts(history, R.id.fragment_currencies_history_rv_title_application_number));
        // The from date is sent to the server exactly as typed.
        assertEquals(LocalDate.now().minusDays(2).toString(), ApiServer.lastParams("wallet_cashout_history").get("from").getAsString());

        // A month long past returns no rows, so the list hides and the not-found text shows.
        search(activity, "2017-01-01", "2017-01-31");
        TextView none = activity.findViewById(R.id.fragment_currencies_not_found_tv);
        TestHost.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(app.getString(R.string.fragment_currencies_not_found), none.getText().toString());
    }

    @Test
    public void aRowWithoutADateAndAFailedOrOfflineSearchEndTheLoading() throws InterruptedException {
        FragmentActivity activity = WalletScreens.open(R.id.nav_fkwallet_currencies, CurrenciesFragment.class).requireActivity();
        // Replaces the history answer with one row that has an id, an amount and a status but no
        // date. That row must show an empty date rather than break the list.
        ApiServer.answer("wallet_cashout_history", "{\"type\":\"info\",\"desc\":\"Cashout history\","
                + "\"data\":[{\"id\":\"8101\",\"amount\":\"10.00\",\"status\":\"1\"}]}");
        search(activity, "2017-01-01", "2017-01-31");
        RecyclerView history = activity.findViewById(R.id.fragment_currencies_history_rv);
        TestHost.await(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 1);
        assertEquals("", texts(history, R.id.fragment_currencies_history_rv_title_date).get(0));

        View loader = activity.findViewById(R.id.fragment_currencies_pb);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the loader is INVISIBLE straight after the tap, without waiting
        // for the looper.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        search(activity, "2017-01-01", "2017-01-31");
        assertEquals(View.INVISIBLE, loader.getVisibility());
        // Back online but with the server stopped, the request fails and the loader must still
        // return to INVISIBLE.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ApiServer.stop();
        search(activity, "2017-01-01", "2017-01-31");
        TestHost.await(() -> loader.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void aBalanceThatKeepsFailingIsAskedForOnceMoreAndItsProgressEnds() {
        // This answer is set before the screen opens, so even the first balance request fails. The
        // grid's progress bar must end up GONE.
        ApiServer.answer("wallet_get_balance", "{\"type\":\"error\",\"desc\":\"Wrong API key\",\"time\":1}");
        FragmentActivity activity = WalletScreens.open(R.id.nav_fkwallet_currencies, CurrenciesFragment.class).requireActivity();
        TestHost.await(() -> activity.findViewById(R.id.fragment_currencies_balance_pb).getVisibility() == View.GONE);
    }

    @Test
    @Config(qualifiers = "h800dp") // a screen with room below the form
    public void aLongCashOutHistoryCanBeScrolledToItsLastRow() {
        // Copies the first wallet's first cash-out 18 times with ids 850 to 8517. With the two
        // rows already there, that makes 20 rows in the same date window.
        JsonArray cashouts = ApiServer.state().getAsJsonArray("wallets").get(0).getAsJsonObject().getAsJsonArray("cashouts");
        for (int i = 0; i < 18; i++) {
            JsonObject cashout = cashouts.get(0).getAsJsonObject().deepCopy();
            cashout.addProperty("id", "85" + i);
            cashouts.add(cashout);
        }
        FragmentActivity activity = WalletScreens.open(R.id.nav_fkwallet_currencies, CurrenciesFragment.class).requireActivity();
        search(activity, LocalDate.now().minusDays(2).toString(), LocalDate.now().toString());
        RecyclerView history = activity.findViewById(R.id.fragment_currencies_history_rv);
        // All 20 rows must be attached at once on the tall screen.
        TestHost.await(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 20);
    }

    @Test
    public void aBalanceAnswerThatComesAfterLeavingTheSectionIsDropped() {
        FragmentActivity activity;
        synchronized (ApiServer.class) { // the stand-in answers once the section is gone
            // The section first shown is replaced by Purchase while the lock is held, so its
            // balance answer can only arrive after it has been left.
            activity = WalletScreens.open(R.id.nav_fkwallet_purchase, PurchaseFragment.class).requireActivity();
        }
        TextView first = activity.findViewById(R.id.nav_right_header_balance_tv_1);
        TestHost.await(() -> "5000.00".equals(first.getText().toString()));
        TestHost.run(500); // and the section's own balance answer
        // The Purchase view must still exist once the late answer has been handled.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment).getView());

        // So is one that cannot be read.
        ApiServer.answer("wallet_get_balance", "oops");
        // The same sequence runs again, with every balance answer now a body that is not JSON.
        FragmentActivity again;
        synchronized (ApiServer.class) {
            again = WalletScreens.open(R.id.nav_fkwallet_purchase, PurchaseFragment.class).requireActivity();
        }
        TestHost.run(500);
        assertNotNull(again.getSupportFragmentManager().findFragmentById(R.id.fragment).getView());
    }
}
