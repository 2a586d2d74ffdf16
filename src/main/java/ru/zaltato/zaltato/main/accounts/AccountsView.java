/*
 * Display callbacks the fragment supplies to the presenter, plus access to a log tag and a context
 * that may be null.
 */
package ru.zaltato.zaltato.main.accounts;

import android.content.Context;

import java.util.List;

interface AccountsView {

    void showToast(int resData);

    void showShops(List<ShopsResponsePOJO.Shop> shops);

    void showContent(boolean hasData);

    String getLogTag();

    void setActivityTitle(String message);

    Context getContextSafe();

    void hideLoader();
}
