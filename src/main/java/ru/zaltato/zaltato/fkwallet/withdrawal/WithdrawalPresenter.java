/*
 * Load the currency list, send a withdrawal, and subscribe or unsubscribe.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

interface WithdrawalPresenter {
    void loadWithdrawals();

    /**
     * The sum arrives as raw text from the dialog's amount field.
     */
    void withdraw(String id, String account, String sum);

    void subscribe();

    void unsubscribe();
}
