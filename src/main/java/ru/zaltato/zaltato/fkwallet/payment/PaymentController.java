package ru.zaltato.zaltato.fkwallet.payment;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;

/**
 * Sits between the real view and the presenter. Screen calls are passed to the view and work calls
 * are passed to the presenter.
 */
public class PaymentController implements PaymentContract {

    final PaymentView view;
    private final PaymentPresenter presenter;

    public PaymentController(final PaymentView view) {
        this.view = view;
        // Passes itself rather than the view, so every presenter callback goes through this class,
        // including the delayed balance refresh.
        this.presenter = new PaymentPresenterImpl(this);
    }

    @Override
    public void showMessage(int msg) {
        view.showMessage(msg);
    }

    @Override
    public void showProviders(Cursor providers) {
        view.showProviders(providers);
    }

    @Override
    public void showPaymentFields(Cursor provider,
                                  List<ProviderFormResponsePOJO.Field> providerFieldInfos) {
        view.showPaymentFields(provider, providerFieldInfos);
    }

    @Override
    public void showMessage(String msg) {
        view.showMessage(msg);
    }

    @Override
    public void submitPayment(String providerID, HashMap<String, String> fields) {
        presenter.submitPayment(providerID, fields);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void loadPayments(final Cursor providers) {
        presenter.loadPayments(providers);
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    @Override
    public void showProgress() {
        view.showProgress();
    }

    @Override
    public void loadProviders() {
        presenter.loadProviders();
    }

    @Override
    public void refreshBalance() {
        // A Handler built with no Looper binds to the calling thread's looper, so this must run on
        // a thread that has one. The view's refresh runs 1000 ms later.
        new Handler().postDelayed(view::refreshBalance, 1000);
    }

    @Override
    public void release() {
        presenter.release();
    }

    @Override
    public void showEmptyState() {
        view.showEmptyState();
    }

    @Override
    public void showProviderList() {
        view.showProviderList();
    }

    @Override
    public void subscribe() {
        presenter.subscribe();
    }
}
