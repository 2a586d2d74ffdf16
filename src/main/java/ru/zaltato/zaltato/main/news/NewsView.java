/*
 * Callbacks the news presenter uses for the context, log tag, toasts, loading and content states,
 * and the item list.
 */
package ru.zaltato.zaltato.main.news;

import android.content.Context;

import java.util.List;

public interface NewsView {
    void showToast(int resId);

    void showNews(List<NewsResponsePOJO.News> recentNews);

    String getLogTag();

    Context getSafeContext();

    void showContent();

    void showLoading();
}
