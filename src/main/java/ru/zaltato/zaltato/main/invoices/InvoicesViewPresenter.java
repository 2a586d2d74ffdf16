/*
 * Joins the invoices screen and presenter contracts into one delegating type.
 */
package ru.zaltato.zaltato.main.invoices;

public interface InvoicesViewPresenter extends InvoicesView, InvoicesPresenter {
}
