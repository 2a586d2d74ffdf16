/*
 * Binds rows of a provider cursor to list items showing name, minimum amount, commission and a
 * favourite icon when the row's frequency is above zero. onBindViewHolder moves the shared cursor
 * to each position and stores the row's providerId on the holder. A click listener set on attach
 * looks up the provider by that id through DatabaseDao and passes the resulting cursor to the
 * listener, and detach removes the listener again. The adapter never closes the cursor it is
 * given.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.cache.DatabaseDao;

public class ProvidersAdapter extends RecyclerView.Adapter<ProvidersAdapter.ProviderViewHolder> {

  final CursorSelectListener listener;
  /**
   * Shared by every bind, which moves its position each time.
   */
  private final Cursor cursor;

  ProvidersAdapter(Cursor cursor, CursorSelectListener cursorSelectListener) {
    this.listener = cursorSelectListener;
    this.cursor = cursor;
  }

  @Override
  public int getItemCount() {
    return cursor.getCount();
  }

  @Override
  public void onViewAttachedToWindow(final ProviderViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    final Context context = holder.itemView.getContext();
    // providerId is read at click time, so the lookup uses whatever row was bound last, not the
    // row bound at attach time.
    holder.itemView.setOnClickListener(view ->
      listener.onItemSelected(DatabaseDao.getProvider(context, holder.providerId)));
  }

  @Override
  public void onBindViewHolder(ProviderViewHolder holder, int position) {
    // If the position cannot be reached, the holder keeps its previous text and providerId.
    if (!cursor.moveToPosition(position))
      return;
    final Context context = holder.itemView.getContext();
    String name = cursor.getString(cursor.getColumnIndex("name"));
    // The raw column text is inserted into the formatted strings unchanged.
    String minAmount = context.getResources().getString(R.string.fragment_payment_min_amount_string,
      cursor.getString(cursor.getColumnIndex("min_amount")));
    String commission = context.getResources().getString(R.string.fragment_payment_commission_string,
      cursor.getString(cursor.getColumnIndex("commission")));
    String providerId = cursor.getString(cursor.getColumnIndex("providerId"));
    int frequency = cursor.getInt(cursor.getColumnIndex("frequency"));
    holder.nameView.setText(name);
    holder.minAmountView.setText(minAmount);
    holder.commissionView.setText(commission);
    // A frequency of 0 hides the icon; once incrementFrequency has raised it to 1, a freshly
    // queried row shows it.
    if (frequency > 0)
      holder.favoriteIcon.setVisibility(View.VISIBLE);
    else
      holder.favoriteIcon.setVisibility(View.GONE);
    holder.providerId = providerId;
  }

  @Override
  public void onViewDetachedFromWindow(ProviderViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    // Drops the listener set in onViewAttachedToWindow, so this view no longer holds a reference to the listener.
    holder.itemView.setOnClickListener(null);
  }

  @Override
  public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_payment_recyclerview, parent, false);
    return new ProviderViewHolder(view);
  }

  class ProviderViewHolder extends RecyclerView.ViewHolder {
    final TextView nameView, minAmountView, commissionView;
    final ImageView favoriteIcon;
    /**
     * Stays "" until the first successful bind.
     */
    String providerId = "";

    ProviderViewHolder(View itemView) {
      super(itemView);
      nameView = itemView.findViewById(R.id.fragment_payment_rv_name_tv);
      minAmountView = itemView.findViewById(R.id.fragment_payment_rv_min_amount_tv);
      commissionView = itemView.findViewById(R.id.fragment_payment_rv_commission_tv);
      favoriteIcon = itemView.findViewById(R.id.fragment_payment_rv_favorite_ic);
      itemView.requestLayout();
    }
  }
}
