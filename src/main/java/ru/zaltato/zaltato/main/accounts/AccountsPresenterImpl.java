/*
 * Sits between the fragment and the loader. Load and cancel calls go to a loader it creates with
 * itself as the callback target. Every display call coming back from the loader is passed
 * unchanged to the view.
 */
package ru.zaltato.zaltato.main.accounts;

import android.content.Context;

import java.util.List;

public class AccountsPresenterImpl implements AccountsPresenter{

    private final AccountsView view;
    private final ShopsLoader loader;

    AccountsPresenterImpl(AccountsView view) {
        this.view = view;
        // The loader receives this presenter rather than the view, so all its UI calls pass
        // through the forwarding methods here.
        this.loader = new ShopsLoaderImpl(this);
    }

    @Override
    public void cancelLoading() {
        loader.cancelLoading();
    }

    @Override
    public void showToast(int resId) {
        view.showToast(resId);
    }

    @Override
    public void showShops(List<ShopsResponsePOJO.Shop> shops) {
        view.showShops(shops);
    }

    @Override
    public void showContent(boolean hasData) {
        view.showContent(hasData);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void setActivityTitle(String message) {
        view.setActivityTitle(message);
    }

    @Override
    public Context getContextSafe() {
        return view.getContextSafe();
    }

    @Override
    public void hideLoader() {
        view.hideLoader();
    }

    @Override
    public void loadShops() {
        loader.loadShops();
    }
}
