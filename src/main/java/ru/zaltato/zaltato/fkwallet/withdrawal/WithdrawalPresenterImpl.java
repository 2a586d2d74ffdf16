/*
 * Drives the withdrawal screen: it shows the cashout currencies, sends cashout requests and shows
 * the local history of past withdrawals. loadWithdrawals shows the list stored in ZaltaToStorage
 * at once, then fetches, stores and shows a fresh one. withdraw posts a signed request and, on an
 * HTTP success, records the currency and account through DatabaseDao before reloading history with
 * view.subscribe(). Every UI call goes through the WithdrawalContract passed in. Replies come
 * through Retrofit's enqueue callbacks, which on Android run on the main thread. Only the currency
 * request is kept in a field, so unsubscribe can cancel that request but not a pending cashout.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;

import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.cache.DatabaseDao;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Presenter for the withdrawal screen. It calls back through the WithdrawalContract it is given, so
 * view.subscribe() re-enters this class via the proxy.
 */
public class WithdrawalPresenterImpl implements WithdrawalPresenter {
    final WithdrawalContract view;
    /**
     * Each loadWithdrawals call replaces this reference, so only the newest currency request can
     * be cancelled.
     */
    private Call<ResponseBody> currencyCall;

    public WithdrawalPresenterImpl(WithdrawalContract view) {
        this.view = view;
    }

    /**
     * Загружает сохранённый в локальном хранилище устройства список валют для вывода средств.
     *
     * @param context - контекст приложения
     * @return список валют для вывода средств, либо null если в хранилище ничего нет
     */
    private List<WithdrawalResponsePOJO.Data> loadCachedWithdrawals(Context context) {
        view.getLogTag();
        String currenciesRaw = ZaltaToStorage.getFkwalletCurrencies(context);
        // Null means nothing is cached, and loadWithdrawals then shows progress instead of a list.
        if (currenciesRaw == null || currenciesRaw.isEmpty()) return null;
        return new Gson().fromJson(currenciesRaw, WithdrawalResponsePOJO.class).getData();
    }

    @Override
    public void withdraw(final String currency, final String account, final String amount) {
        final Context context = view.getAppContext();
        // Without a context nothing is sent and progress is never shown.
        if (context == null) return;
        view.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("action", "wallet_cashout");
        params.put("device_id", ZaltaToStorage.getOrCreateDeviceId(context));
        params.put("currency", currency);
        params.put("amount", amount);
        params.put("purse", account);
        params.put("wallet_id", ZaltaToStorage.getWalletId(context));
        params.put("device_name", ZaltaToStorage.getDeviceName(context));
        // Signs currency, amount and account in that order, the same values that are placed in the
        // map above.
        params.put("sign", ZaltaToStorage.signWalletParams(context, new String[]{currency, amount, account}));
        retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
        builder.baseUrl(context.getResources().getString(R.string.main_api));
        builder.addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create());
        // Retrofit tries converters in the order they were added, so String values reach the
        // scalars converter before Gson.
        builder.addConverterFactory(GsonConverterFactory.create());
        // The whole parameter map is sent as a single JSON string.
        Call<ResponseBody> withdrawCall = builder.build()
                .create(ApiRequestInterface.class)
                .withdrawMoney(new Gson().toJson(params));
        withdrawCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                try {
                    view.getLogTag();
                    response.raw().toString();
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        view.getLogTag();
                        // The payment is recorded for any HTTP success, whatever the body says.
                        // savePayment keeps only the five newest accounts, and view.subscribe()
                        // then redraws the history from the database.
                        DatabaseDao.savePayment(view.getAppContext(), currency, account);
                        view.subscribe();
                        String desc;
                        try {
                            // The reply body can take two shapes. If it doesn't parse as
                            // ServerResponsePOJO, it is parsed again as ServerResponseErrorPOJO,
                            // and the desc text from that one is shown.
                            ServerResponsePOJO serverResponsePOJO = new Gson().fromJson(json, ServerResponsePOJO.class);
                            desc = serverResponsePOJO.getDesc();
                        } catch (com.google.gson.JsonSyntaxException | IllegalStateException e) {
                            ServerResponseErrorPOJO serverResponseErrorPOJO = new Gson().fromJson(json, ServerResponseErrorPOJO.class);
                            desc = serverResponseErrorPOJO.getDesc();
                        }
                        view.showMessage(desc);
                    } else view.showMessage(R.string.error_data_error);
                } catch (NullPointerException | com.google.gson.JsonSyntaxException | IOException e) {
                    view.getLogTag();
                    e.getMessage();
                    view.showMessage(R.string.error_data_error);
                } finally {
                    // Runs on every response path, so the balance refresh, which the controller
                    // delays by one second, happens even after an error.
                    view.refreshBalance();
                    view.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable error) {
                if (call.isCanceled()) return;
                view.getLogTag();
                call.request().url().toString();
                error.getMessage();
                // On a transport failure, unlike in onResponse, the balance is not refreshed.
                view.hideProgress();
                view.showMessage(R.string.error_data_error);
            }
        });
    }

    @Override
    public void loadWithdrawals() {
        final Context context = view.getAppContext();
        if (context == null) return;
        List<WithdrawalResponsePOJO.Data> data = loadCachedWithdrawals(context);
        // Progress appears only when there is no cached list; otherwise the cached list stays on
        // screen while the fresh one loads.
        if (data == null || data.isEmpty()) view.showProgress();
        else view.showWithdrawals(data);
        if (NetworkUtils.isNetworkAvailable(context)) {
            retrofit2.Retrofit.Builder builder = new retrofit2.Retrofit.Builder();
            builder.baseUrl(context.getResources().getString(R.string.main_api));
            currencyCall = builder.build()
                    .create(ApiRequestInterface.class)
                    .getFKWalletCurrencies("wallet_cashout_currencies",
                            ZaltaToStorage.getWalletId(context), ZaltaToStorage.getOrCreateDeviceId(context),
                            ZaltaToStorage.getDeviceName(context), ZaltaToStorage.getWalletSignature(context));
            currencyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    try {
                        String json = response.body().string();
                        view.getLogTag();
                        WithdrawalResponsePOJO withdrawalResponsePOJO = new Gson().fromJson(json, WithdrawalResponsePOJO.class);
                        // Only a reply of type info is cached and shown. A missing type throws a
                        // NullPointerException here, which ends in the error branch below.
                        if (withdrawalResponsePOJO.getType().equals("info")) {
                            // Stores the raw reply, which is the text loadCachedWithdrawals parses
                            // on its next call.
                            ZaltaToStorage.setFkwalletCurrencies(context, json);
                            view.showWithdrawals(withdrawalResponsePOJO.getData());
                        } else view.showMessage(R.string.error_data_error);
                    } catch (NullPointerException | com.google.gson.JsonSyntaxException | IOException e) {
                        view.getLogTag();
                        e.getMessage();
                        view.showMessage(R.string.error_data_error);
                    } finally {
                        view.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable error) {
                    // Calls cancelled by unsubscribe return without touching the view.
                    if (call.isCanceled()) return;
                    view.getLogTag();
                    call.request().url().toString();
                    error.getMessage();
                    view.hideProgress();
                    view.showMessage(R.string.error_data_error);
                }
            });
        } else {
            // When offline, any cached list stays on screen and a no-connection message is shown.
            view.hideProgress();
            view.showMessage(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void unsubscribe() {
        // isExecuted turns true once the call is enqueued, so it is cancelled only after it has
        // started.
        if (currencyCall != null && currencyCall.isExecuted()) currencyCall.cancel();
    }

    @Override
    public void subscribe() {
        // Runs the query on the calling thread and gives the view a cursor with one row per
        // account, sorted by _id in descending order.
        view.showHistory(DatabaseDao.getAllPayments(view.getAppContext()));
    }
}
