/*
 * Exercises the wallet withdrawal screen: a grid of cash-out currencies, a dialog per currency
 * that computes a total and sends the request, and a list of recent withdrawals built from saved
 * accounts. Tests edit the API server's JSON state, the stored currencies or the saved payments
 * before opening the screen. They then read views by id and the parameters of the last
 * wallet_cashout request. Failures come from stopping the server, changing the wallet's api_key or
 * dropping the active network, and each failure test checks that the grid comes back and the
 * spinner ends.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.OkHttpClient;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.cache.AppDatabase;
import ru.zaltato.zaltato.cache.DatabaseDao;
import ru.zaltato.zaltato.fkwallet.WalletScreens;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** Withdrawals from the wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawalTest {

    @Before
    public void setUp() {
        TestHost.startApi();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The dialog shows the example account and the allowed range as hints while those fields are
     * empty.
     */
    private static String hint(View root, int id) {
        return ((TextView) root.findViewById(id)).getHint().toString();
    }

    /**
     * Taps the view and returns the root view of the dialog that the tap opens.
     */
    private static View dialog(View tapped) {
        return WalletScreens.tapForDialog(tapped).getWindow().getDecorView();
    }

    @Test
    public void aWithdrawalIsSentWithItsTotalAndItsAccountRepeatsFromTheHistory() {
        // Picasso as its provider starts it on a device, here with no way out to the icon host. It can
        // be set up once per JVM, so only this test does it.
        Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication()).downloader(new OkHttp3Downloader(
                new OkHttpClient.Builder().addInterceptor(chain -> {
                    // Every request through this client fails, so no currency icon is fetched from
                    // the network.
                    throw new IOException("offline");
                }).build())).build());
        // Adds a fifth currency, Test Pay, which is why this test waits for five cells while the
        // others wait for four.
        ApiServer.state().getAsJsonArray("wallet_cashout_currencies").add(JsonParser.parseString(
                "{\"id\":\"999\",\"name\":\"Test Pay\",\"example\":\"T-1\",\"min\":\"1\",\"max\":\"9\",\"com\":\"0\",\"min_fee\":\"0\",\"from\":\"RUR\"}"));
        View root = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView();
        RecyclerView grid = root.findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        TestHost.await(() -> {
            WalletScreens.pass(50); // Picasso's answers come in batches after a delay
            // Also waits for the fifth cell's name label to show, so the checks below run after
            // that cell is bound.
            return grid.getChildCount() == 5 && grid.getChildAt(4).findViewById(R.id.fragment_withdrawal_fkwallet_rv_name).isShown();
        });
        // Cell 1 is currency 94, the one named in the request below.
        View card = grid.getChildAt(1);
        assertEquals(R.drawable.ic_fkwallet_currency_94, shadowOf(((ImageView) card.findViewById(R.id.fragment_withdrawal_fkwallet_rv_image))
                .getDrawable()).getCreatedFromResId());
        // This cell shows its bundled icon and hides its name label, while the added Test Pay cell
        // shows its name as text.
        assertEquals(View.GONE, card.findViewById(R.id.fragment_withdrawal_fkwallet_rv_name).getVisibility());
        assertEquals("Test Pay", text(grid.getChildAt(4), R.id.fragment_withdrawal_fkwallet_rv_name));

        View dialog = dialog(card);
        assertEquals("Balance: 5000.00", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_balance));
        assertEquals("4276000011112222", hint(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_account));
        // For this currency the amount hint gives the range 500 to 75000.
        assertEquals("From 500 to 75000", hint(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_amount));
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount)).setText("1000");
        // The total updates as soon as the amount is typed, before anything is sent; 1000 typed
        // gives 1075.0.
        assertEquals("Total: 1075.0", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_total));
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_account)).setText("4276123412341234");
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "Withdrawal created".equals(ShadowToast.getTextOfLatestToast()));
        // After the success toast the grid is shown again at full opacity.
        assertTrue(grid.isShown() && grid.getAlpha() == 1);
        JsonObject sent = ApiServer.lastParams("wallet_cashout");
        assertEquals("94", sent.get("currency").getAsString());
        assertEquals("1000", sent.get("amount").getAsString());
        assertEquals("4276123412341234", sent.get("purse").getAsString());

        // After the withdrawal, the account just used shows in the recent withdrawals list.
        RecyclerView history = root.findViewById(R.id.fragment_withdrawal_fkwallet_last_withdraws_rv);
        TestHost.await(() -> history.isShown() && history.getChildCount() > 0);
        assertEquals("Recent withdrawals", text(root, R.id.fragment_withdrawal_fkwallet_title1));
        dialog = dialog(history.getChildAt(0));
        // A history row opens the dialog with its account filled in as text, not as a hint.
        assertEquals("4276123412341234", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_account));
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount)).setText("-");
        // A lone minus sign is not a number, so nothing follows the total's label.
        assertEquals("Total: ", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_total));
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount)).setText("");
        // Sending with an empty amount is refused on the device with a message.
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> TestHost.withText(root.getRootView(), "Fill in all fields") != null);
        // lastParams still returns the same object as before, so no new wallet_cashout request was
        // recorded.
        assertSame(sent, ApiServer.lastParams("wallet_cashout"));
    }

    @Test
    public void anAmountThatIsNoNumberShowsNoTotalMissingFeesCountTheirDefaultsAndARefusedAmountShowsTheAnswer() {
        // Takes the first currency and removes its com and min_fee fields, so the total has to use
        // their defaults.
        JsonObject qiwi = ApiServer.state().getAsJsonArray("wallet_cashout_currencies").get(0).getAsJsonObject();
        qiwi.remove("com");
        qiwi.remove("min_fee");
        RecyclerView grid = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView()
                .findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        TestHost.await(() -> grid.getChildCount() == 4);
        View dialog = dialog(grid.getChildAt(0));
        EditText amount = dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount);
        // Neither "." nor "-" parses as a number, so both leave the total empty.
        amount.setText(".");
        assertEquals("Total: ", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_total));
        amount.setText("-");
        assertEquals("Total: ", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_total));
        amount.setText("1000");
        // With both fields gone, 1000 still gives 1010.0, so the defaults add 10 here.
        assertEquals("Total: 1010.0", text(dialog, R.id.fragment_withdrawal_fkwallet_alert_dialog_total));
        // The server refuses 20000, and its message is shown word for word in the toast.
        amount.setText("20000");
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_account)).setText("79001112233");
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "Amount must be from 10 to 15000".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theCachedCurrenciesStayWhenTheServerRefuses() {
        RecyclerView first = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView()
                .findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        // The first open loads the four currencies and keeps them.
        TestHost.await(() -> first.getChildCount() == 4);
        // Changing the wallet's api_key makes the next currency load fail.
        ApiServer.state().getAsJsonArray("wallets").get(0).getAsJsonObject().addProperty("api_key", "0");
        RecyclerView grid = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView()
                .findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        TestHost.await(() -> "Could not load data. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // Despite the failed load, the grid shows the four kept currencies.
        TestHost.await(() -> grid.isShown() && grid.getChildCount() == 4);
    }

    @Test
    public void aWithdrawalOrALoadThatCannotReachTheServerEndsTheSpinner() throws Exception {
        View root = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView();
        RecyclerView grid = root.findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        TestHost.await(() -> grid.getChildCount() == 4);
        // Stopping the server after the grid has loaded makes the withdrawal request fail.
        ApiServer.stop();
        View dialog = dialog(grid.getChildAt(0));
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount)).setText("100");
        ((EditText) dialog.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_account)).setText("79001112233");
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "Could not load data. Please try again later.".equals(ShadowToast.getTextOfLatestToast()));
        // The grid must be shown again at full opacity and the spinner must be hidden after the
        // failure.
        TestHost.await(() -> grid.isShown() && grid.getAlpha() == 1 && !root.findViewById(R.id.fragment_withdrawal_fkwallet_pb).isShown());

        // With no currencies kept from before, the spinner shows until the failed load, and while offline.
        ZaltaToStorage.setFkwalletCurrencies(RuntimeEnvironment.getApplication(), "");
        // With nothing kept, the spinner must hide once the load fails.
        View failed = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView();
        TestHost.await(() -> !failed.findViewById(R.id.fragment_withdrawal_fkwallet_pb).isShown());
        // Dropping the active network makes the next open fail without a request, and the spinner
        // must still end.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        View offline = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView();
        TestHost.await(() -> !offline.findViewById(R.id.fragment_withdrawal_fkwallet_pb).isShown());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void fourSavedAccountsShowFourRowsOnALargeScreen() {
        AppDatabase.clearPayments(RuntimeEnvironment.getApplication()); // the database outlives a test
        // Saves four accounts for currency 63, numbered 79001112231 to 79001112234.
        for (int i = 1; i <= 4; i++) DatabaseDao.savePayment(RuntimeEnvironment.getApplication(), "63", "7900111223" + i);
        RecyclerView history = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView()
                .findViewById(R.id.fragment_withdrawal_fkwallet_last_withdraws_rv);
        TestHost.await(() -> history.isShown() && history.getChildCount() > 0);
        // Counts the rows only after the list first shows any, and expects exactly four.
        assertEquals(4, history.getChildCount());
    }

    @Test
    public void aCellTappedAgainLosesItsBlueStroke() {
        RecyclerView grid = WalletScreens.open(R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class).getView()
                .findViewById(R.id.fragment_withdrawal_fkwallet_rv);
        TestHost.await(() -> grid.getChildCount() == 4);
        // button2 is the negative button, so cell 0's dialog and then cell 1's are cancelled.
        dialog(grid.getChildAt(0)).findViewById(android.R.id.button2).performClick();
        WalletScreens.pass(1000);
        // Finds cell 1 by adapter position rather than by child index.
        dialog(grid.findViewHolderForAdapterPosition(1).itemView).findViewById(android.R.id.button2).performClick();
        WalletScreens.pass(1000);
        // A further tap on cell 1 must clear its selection.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        WalletScreens.pass(1000);
        // Every cell on screen must end with the grey stroke.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(R.drawable.bg_stroke_grey, shadowOf(grid.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }
}
