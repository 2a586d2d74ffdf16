package ru.zaltato.zaltato.main.settings;

import android.content.Context;

/**
 * View side of the settings screen; the presenter reads the token and shows errors through it.
 */
public interface SettingsView {

    void showProgress (boolean flag);
    void showMessage(Context context,String text);
    void reset();
    void showMessage(Context context,int stringId);
    void applySettings(AccountSettingsResponsePOJO.Settings settings);
    void applWallets(WalletsResponsePOJO.Wallets wallets);
    Context getAppContext();
    void showError(String message);
    String getToken();
}
