/*
 * Callback that receives a Cursor for the provider row a user selected.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import android.database.Cursor;

public interface CursorSelectListener {
  void onItemSelected(Cursor cursor);
}
