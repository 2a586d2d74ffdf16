/*
 * Shows each withdrawal currency as a grid cell with an icon and keeps track of one selected cell,
 * which a tap toggles and hands to the listener. Each icon is resolved in up to three steps. First
 * comes a bundled drawable, found by name through reflection on DrawableIds. If there is none, a
 * PNG cached in the app's private "assets" directory is loaded with Picasso. If that fails, the
 * image is downloaded, written to that cache file and loaded from it, and the currency's name is
 * shown in the meantime. Selection state lives in selectedPosition and previousPosition.
 * onBindViewHolder and the click handler set in onViewAttachedToWindow both read and write them.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Target;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import ru.zaltato.zaltato.DrawableIds;
import ru.zaltato.zaltato.R;

public class WithdrawalAdapter extends RecyclerView.Adapter<WithdrawalAdapter.CurrencyViewHolder> {

    final WithdrawalItemListener listener;
    /**
     * The constructor stores the caller's list itself, so updateItems clears and refills that same
     * list object in place.
     */
    private final List<WithdrawalResponsePOJO.Data> items;
    /**
     * -1 means no cell is selected; otherwise it holds the adapter position of the selected cell.
     */
    int selectedPosition = -1;
    /**
     * Records where the selected cell was last bound, so the next tap can rebind it without the
     * blue stroke.
     */
    int previousPosition = -1;

    WithdrawalAdapter(List<WithdrawalResponsePOJO.Data> items, WithdrawalItemListener listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the currency id string, so a row keeps the same id across
        // updateItems as long as its currency id is unchanged; the fragment turns on stable ids.
        return items.get(position).getId().hashCode();
    }

    void updateItems(List<WithdrawalResponsePOJO.Data> items) {
        this.items.clear();
        this.items.addAll(items);
        // Every row is rebound, which also reruns the icon lookup for every row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final CurrencyViewHolder holder, final int position) {

        Context context = holder.itemView.getContext();
        // If the row this holder showed before had no bundled icon, its Picasso load may still be
        // running. It is dropped so that its late answer lands in no other row.
        if (holder.item != null && holder.getResourceId("ic_fkwallet_currency_" + holder.item.getId()) == 0) {
            Picasso.get().cancelRequest(holder.icon);
            if (holder.picassoTarget != null) Picasso.get().cancelRequest(holder.picassoTarget);
        }
        holder.item = items.get(position);

        String resourceName = "ic_fkwallet_currency_" + holder.item.getId();
        boolean isSelected = position == selectedPosition;

        // Example: with selectedPosition 3, binding position 3 sets previousPosition to 3. A later
        // tap on position 5 then notifies 5 and 3, and 3 is rebound with the grey stroke.
        if (isSelected)
            previousPosition = holder.getAdapterPosition();

        if (selectedPosition >= 0) {
            holder.itemView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, isSelected
                    ? R.drawable.bg_stroke_blue
                    : R.drawable.bg_stroke_grey));
        } else {
            // A cleared selection takes the blue stroke off again.
            holder.itemView.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_stroke_grey));
        }

        // 0 means DrawableIds has no readable int field by that name, which sends the row down the
        // Picasso path.
        int id = holder.getResourceId(resourceName);

        if (id != 0) {
            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context, id);
            holder.icon.setImageDrawable(drawable);
            holder.name.setVisibility(View.GONE);
        } else {
            holder.loadIcon(context, holder.item.getId());
        }
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_withdrawal_fkwallet_recyclerview, parent, false);
        return new CurrencyViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CurrencyViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The position and selection flag are captured when the view is attached, not when it is
        // tapped. A tap on the cell that was selected then clears the selection to -1, and a tap
        // on any other cell selects it.
        final int position = holder.getAdapterPosition();
        final boolean isSelected = position == selectedPosition;
        holder.itemView.setOnClickListener(view -> {
            selectedPosition = isSelected ? -1 : position;

            notifyItemChanged(holder.getAdapterPosition());
            // The old cell is notified as well, so its stroke goes back to grey.
            notifyItemChanged(previousPosition);

            // The animation runs only when a cell becomes selected, not when the selection is
            // cleared. The dialog opens once the 100 ms shrink ends, and the icon then scales back
            // to full size.
            if (selectedPosition >= 0) {
                holder.icon.animate().setDuration(100).scaleXBy(-0.1f).scaleYBy(-0.1f).withEndAction(() -> {
                    listener.showWithdrawalDialog(holder.item);
                    holder.icon.animate().setDuration(100).scaleX(1.0f).scaleY(1.0f).start();

                }).start();
            }
        });
    }

    @Override
    public void onViewDetachedFromWindow(CurrencyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // The listener is removed so that a detached view holds no handler with a stale captured
        // position; the next attach sets a fresh one.
        holder.itemView.setOnClickListener(null);
    }

    class CurrencyViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final TextView name;

        /**
         * Holds the row currently bound; the icon callbacks read its name, and the click handler
         * passes it to the listener.
         */
        WithdrawalResponsePOJO.Data item;
        /**
         * Picasso keeps only a weak reference to a Target, so this field holds the download target
         * alive until it finishes; onBindViewHolder cancels it when the holder is reused.
         */
        Target picassoTarget;

        CurrencyViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.fragment_withdrawal_fkwallet_rv_image);
            name = view.findViewById(R.id.fragment_withdrawal_fkwallet_rv_name);

            view.requestLayout();
        }

        /**
         * Returns the value of the static int field with this name in DrawableIds, or 0 on any
         * failure, such as no such field. For a static field, the argument given to getInt is
         * ignored.
         */
        int getResourceId(String resource) {
            int resourceId = 0;

            try {
                Class res = DrawableIds.class;
                Field field = res.getDeclaredField(resource);
                resourceId = field.getInt(field);
            } catch (Exception ignored) {
            }

            return resourceId;
        }

        void loadIcon(Context context, String currency_id) {
            // Example: a currency id "abc" maps to ic_fkwallet_currency_abc.png inside the app's
            // private "assets" directory.
            File cacheFile = new File(context.getDir("assets", Context.MODE_PRIVATE), "ic_fkwallet_currency_" + currency_id + ".png");

            RequestCreator requestCreator = Picasso.get().load(cacheFile);
            requestCreator.noFade();
            // A name left from the row this holder showed before is hidden.
            name.setVisibility(View.GONE);

            // onError runs when the cache file is missing or cannot be decoded. The currency's
            // name then fills the cell while the image is fetched.
            requestCreator.into(icon, new Callback.EmptyCallback() {
                @Override
                public void onError(Exception e) {
                    name.setText(item.getName());
                    name.setVisibility(View.VISIBLE);

                    String iconUrl = String.format("https://www.payments-host.example/assets/2017/images/personal/payments/%s.png", currency_id);
                    downloadIcon(cacheFile, iconUrl);
                }
            });
        }

        void downloadIcon(File file, String downloadUrl) {
            picassoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    try {
                        // The image is saved only when the file did not exist yet. If the file
                        // already exists, nothing is written and the icon is not reloaded from
                        // here.
                        if (file.createNewFile()) {
                            try (FileOutputStream ostream = new FileOutputStream(file)) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                            }

                            // The target is cleared so that a later bind has nothing left to
                            // cancel. INVISIBLE keeps the name's space in the layout, whereas the
                            // other paths use GONE.
                            picassoTarget = null;
                            name.setVisibility(View.INVISIBLE);

                            RequestCreator requestCreator = Picasso.get().load(file);
                            requestCreator.noFade();
                            requestCreator.into(icon);
                        }
                    } catch (Exception e) {
                        // A partly written file would be taken as the icon from now on, so it goes.
                        file.delete();
                    }
                }

                @Override
                public void onPrepareLoad(Drawable errorDrawable) {
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // When the download fails, the cell shows no icon and only the currency's
                    // name.
                    icon.setImageDrawable(null);
                    name.setText(item.getName());
                    name.setVisibility(View.VISIBLE);
                }
            };

            RequestCreator requestCreator = Picasso.get().load(downloadUrl);
            // Caching is turned off in both Picasso's disk and memory caches, so the file written
            // in onBitmapLoaded is the only copy kept.
            requestCreator.networkPolicy(com.squareup.picasso.NetworkPolicy.NO_CACHE);
            requestCreator.memoryPolicy(com.squareup.picasso.MemoryPolicy.NO_CACHE);
            requestCreator.into(picassoTarget);
        }
    }
}
