/*
 * Contract for starting a shop load and cancelling the one in progress.
 */
package ru.zaltato.zaltato.main.accounts;

public interface ShopsLoader {

    void cancelLoading();

    void loadShops();
}
