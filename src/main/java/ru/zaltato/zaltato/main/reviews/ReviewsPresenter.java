/*
 * Presenter contract joining the view callbacks and the load controls.
 */
package ru.zaltato.zaltato.main.reviews;

public interface ReviewsPresenter extends ReviewsView, ReviewsDataSource {
}
