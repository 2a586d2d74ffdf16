/*
 * Drives the withdrawals screen: it loads the payout currency list (the cached copy first, then
 * the server), loads cashout history for a date range, and sends a cashout request after checking
 * the chosen currency and amount. Each network action first checks getAppContext and connectivity.
 * It then builds a Retrofit client for the main_api base URL, signs its parameters through
 * ZaltaToStorage, and enqueues the call, keeping the call in a field so onDestroy can cancel it.
 * Results arrive in the callbacks and are pushed to the view. A non-success server type, an
 * unreadable body or a transport failure becomes a message, while cancelled calls stay silent.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.payment.ServerResponsePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

public class WithdrawalPresenterImpl implements WithdrawalPresenter {

    /**
     * Static, so this one slot is shared by every presenter instance: it holds the currencies
     * request started most recently by any of them, and any instance's onDestroy may cancel it.
     */
    private static Call<ResponseBody> currencyCall;
    /**
     * The latest cashout and history requests of this presenter; a new call replaces the reference
     * without cancelling the older one, so onDestroy reaches only the most recent of each.
     */
    private Call<ServerResponsePOJO> cashoutCall;
    private Call<WithdrawalHistoryResponsePOJO> historyCall;

    /**
     * The controller that created this presenter; every view update and the Context come through
     * it.
     */
    final WithdrawalsContract view;

    WithdrawalPresenterImpl(WithdrawalsContract view) {
        this.view = view;
    }

    /**
     * Parses the currencies JSON that loadCurrencies saves after a successful refresh, and returns
     * null when nothing has been stored so the caller can show the empty state.
     */
    private List<CurrencyResponsePOJO.Currency> loadCachedCurrencies(Context context) {
        view.getLogTag();
        String json = ZaltaToStorage.getMerchantCurrencies(context);
        List<CurrencyResponsePOJO.Currency> currencies = null;
        if (json != null && !json.isEmpty()) {
            CurrencyResponsePOJO response = new Gson().fromJson(json, CurrencyResponsePOJO.class);
            currencies = response.getData().getCurrencies();
        }
        return currencies;
    }

    @Override
    public void onDestroy() {
        view.getLogTag();

        // isExecuted becomes true once enqueue has run, so only started requests are cancelled; a
        // cancelled call reaches onFailure with isCanceled set, which each callback checks to stay
        // silent.
        if (currencyCall != null && currencyCall.isExecuted()) {
            currencyCall.cancel();
        }

        if (cashoutCall != null && cashoutCall.isExecuted()) {
            cashoutCall.cancel();
        }

        if (historyCall != null && historyCall.isExecuted()) {
            historyCall.cancel();
        }
    }

    @Override
    public void loadHistory(final String dateFrom, final String dateTo) {
        view.showLoading();

        final Context context = view.getAppContext();
        if (context == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            //Retrofit API request
            final String type = "cashout_history";
            final String device_id = ZaltaToStorage.getOrCreateDeviceId(context);
            final String merchant_id = ZaltaToStorage.getMerchantUserId(context);
            final String order_id = "all";
            final String payment_id = "0";
            final String limit = "100";

            // The signature covers these six values as given to signSortedParams; device_id and
            // merchant_id are sent in the request but are not passed to the signer.
            String[] params = new String[] {type, dateFrom, dateTo, order_id, payment_id, limit};
            final String signature = ZaltaToStorage.signSortedParams(context, params);

            //Retrofit init and request configure
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(context.getResources().getString(R.string.main_api));
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            Retrofit retrofit = retrofitBuilder.build();
            ApiRequestInterface cashoutApiRequest = retrofit.create(ApiRequestInterface.class);
            // Kept in the field so onDestroy can cancel this request.
            historyCall = cashoutApiRequest.getWithdrawalHistory(type, device_id, merchant_id, dateFrom, dateTo, order_id, payment_id, limit, signature);
            historyCall.enqueue(new Callback<WithdrawalHistoryResponsePOJO>() {
                @Override
                public void onResponse(Call<WithdrawalHistoryResponsePOJO> call, Response<WithdrawalHistoryResponsePOJO> response) {
                    try {
                        view.getLogTag();
                        response.raw().toString();
                        // A null body or type throws NullPointerException, caught below, so an
                        // empty or unreadable reply ends as error_data_error.
                        if (response.body().getType().equalsIgnoreCase("success")) {
                            List<WithdrawalHistoryResponsePOJO.Order> orders = response.body().getData().getOrders();
                            // The orders reach the view before onHistoryLoaded, so the list is
                            // already filled when the completion notice fires.
                            view.showOrders(orders);
                            view.onHistoryLoaded();
                        } else {
                            view.showMessageRes(R.string.error_data_error);
                            view.getLogTag();
                            // Reads the error body
                            response.errorBody().string();
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.getLogTag();
                        view.showMessageRes(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<WithdrawalHistoryResponsePOJO> call, Throwable t) {
                    // A cancelled call means onDestroy ran, so no message is shown.
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        call.request().url().toString();
                        view.showMessageRes(R.string.error_data_error);
                   }
                }
            });
        } else {
            //Internet is not available
            view.showMessageRes(R.string.msg_no_internet_connection);
        }
    }

    @Override
    public void withdraw(final CurrencyResponsePOJO.Currency currency, final String amount) {

        final Context context = view.getAppContext();
        if (context == null) {
            return;
        }

        // Both are assigned inside the try and every catch returns, so both are set whenever the
        // code after the try runs.
        String cashoutName;
        int purseExist;
        try {
            cashoutName = currency.getCashoutName();
            purseExist = currency.getPurseExist();
            // With min 10 and max 500, "250" passes and both bounds are allowed. "5" or "600" fail
            // the range test and "abc" fails parsing; all three reach the NumberFormatException
            // branch, which shows the allowed range. A null currency throws at getCashoutName
            // instead and asks the user to pick a currency.
            double amountDouble = Double.parseDouble(amount);
            if (amountDouble < currency.getMinAmount() || amountDouble > currency.getMaxAmount()) {
                throw new NumberFormatException("Amount is not valid!");
            }
        } catch (NullPointerException e) {
            view.showMessageRes(R.string.fragment_withdrawal_select_currency_msg);
            return;
        } catch (NumberFormatException e) {
            String msg = context.getResources().getString(R.string.fragment_withdrawal_sum_not_valid_msg, String.valueOf(currency.getMinAmount()), String.valueOf(currency.getMaxAmount()));
            view.showMessage(msg);
            return;
        }

        // The request goes out only with a non-empty cashout name and purseExist exactly 1;
        // otherwise the else branch says why.
        if (!cashoutName.isEmpty() && purseExist == 1) {
            view.getLogTag();
            String msg = "sendWithdraw: " + cashoutName + " " + amount + " " + purseExist;

            if (NetworkUtils.isNetworkAvailable(context)) {
                // The sending notice is shown before the request is built and enqueued.
                view.showMessageRes(R.string.fragment_invoices_sending_msg);
                //Send request
                String type = "cashout";
                String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);
                String merchantUserId = ZaltaToStorage.getMerchantUserId(context);
                // Signed over type, amount and cashoutName only.
                String signature = ZaltaToStorage.signSortedParams(context, new String[]{type, amount, cashoutName});

                //Retrofit init and request configure
                Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
                retrofitBuilder.baseUrl(context.getResources().getString(R.string.main_api));
                retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
                Retrofit retrofit = retrofitBuilder.build();
                ApiRequestInterface cashoutApiRequest = retrofit.create(ApiRequestInterface.class);
                cashoutCall = cashoutApiRequest.proccessCashout(type, deviceId, merchantUserId, amount, cashoutName, signature);
                cashoutCall.enqueue(new Callback<ServerResponsePOJO>() {
                    @Override
                    public void onResponse(Call<ServerResponsePOJO> call, Response<ServerResponsePOJO> response) {
                        try {
                            view.getLogTag();
                            response.raw().toString();
                            // On "success" the server's paymentId is put into the localized
                            // success text; on "error" the server's desc is shown as it is; any
                            // other type falls through to error_data_error.
                            if (response.body().getType().equalsIgnoreCase("success")) {
                                int paymentId = response.body().getData().getPaymentId();
                                String msg = context.getResources().getString(R.string.fragment_withdrawal_sending_success_msg, paymentId);
                                view.showMessage(msg);
                                view.onSendSuccess();
                            } else if (response.body().getType().equalsIgnoreCase("error")) {
                                //error
                                String desc = response.body().getDesc();
                                view.getLogTag();
                                view.showMessage(desc);
                            } else {
                                //error
                                view.showMessageRes(R.string.error_data_error);
                                view.getLogTag();
                                // Reads the error body
                                response.errorBody().string();
                            }
                        } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                            view.getLogTag();
                            view.showMessageRes(R.string.error_data_error);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerResponsePOJO> call, Throwable t) {
                        if (!call.isCanceled()) {
                            view.getLogTag();
                            call.request().url().toString();
                            view.showMessageRes(R.string.error_data_error);
                        }
                    }
                });
            } else {
                //Internet is not available
                view.showMessageRes(R.string.msg_no_internet_connection);
            }
        } else {
            // A non-empty name with a purseExist other than 0 or 1 reaches neither branch and
            // shows no message.
            if (cashoutName.isEmpty()) {
                view.showMessageRes(R.string.fragment_withdrawal_select_currency_msg);
                return;
            } else if (purseExist == 0) {
                view.showMessageRes(R.string.fragment_withdrawal_purse_not_exits_msg);
            }
        }
    }

    @Override
    public void loadCurrencies() {
        view.getLogTag();
        final Context context = view.getAppContext();
        if (context == null) {
            return;
        }

        //Try to load cached currencies
        List<CurrencyResponsePOJO.Currency> cachedCurrencies = loadCachedCurrencies(context);
        if (cachedCurrencies != null && !cachedCurrencies.isEmpty()) {
            view.getLogTag();
            view.showCurrencies(cachedCurrencies);
        } else {
            view.showEmpty();
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            //Prepare currencies request
            view.getLogTag();
            //Retrofit init and request configure
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(context.getResources().getString(R.string.main_api));
            // No Gson converter is added here: the call returns the raw ResponseBody, so the exact
            // JSON can be both parsed and saved for loadCachedCurrencies.
            Retrofit retrofit = retrofitBuilder.build();
            ApiRequestInterface currenciesApiRequest = retrofit.create(ApiRequestInterface.class);

            String type = "cashout_currencies";
            String deviceId = ZaltaToStorage.getOrCreateDeviceId(context);
            String merchantUserId = ZaltaToStorage.getMerchantUserId(context);
            // Only the type is signed, and through signRequestWithToken rather than
            // signSortedParams.
            String signature = ZaltaToStorage.signRequestWithToken(context, type);
            currencyCall = currenciesApiRequest.getCurrencies(type, deviceId, merchantUserId, signature);

            currencyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        view.getLogTag();
                        response.raw().toString();

                        // A non-2xx status skips the whole block and shows no message.
                        if (response.isSuccessful()) {
                            String json = response.body().string();
                            CurrencyResponsePOJO responsePOJO = new Gson().fromJson(json, CurrencyResponsePOJO.class);
                            if (responsePOJO.getType().equalsIgnoreCase("success")) {
                                List<CurrencyResponsePOJO.Currency> currencies = responsePOJO.getData().getCurrencies();
                                view.showCurrencies(currencies);
                                view.onCurrenciesLoaded();
                                // Stored only after the view has the list and only for a success
                                // reply, so this method caches nothing but accepted responses.
                                ZaltaToStorage.setMerchantCurrencies(context, json);
                            } else {
                                // A refusal shows the server's own desc through showError rather
                                // than a message resource.
                                view.showError(responsePOJO.getDesc());
                                view.getLogTag();
                                // The refusal came in the body read above: an HTTP success has no error body
                                json.length();
                            }
                        }
                    } catch (NullPointerException | JsonSyntaxException | IllegalStateException | IOException e) {
                        view.getLogTag();
                        view.showMessageRes(R.string.error_data_error);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!call.isCanceled()) {
                        view.getLogTag();
                        call.request().url().toString();
                        view.showMessageRes(R.string.error_data_error);
                    }
                }
            });
        } else {
            //Internet is not available
            view.showMessageRes(R.string.msg_no_internet_connection);
        }
    }
}
