/*
 * Declares currency loading, withdrawal, history loading by date range, and teardown.
 */
package ru.zaltato.zaltato.main.withdrawals;

public interface WithdrawalPresenter {

    void loadCurrencies();

    void withdraw(final CurrencyResponsePOJO.Currency currency, final String amount);

    void loadHistory(final String dateFrom, final String dateTo);

    void onDestroy();

}
