/*
 * Fetches one page of all orders in a date range for display, then sums the amounts of completed
 * orders page by page to show a total. loadOrders enqueues the listing request. On success with a
 * nonzero total, it shows a pending total and starts a worker thread that calls loadCompletedPage
 * after a one-second pause. That method runs its request synchronously, and processPage either
 * reports the sum or advances the page index and calls it again on the same thread. stopPolling,
 * run before each new search, interrupts that thread and clears the running sum.
 */
package ru.zaltato.zaltato.main.orders;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class OrdersPresenterImpl implements OrdersPresenter {
    /**
     * Kept as a string because it is sent as a query value. The page math and getPageSize parse it
     * to 100.
     */
    private static final String PAGE_SIZE = "100";
    /**
     * Static, so every instance of this class shares the page counter. loadOrders resets it to 0,
     * and processPage advances it.
     */
    static int pageIndex = 0;
    final OrdersContract contract;
    /**
     * Worker thread for the completed-order sum. A new one is started for each successful listing
     * that has orders.
     */
    Thread thread;
    /**
     * Remembered so the completed pages query the same range as the listing.
     */
    private String dateFrom;
    private String dateTo;
    private Call<OrdersResponsePOJO> ordersCall, completedCall;
    /**
     * Running sum across completed pages, cleared by stopPolling.
     */
    private double totalAmount = 0;

    OrdersPresenterImpl(OrdersContract contract) {
        this.contract = contract;
    }

    /**
     * Adds this page's amounts to the running sum and decides whether more pages remain. A page
     * with no order list ends the sum at once. Otherwise the last page index is (total - 1) / 100.
     * A total of 250 gives 2, so pages 0, 1 and 2 are loaded before the sum is shown. A total of
     * 100 gives 0, meaning one page, and a total of 0 also gives 0, since integer division
     * truncates toward zero.
     */
    private void processPage(OrdersResponsePOJO completedResponse) {

        List<OrdersResponsePOJO.Order> completedOrders = completedResponse.getData().getOrders();
        if (completedOrders == null) {
            // Formatted with two decimals and a dot separator regardless of the device locale.
            contract.showTotal(completedResponse.getData().getTotal(), String.format(Locale.US, "%.2f", totalAmount));
            return;
        }
        for (OrdersResponsePOJO.Order o : completedOrders) {
            // Amounts arrive as strings and are summed as doubles. For example, 10.5 and 20 are
            // shown as "30.50".
            totalAmount += Double.parseDouble(o.getAmount());
        }
        int totalPages = (completedResponse.getData().getTotal() - 1) / Integer.parseInt(PAGE_SIZE);
        if (totalPages == pageIndex) {
            contract.showTotal(completedResponse.getData().getTotal(), String.format(Locale.US, "%.2f", totalAmount));
        } else {
            pageIndex++;
            // Recurses on the worker thread, adding one call frame per page.
            loadCompletedPage();
        }
    }

    @Override
    public void cancelRequests() {
        // Only calls already enqueued or executed are canceled.
        if (ordersCall != null && ordersCall.isExecuted()) {
            ordersCall.cancel();
        }
        if (completedCall != null && completedCall.isExecuted()) {
            completedCall.cancel();
        }
        stopPolling();
    }

    @Override
    public void loadOrders(String dateFrom, String dateTo) {
        // The loading state is shown before the context check, so it appears even when the request
        // is then skipped.
        contract.showLoading();

        Context c = contract.getSafeContext();
        if (c == null) {
            return;
        }
        // Any sum from an earlier search is stopped and cleared before the new one can start.
        stopPolling();

        pageIndex = 0;
        // The listing always asks for page 0 only.
        String pageId = String.valueOf(pageIndex);
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
        if (NetworkUtils.isNetworkAvailable(c)) {
            Retrofit.Builder builder = new Retrofit.Builder();
            builder
                    .baseUrl(c.getResources().getString(R.string.main_api))
                    .addConverterFactory(GsonConverterFactory.create());
            // Builds a new Retrofit client for each request from the base URL resource with a Gson
            // converter. The signed array repeats the action, dates, status, page and size in the
            // same order as the query values, so a change to one must be mirrored in the other.
            ordersCall = builder.build()
                    .create(ApiRequestInterface.class)
                    .getOrders(
                            "orders_history",
                            ZaltaToStorage.getOrCreateDeviceId(c),
                            ZaltaToStorage.getMerchantUserId(c),
                            dateFrom,
                            dateTo,
                            "all",
                            pageId,
                            PAGE_SIZE,
                            ZaltaToStorage.signSortedParams(c, new String[]{
                                    "orders_history",
                                    dateFrom,
                                    dateTo,
                                    "all",
                                    pageId,
                                    PAGE_SIZE})
                    );
            ordersCall.enqueue(
                    new Callback<OrdersResponsePOJO>() {
                        @Override
                        public void onResponse(Call<OrdersResponsePOJO> call, Response<OrdersResponsePOJO> response) {

                            // A null body from an unsuccessful response, malformed JSON or a
                            // missing field all reach the catch below, which routes them to
                            // onFailure.
                            try {

                                contract.getLogTag();
                                Object[] os = {response.raw().toString()};

                                OrdersResponsePOJO ordersResponse = response.body();
                                //API request passed
                                if (ordersResponse.getType().equalsIgnoreCase("success")) {

                                    //Display the orders
                                    contract.showOrders(ordersResponse.getData());

                                    //start loading 'completed' orders to get the total sum
                                    if (ordersResponse.getData().getTotal() > 0) {
                                        // Tells the view the sum is pending, which shows its small
                                        // progress bar.
                                        contract.showTotal(-1, null);
                                        // The completed pages are fetched with blocking calls, so
                                        // they run on this thread rather than the callback's
                                        // thread. An interrupt during the one-second pause ends
                                        // the thread before any request is sent.
                                        thread = new Thread(() -> {
                                            try {
                                                Thread.sleep(1000);
                                                loadCompletedPage();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        });
                                        thread.start();

                                    }
                                } else {
                                    //Business logic failure
                                    String errorMsg = ordersResponse.getDesc();
                                    // Shows the server's own description of why the request
                                    // failed.
                                    contract.showError(errorMsg);
                                }

                            } catch (NullPointerException | JsonSyntaxException | IllegalStateException e) {
                                // Reuses the failure path, so parsing errors and transport errors
                                // show the same toast.
                                this.onFailure(call, e);
                            }
                        }

                        @Override
                        public void onFailure(Call<OrdersResponsePOJO> call, Throwable t) {

                            //Request failed or its response could not be handled
                            if (!call.isCanceled()) {

                                // Calls canceled through cancelRequests stay silent.
                                contract.showToast(R.string.error_data_error);
                                contract.getLogTag();
                                Object[] os = {call.request().url().toString(), t.getMessage()};
                            }
                        }
                    });

        } else {
            //No network connection
            contract.showToast(R.string.msg_no_internet_connection);
        }
    }

    /**
     * Loads one page of 'completed' orders and adds their amounts to the total sum,
     * which is shown once the last page is reached
     */
    synchronized void loadCompletedPage() {

        // Returns when the screen has no context, leaving the pending total as it is.
        Context c = contract.getSafeContext();
        if (c == null) {
            return;
        }

        Retrofit.Builder builder = new Retrofit.Builder();
        builder
                .baseUrl(c.getResources().getString(R.string.main_api))
                .addConverterFactory(GsonConverterFactory.create());
        // Same query as the listing except for the "completed" status and the current page index,
        // which is also signed.
        completedCall = builder.build()
                .create(ApiRequestInterface.class)
                .getOrders("orders_history",
                        ZaltaToStorage.getOrCreateDeviceId(c),
                        ZaltaToStorage.getMerchantUserId(c),
                        dateFrom,
                        dateTo,
                        "completed",
                        String.valueOf(pageIndex),
                        PAGE_SIZE,
                        ZaltaToStorage.signSortedParams(c, new String[]{"orders_history",
                                dateFrom, dateTo, "completed", String.valueOf(pageIndex), PAGE_SIZE})
                );
        try {
            // Blocking call, so this method must not run on the main thread.
            Response<OrdersResponsePOJO> response = completedCall.execute();
            // A newer search has stopped this sum while the page was on its way; it must not count.
            if (Thread.currentThread().isInterrupted()) return;
            OrdersResponsePOJO completedResponse = response.body();

            contract.getLogTag();
            Object[] os = {completedResponse.toString()};

            //API request passed
            if (completedResponse.getType().equalsIgnoreCase("success")) {

                processPage(completedResponse);
            } else {
                // A server-side failure for a page ends the sum without showing a total.
                contract.showToast(R.string.error_data_error);
            }
        } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {

            contract.getLogTag();
            Object[] os = {e.getMessage()};
            // Errors caused by cancellation, or by an interrupt from stopPolling, are not
            // reported.
            if (!completedCall.isCanceled() && !Thread.currentThread().isInterrupted()) {
                contract.showToast(R.string.error_data_error);
            }
        }
    }

    /**
     * Interrupts a running sum thread and resets the sum. It does not cancel a page request in
     * flight, which is why loadCompletedPage checks the interrupt flag after the call returns.
     */
    void stopPolling() {

        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        totalAmount = 0;
    }

    @Override
    public int getPageSize() {
        // Parsed from the constant, giving 100.
        return Integer.parseInt(PAGE_SIZE);
    }
}
