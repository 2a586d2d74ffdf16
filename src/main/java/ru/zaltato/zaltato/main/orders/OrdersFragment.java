/*
 * Shows the orders for a chosen date range and the total sum of completed orders, acting as the
 * view driven by a mediator it creates in onViewCreated. The search button reads both date fields,
 * falling back to today's date, and passes them to the presenter. Results return through
 * showLoading, showOrders, showTotal, showError and showToast. Each date field opens a picker
 * seeded from its current text, and pausing cancels pending requests and any running sum.
 */
package ru.zaltato.zaltato.main.orders;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.SnackbarUtils;

/**
 * Orders fragment displays the orders list for the chosen date range.
 */

public class OrdersFragment
        extends
        Fragment
        implements
        OrdersView {

    private final static String TAG = OrdersFragment.class.getName();

    /** Format of the date fields: <code>yyyy-MM-dd</code> */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Created with each view. It builds the presenter that performs the requests.
     */
    OrdersContract presenter;
    EditText dateFromField, dateToField;
    /**
     * Captured once when the view is created, and every "today" fallback reads this instance. It
     * does not advance if the screen stays open past midnight.
     */
    Calendar calendar;
    /**
     * Initial values for the date picker. They are refilled on each click before the dialog opens
     * and updated when a date is picked. Both date fields share them.
     */
    int selectedYear, selectedMonth, selectedDay;
    private TextView totalView, noOrdersView;
    private RecyclerView ordersList;
    private LottieAnimationView progressView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_orders, container, false);
    }

    @Override
    public void showToast(int resId) {
        // Uses the application context, so the fragment must be attached to an activity when this
        // is called.
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showTotal(int total, String amount) {

        // Looked up on every call rather than cached with the other views.
        ProgressBar totalPb = (ProgressBar) getView().findViewById(R.id.fragment_orders_orders_total_pb);
        totalView.setVisibility(View.VISIBLE);
        if (total >= 0 && amount != null) {
            String totalString = getString(R.string.fragment_orders_total_string_template, total, amount);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                totalView.setText(Html.fromHtml(totalString, Html.FROM_HTML_MODE_LEGACY));
            } else {
                @SuppressWarnings("deprecation")
                Spanned totalSpanned = Html.fromHtml(totalString);
                totalView.setText(totalSpanned);
            }
            totalPb.setVisibility(View.GONE);

        } else {
            totalView.setText("");
            totalPb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendar = Calendar.getInstance();
        // The mediator receives this fragment as its view and creates the presenter. This must
        // happen before the search button can be clicked.
        presenter = new OrdersMediator(this);

        noOrdersView = (TextView) view.findViewById(R.id.fragment_orders_no_orders_tv);
        progressView = (LottieAnimationView) view.findViewById(R.id.fragment_orders_pb);
        ordersList = (RecyclerView) view.findViewById(R.id.fragment_orders_rv);
        ordersList.setLayoutManager(new LinearLayoutManager(requireContext()));
        ordersList.setHasFixedSize(true);
        totalView = (TextView) view.findViewById(R.id.fragment_orders_orders_total_tv);

        dateFromField = (EditText) view.findViewById(R.id.fragment_orders_date_from_edittext);
        dateFromField.setHint(dateFormat.format(calendar.getTime()));
        // The hint shows today's date, which is also what an empty field falls back to on submit.
        dateFromField.setOnClickListener(new DateFieldClickListener(dateFromField));

        dateToField = (EditText) view.findViewById(R.id.fragment_orders_date_to_edittext);
        dateToField.setOnClickListener(new DateFieldClickListener(dateToField));
        dateToField.setHint(dateFormat.format(calendar.getTime()));

        Button submit = (Button) view.findViewById(R.id.fragment_orders_search_btn);
        // Empty fields are replaced with today's date in the same format, so an untouched form
        // searches only today.
        submit.setOnClickListener(v -> {
            String dateFrom = dateFromField.getText().toString();
            if (dateFrom.isEmpty()) {
                dateFrom = dateFormat.format(calendar.getTime());
            }
            String dateTo = dateToField.getText().toString();
            if (dateTo.isEmpty()) {
                dateTo = dateFormat.format(calendar.getTime());
            }

            animateBounce(v);
            presenter.loadOrders(dateFrom, dateTo);

        });

    }

    /**
     * Shrinks the view's scale by 0.04 over 100 ms, then restores it to full size over another 100
     * ms. A view at scale 1 goes to 0.96 and back.
     */
    void animateBounce(View view) {
        view.animate()
                .setDuration(100)
                .scaleXBy(-0.04f)
                .scaleYBy(-0.04f)
                .withEndAction(() -> view.animate().setDuration(100).scaleX(1).scaleY(1).start())
                .start();
    }

    @Override
    public void showError(String message) {
        // Messages are shown only when the fragment is hosted in the main activity. Otherwise they
        // are dropped.
        if (getActivity() instanceof ZaltaToMainActivity) {
            ((ZaltaToMainActivity) getActivity()).showMessage(message);
        }
    }

    @Override
    public void showOrders(OrdersResponsePOJO.Data data) {

        List<OrdersResponsePOJO.Order> orders = data.getOrders();
        showResults();
        if (orders == null || orders.isEmpty()) {
            noOrdersView.setVisibility(View.VISIBLE);
            noOrdersView.getParent().requestChildFocus(noOrdersView, noOrdersView);
        } else {
            // The first result creates the adapter with stable ids and hands it this list. Later
            // results are copied into the existing adapter, and the list scrolls back to the top.
            if (ordersList.getAdapter() == null) {
                RecyclerView.Adapter<OrdersAdapter.OrderViewHolder> ordersAdapter = new OrdersAdapter(orders);
                ordersAdapter.setHasStableIds(true);
                ordersList.setAdapter(ordersAdapter);
            } else {
                ((OrdersAdapter) ordersList.getAdapter()).updateOrders(orders);
                ordersList.scrollToPosition(0);
            }
            // Fades the list in from the alpha set by showLoading over 800 ms, bringing the total
            // label into view as it starts.
            ordersList
                    .animate()
                    .setDuration(800)
                    .alpha(1.0f)
                    .withStartAction(() -> totalView.getParent().requestChildFocus(totalView, totalView))
                    .start();

            // Only one page is requested, so a larger total is reported. With a page size of 100
            // and a total of 250, the toast names both numbers and only 100 rows are shown.
            if (data.getTotal() > presenter.getPageSize()) {
                SnackbarUtils.showToast(requireContext(), getString(R.string.fragment_orders_too_many_results_msg, presenter.getPageSize(), data.getTotal()), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    @Override
    public Context getSafeContext() {
        if (!isDetached()) {
            try {
                return getActivity().getApplicationContext();
            } catch (NullPointerException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Hide progress bar, show List views
     */
    public void showResults() {
        ordersList.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Hide List views, show progress bar
     */
    @Override
    public void showLoading() {
        noOrdersView.setVisibility(View.GONE);
        ordersList.setAlpha(0);
        ordersList.setVisibility(View.GONE);
        totalView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        progressView.getParent().requestChildFocus(progressView, progressView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the network calls and the background sum so results are not delivered to a paused
        // screen.
        presenter.cancelRequests();
    }

    /**
     * One instance per date field. It opens a date picker and writes the chosen date back into
     * that field.
     */
    public class DateFieldClickListener implements View.OnClickListener {
        final EditText dateField;

        DateFieldClickListener(EditText dateField) {
            this.dateField = dateField;
        }

        @Override
        public void onClick(View v) {

            // Seeds the picker from the field's text when dateFormat can parse it. Otherwise it
            // uses the captured today's date.
            if (!dateField.getText().toString().isEmpty()) {
                Calendar c = Calendar.getInstance();
                try {
                    c.setTime(dateFormat.parse(dateField.getText().toString()));
                    selectedYear = c.get(Calendar.YEAR);
                    selectedMonth = c.get(Calendar.MONTH);
                    selectedDay = c.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException | NullPointerException e) {
                    selectedYear = calendar.get(Calendar.YEAR);
                    selectedMonth = calendar.get(Calendar.MONTH);
                    selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } else {
                selectedYear = calendar.get(Calendar.YEAR);
                selectedMonth = calendar.get(Calendar.MONTH);
                selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // Calendar months and picker months are both zero-based, so the values pass through
            // unchanged. March is month 2 in both.
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                    R.style.DatePickerDialogRedStyle,
                    (view, year, month, dayOfMonth) -> {
                        // Starts from the current time and overrides only the year, month and day.
                        // The time of day is dropped by dateFormat.
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.YEAR, year);
                        cal.set(Calendar.MONTH, month);
                        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        dateField.setText(dateFormat.format(cal.getTime()));

                        selectedDay = dayOfMonth;
                        selectedMonth = month;
                        selectedYear = year;
                    },
                    selectedYear, selectedMonth, selectedDay);
            datePickerDialog.show();
        }
    }
}
