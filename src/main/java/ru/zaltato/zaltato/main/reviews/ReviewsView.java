/*
 * Screen callbacks for messages, errors, the review list, the loading and content states, and a
 * context that may be null.
 */
package ru.zaltato.zaltato.main.reviews;

import android.content.Context;

import java.util.List;

public interface ReviewsView {

    void showMessage(int stringRes);
    void showReviews(List<ReviewsMerchantPOJO.Review> items);
    String getLogTag();
    void showError(String error);
    Context getSafeContext();
    void showContent();
    void showLoading();
}
