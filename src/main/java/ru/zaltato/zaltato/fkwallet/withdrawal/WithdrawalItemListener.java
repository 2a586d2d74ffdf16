/*
 * Callbacks that open the withdrawal dialog, either from a currency id and account or from a list
 * item.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

public interface WithdrawalItemListener {
    void onItemClicked(String currency_id, String account);
    void showWithdrawalDialog(WithdrawalResponsePOJO.Data item);
}
