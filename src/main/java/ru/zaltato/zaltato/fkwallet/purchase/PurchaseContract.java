/*
 * Joins the view and interactor operations so one object serves both.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

public interface PurchaseContract extends PurchaseView, PurchaseInteractor { }
