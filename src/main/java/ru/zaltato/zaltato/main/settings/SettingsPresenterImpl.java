/*
 * Joins the settings view and the network presenter. Request calls such as refresh, saveWallets
 * and cancel go to SettingsNetworkPresenter, and display calls go to the SettingsView. The network
 * presenter is given this object rather than the view, so its callbacks reach the screen through
 * these forwarding methods.
 */
package ru.zaltato.zaltato.main.settings;

import android.content.Context;

/**
 * Представитель MVP-паттерна, передающий вызовы представлению и сетевому представителю
 */
public class SettingsPresenterImpl implements SettingsContract {

    private final SettingsView view;
    private final SettingsPresenter presenter;

    SettingsPresenterImpl(SettingsView view) {
        this.view = view;
        // The network presenter only stores this reference here; its calls back to this object
        // start with later requests.
        presenter = new SettingsNetworkPresenter(this);
    }

    @Override
    public void cancel() {
        presenter.cancel();
    }

    @Override
    public void showMessage(Context context, int msgRes) {
        view.showMessage(context, msgRes);
    }

    @Override
    public void showMessage(Context context, String msg) {
        view.showMessage(context, msg);
    }

    @Override
    public void saveWallets(String wallets) {
        presenter.saveWallets(wallets);
    }

    @Override
    public void applySettings(AccountSettingsResponsePOJO.Settings settings) {
        view.applySettings(settings);
    }

    @Override
    public void applWallets(WalletsResponsePOJO.Wallets wallets) {
        view.applWallets(wallets);
    }

    @Override
    public void showProgress(boolean show) {
        view.showProgress(show);
    }

    @Override
    public String getToken() {
        return view.getToken();
    }

    @Override
    public Context getAppContext() {
        // A null context makes each network presenter method return before sending anything.
        return view.getAppContext();
    }

    @Override
    public void saveShopSettings(String data) {
        presenter.saveShopSettings(data);
    }

    @Override
    public void reset() {
        // The network presenter calls this when a settings fetch finishes, or when it fails
        // without being cancelled.
        view.reset();
    }

    @Override
    public void sendPushSettings() {
        presenter.sendPushSettings();
    }

    @Override
    public void refresh() {
        presenter.refresh();
    }

    @Override
    public void showError(String desc) {
        view.showError(desc);
    }

    @Override
    public void requestActivation() {
        presenter.requestActivation();
    }

}
