/*
 * Sits between the fragment and the interactor and implements both sides, so each receives one
 * contract object. The fragment's calls go to the interactor unchanged, and the interactor's view
 * calls go back to the fragment unchanged; the presenter adds no logic of its own.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.List;

import ru.zaltato.zaltato.fkwallet.purchase.PurchaseResponsePOJO.Data;

public class PurchasePresenter implements PurchaseContract {

    private final PurchaseView view;
    private final PurchaseInteractor interactor;

    public PurchasePresenter(PurchaseView view) {
        this.view = view;
        // The interactor gets this presenter, not the fragment, as its view, so its callbacks
        // reach the fragment through the delegating methods below.
        this.interactor = new PurchaseInteractorImpl(this);
    }

    @Override
    public void cancelRequests() {
        interactor.cancelRequests();
    }

    @Override
    public void showToastRes(@StringRes int resId) {
        view.showToastRes(resId);
    }

    @Override
    public void showToast(@Nullable String message) {
        view.showToast(message);
    }

    @Override
    public void loadPurchases(String dateFrom, String dateTo) {
        interactor.loadPurchases(dateFrom, dateTo);
    }

    @Override
    public void addReview(String orderID, String message, int rating) {
        interactor.addReview(orderID, message, rating);
    }

    @Override
    public void showPurchases(@NonNull List<Data> purchases) {
        view.showPurchases(purchases);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Nullable
    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void showContent() {
        view.showContent();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }
}
