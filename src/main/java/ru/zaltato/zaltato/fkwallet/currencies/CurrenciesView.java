package ru.zaltato.zaltato.fkwallet.currencies;

import android.content.Context;

import java.util.List;

/**
 * Callbacks the presenter uses. getAppContext may return null, and a null result stops history
 * loading.
 */
public interface CurrenciesView {
    void showToast(int toastText);

    void showError(String errorMessage);

    void showHistory(List<CashoutHistoryResponsePOJO.Data> historyList);

    String getLogTag();

    Context getAppContext();

    void hideLoader();

    void showLoader();

    void showBalance();

}
