/*
 * Joins the view and presenter interfaces into the single type that WithdrawalController
 * implements.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

interface WithdrawalContract extends WithdrawalView, WithdrawalPresenter {
}
