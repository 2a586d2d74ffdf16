/*
 * Joins the news presenter and screen contracts into one delegating type.
 */
package ru.zaltato.zaltato.main.news;

public interface NewsViewPresenter extends NewsPresenter, NewsView {

}
