/*
 * Actions the invoices screen requests: filtering by date, sending an invoice, pausing.
 */
package ru.zaltato.zaltato.main.invoices;

public interface InvoicesPresenter {

    void filterByDate(String dateFrom, String dateTo);

    void sendInvoice(String description, String sum, String email);

    void pause();
}
