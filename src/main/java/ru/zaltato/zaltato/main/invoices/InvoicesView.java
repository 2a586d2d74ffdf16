/*
 * Screen callbacks an invoices presenter uses to get a context and log tag, and to show loading,
 * content, invoice lists, errors and messages.
 */
package ru.zaltato.zaltato.main.invoices;

import android.content.Context;

import java.util.List;

public interface InvoicesView {
    void showMessage(int resId);

    void showMessage(String msg);

    void showInvoices(List<InvoicesResponsePOJO.Bill> bills);

    String getLogTag();

    void showError(String description);

    Context getSafeContext();

    void showContent();

    void showLoading();
}
