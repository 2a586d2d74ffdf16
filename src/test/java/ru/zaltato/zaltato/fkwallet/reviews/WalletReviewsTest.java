/*
 * Drives the wallet reviews screen with Robolectric against the local API server, whose JSON state
 * the tests edit before the screen loads it. The helpers read a row's title fields, its reply
 * thread and its rating icon. open waits for either rows or the empty label, so each test starts
 * after a finished load. The tests send a reply and watch the thread and icon change, check that
 * rows reused by the list show only their own replies, make sends and loads fail and check that
 * the spinner ends, and check the label for an empty list.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.fkwallet.WalletScreens;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;

/** The wallet's reviews of shops and the replies to them. */
@RunWith(RobolectricTestRunner.class)
public class WalletReviewsTest {

    @Before
    public void setUp() {
        TestHost.startApi();
    }

    /**
     * Returns the live review array of the first wallet; entries added or removed here show in the
     * next load of the screen.
     */
    private static JsonArray reviews() {
        return ApiServer.state().getAsJsonArray("wallets").get(0).getAsJsonObject().getAsJsonArray("reviews");
    }

    /**
     * A load ends in rows or in the no-reviews label, so waiting on rows alone would never end for
     * an empty list.
     */
    private static RecyclerView open() {
        View root = WalletScreens.open(R.id.nav_fkwallet_reviews, ReviewsFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.fragment_review_rv);
        TestHost.await(() -> list.getChildCount() > 0 || root.findViewById(R.id.fragment_review_no_reviews_tv).isShown());
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives one string per child of the thread container, in order, so a review with no replies
     * gives an empty list.
     */
    private static List<String> lines(View row) {
        ViewGroup thread = row.findViewById(R.id.fragment_review_dialogs);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < thread.getChildCount(); i++) lines.add(((TextView) thread.getChildAt(i)).getText().toString());
        return lines;
    }

    private static int icon(View row) {
        // Compares resource ids rather than images, using the id Robolectric records for the
        // drawable the icon was made from.
        return shadowOf(((ImageView) row.findViewById(R.id.fragment_review_rv_tv_rating)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aReplyToANegativeReviewIsSentAndShowsInItsThread() throws Exception {
        // Only this test signs the merchant in and reaches the screen through the main activity's
        // right drawer.
        TestHost.signInMerchant(RuntimeEnvironment.getApplication());
        View root = WalletScreens.open(ZaltaToMainActivity.class, R.id.nav_right_view, R.id.nav_fkwallet_reviews,
                ReviewsFragment.class).getView();
        RecyclerView list = root.findViewById(R.id.fragment_review_rv);
        // The wallet starts with exactly one review, which is why noReviewsShowsItsLabel empties
        // it with a single removal.
        TestHost.await(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("# 4002", text(row, R.id.fragment_review_rv_title_order_number));
        assertEquals("Gift Boxes gifts.example", text(row, R.id.fragment_review_rv_title_order_shop));
        assertEquals("The box was damaged", text(row, R.id.fragment_review_rv_review));
        // The expected date is built from today: two days back, as day-month-year with dashes,
        // then 10:00, so the check holds on any run day.
        assertEquals(LocalDate.now().minusDays(2).format(DateTimeFormatter.ofPattern("dd-MM-yyyy")) + " 10:00",
                text(row, R.id.fragment_review_rv_title_date));
        assertEquals(R.drawable.ic_fragment_review_negative, icon(row));
        assertEquals(List.of("Shop: We are sorry, a new box is on its way"), lines(row));

        View dialog = WalletScreens.tapForDialog(row.findViewById(R.id.fragment_review_rv_reply_btn)).getWindow().getDecorView();
        ((Switch) dialog.findViewById(R.id.fragment_reviews_alert_dialog_switch)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.fragment_reviews_alert_dialog_et)).setText("Got it, thank you");
        // button1 is the positive button; with the switch on, the request carries rating 1 and arb
        // 0, as checked below.
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> "Reply sent".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = ApiServer.lastParams("wallet_add_dialog");
        assertEquals("4002", sent.get("order_id").getAsString());
        assertEquals("1", sent.get("rating").getAsString());
        assertEquals("0", sent.get("arb").getAsString());

        // The list reloads after a sent reply; each check passes 100 ms first and waits until the
        // single row has both thread lines.
        TestHost.await(() -> {
            WalletScreens.pass(100);
            return list.getChildCount() == 1 && lines(list.getChildAt(0)).size() == 2;
        });
        row = list.getChildAt(0);
        assertEquals("You: Got it, thank you", lines(row).get(1));
        // The answered review now shows the positive icon and no reply button.
        assertEquals(R.drawable.ic_fragment_review_positive, icon(row));
        assertEquals(View.GONE, row.findViewById(R.id.fragment_review_rv_reply_btn).getVisibility());
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnThread() {
        // Adds twenty reviews, i from 10 to 29: i = 12 gives order 5012 with the shop reply
        // "Thanks 5012", while i = 13 gives order 5013 with an empty thread.
        for (int i = 10; i < 30; i++) {
            reviews().add(JsonParser.parseString("{\"id\":\"7" + i + "\",\"order_id\":\"50" + i + "\",\"rating\":\"2\",\"text\":\"Fine\","
                    + "\"date\":\"2026-01-01 10:" + i + ":00\",\"shop_name\":\"Flower Shop\",\"shop_url\":\"flowers.example\",\"dialogs\":"
                    + (i % 2 == 0 ? "[{\"shop_id\":\"100001\",\"text\":\"Thanks 50" + i + "\"}]" : "[]") + "}"));
        }
        RecyclerView list = open();
        // Scrolling 4000 px makes the list rebind recycled rows, so a thread line left over from
        // an earlier binding would fail the check below.
        list.scrollBy(0, 4000);
        WalletScreens.pass(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Drops the "# " prefix, leaving for example "5012".
            String order = text(row, R.id.fragment_review_rv_title_order_number).substring(2);
            assertEquals(order, Integer.parseInt(order) % 2 == 0 ? List.of("Shop: Thanks " + order) : List.of(), lines(row));
        }
    }

    /**
     * Waits until the given toast has been shown at any time, not only as the latest one.
     */
    private static void reply(RecyclerView list, String toast) {
        View dialog = WalletScreens.tapForDialog(list.getChildAt(0).findViewById(R.id.fragment_review_rv_reply_btn))
                .getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.fragment_reviews_alert_dialog_et)).setText("Still waiting");
        dialog.findViewById(android.R.id.button1).performClick();
        TestHost.await(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void aReplyOrALoadThatCannotReachTheServerEndsTheSpinner() throws Exception {
        RecyclerView list = open();
        View spinner = list.getRootView().findViewById(R.id.fragment_review_pb);
        // With the server stopped, both the send and the following reload fail, each with its own
        // toast.
        ApiServer.stop();
        reply(list, "Could not send your message");
        TestHost.await(() -> ShadowToast.showedToast("Could not load data. Please try again later."));
        TestHost.await(() -> !spinner.isShown());

        TestHost.startApi();
        list = open();
        View shown = list.getRootView().findViewById(R.id.fragment_review_pb);
        // With no active network the reply fails with its own toast, and the spinner must still
        // end.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        reply(list, "No internet connection");
        TestHost.await(() -> !shown.isShown());

        // Opening the screen again while offline must also end with the spinner hidden.
        View root = WalletScreens.open(R.id.nav_fkwallet_reviews, ReviewsFragment.class).getView();
        TestHost.await(() -> !root.findViewById(R.id.fragment_review_pb).isShown());
    }

    @Test
    public void noReviewsShowsItsLabel() {
        reviews().remove(0);
        TextView label = open().getRootView().findViewById(R.id.fragment_review_no_reviews_tv);
        assertEquals("You have no reviews yet", label.getText().toString());
    }
}
