/*
 * Tests the wallet's purchase section against the ApiServer. setUp opens the section through
 * WalletScreens and keeps its root view, which every helper searches. search() taps Search and,
 * before each check, lets the main looper run 50 ms until the list is visible with the wanted
 * number of rows. reviewDialog() taps the first row's review button and returns the dialog's decor
 * view, and ok() presses the positive button and waits for the dialog to detach. The tests cover
 * date filtering and row contents, the rating and review dialog, and loading that ends after
 * offline or unanswered requests.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.fkwallet.WalletScreens;
import stubs.ApiServer;

/** The wallet's purchase history and reviews of purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    /**
     * Root view of the PurchaseFragment opened in setUp.
     */
    private View root;

    @Before
    public void setUp() {
        TestHost.startApi();
        root = WalletScreens.open(R.id.nav_fkwallet_purchase, PurchaseFragment.class).getView();
    }

    private void pickDate(int field, LocalDate date) {
        TestHost.pickDate(root.findViewById(field), date);
    }

    private RecyclerView search(int rows) {
        root.findViewById(R.id.fragment_purchase_search_btn).performClick();
        RecyclerView list = root.findViewById(R.id.fragment_purchase_rv);
        // Each check first runs 50 ms of looper time, so rows that arrive after animations or
        // delayed posts are counted.
        TestHost.await(() -> {
            WalletScreens.pass(50);
            return list.getVisibility() == View.VISIBLE && list.getChildCount() == rows;
        });
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void searchShowsThePurchasesOfTheDatesWithAReviewButtonOnlyWhereNoReviewIs() {
        // Only the from date is picked and the to field is left as it is; this range yields two
        // purchases.
        pickDate(R.id.fragment_purchase_date_from_edittext, LocalDate.now().minusDays(3));
        RecyclerView list = search(2);

        View first = list.getChildAt(0);
        assertEquals("№ A-77", text(first, R.id.fragment_purchase_rv_title_order_number));
        // The description line and the amount line share one text view.
        assertEquals("Bouquet of roses\nAmount: 1500.00", text(first, R.id.fragment_purchase_rv_description));
        // The date column shows today's date followed by a time in HH:mm.
        assertTrue(text(first, R.id.fragment_purchase_rv_title_date).matches(LocalDate.now() + " \\d\\d:\\d\\d"));
        assertEquals("Completed", text(first, R.id.fragment_purchase_rv_tv_status));
        // The review button is visible on the first row and GONE on the second.
        assertEquals(View.VISIBLE, first.findViewById(R.id.fragment_purchase_rv_review_btn).getVisibility());
        View second = list.getChildAt(1);
        assertEquals("№ G-9", text(second, R.id.fragment_purchase_rv_title_order_number));
        assertEquals("Paid", text(second, R.id.fragment_purchase_rv_tv_status));
        assertEquals(View.GONE, second.findViewById(R.id.fragment_purchase_rv_review_btn).getVisibility());

        // A window nine to ten days back holds no purchases.
        pickDate(R.id.fragment_purchase_date_from_edittext, LocalDate.now().minusDays(10));
        pickDate(R.id.fragment_purchase_date_to_edittext, LocalDate.now().minusDays(9));
        root.findViewById(R.id.fragment_purchase_search_btn).performClick();
        TextView empty = root.findViewById(R.id.fragment_purchase_no_purchase_tv);
        TestHost.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No purchases for these dates", empty.getText().toString());
        // After the empty answer and 50 ms more, the list must hold no rows.
        WalletScreens.pass(50);
        assertEquals(0, list.getChildCount());
    }

    private View reviewDialog(RecyclerView list) {
        return WalletScreens.tapForDialog(list.getChildAt(0).findViewById(R.id.fragment_purchase_rv_review_btn))
                .getWindow().getDecorView();
    }

    private static void ok(View dialog) {
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> !dialog.isAttachedToWindow());
    }

    @Test
    public void theReviewDialogSendsTheRatingAndTextAndShowsTheAnswerButSendsNothingWithoutText() {
        // Without picking dates the search yields a single purchase, order 4001 according to the
        // review sent below.
        RecyclerView list = search(1);
        View dialog = reviewDialog(list);
        assertEquals("Bouquet of roses", text(dialog, R.id.fragment_purchase_alert_dialog_desc));
        // The dialog opens with the rating text Excellent. OK with empty text must send no review
        // request.
        assertEquals("Excellent", text(dialog, R.id.fragment_purchase_alert_dialog_rating_text));
        ok(dialog);
        assertNull(ApiServer.lastParams("wallet_add_review"));

        dialog = reviewDialog(list);
        ((RatingBar) dialog.findViewById(R.id.fragment_purchase_alert_dialog_rating)).setRating(2);
        assertEquals("Bad", text(dialog, R.id.fragment_purchase_alert_dialog_rating_text));
        ((EditText) dialog.findViewById(R.id.fragment_purchase_alert_dialog_et)).setText("Roses wilted");
        ok(dialog);
        TestHost.await(() -> "Review added".equals(ShadowToast.getTextOfLatestToast()));
        // After the answer the list is back on screen at full alpha.
        assertTrue(list.isShown() && list.getAlpha() == 1);
        JsonObject sent = ApiServer.lastParams("wallet_add_review");
        assertEquals("4001", sent.get("order_id").getAsString());
        assertEquals("1", sent.get("rating").getAsString());
        assertEquals("Roses wilted", sent.get("review").getAsString());

        // A second review of the same order gets the server's refusal as a toast.
        dialog = reviewDialog(list);
        ((EditText) dialog.findViewById(R.id.fragment_purchase_alert_dialog_et)).setText("Once more");
        ok(dialog);
        TestHost.await(() -> "Purchase already has a review".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedOrOfflineSearchOrReviewEndsTheLoading() throws InterruptedException {
        RecyclerView list = search(1);
        View loading = root.findViewById(R.id.fragment_purchase_pb);
        ConnectivityManager connectivity = (ConnectivityManager) root.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The first attempt runs with no active network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int attempt = 0; attempt < 2; attempt++) { // offline, then with no answer
            View dialog = reviewDialog(list);
            ((EditText) dialog.findViewById(R.id.fragment_purchase_alert_dialog_et)).setText("Roses wilted");
            ok(dialog);
            // Both the review and a new search must leave the loader INVISIBLE and the list shown.
            TestHost.await(() -> loading.getVisibility() == View.INVISIBLE && list.isShown());
            root.findViewById(R.id.fragment_purchase_search_btn).performClick();
            TestHost.await(() -> loading.getVisibility() == View.INVISIBLE && list.isShown());
            // For the second attempt the network is back and the server is stopped, so requests
            // get no answer.
            shadowOf(connectivity).setActiveNetworkInfo(online);
            ApiServer.stop();
        }
    }
}
