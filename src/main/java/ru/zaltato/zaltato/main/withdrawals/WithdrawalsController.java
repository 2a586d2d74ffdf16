/*
 * The controller is built from the screen's view and creates its own presenter. The screen then
 * calls loadCurrencies, loadHistory and withdraw here, and the presenter runs them. The
 * presenter's results come back through the forwarding view methods to the wrapped view. onDestroy
 * forwards to the presenter, which cancels its pending requests.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.content.Context;

import java.util.List;

/**
 * Sits between the screen and WithdrawalPresenterImpl. View methods go to the wrapped view and action
 * methods go to the presenter. The presenter is given this object, not the raw view, so every
 * callback passes through here.
 */
public class WithdrawalsController implements WithdrawalsContract {

    private final WithdrawalsView view;
    private final WithdrawalPresenter presenter;

    WithdrawalsController(WithdrawalsView view) {
        this.view = view;
        // view is assigned first because the presenter reads it through this object's forwarding
        // methods; the presenter constructor only stores the reference.
        presenter = new WithdrawalPresenterImpl(this);
    }

    @Override
    public void onDestroy() {
        // Cancels the presenter's started requests, and their callbacks then stay silent.
        presenter.onDestroy();
    }

    @Override
    public void showMessageRes(int resId) {
        view.showMessageRes(resId);
    }

    @Override
    public void showMessage(String msg) {
        view.showMessage(msg);
    }

    @Override
    public void loadHistory(String dateFrom, String dateTo) {
        presenter.loadHistory(dateFrom, dateTo);
    }

    @Override
    public void withdraw(CurrencyResponsePOJO.Currency currency, String amount) {
        presenter.withdraw(currency, amount);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void showError(String msg) {
        view.showError(msg);
    }

    @Override
    public void showCurrencies(List<CurrencyResponsePOJO.Currency> currencies) {
        view.showCurrencies(currencies);
    }

    @Override
    public Context getAppContext() {
        // Returning null here makes each presenter action return early without a request.
        return view.getAppContext();
    }

    @Override
    public void showOrders(List<WithdrawalHistoryResponsePOJO.Order> orders) {
        view.showOrders(orders);
    }

    @Override
    public void loadCurrencies() {
        presenter.loadCurrencies();
    }

    @Override
    public void onSendSuccess() {
        view.onSendSuccess();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }

    @Override
    public void showEmpty() {
        view.showEmpty();
    }

    @Override
    public void onCurrenciesLoaded() {
        view.onCurrenciesLoaded();
    }

    @Override
    public void onHistoryLoaded() {
        view.onHistoryLoaded();
    }
}
