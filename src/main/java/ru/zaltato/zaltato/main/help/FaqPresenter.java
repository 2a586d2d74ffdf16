/*
 * Combines the view and loader contracts, so the loader reports through one presenter.
 */
package ru.zaltato.zaltato.main.help;

public interface FaqPresenter extends FaqView, FaqLoader {
}
