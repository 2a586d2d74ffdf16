/*
 * Joins the presenter and view callbacks into the single type the controller implements.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

interface CurrenciesContract extends CurrenciesPresenter, CurrenciesView {
}
