/*
 * Joins the view and presenter methods into one type for WithdrawalsController.
 */
package ru.zaltato.zaltato.main.withdrawals;

public interface WithdrawalsContract extends WithdrawalsView, WithdrawalPresenter {

}
