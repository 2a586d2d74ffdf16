/*
 * Sits between the fragment and the presenter. Presenter calls (load, cancel) go to the presenter
 * it owns, and view calls (toasts, loader, history, balance, context) go back to the fragment.
 * Because it implements both halves, the presenter sees it as its view.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import android.content.Context;

import java.util.List;

public class CurrenciesController implements CurrenciesContract {

    private final CurrenciesView view;
    private final CurrenciesPresenter presenter;

    /**
     * The presenter gets this controller rather than the fragment, so its callbacks return to v
     * through the forwarding methods below.
     */
    CurrenciesController(CurrenciesView v) {
        view = v;
        presenter = new CurrenciesPresenterImpl(this);
    }

    @Override
    public void cancelRequests() {
        presenter.cancelRequests();
    }

    @Override
    public void showToast(int toastText) {
        view.showToast(toastText);
    }

    @Override
    public void showError(String errorMessage) {
        view.showError(errorMessage);
    }

    @Override
    public void loadHistory(String from, String to) {
        presenter.loadHistory(from, to);
    }

    @Override
    public void showHistory(List<CashoutHistoryResponsePOJO.Data> historyList) {
        view.showHistory(historyList);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void hideLoader() {
        view.hideLoader();
    }

    @Override
    public void showLoader() {
        view.showLoader();
    }

    @Override
    public void loadBalance() {
        presenter.loadBalance();
    }

    @Override
    public void showBalance() {
        view.showBalance();
    }

}
