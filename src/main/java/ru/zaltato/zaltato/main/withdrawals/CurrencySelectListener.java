/*
 * Callback that reports the picked currency, or null when cleared.
 */
package ru.zaltato.zaltato.main.withdrawals;

public interface CurrencySelectListener {

    void onCurrencySelected(final CurrencyResponsePOJO.Currency currency);

}
