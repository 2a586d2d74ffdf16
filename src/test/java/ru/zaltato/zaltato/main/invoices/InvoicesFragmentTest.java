/*
 * Tests the invoices screen: searching bills over a date range and sending a new bill. setUp opens
 * InvoicesFragment from the drawer. click taps a view by id, send fills description, sum and
 * e-mail through the fragment's edit fields and taps send, and bills reads the given number of
 * rows as joined strings. The stub ApiServer records each request's parameters, which the tests
 * read through lastParams to check the dates sent and that a refused bill never reached it.
 */
package ru.zaltato.zaltato.main.invoices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.TestHost;
import ru.zaltato.zaltato.main.MainScreen;
import stubs.ApiServer;

/** The invoices screen: bill search and new bills. */
@RunWith(RobolectricTestRunner.class)
public class InvoicesFragmentTest {

    /**
     * The fragment under test, whose edit fields send and pickDate fill directly.
     */
    private InvoicesFragment screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        screen = MainScreen.openFromDrawer(MainScreen.signIn(), R.id.nav_invoices, InvoicesFragment.class);
        list = screen.getView().findViewById(R.id.fragment_invoices_rv);
    }

    private void click(int id) {
        screen.getView().findViewById(id).performClick();
    }

    /** Each row as "number | description | sum | status". */
    private List<String> bills(int count) {
        List<String> bills = new ArrayList<>();
        // Joins each row in number, description, sum, status order through MainScreen.line.
        for (View row : MainScreen.rows(list, count)) {
            bills.add(MainScreen.line(row, R.id.fragment_orders_rv_title_order_number, R.id.fragment_orders_rv_description,
                    R.id.fragment_orders_rv_sum, R.id.fragment_orders_rv_tv_status));
        }
        return bills;
    }

    private void send(String description, String sum, String email) {
        screen.descriptionEdit.setText(description);
        screen.sumEdit.setText(sum);
        screen.emailEdit.setText(email);
        click(R.id.fragment_invoices_send_btn);
    }

    @Test
    public void billsAreSearchedByDateAndANewBillShowsUpInTheSearch() {
        // The first search uses the default dates; two bills come back, and the date_from
        // parameter shows that the default start is today.
        click(R.id.fragment_invoices_search_btn);
        assertEquals(List.of("№ 7002 | Birthday bouquet | 800.00 | Send", "№ 7001 | Wedding decoration | 2500.00 | Paid"),
                bills(2));
        assertEquals(LocalDate.now().toString(), ApiServer.lastParams("bills_history").get("date_from").getAsString());

        // Sending creates bill 10001. Moving date_from back three days then brings both the new
        // bill and the older bill 7003 into the search, four rows in all, with 10001 first.
        send("Spring flowers", "1500", "buyer@mail.example");
        TestHost.await(() -> "Invoice 10001 was sent".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.pickDate(screen.dateFromEdit, LocalDate.now().minusDays(3));
        click(R.id.fragment_invoices_search_btn);
        assertEquals(List.of("№ 10001 | Spring flowers | 1500.00 | New", "№ 7002 | Birthday bouquet | 800.00 | Send",
                "№ 7001 | Wedding decoration | 2500.00 | Paid", "№ 7003 | Office flowers | 1200.00 | New"), bills(4));
    }

    @Test
    public void anEmptyFieldOrALongDescriptionIsRefusedAndNothingIsSent() {
        // An empty sum alone is enough to refuse the form with the fill-in message.
        send("Spring flowers", "", "buyer@mail.example");
        TestHost.await(() -> "Fill in all fields".equals(ShadowToast.getTextOfLatestToast()));

        // 101 characters is one more than the limit of 100 that the message states.
        send("x".repeat(101), "1500", "buyer@mail.example");
        TestHost.await(() -> "The description is too long: 101 characters, at most 100 allowed"
                .equals(ShadowToast.getTextOfLatestToast()));
        // A null result for new_bill proves that neither refused attempt reached the server.
        assertNull(ApiServer.lastParams("new_bill"));
    }

    @Test
    public void aRangeWithoutBillsShowsTheEmptyLabel() {
        // A May 2018 range, chosen to hold no bills, so the empty label must appear.
        TestHost.pickDate(screen.dateFromEdit, LocalDate.of(2018, 5, 1));
        TestHost.pickDate(screen.dateToEdit, LocalDate.of(2018, 5, 31));
        click(R.id.fragment_invoices_search_btn);
        TextView empty = screen.getView().findViewById(R.id.fragment_invoices_no_orders_tv);
        TestHost.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals("No invoices for these dates", empty.getText().toString());
        // Dates are sent in ISO form, as in 2018-05-31 for date_to.
        assertEquals("2018-05-31", ApiServer.lastParams("bills_history").get("date_to").getAsString());
    }
}
