/*
 * Callback the shop list invokes after a tap has switched the selected shop.
 */
package ru.zaltato.zaltato.main.accounts;

public interface ShopSwitchListener {

    void onShopSwitched();
}
