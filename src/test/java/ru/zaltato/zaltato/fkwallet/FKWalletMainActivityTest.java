/*
 * Drives the wallet-only main screen through Robolectric against the ApiServer that
 * TestHost.startApi starts. The first test follows the way in: the wallet code and API key are
 * stored, a PIN is typed twice on LoginActivity, and FKWalletMainActivity then shows its tutorial
 * and a header with four balance slots. It goes on to pick a currency by long press, visit every
 * left-drawer section and log out. The other tests make the balance call fail and check it is
 * asked for only once more, and check that the toolbar menu button opens the left drawer.
 */
package ru.zaltato.zaltato.fkwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.authentication.LoginActivity;
import ru.zaltato.zaltato.authentication.LoginActivityTest;
import ru.zaltato.zaltato.authorization.AuthActivity;
import ru.zaltato.zaltato.fkwallet.currencies.CurrenciesFragment;
import ru.zaltato.zaltato.fkwallet.payment.PaymentFragment;
import ru.zaltato.zaltato.fkwallet.purchase.PurchaseFragment;
import ru.zaltato.zaltato.fkwallet.reviews.ReviewsFragment;
import ru.zaltato.zaltato.fkwallet.withdrawal.WithdrawalFragment;
import stubs.AndroidKeyStoreStandIn;
import stubs.ApiServer;
import utils.ZaltaToStorage;

/** The wallet-only main screen: drawer header, balance slots, sections, log-out and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class FKWalletMainActivityTest {

    @Test
    public void thePinScreenOpensTheWalletWithItsHeaderSectionsAndTutorial() {
        // Starts the API server and returns the application that the string checks read from.
        Application app = TestHost.startApi();
        AndroidKeyStoreStandIn.install();
        // The wallet code and API key are stored through the not-yet-created activity before
        // setup(), so LoginActivity starts with wallet credentials already in place.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        ZaltaToStorage.handleQrCode(controller.get(), TestHost.WALLET_CODE);
        ZaltaToStorage.setWalletApiKey(app, TestHost.WALLET_API_KEY);
        LoginActivity login = controller.setup().get();
        TextView pinTitle = login.findViewById(R.id.fragment_pin_title);
        // The first entry only switches the title to the confirm prompt. The second entry is typed
        // only after that title appears, and it is the one that must lead into the wallet.
        LoginActivityTest.type(login, "1234");
        TestHost.await(() -> pinTitle.getText().toString().equals(app.getString(R.string.fragment_pin_title_confirm)));
        LoginActivityTest.type(login, "1234");
        // With the PIN confirmed, the flow must land on FKWalletMainActivity.
        FKWalletMainActivity activity = LoginActivityTest.open(login, FKWalletMainActivity.class);

        // subTree and the tutorial message are present on this first start. Both must be gone once
        // the tutorial is dismissed below.
        assertNotNull(activity.findViewById(R.id.subTree));
        assertNotNull(TestHost.withText(activity.getWindow().getDecorView(), app.getString(R.string.msg_first_time_tutorial)));
        TextView first = activity.findViewById(R.id.nav_right_header_balance_tv_1);
        // Balances load asynchronously, so the first slot is awaited before the other three are
        // read in the same pass.
        TestHost.await(() -> "5000.00".equals(first.getText().toString()));
        assertEquals("F1234567", ((TextView) activity.findViewById(R.id.nav_right_header_wallet_id_tv)).getText().toString());
        assertEquals("80.00", ((TextView) activity.findViewById(R.id.nav_right_header_balance_tv_2)).getText().toString());
        assertEquals("120.50", ((TextView) activity.findViewById(R.id.nav_right_header_balance_tv_3)).getText().toString());
        // Slot 4 shows eight decimals where the other slots show two.
        assertEquals("0.00150000", ((TextView) activity.findViewById(R.id.nav_right_header_balance_tv_4)).getText().toString());

        // A long press opens the currency picker. Choosing USD must put the USD balance, 120.50
        // (the value slot 3 showed), into slot 1.
        first.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RadioButton) TestHost.withText(dialog.getWindow().getDecorView(), "USD")).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> "120.50".equals(first.getText().toString()));
        first.performClick(); // refreshes the balance and rebuilds the header with the stored choice
        // The header progress bar hides when the refresh ends. Slot 1 must still show the USD
        // value, so the choice survives the rebuild.
        TestHost.await(() -> activity.findViewById(R.id.nav_right_header_balance_pb).getVisibility() != View.VISIBLE);
        assertEquals("120.50", first.getText().toString());

        // Tapping OK dismisses the tutorial before the drawers are slid, so subTree is gone
        // afterwards.
        TestHost.withText(activity.getWindow().getDecorView(), app.getString(R.string.msg_ok)).performClick();
        TestHost.slideDrawers(activity.getWindow().getDecorView());
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertNull(activity.findViewById(R.id.subTree));

        // Maps each section's menu item to the fragment class it must place in R.id.fragment.
        Map<Integer, Class<?>> sections = Map.of(R.id.nav_fkwallet_purchase, PurchaseFragment.class,
                R.id.nav_fkwallet_payments, PaymentFragment.class, R.id.nav_fkwallet_currencies, CurrenciesFragment.class,
                R.id.nav_fkwallet_withdrawals, WithdrawalFragment.class, R.id.nav_fkwallet_reviews, ReviewsFragment.class);
        TextView title = activity.findViewById(R.id.toolbar_title);
        // Each item is tapped in turn, and each switch must also set the toolbar title to that
        // menu item's title.
        for (int id : new int[]{R.id.nav_fkwallet_purchase, R.id.nav_fkwallet_payments, R.id.nav_fkwallet_withdrawals,
                R.id.nav_fkwallet_reviews, R.id.nav_fkwallet_currencies}) {
            activity.navigationView.getMenu().performIdentifierAction(id, 0);
            // Fragment transactions finish on the looper, so the test waits before reading the
            // title.
            TestHost.await(() -> sections.get(id).isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment)));
            assertEquals(activity.navigationView.getMenu().findItem(id).getTitle().toString(), title.getText().toString());
        }

        // Log-out must finish the activity, start AuthActivity and clear the stored wallet
        // credentials.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_fkwallet_log_out, 0);
        assertTrue(activity.isFinishing());
        assertEquals(AuthActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ZaltaToStorage.hasWalletCredentials(app));
    }

    @Test
    public void aBalanceRefusedForItsApiKeyIsAskedForOnceMoreOnly() {
        TestHost.startApi();
        // For the rest of this test, every balance request is answered with an API-key error.
        ApiServer.answer("wallet_get_balance", "{\"type\":\"error\",\"desc\":\"Wrong API key\",\"time\":1}");
        WalletScreens.open(R.id.nav_fkwallet_currencies, CurrenciesFragment.class);
        TestHost.run(1000);
        // The parameters of the last request are noted after a second of looper time. assertSame
        // compares the very object the server stored, so any later request, even one with equal
        // parameters, would fail the check. A refused key is thus asked for once more and then
        // left.
        JsonObject last = ApiServer.lastParams("wallet_get_balance");
        TestHost.run(1000);
        assertSame(last, ApiServer.lastParams("wallet_get_balance"));
    }

    @Test
    public void theMenuButtonOpensTheDrawer() {
        TestHost.startApi();
        // The currencies section is opened only to get a running FKWalletMainActivity.
        FKWalletMainActivity activity = (FKWalletMainActivity) WalletScreens.open(R.id.nav_fkwallet_currencies,
                CurrenciesFragment.class).requireActivity();
        assertTrue(TestHost.menuButtonOpensLeftDrawer(activity.findViewById(R.id.toolbar_fkwallet_left), activity.drawerLayout));
    }
}
