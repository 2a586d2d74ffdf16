/*
 * Contract for starting and cancelling the reviews load.
 */
package ru.zaltato.zaltato.main.reviews;

public interface ReviewsDataSource {
    void cancelRequest();
    void loadReviews();
}
