/*
 * Turns rows of a payments cursor into a short RecyclerView list of past withdrawals, each with a
 * currency icon and the account. The icon is a drawable whose id is read by field name from
 * DrawableIds when one is found, or else a PNG file in the app's private assets directory loaded
 * with Picasso. Tapping a row plays a spin and pulse animation, then passes that row's currency
 * and account to the listener. The cursor is read in place and not closed here, so it has to stay
 * open while the adapter is in use.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.lang.reflect.Field;

import ru.zaltato.zaltato.DrawableIds;
import ru.zaltato.zaltato.R;

public class WithdrawalHistoryAdapter extends RecyclerView.Adapter<WithdrawalHistoryAdapter.HistoryViewHolder> {
    final WithdrawalItemListener listener;
    private final Cursor cursor;
    private final boolean expanded;

    WithdrawalHistoryAdapter(Cursor cursor, WithdrawalItemListener listener, boolean expanded) {
        this.listener = listener;
        this.cursor = cursor;
        this.expanded = expanded;
    }

    @Override
    public int getItemCount() {
        // Below 4 rows, every row is shown. Otherwise it shows 3, or up to 5 when expanded: 2 rows give
        // 2, and 7 rows give 3 or 5.
        return cursor.getCount() < 4 ? cursor.getCount() : (expanded ? Math.min(cursor.getCount(), 5) : 3);
    }

    @Override
    public void onBindViewHolder(final HistoryViewHolder holder, int position) {
        // If the cursor has no row at this position, the holder keeps whatever it showed before.
        if (!cursor.moveToPosition(position)) return;
        Context context = holder.itemView.getContext();
        final String currencyId = cursor.getString(cursor.getColumnIndex("currency_id"));
        final String account = cursor.getString(cursor.getColumnIndex("account"));
        // For currency id 5 this looks up the field ic_fkwallet_currency_5; a result of 0 means no
        // usable field, so the PNG file is tried instead.
        int drawableRes = holder.getResourceId("ic_fkwallet_currency_" + currencyId);
        // The drawable is fetched with the item view's own context, taken from the holder just
        // above.
        if (drawableRes != 0) holder.currencyIcon.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context, drawableRes));
        else holder.loadCurrencyIcon(context, currencyId);
        holder.accountText.setText(account);
        // The listener runs only when the 250 ms spin ends. While it starts, the account text
        // grows by 2% over 100 ms and then scales back to its normal size.
        holder.itemView.setOnClickListener(view -> holder.repeatIcon.animate().setDuration(250).rotationBy(-360f)
                .withStartAction(() -> holder.accountText.animate().setDuration(100).scaleX(1.02f).scaleY(1.02f)
                        .withEndAction(() -> holder.accountText.animate().scaleX(1f).scaleY(1f).start()).start())
                .withEndAction(() -> listener.onItemClicked(currencyId, account))
                .start());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_withdrawal_fkwallet_history_recyclerview, parent, false);
        return new HistoryViewHolder(view);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {
        final ImageView currencyIcon;
        final TextView accountText;
        final ImageView repeatIcon;

        HistoryViewHolder(View itemView) {
            super(itemView);
            currencyIcon = itemView.findViewById(R.id.fragment_withdrawal_fkwallet_history_recyclerview_currency_ic);
            accountText = itemView.findViewById(R.id.fragment_withdrawal_fkwallet_history_recyclerview_account_tv);
            repeatIcon = itemView.findViewById(R.id.fragment_withdrawal_fkwallet_history_recyclerview_repeat_ic);
            itemView.requestLayout();
        }

        /**
         * Ищет идентификатор ресурса по имени поля, 0 если такого нет.
         */
        int getResourceId(String name) {
            try {
                Field idField = DrawableIds.class.getDeclaredField(name);
                // Reads the field's int value by reflection; any exception at all, not just a
                // missing field, gives 0.
                return idField.getInt(idField);
            } catch (Exception e) {
                return 0;
            }
        }

        /**
         * Загружает иконку валюты из файла во внутреннем каталоге приложения.
         */
        void loadCurrencyIcon(Context context, String currencyId) {
            // The file lives in the private directory that getDir creates on demand under the name
            // assets, and its name follows the same pattern as the drawable field.
            File iconFile = new File(context.getDir("assets", Context.MODE_PRIVATE), "ic_fkwallet_currency_" + currencyId + ".png");
            RequestCreator builder = Picasso.get().load(iconFile);
            // Shows the loaded image without Picasso's fade-in.
            builder.noFade();
            builder.into(currencyIcon);
        }
    }
}
