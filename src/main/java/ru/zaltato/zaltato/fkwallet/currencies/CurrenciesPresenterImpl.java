package ru.zaltato.zaltato.fkwallet.currencies;

import android.content.Context;

import g.b_2;
import g.d_2;
import g.r;
import g.s;
import g.x.a.a_2;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;

import utils.ApiRequestInterface;
import utils.ZaltaToStorage;
import utils.NetworkUtils;

/**
 * Builds a new API client for each request and reports back through the contract.
 */
public class CurrenciesPresenterImpl implements CurrenciesPresenter {

    final CurrenciesContract view;

    /**
     * Only the latest history call is kept, so cancelRequests can reach only that one. Balance
     * calls are not tracked.
     */
    private b_2<CashoutHistoryResponsePOJO> historyCall;
    public CurrenciesPresenterImpl(CurrenciesContract view) {
        this.view = view;
    }

    @Override
    public void cancelRequests() {
        if (historyCall != null && historyCall.t()) {
            historyCall.cancel();
        }
    }

    @Override
    public void loadHistory(String dateFrom, String dateTo) {

        view.showLoader();
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        // When offline, only a toast is shown.
        if (NetworkUtils.isNetworkAvailable(context)) { // If Internet is available

            s.b_2 builder = new s.b_2();
            builder.a(context.getResources().getString(R.string.main_api));

            builder.a(a_2.a());
            s retrofit = builder.a();

            ApiRequestInterface client = retrofit.a(ApiRequestInterface.class);
            // The dates arrive in the fragment's yyyy-MM-dd form.
            historyCall = client.getCashoutHistory(
                    "wallet_cashout_history",
                    dateFrom,
                    dateTo,
                    ZaltaToStorage.getWalletId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getDeviceName(context),
                    ZaltaToStorage.getWalletSignature(context)
            );

            historyCall.a(new d_2<CashoutHistoryResponsePOJO>() {
                @Override
                public void a(b_2<CashoutHistoryResponsePOJO> call, r<CashoutHistoryResponsePOJO> response) {

                    // A null body or a missing type lands in the catch and shows the generic
                    // error. The finally block hides the loader whenever this callback runs.
                    try {
                        view.getTag();
                        Object[] string = {response.f().toString()};

                        if (response.a().getType().equals("info")) { // Data from history is loaded

                            List<CashoutHistoryResponsePOJO.Data> cashoutHistory = response.a().getData();
                            view.showHistory(cashoutHistory); // Into current instance of CurrenciesFragment

                        } else {
                            // A null or empty desc makes showError fall back to the generic
                            // message.
                            view.showError(response.a().getDesc()); // error desc from server
                        }
                    } catch (NullPointerException | c.a.c.r e) {
                        view.getTag();
                        Object[] exception = {e.getMessage()};
                        view.showToast(R.string.error_data_error);
                    } finally {
                        view.hideLoader();
                    }

                }

                @Override
                public void a(b_2<CashoutHistoryResponsePOJO> call, Throwable t) {

                    if (!call.s()) {
                        view.getTag();
                        Object[] msg = {call.p().g().toString(), t.getMessage()};
                        view.showToast(R.string.error_data_error);
                    }

                }

            });
        } else {
            view.showToast(R.string.msg_no_internet_connection);
        }

    }

    /**
     * Shows no loader. On success it saves the data first, then showBalance re-reads it from
     * storage, so that order must stay.
     */
    @Override
    public void loadBalance() {

        Context context = view.getContext();
        if (NetworkUtils.isNetworkAvailable(context)) {

            s.b_2 builder = new s.b_2();
            builder.a(context.getResources().getString(R.string.main_api));

            builder.a(a_2.a());
            s retrofit = builder.a();

            ApiRequestInterface client = retrofit.a(ApiRequestInterface.class);

            b_2<FKWalletBalancePOJO> call = client.getWalletBalance(

                    "wallet_get_balance",
                    ZaltaToStorage.getWalletId(context),
                    ZaltaToStorage.getOrCreateDeviceId(context),
                    ZaltaToStorage.getWalletSignature(context)
            );
            call.a(new d_2<FKWalletBalancePOJO>() {
                @Override
                public void a(b_2<FKWalletBalancePOJO> call, r<FKWalletBalancePOJO> response) {

                    try {
                        view.getTag();
                        Object[] param = {response.f().toString()};
                        // The desc text "Wallet balance", in any case, marks success.
                        if (response.a().getDesc().equalsIgnoreCase("Wallet balance")) {
                            ZaltaToStorage.saveWalletBalance(context, response.a().getData());
                            view.showBalance();
                        } else if (response.a().getDesc().contains("API")) {
                            view.getTag();
                            Object[] msg = {response.a().getDesc()};
                            loadBalance();
                        } else {
                            view.getTag();
                            Object[] msg = {response.a().getDesc()};
                        }
                    } catch (NullPointerException | c.a.c.r | IllegalStateException e) {
                        view.getTag();
                        Object[] err = {e.getMessage()};
                    }

                }

                // Still calls showBalance so that the stored balance is redrawn and the balance
                // progress bar is hidden.
                @Override
                public void a(b_2<FKWalletBalancePOJO> call, Throwable t) {
                    view.getTag();
                    Object[] msg = {call.p().g().toString(), t.getMessage()};
                    view.showBalance();
                }

            });
        }

    }

}
