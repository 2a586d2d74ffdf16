/*
 * Tests the orders screen, reached by opening the main activity with the "payment" action: a date
 * range search, the rows it lists and the total line for completed orders. setUp waits until the
 * search button exists. pick sets a date field through TestHost.pickDate as an offset in days from
 * today, and search taps the button, waits until the total text equals the expected string and
 * returns the list. Several tests first edit the stub server's state, either the first merchant's
 * orders or its token, to change what the search returns.
 */
package ru.zaltato.zaltato.main.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import stubs.ApiServer;

/** Orders, opened by the "payment" action: a date range search, its rows and the completed total. */
@RunWith(RobolectricTestRunner.class)
public class OrdersFragmentTest {

    /**
     * Activity holding the orders fragment; views are looked up on it because the fragment is not
     * kept.
     */
    private ZaltaToMainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = MainScreen.open(MainScreen.signIn(), "payment");
        // The fragment is attached after the activity opens, so its search button is awaited
        // before any test uses it.
        TestHost.await(() -> activity.findViewById(R.id.fragment_orders_search_btn) != null);
    }

    /** Sets a date field through its date picker, days from today. */
    private void pick(int field, int days) {
        // A negative day count moves the date back, for example -1 is yesterday.
        TestHost.pickDate(activity.findViewById(field), LocalDate.now().plusDays(days));
    }

    /** Searches and waits for the total of the completed orders to read total. */
    private RecyclerView search(String total) {
        activity.findViewById(R.id.fragment_orders_search_btn).performClick();
        TextView totalView = activity.findViewById(R.id.fragment_orders_orders_total_tv);
        // Waits on the total text rather than the list, because the total is filled in a later
        // step than the rows.
        TestHost.await(() -> total.equals(totalView.getText().toString()));
        return activity.findViewById(R.id.fragment_orders_rv);
    }

    @Test
    public void searchListsTheRangeAndSumsItsCompletedOrders() {
        pick(R.id.fragment_orders_date_from_edittext, -1);
        // With date_from one day back, four rows are listed while the total counts three; the
        // first row is In process.
        RecyclerView list = search("Orders: 3, total: 3240.50");

        assertEquals(4, list.getChildCount());
        assertNotNull(TestHost.withText(list.getChildAt(0), "In process"));
        // The last child holds the oldest order, shown with its number, date and time, amount,
        // payment details and status.
        View oldest = list.getChildAt(3);
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
        for (String text : new String[]{"\u2116 55004", yesterday + " 18:30", "990.00",
                "VISA/MasterCard RUB, order 1004, gleb@mail.example", "Paid"}) {
            assertNotNull(text, TestHost.withText(oldest, text));
        }
    }

    @Test
    public void aRangeWithoutCompletedOrdersShowsAZeroTotal() {
        // Marks every stored order new, so that none counts as completed and the total reads 0.00
        // with two decimals.
        ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("orders")
                .forEach(order -> order.getAsJsonObject().addProperty("status", "new"));
        search("Orders: 0, total: 0.00");
    }

    @Test
    public void aRangeWithoutOrdersShowsItsLabel() {
        // A range 30 to 20 days back holds no orders, so the label is shown in place of rows.
        pick(R.id.fragment_orders_date_from_edittext, -30);
        pick(R.id.fragment_orders_date_to_edittext, -20);
        activity.findViewById(R.id.fragment_orders_search_btn).performClick();
        TextView label = activity.findViewById(R.id.fragment_orders_no_orders_tv);
        TestHost.await(() -> label.getVisibility() == View.VISIBLE);
        assertEquals("No orders for these dates", label.getText().toString());
    }

    @Test
    public void moreThanAPageListsTheFirstAndSumsEveryFullPage() {
        JsonArray orders = ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().getAsJsonArray("orders");
        // Adds 198 copies of the first order with ids "20" to "2197" and amount 2.00. The default
        // range then holds 201 orders; the counted total is 2 + 198 = 200 orders and 2250.50 + 198
        // × 2.00 = 2646.50.
        for (int i = 0; i < 198; i++) {
            JsonObject order = orders.get(0).getAsJsonObject().deepCopy();
            order.addProperty("id", "2" + i);
            order.addProperty("amount", "2.00");
            orders.add(order);
        }
        RecyclerView list = search("Orders: 200, total: 2646.50");

        // Only the first 100 orders reach the adapter, and a toast reports the 201 found.
        assertEquals(100, list.getAdapter().getItemCount());
        assertEquals("Only the first 100 of 201 orders are shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewSearchReplacesTheRowsAndTheTotal() {
        // A default search first, then a wider one; the adapter must hold 4 rows, not the earlier
        // rows plus 4.
        search("Orders: 2, total: 2250.50");
        pick(R.id.fragment_orders_date_from_edittext, -1);
        assertEquals(4, search("Orders: 3, total: 3240.50").getAdapter().getItemCount());
    }

    @Test
    public void aRefusedSearchShowsTheServerMessage() {
        // A revoked token makes the stub server refuse the request, and its "Wrong sign" text is
        // shown as a toast.
        ApiServer.state().getAsJsonArray("merchants").get(0).getAsJsonObject().addProperty("token", "revoked");
        activity.findViewById(R.id.fragment_orders_search_btn).performClick();
        TestHost.await(() -> "Wrong sign".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aTotalThatCannotBeLoadedShowsTheError() throws Exception {
        activity.findViewById(R.id.fragment_orders_search_btn).performClick();
        // A VISIBLE total view marks that the list has arrived, so the server is stopped only
        // after that point.
        TestHost.await(() -> activity.findViewById(R.id.fragment_orders_orders_total_tv).getVisibility() == View.VISIBLE);
        ApiServer.stop(); // after the list came, while the summing thread waits
        TestHost.await(() -> activity.getString(R.string.error_data_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
