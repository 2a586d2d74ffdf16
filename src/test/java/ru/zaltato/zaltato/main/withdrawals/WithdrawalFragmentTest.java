/*
 * Tests the withdrawal section, the one the main activity shows when opened with no action. The
 * section loads cash-out currencies into a horizontal list of icons, and tapping an icon chooses
 * it for the amount entered. Withdrawals and history searches go to ApiServer, and each test reads
 * the results from toasts and list rows. A few tests change ApiServer's state before open() so the
 * screen loads the changed data. Some also pre-fill the stored currency cache to see cached data
 * shown before fresh data.
 */
package ru.zaltato.zaltato.main.withdrawals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.DrawableIds;
import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** The merchant screen's default section: cash-out currencies, withdrawing and the history. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalFragmentTest {

    private Application app;
    private ZaltaToMainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = MainScreen.signIn();
    }

    private void open() {
        // A null action opens the main screen on its default section.
        activity = MainScreen.open(app, null);
    }

    private RecyclerView currencies(int count) {
        RecyclerView row = activity.findViewById(R.id.fragment_withdrawal_currencies_rv);
        // Waits until exactly count rows are laid out, so a stale or partial list is not taken as
        // loaded.
        TestHost.await(() -> row.getAdapter() != null && row.getChildCount() == count);
        return row;
    }

    private ImageView icon(int position) {
        // Four rows are expected, the size of ApiServer's default currency list.
        return currencies(4).getChildAt(position).findViewById(R.id.fragment_withdrawal_recyclerview_img);
    }

    private void withdraw(String amount, String answer) {
        ((EditText) activity.findViewById(R.id.fragment_withdrawal_sum_edittext)).setText(amount);
        activity.findViewById(R.id.fragment_withdrawal_btn).performClick();
        // String.valueOf lets the wait keep polling while no toast has been shown yet, instead of
        // failing on null.
        TestHost.await(() -> answer.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void searchHistory(String from, String to) {
        ((EditText) activity.findViewById(R.id.fragment_withdrawal_date_from_edittext)).setText(from);
        ((EditText) activity.findViewById(R.id.fragment_withdrawal_date_to_edittext)).setText(to);
        activity.findViewById(R.id.fragment_withdrawal_search_btn).performClick();
    }

    @Test
    public void withdrawsToTheChosenCurrencyAndSearchesTheHistory() {
        open();
        // Balances are shown with two decimals; the later 500 withdrawal takes 15250.00 to
        // 14750.00.
        TestHost.await(() -> text(R.id.fragment_witdrawal_balance_balance_tv).equals("Balance: 15250.00"));
        icon(0).performClick();
        TestHost.await(() -> text(R.id.fragment_witdrawal_min_sum_tv).equals("Minimum amount: 100.0"));
        // After row 0 is chosen, it shows its plain icon while row 1 shows the hover variant.
        assertEquals(DrawableIds.ic_currency_63, shadowOf(icon(0).getDrawable()).getCreatedFromResId());
        assertEquals(DrawableIds.ic_currency_94_hover, shadowOf(icon(1).getDrawable()).getCreatedFromResId());

        withdraw("500", "Withdrawal 10001 was created");
        // The currency is sent by its cash-out name, not by its id.
        assertEquals("qiwi", ApiServer.lastParams("cashout").get("currency").getAsString());
        TestHost.await(() -> text(R.id.fragment_witdrawal_balance_balance_tv).equals("Balance: 14750.00"));
        // The balance refresh rebuilds the currency list with no row chosen, so a second
        // withdrawal is refused.
        withdraw("500", app.getString(R.string.fragment_withdrawal_select_currency_msg)); // the new row has none chosen

        searchHistory(LocalDate.now().minusDays(2).toString(), LocalDate.now().toString());
        RecyclerView history = activity.findViewById(R.id.fragment_withdrawals_rv);
        // The range from two days ago to today holds the new withdrawal and the two withdrawals
        // ApiServer already has, newest first.
        TestHost.await(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 3);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = history.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.fragment_withdrawal_history_rv_title_order_number)).getText()
                    + " " + ((TextView) row.findViewById(R.id.fragment_withdrawal_history_rv_tv_status)).getText());
        }
        assertEquals(List.of("№ 10001 In process", "№ 9001 Completed", "№ 9002 Cancelled"), rows);

        // A range with no withdrawals hides the list and shows the not-found text.
        searchHistory("2017-01-01", "2017-01-31");
        TestHost.await(() -> activity.findViewById(R.id.fragment_withdrawal_no_found_tv).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.fragment_withdrawal_no_found), text(R.id.fragment_withdrawal_no_found_tv));
    }

    @Test
    @Config(qualifiers = "h800dp") // a screen with room below the form
    public void aLongHistoryCanBeScrolledToItsLastRow() {
        JsonArray cashouts = ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("cashouts");
        // The two existing withdrawals plus 18 copies make 20. Waiting for 20 child views means
        // every row, the last included, is laid out on the taller screen.
        for (int i = 0; i < 18; i++) {
            JsonObject cashout = cashouts.get(0).getAsJsonObject().deepCopy();
            cashout.addProperty("id", "95" + i);
            cashouts.add(cashout);
        }
        open();
        searchHistory(LocalDate.now().minusDays(2).toString(), LocalDate.now().toString());
        RecyclerView history = activity.findViewById(R.id.fragment_withdrawals_rv);
        TestHost.await(() -> history.getVisibility() == View.VISIBLE && history.getChildCount() == 20);
    }

    @Test
    public void refusesAnAmountOutsideTheLimitsACurrencyWithoutPurseAndNoCurrency() {
        open();
        icon(0).performClick();
        // 99.5 is below QIWI's minimum of 100.0, so the limits are quoted back and nothing is
        // sent.
        withdraw("99.5", "The amount must be from 100.0 to 15000.0");
        icon(2).performClick();
        withdraw("500", app.getString(R.string.fragment_withdrawal_purse_not_exits_msg));
        // Tapping the chosen icon a second time deselects it, which clears the minimum text.
        icon(2).performClick();
        TestHost.await(() -> text(R.id.fragment_witdrawal_min_sum_tv).isEmpty());
        withdraw("500", app.getString(R.string.fragment_withdrawal_select_currency_msg));
        assertNull(ApiServer.lastParams("cashout"));
    }

    @Test
    public void showsTheCachedCurrenciesFirstAndStoresTheFreshOnes() {
        // The cache holds a single currency, so the first laid-out list has one row.
        ZaltaToStorage.setMerchantCurrencies(app, "{\"type\":\"success\",\"data\":{\"currencies\":"
                + "[{\"id\":\"63\",\"name\":\"QIWI\",\"cashout_name\":\"qiwi\",\"min_amount\":100,\"max_amount\":15000}]}}");
        // While the lock is held, ApiServer's answer is held back, so the one-row list can only
        // come from the cache.
        synchronized (ApiServer.class) { // the stand-in answers after the cached row is shown
            open();
            currencies(1);
        }
        currencies(4);
        // The fresh list replaces the cache; its presence is checked by a cash-out name that the
        // cached list lacks.
        assertTrue(ZaltaToStorage.getMerchantCurrencies(app).contains("wmr"));
    }

    @Test
    public void aRefusedCurrencyListShowsTheServersReasonAlone() {
        // An error answer carries its own description, which is shown alone, without the generic
        // data-error toast.
        ApiServer.answer("cashout_currencies", "{\"type\":\"error\",\"desc\":\"Currencies are closed\",\"time\":1}");
        open();
        TestHost.await(() -> ShadowToast.showedToast("Currencies are closed"));
        assertFalse(ShadowToast.showedToast(app.getString(R.string.error_data_error)));
    }

    @Test
    public void aCurrencyWithoutAnIconKeepsNoneFromARecycledRow() {
        JsonArray currencies = ApiServer.state().getAsJsonArray("cashout_currencies");
        // Eleven copies added to the four default currencies make 15 rows in all.
        for (String id : new String[]{"106", "109", "133", "134", "135", "151", "152", "158", "176", "2", "999"}) {
            JsonObject currency = currencies.get(0).getAsJsonObject().deepCopy();
            currency.addProperty("id", id);
            currencies.add(currency);
        }
        open();
        RecyclerView row = activity.findViewById(R.id.fragment_withdrawal_currencies_rv);
        TestHost.await(() -> row.getAdapter() != null && row.getAdapter().getItemCount() == 15);
        // Thirty scrolls of 40 px bring the end of the row into view, so views recycled from
        // earlier rows are bound to the last positions.
        for (int i = 0; i < 30; i++) row.scrollBy(40, 0);
        ImageView unknown = row.findViewHolderForAdapterPosition(14).itemView.findViewById(R.id.fragment_withdrawal_recyclerview_img);
        // The last row, position 14, must show no icon and take no taps. This holds even though
        // its view may have been recycled from a row that had both.
        assertNull(unknown.getDrawable());
        assertFalse(unknown.hasOnClickListeners());
    }
}
