/*
 * Joins the view and loader contracts so one object can serve both the fragment and the loader.
 */
package ru.zaltato.zaltato.main.accounts;

interface AccountsPresenter extends AccountsView, ShopsLoader {
}
