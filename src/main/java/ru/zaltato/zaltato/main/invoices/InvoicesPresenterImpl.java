/*
 * Loads the merchant's invoice history for a date range and creates new invoices over the HTTP
 * API, and reports results back through the view it was given. Each request follows the same path:
 * get a context from the view and stop on null, check the network, sign the request values through
 * ZaltaToStorage, build a Retrofit client and enqueue the call. A reply counts as successful only
 * when its type equals "success", ignoring case; other replies, parse or null errors and
 * non-cancelled failures become messages on the view. The enqueued calls are kept in fields so
 * pause() can cancel them.
 */
package ru.zaltato.zaltato.main.invoices;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class InvoicesPresenterImpl implements InvoicesPresenter {

    /**
     * The combined view-presenter that created this object; every show*, getSafeContext and
     * getLogTag call goes through it to the real screen.
     */
    final InvoicesViewPresenter view;

    /**
     * Holds the latest history call and the latest invoice-creation call; each new request
     * overwrites its field, so pause() can only cancel the most recent call of each kind.
     */
    private Call<InvoicesResponsePOJO> invoicesCall;
    private Call<SendInvoiceResponsePOJO> sendInvoiceCall;

    InvoicesPresenterImpl(InvoicesViewPresenter view) {
        this.view = view;
    }

    @Override
    public void pause() {
        // Each call is cancelled only when its field is set and passes the isExecuted() check; before the
        // first request both fields are null and nothing happens.
        if (invoicesCall != null && invoicesCall.isExecuted()) {
            // Cancelling an enqueued call makes Retrofit report onFailure with isCanceled() true,
            // which the callbacks below ignore; cancelling a finished call does nothing.
            invoicesCall.cancel();
        }
        if (sendInvoiceCall != null && sendInvoiceCall.isExecuted()) {
            sendInvoiceCall.cancel();
        }
    }

    @Override
    public void filterByDate(String start, String end) {
        // The loading state is set first, ahead of the context and network checks.
        view.showLoading();
        //Get context
        final Context context = view.getSafeContext();
        if (context == null) {
            return;
        }

        //Check if there is a network connection available
        if (NetworkUtils.isNetworkAvailable(context)) {

            // Get current invoice history
            final String method = "bills_history";
            final String offset = "0";
            final String limit = "100";
            final String requestCurrency = "all";
            final String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);
            final String merchantApi = ZaltaToStorage.getMerchantUserId(context);
            // The signed array holds method, date range, currency, offset and limit in that order;
            // the device and merchant ids are sent with the request but are not part of the
            // signature input.
            final String[] params = {method, start, end, requestCurrency, offset, limit};
            final String sign = ZaltaToStorage.signSortedParams(context, params);

            // A new Retrofit client and API proxy are built on every call; the base URL comes from
            // the main_api string resource, and Gson turns the reply into InvoicesResponsePOJO.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.main_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            final ApiRequestInterface apiInterface = retrofit.create(ApiRequestInterface.class);

            invoicesCall = apiInterface.getInvoices(method, deviceId, merchantApi, start, end, requestCurrency, offset, limit, sign);
            // enqueue runs the request off the calling thread; on Android, Retrofit delivers
            // onResponse and onFailure on the main thread, so the view can be updated directly.
            invoicesCall.enqueue(new Callback<InvoicesResponsePOJO>() {
                @Override
                public void onResponse(Call<InvoicesResponsePOJO> call, Response<InvoicesResponsePOJO> response) {
                    try {
                        // tag and raw response are read but not used
                        view.getLogTag();
                        response.raw().toString();

                        // For a non-2xx reply Retrofit's body() is null, so this line throws
                        // NullPointerException and lands in the catch below; a null type or null
                        // data does the same.
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            //parse response data
                            List<InvoicesResponsePOJO.Bill> bills = response.body().getData().getBills();
                            // On success the bill list is passed on as received, and then the
                            // loading state is replaced by content.
                            view.showInvoices(bills);

                            view.showContent();
                        } else {
                            view.showError(response.body().getDesc());
                            view.getLogTag();
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.getLogTag();
                        view.showMessage(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<InvoicesResponsePOJO> call, Throwable t) {
                    // Failures of a call that passes the isCanceled() check show no message.
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        call.request().url().toString();
                        view.showMessage(R.string.error_data_error);
                    }
                }
            });
        } else {
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void sendInvoice(String description, String sum, String email) {
        view.getLogTag();

        // An empty description, sum or email stops here with a prompt, before any context, network
        // or signing work is done.
        if (description.isEmpty() || sum.isEmpty() || email.isEmpty()) {
            view.showMessage(R.string.fragment_invoices_empty_fields_msg);
            return;
        }
        //Get context
        final Context context = view.getSafeContext();
        if (context == null) return;
        //Check if there is a network connection available
        if (NetworkUtils.isNetworkAvailable(context)) {
            //Show message about sending invoice
            view.showMessage(R.string.fragment_invoices_sending_msg);

            final String method = "new_bill";
            final String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);
            final String merchantUserId = ZaltaToStorage.getMerchantUserId(context);
            // The signed values are method, sum, description and email; the device and merchant ids
            // go unsigned.
            final String[] params = {method, sum, description, email};
            final String sign = ZaltaToStorage.signSortedParams(context, params);

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(context.getResources().getString(R.string.main_api))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            final ApiRequestInterface apiInterface = retrofit.create(ApiRequestInterface.class);

            sendInvoiceCall = apiInterface.sendInvoice(method, deviceId, merchantUserId, sum, description, email, sign);
            sendInvoiceCall.enqueue(new Callback<SendInvoiceResponsePOJO>() {
                @Override
                public void onResponse(Call<SendInvoiceResponsePOJO> call, Response<SendInvoiceResponsePOJO> response) {
                    try {
                        // tag and raw response are read but not used
                        view.getLogTag();
                        response.raw().toString();

                        if (response.body().getType().equalsIgnoreCase("success")) {
                            //parse response data
                            SendInvoiceResponsePOJO.Data data = response.body().getData();
                            // The created bill id from the reply fills the placeholder in the
                            // success string resource.
                            String msg = context.getResources().getString(R.string.fragment_invoices_sending_success_msg, data.getBillId());
                            view.showMessage(msg);
                        } else {
                            view.showMessage(R.string.error_data_error);
                            view.getLogTag();
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.getLogTag();
                        view.showMessage(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<SendInvoiceResponsePOJO> call, Throwable t) {
                    // As in filterByDate, a failure from a cancelled call, such as one cancelled
                    // by pause(), shows nothing.
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        call.request().url().toString();
                        view.showMessage(R.string.error_data_error);
                    }
                }
            });
        } else {
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

}
