/*
 * Sits between the invoices screen and its presenter. It forwards each screen callback to the
 * wrapped view, and each request (pause, filterByDate, sendInvoice) to an InvoicesPresenterImpl
 * that it owns. Because the presenter is handed this object rather than the screen, its results
 * flow back here first and then on to the view.
 */
package ru.zaltato.zaltato.main.invoices;

import android.content.Context;

import java.util.List;

public class InvoicesViewPresenterImpl implements InvoicesViewPresenter {
    private final InvoicesView view;
    private final InvoicesPresenter presenter;

    InvoicesViewPresenterImpl(InvoicesView invoicesFragment) {
        view = invoicesFragment;
        // view is assigned before the presenter is built, so any callback that reaches this object
        // already has a target.
        presenter = new InvoicesPresenterImpl(this);
    }

    @Override
    public void pause() {
        presenter.pause();
    }

    @Override
    public void showMessage(int resId) {
        view.showMessage(resId);
    }

    @Override
    public void showMessage(String msg) {
        view.showMessage(msg);
    }

    @Override
    public void filterByDate(String start, String end) {
        presenter.filterByDate(start, end);
    }

    @Override
    public void sendInvoice(String description, String sum, String email) {
        presenter.sendInvoice(description, sum, email);
    }

    @Override
    public void showInvoices(List<InvoicesResponsePOJO.Bill> bills) {
        view.showInvoices(bills);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void showError(String description) {
        view.showError(description);
    }

    @Override
    public Context getSafeContext() {
        return view.getSafeContext();
    }

    @Override
    public void showContent() {
        view.showContent();
    }

    @Override
    public void showLoading() {
        view.showLoading();
    }
}
