package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;

import c.a.c.e_2;

import e.d0;

import g.b_2;
import g.d_2;
import g.x.a.a_2;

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
 * Presenter for the withdrawal screen. It calls back through the WithdrawalScreen it is given, so
 * view.subscribe() re-enters this class via the proxy.
 */
public class WithdrawalPresenter2 implements WithdrawalPresenter {
    final WithdrawalScreen view;
    /**
     * Held so that unsubscribe() can cancel it. The withdraw request is not stored, so
     * unsubscribe() never cancels it.
     */
    private b_2<d0> currencyCall;

    public WithdrawalPresenter2(WithdrawalScreen view) {
        this.view = view;
    }

    /**
     * Загружает сохранённый в локальном хранилище устройства список валют для вывода средств.
     *
     * @param context - контекст приложения
     * @return список валют для вывода средств, либо null если в хранилище ничего нет
     */
    private List<WithdrawalResponsePOJO.Data> loadCachedWithdrawals(Context context) {
        view.getTag();
        String currenciesRaw = ZaltaToStorage.getFkwalletCurrencies(context);
        // Both a missing value and an empty stored string give null, and the caller treats null
        // the same as an empty list.
        if (currenciesRaw == null || currenciesRaw.isEmpty()) return null;
        return new e_2().a(currenciesRaw, WithdrawalResponsePOJO.class).getData();
    }

    @Override
    public void withdraw(final String currency, final String account, final String amount) {
        final Context context = view.getContext();
        // Without a context nothing happens, not even the progress indicator.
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
        // The signature covers currency, amount and account in that order, and this order differs
        // from the order the params are put into the map.
        params.put("sign", ZaltaToStorage.signWalletParams(context, new String[]{currency, amount, account}));
        g.s.b_2 builder = new g.s.b_2();
        builder.a(context.getResources().getString(R.string.main_api));
        builder.a(g.x.b.k.a());
        builder.a(a_2.a());
        b_2<d0> withdrawCall = builder.a()
                .a(ApiRequestInterface.class)
                .withdrawMoney(new e_2().a(params));
        withdrawCall.a(new d_2<d0>() {
            @Override
            public void a(b_2<d0> call, g.r<d0> response) {
                try {
                    view.getTag();
                    response.f().toString();
                    if (response.d()) {
                        String json = response.a().q();
                        view.getTag();
                        // The payment is saved and the history reloaded before the description is
                        // parsed, so the record stays even if parsing then fails.
                        DatabaseDao.savePayment(view.getContext(), currency, account);
                        // Goes through the proxy to subscribe(), which re-reads history from the
                        // database.
                        view.subscribe();
                        String desc;
                        try {
                            ServerResponsePOJO serverResponsePOJO = new e_2().a(json, ServerResponsePOJO.class);
                            desc = serverResponsePOJO.getDesc();
                        } catch (c.a.c.r | IllegalStateException e) {
                            ServerResponseErrorPOJO serverResponseErrorPOJO = new e_2().a(json, ServerResponseErrorPOJO.class);
                            desc = serverResponseErrorPOJO.getDesc();
                        }
                        view.showMessage(desc);
                    }
                } catch (NullPointerException | c.a.c.r | IOException e) {
                    view.getTag();
                    e.getMessage();
                    view.showMessage(R.string.error_data_error);
                } finally {
                    view.hideProgressDelayed();
                    view.hideProgress();
                }
            }

            @Override
            public void a(b_2<d0> call, Throwable error) {
                if (call.s()) return;
                view.getTag();
                call.p().g().toString();
                error.getMessage();
            }
        });
    }

    @Override
    public void loadWithdrawals() {
        final Context context = view.getContext();
        if (context == null) return;
        // Cached currencies are shown first, and the progress indicator appears only when there is
        // nothing cached to show.
        List<WithdrawalResponsePOJO.Data> data = loadCachedWithdrawals(context);
        if (data == null || data.isEmpty()) view.showProgress();
        else view.showWithdrawals(data);
        if (NetworkUtils.isNetworkAvailable(context)) {
            g.s.b_2 builder = new g.s.b_2();
            builder.a(context.getResources().getString(R.string.main_api));
            currencyCall = builder.a()
                    .a(ApiRequestInterface.class)
                    .getFKWalletCurrencies("wallet_cashout_currencies",
                            ZaltaToStorage.getWalletId(context), ZaltaToStorage.getOrCreateDeviceId(context),
                            ZaltaToStorage.getDeviceName(context), ZaltaToStorage.getWalletSignature(context));
            currencyCall.a(new d_2<d0>() {
                @Override
                public void a(b_2<d0> call, g.r<d0> response) {
                    try {
                        String json = response.a().q();
                        view.getTag();
                        WithdrawalResponsePOJO withdrawalResponsePOJO = new e_2().a(json, WithdrawalResponsePOJO.class);
                        // A null type throws NullPointerException here, which the catch below
                        // reports as a data error. Only an "info" response replaces the cache. Any
                        // other type leaves the stored list untouched.
                        if (withdrawalResponsePOJO.getType().equals("info")) {
                            ZaltaToStorage.setFkwalletCurrencies(context, json);
                            view.showWithdrawals(withdrawalResponsePOJO.getData());
                        } else view.showMessage(R.string.error_data_error);
                    } catch (NullPointerException | c.a.c.r | IOException e) {
                        view.getTag();
                        e.getMessage();
                        view.showMessage(R.string.error_data_error);
                    } finally {
                        view.hideProgress();
                    }
                }

                @Override
                public void a(b_2<d0> call, Throwable error) {
                    if (call.s()) return;
                    view.getTag();
                    call.p().g().toString();
                    error.getMessage();
                    view.showMessage(R.string.error_data_error);
                }
            });
        } else view.showMessage(R.string.msg_no_internet_connection);
    }

    @Override
    public void unsubscribe() {
        if (currencyCall != null && currencyCall.t()) currencyCall.cancel();
    }

    @Override
    public void subscribe() {
        view.showHistory(DatabaseDao.getAllPayments(view.getContext()));
    }
}
