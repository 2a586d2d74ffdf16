/*
 * Joins the presenter and view contracts so one object can act as both.
 */
package ru.zaltato.zaltato.fkwallet.payment;

public interface PaymentContract extends PaymentPresenter, PaymentView {}
