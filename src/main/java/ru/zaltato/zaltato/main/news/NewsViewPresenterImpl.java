/*
 * Forwards each NewsView callback to the wrapped screen and each NewsPresenter request to a
 * NewsPresenterImpl it creates. That presenter is handed this object, so its results return here
 * before reaching the screen.
 */
package ru.zaltato.zaltato.main.news;

import android.content.Context;

import java.util.List;

public class NewsViewPresenterImpl implements NewsViewPresenter {
    private final NewsView view;
    private final NewsPresenter presenter;

    NewsViewPresenterImpl(NewsView newsFragment) {
        view = newsFragment;
        // view is assigned before the presenter is built, so any callback that reaches this object
        // already has a target.
        presenter = new NewsPresenterImpl(this);
    }

    @Override
    public void cancel() {
        presenter.cancel();
    }

    @Override
    public void showToast(int resId) {
        view.showToast(resId);
    }

    @Override
    public void showNews(List<NewsResponsePOJO.News> news) {
        view.showNews(news);
    }

    @Override
    public String getLogTag() {
        return view.getLogTag();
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
    public void loadNews() {
        presenter.loadNews();
    }
}
