/*
 * Contract for starting and cancelling the news load a news screen shows.
 */
package ru.zaltato.zaltato.main.news;

public interface NewsPresenter {
    void cancel();

    void loadNews();
}
