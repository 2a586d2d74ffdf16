/*
 * Presenter contract: subscribe, load providers, load payments for a selected cursor, submit
 * params for a provider id, and release.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import android.database.Cursor;

import java.util.HashMap;

public interface PaymentPresenter {
  void subscribe();

  void loadProviders();

  void loadPayments(Cursor cursor);

  void submitPayment(String providerId, HashMap<String, String> params);

  void release();
}
