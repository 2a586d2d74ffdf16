/*
 * Screen operations the interactor drives through the presenter: toasts, the purchase list,
 * switching between loading and content, and supplying a context.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import ru.zaltato.zaltato.fkwallet.purchase.PurchaseResponsePOJO.Data;

public interface PurchaseView {

    void showToastRes(int resId);
    void showToast(@Nullable String message);
    void showPurchases(@NonNull List<Data> data);
    String getLogTag();

    @Nullable
    Context getAppContext();
    void showContent();
    void showLoading();
}
