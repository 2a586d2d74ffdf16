package ru.zaltato.zaltato.fkwallet.currencies;

/**
 * Requests the screen can start. Results come back through CurrenciesView.
 */
public interface CurrenciesPresenter {
    void cancelRequests();

    void loadHistory(String from, String to);

    void loadBalance();
}
