/*
 * Runs the two network requests for the currencies screen, the cash-out history between two dates
 * and the wallet balance, and reports results through the contract it was given. Each call builds
 * a Retrofit client from the main_api base URL with a Gson converter and sends the wallet id,
 * device id and signature from storage. Only the history call is kept, so that cancelRequests can
 * stop it. Balance replies are saved to storage, and then the view is told to redraw from there.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class CurrenciesPresenterImpl implements CurrenciesPresenter {

    /**
     * The controller, which forwards every callback to the fragment.
     */
    final CurrenciesContract view;

    private Call<CashoutHistoryResponsePOJO> historyCall;
    /** Set once an API error on the balance has been retried; cleared when a balance arrives. */
    private boolean balanceRetried;
    public CurrenciesPresenterImpl(CurrenciesContract view) {
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        // isExecuted is already true once enqueue has run, so a history call still in flight is
        // cancelled. If no call was ever made, historyCall stays null and nothing happens.
        if (historyCall != null && historyCall.isExecuted()) {
            historyCall.cancel();
        }
    }

    @Override
    public void loadHistory(String dateFrom, String dateTo) {

        // The loader is shown before any check, so every exit below ends with hideLoader,
        // including the early return when the view has no context.
        view.showLoader();
        Context context = view.getAppContext();
        if (context == null) {
            view.hideLoader();
            return;
        }
        // When offline, only a toast is shown and the loader is hidden.
        if (NetworkUtils.isNetworkAvailable(context)) { // If Internet is available

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));

            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            ApiRequestInterface client = retrofit.create(ApiRequestInterface.class);
            // A new search replaces the stored call, so cancelRequests only reaches the most
            // recent one.
            historyCall = client.getCashoutHistory(
                    "wallet_cashout_history",
                    dateFrom,
                    dateTo,
                    ZaltaToStorage.getWalletId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getDeviceName(context),
                    ZaltaToStorage.getWalletSignature(context)
            );

            historyCall.enqueue(new Callback<CashoutHistoryResponsePOJO>() {
                @Override
                public void onResponse(Call<CashoutHistoryResponsePOJO> call, Response<CashoutHistoryResponsePOJO> response) {

                    try {
                        view.getLogTag();

                        // A type of info means entries came back, and any other type carries a
                        // message in desc. A missing body or type throws a NullPointerException,
                        // which falls through to the generic error toast.
                        if (response.body().getType().equals("info")) { // Data from history is loaded

                            List<CashoutHistoryResponsePOJO.Data> cashoutHistory = response.body().getData();
                            view.showHistory(cashoutHistory); // Into current instance of CurrenciesFragment

                        } else {
                            view.showError(response.body().getDesc()); // error desc from server
                        }
                    } catch (NullPointerException | com.google.gson.JsonSyntaxException e) {
                        view.getLogTag();
                        view.showToast(R.string.error_data_error);
                    } finally {
                        // Runs after both the success path and the catch, so the loader hides
                        // whatever the reply held.
                        view.hideLoader();
                    }

                }

                @Override
                public void onFailure(Call<CashoutHistoryResponsePOJO> call, Throwable t) {
                    view.hideLoader();

                    // Cancelling from onPause also ends here, and this check keeps a deliberate
                    // cancel from showing an error toast.
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        Object[] msg = {call.request().url().toString(), t.getMessage()};
                        view.showToast(R.string.error_data_error);
                    }

                }

            });
        } else {
            view.showToast(R.string.msg_no_internet_connection);
            view.hideLoader();
        }

    }

    @Override
    public void loadBalance() {

        Context context = view.getAppContext();
        // Without a network nothing is requested and the view is not called, so the screen keeps
        // the balance from storage.
        if (NetworkUtils.isNetworkAvailable(context)) {

            Retrofit.Builder builder = new Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));

            builder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = builder.build();

            ApiRequestInterface client = retrofit.create(ApiRequestInterface.class);

            Call<FKWalletBalancePOJO> call = client.getWalletBalance(

                    "wallet_get_balance",
                    ZaltaToStorage.getWalletId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getWalletSignature(context)
            );
            call.enqueue(new Callback<FKWalletBalancePOJO>() {
                @Override
                public void onResponse(Call<FKWalletBalancePOJO> call, Response<FKWalletBalancePOJO> response) {

                    try {
                        view.getLogTag();
                        // The reply's desc decides the path. Wallet balance in any letter case
                        // means success, a desc containing API gets one retry, and anything else
                        // just redraws the cached balance. For example, a first API error sets
                        // balanceRetried and calls loadBalance again. If that reply is again an
                        // API error, the flag is still set, so the else branch redraws instead of
                        // retrying again.
                        if (response.body().getDesc().equalsIgnoreCase("Wallet balance")) {
                            // Saved before showBalance is called, because the fragment redraws
                            // from storage rather than from this reply.
                            ZaltaToStorage.saveWalletBalance(context, response.body().getData());
                            balanceRetried = false;
                            view.showBalance();
                        } else if (response.body().getDesc().contains("API") && !balanceRetried) {
                            balanceRetried = true;
                            view.getLogTag();
                            loadBalance();
                        } else {
                            view.getLogTag();
                            view.showBalance();
                        }
                    } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException e) {
                        view.getLogTag();
                        // showBalance itself throws once the section is gone, so it is not called again then.
                        if (view.getAppContext() != null) view.showBalance();
                    }

                }

                @Override
                public void onFailure(Call<FKWalletBalancePOJO> call, Throwable t) {
                    view.getLogTag();
                    Object[] msg = {call.request().url().toString(), t.getMessage()};
                    // Not once the section is gone, as in onResponse.
                    if (view.getAppContext() != null) view.showBalance();
                }

            });
        }

    }

}
