/*
 * Binds each shop to a row showing its site or a fallback title, its id, balance and activation
 * status. When several shops exist, the selected one also gets a marker. Rows get a click handler
 * while attached to the window and lose it when detached. A click asks storage to select that
 * shop; if storage accepts, it shows a toast, redraws all rows so the marker moves, and tells the
 * listener. The shop list is held by reference and refilled in place by replaceShops.
 */
package ru.zaltato.zaltato.main.accounts;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.zaltato.zaltato.R;

import utils.ZaltaToStorage;

public class ShopsAdapter extends RecyclerView.Adapter<ShopsAdapter.ShopViewHolder> {

    final ShopSwitchListener listener;
    /**
     * The same list object the fragment passed in; replaceShops changes its contents, not the
     * reference.
     */
    private final List<ShopsResponsePOJO.Shop> shops;

    ShopsAdapter(List<ShopsResponsePOJO.Shop> shops, ShopSwitchListener listener) {
        this.shops = shops;
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The stable id is the hash of the string id widened to long; for example, id "1" gives
        // 49.
        return shops.get(position).getId().hashCode();
    }

    @Override
    public int getItemCount() {
        return shops.size();
    }

    void replaceShops(List<ShopsResponsePOJO.Shop> shops) {
        this.shops.clear();
        this.shops.addAll(shops);

        // Refreshes the whole list, since no per-item diff is computed.
        notifyDataSetChanged();
    }

    @Override
    public void onViewAttachedToWindow(final ShopViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        final Context context = holder.itemView.getContext();
        // The shop is captured when the row attaches, using its adapter position at that moment.
        final ShopsResponsePOJO.Shop shop = this.shops.get(holder.getAdapterPosition());

        holder.itemView.setOnClickListener(view -> {
            // The toast, redraw and listener run only when storage reports that the selection
            // succeeded.
            if (ZaltaToStorage.selectMerchant(context, shop.getId())) {

                Toast.makeText(context, context.getString(R.string.fragment_account_switch_cashbox, ZaltaToStorage.getSiteName(context).toUpperCase()), Toast.LENGTH_SHORT).show();
                // Rebinds every row so the current-shop marker is recomputed from storage.
                notifyDataSetChanged();
                listener.onShopSwitched();
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(final ShopViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the handler on detach means a recycled row cannot switch to the shop it showed
        // before.
        holder.itemView.setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(ShopViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        final ShopsResponsePOJO.Shop shop = this.shops.get(position);

        // An empty site URL falls back to a fixed title string.
        if (shop.getSiteUrl().isEmpty()) {
            holder.titleView.setText(context.getString(R.string.fragment_account_no_name_title));
        } else {
            holder.titleView.setText(shop.getSiteUrl());
        }

        holder.idView.setText(String.format(context.getString(R.string.fragment_account_id), shop.getId()));

        // From API 24 the overload with a mode flag is used. Older versions use the
        // single-argument call and keep only the plain text, dropping styling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            holder.balanceView.setText(Html.fromHtml(context.getString(R.string.fragment_account_balance, shop.getAmount(), shop.getCurrency_view()), Html.FROM_HTML_MODE_LEGACY));
        else
            holder.balanceView.setText(Html.fromHtml(context.getString(R.string.fragment_account_balance, shop.getAmount(), shop.getCurrency_view())).toString());
        // Only the value 1 counts as activated; any other value shows the deactivated text and
        // color.
        if (shop.getActivated() == 1) {
            holder.statusView.setText(context.getString(R.string.fragment_account_activated_status));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.statusView.setText(context.getString(R.string.fragment_account_deactivated_status));
            holder.statusView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        }

        // mark the currently selected shop when there is more than one
        if (getItemCount() > 1 && shop.getId().equals(ZaltaToStorage.getCurrentUserId(context)))
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fragment_accounts_status_current, 0);
        else
            holder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_accounts_recyclerview, parent, false);
        return new ShopViewHolder(v);
    }

    class ShopViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;
        final TextView idView;
        final TextView balanceView;
        final TextView statusView;

        ShopViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.fragment_account_rv_title);
            idView = itemView.findViewById(R.id.fragment_account_rv_subtitle1);
            balanceView = itemView.findViewById(R.id.fragment_account_rv_subtitle2);
            statusView = itemView.findViewById(R.id.fragment_account_rv_tv_status);

            itemView.requestLayout();
        }
    }
}
