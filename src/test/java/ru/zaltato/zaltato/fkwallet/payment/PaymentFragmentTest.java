/*
 * Tests the payments section: the provider list from the ApiServer, the search field, the payment
 * form dialog and the result toast. openPayments() opens the section and stores its activity in a
 * field that pay() and the tests read, so it must run first. pay() narrows the list to one
 * provider by search text, opens its dialog, fills in the account and amount, taps Pay and waits
 * for the expected toast. The cases are a paid provider that then heads the list, a refused
 * payment followed by a search with no match, and a payment that gets no answer.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.fkwallet.WalletScreens;
import stubs.ApiServer;

/** Provider payments: the provider list, search, the provider's form and paying. */
@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    private Application app;
    /**
     * Set only by openPayments.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        app = TestHost.startApi();
    }

    private RecyclerView openPayments() {
        activity = WalletScreens.open(R.id.nav_fkwallet_payments, PaymentFragment.class).requireActivity();
        return activity.findViewById(R.id.fragment_payment_rv);
    }

    private String firstProvider(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.fragment_payment_rv_name_tv)).getText().toString();
    }

    /** Searches a provider, opens its form, fills it in and pays; returns the form. */
    private LinearLayout pay(RecyclerView list, String search, String account, String amount, String answer) {
        ((EditText) activity.findViewById(R.id.fragment_payment_search_edittext)).setText(search);
        // The search text must leave exactly one row, otherwise the tap would hit whichever row is
        // first.
        TestHost.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form's children are read by position: 0 is the provider name, 1 the account field
        // and 2 the amount field.
        LinearLayout form = dialog.findViewById(R.id.fragment_payment_alert_dialog_root);
        ((EditText) form.getChildAt(1)).setText(account);
        ((EditText) form.getChildAt(2)).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into "null" instead of throwing while the test
        // waits.
        TestHost.await(() -> answer.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        return form;
    }

    @Test
    public void paysAProviderFoundByNameAndShowsItFirstAfterwards() {
        // Appends " today" to every provider name on the server, so rows showing the suffix can
        // only come from this download.
        ApiServer.state().getAsJsonArray("providers").forEach(provider -> provider.getAsJsonObject()
                .addProperty("name", provider.getAsJsonObject().get("name").getAsString() + " today"));
        RecyclerView list = openPayments();
        // A toast announces the data update before the new rows appear.
        TestHost.await(() -> app.getString(R.string.fragment_payment_updating_data_msg).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        TestHost.await(() -> list.getChildCount() > 0 && firstProvider(list).endsWith(" today")); // the rows just saved
        // Kept to show later that the providers are not downloaded a second time.
        JsonObject downloaded = ApiServer.lastParams("wallet_providers");

        // "tele" must match a single provider, id 40 according to the request checked below.
        LinearLayout form = pay(list, "tele", "1234567890", "100", "Payment accepted");
        assertEquals("Rostelecom internet today", ((TextView) form.getChildAt(0)).getText().toString());
        EditText account = (EditText) form.getChildAt(1);
        // The account field turns colorWrong once its text contains letters, and it is
        // colorTextMain while it holds digits only.
        assertEquals(app.getColor(R.color.colorTextMain), account.getCurrentTextColor());
        account.setText("12ab");
        assertEquals(app.getColor(R.color.colorWrong), account.getCurrentTextColor());
        assertEquals("40", ApiServer.lastParams("wallet_online_payment").get("service_id").getAsString());
        // One second of looper time lets the balance refresh after the payment run.
        WalletScreens.pass(1000);
        TextView rub = activity.findViewById(R.id.nav_right_header_balance_tv_1);
        // 4898.50 is 101.50 below 5000.00, that is the amount of 100 plus 1.50.
        TestHost.await(() -> "4898.50".equals(rub.getText().toString()));

        NavigationView menu = activity.findViewById(R.id.nav_left_view);
        // Leaving for currencies and coming back rebuilds the section, which must then list the
        // provider just paid first.
        menu.getMenu().performIdentifierAction(R.id.nav_fkwallet_currencies, 0);
        TestHost.await(() -> !(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PaymentFragment));
        menu.getMenu().performIdentifierAction(R.id.nav_fkwallet_payments, 0);
        TestHost.await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof PaymentFragment);
        RecyclerView top = activity.findViewById(R.id.fragment_payment_rv);
        TestHost.await(() -> top.getChildCount() > 0);
        assertEquals("Rostelecom internet today", firstProvider(top));
        // The same stored parameters show the section came back without asking for the providers
        // again.
        assertSame(downloaded, ApiServer.lastParams("wallet_providers")); // once a day
    }

    @Test
    public void aRefusedPaymentShowsTheFailureAndAnUnknownNameShowsNone() {
        RecyclerView list = openPayments();
        TestHost.await(() -> list.getChildCount() > 0);
        // With an amount of 50 the payment is refused, and the server's RUR balance must stay at
        // 5000.00.
        pay(list, "tele", "1234567890", "50", app.getString(R.string.fragment_payment_error_msg));
        assertEquals("5000.00", ApiServer.state().getAsJsonArray("wallets").get(0).getAsJsonObject()
                .getAsJsonObject("balance").get("RUR").getAsString());

        ((EditText) activity.findViewById(R.id.fragment_payment_search_edittext)).setText("Gazprom");
        TextView none = activity.findViewById(R.id.fragment_payment_not_found_tv);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(none.getText().length() > 0);
    }

    @Test
    public void aPaymentThatGetsNoAnswerEndsItsProgressWithTheFailure() throws InterruptedException {
        RecyclerView list = openPayments();
        TestHost.await(() -> list.getChildCount() > 0);
        ((EditText) activity.findViewById(R.id.fragment_payment_search_edittext)).setText("tele");
        TestHost.await(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The server is stopped after the dialog opens but before Pay is tapped, so only the
        // payment request goes unanswered.
        ApiServer.stop();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> app.getString(R.string.fragment_payment_error_msg).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The progress bar must be GONE once the failure toast has shown.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_payment_pb).getVisibility());
    }
}
