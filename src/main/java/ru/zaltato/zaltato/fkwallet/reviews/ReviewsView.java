package ru.zaltato.zaltato.fkwallet.reviews;

import android.content.Context;

import java.util.List;

/**
 * Implemented by ReviewsFragment. getAppContext may return null, and the presenter then does nothing.
 */
public interface ReviewsView {

    void showMessage(int messageId);

    void showMessage(String message);

    void showReviews(List<ReviewResponsePOJO.Data> reviews);

    String getLogTag();

    Context getAppContext();

    void hideProgress();

    void showProgress();

}
