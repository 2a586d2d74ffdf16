/*
 * Joins the view and presenter interfaces so one object can serve as both.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

interface ReviewsMvpContract extends ReviewsView, ReviewsPresenter {}
