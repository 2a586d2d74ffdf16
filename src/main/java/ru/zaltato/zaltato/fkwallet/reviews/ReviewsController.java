/*
 * Sits between ReviewsFragment and ReviewsPresenterImpl. Loading, replying and cancelling are
 * forwarded to the presenter, and every display call is forwarded to the view.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import android.content.Context;

import java.util.List;

public class ReviewsController implements ReviewsMvpContract {

    private final ReviewsPresenter presenter;
    private final ReviewsView view;

    ReviewsController(ReviewsView view) {
        this.view = view;
        // The presenter receives this controller instead of the fragment, so its calls back to the
        // view also pass through here on the way to ReviewsView.
        presenter = new ReviewsPresenterImpl(this);
    }

    @Override
    public void cancelRequests() { presenter.cancelRequests(); }

    @Override
    public void showMessage(int messageId) { view.showMessage(messageId); }

    @Override
    public void showMessage(String message) { view.showMessage(message); }

    @Override
    public void sendReply(String orderId, boolean rating, boolean sendArb, String message) {
        presenter.sendReply(orderId, rating, sendArb, message);
    }

    @Override
    public void showReviews(List<ReviewResponsePOJO.Data> r) { view.showReviews(r); }

    @Override
    public String getLogTag() { return view.getLogTag(); }

    @Override
    public Context getAppContext() { return view.getAppContext(); }

    @Override
    public void hideProgress() { view.hideProgress(); }

    @Override
    public void showProgress() { view.showProgress(); }

    @Override
    public void loadReviews() { presenter.loadReviews(); }

}
