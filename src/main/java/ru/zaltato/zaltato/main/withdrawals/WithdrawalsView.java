/*
 * Callbacks the presenter drives on the withdrawals screen: messages, currency and order lists,
 * loading and empty states, and completion notices. A null getAppContext stops presenter actions.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.content.Context;

import java.util.List;

public interface WithdrawalsView {

    void showMessageRes(int resId);

    void showMessage(String msg);

    String getLogTag();

    void showError(String text);

    void showCurrencies(List<CurrencyResponsePOJO.Currency> currencies);

    Context getAppContext();

    void showOrders(List<WithdrawalHistoryResponsePOJO.Order> orders);

    void onSendSuccess();

    void showLoading();

    void showEmpty();

    void onCurrenciesLoaded();

    void onHistoryLoaded();
}
