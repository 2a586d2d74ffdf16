/*
 * Sits between the fragment and the repository and forwards every call unchanged. Load and cancel
 * go to the repository it creates, and every view callback goes back to the fragment.
 */
package ru.zaltato.zaltato.main.reviews;

import android.content.Context;

import java.util.List;

public class ReviewsPresenterImpl implements ReviewsPresenter {

    private final ReviewsView view;
    private final ReviewsDataSource repository;

    ReviewsPresenterImpl(ReviewsView view) {
        super();
        this.view = view;
        // The repository gets this presenter, not the view, so its results come back through the
        // forwarding methods below.
        this.repository = new ReviewsRepository(this);
    }

    @Override
    public void cancelRequest() {
        repository.cancelRequest();
    }

    @Override
    public void showMessage(int stringRes) {
        view.showMessage(stringRes);
    }

    @Override
    public void showReviews(List<ReviewsMerchantPOJO.Review> items) {
        view.showReviews(items);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
    }

    @Override
    public void showError(String error) {
        view.showError(error);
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

    @Override
    public void loadReviews() {
        repository.loadReviews();
    }
}
