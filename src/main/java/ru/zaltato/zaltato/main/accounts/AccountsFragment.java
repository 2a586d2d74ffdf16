/*
 * Shows the merchant's shops in a list. On resume it asks a presenter to load shops, and on pause
 * it cancels that load. The presenter calls back to show cached or fresh shops, toggle the loader
 * and post messages. The adapter is created on the first result and refilled in place after that.
 * A shop switch in the list is passed to the host activity so it can refresh its balance. The
 * display callbacks use the views found in onViewCreated, so they assume the view already exists.
 */
package ru.zaltato.zaltato.main.accounts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.SnackbarUtils;

public class AccountsFragment extends Fragment implements AccountsView, ShopSwitchListener {

    private AccountsPresenter presenter;

    private final String tag = AccountsFragment.class.getSimpleName();

    private TextView subtitleView;
    private RecyclerView recyclerView;
    private LottieAnimationView loadingView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_accounts, container, false);
    }

    @Override
    public void showToast(int resource) {
        // getActivity() is dereferenced directly, so this needs an attached activity; the message
        // uses the application context.
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resource, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The presenter gets this fragment as its view and builds the loader that fetches shops.
        presenter = new AccountsPresenterImpl(this);

        subtitleView = view.findViewById(R.id.fragment_accounts_subtitle);
        loadingView = view.findViewById(R.id.fragment_accounts_pb);

        recyclerView = view.findViewById(R.id.fragment_accounts_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        // Tells RecyclerView that item changes never change the list's own size, so it can skip
        // relayout of the list itself.
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void showShops(List<ShopsResponsePOJO.Shop> shops) {
        // A null list leaves the subtitle and the list unchanged.
        if (shops != null) {

            final int count = shops.size();

            // The count both picks the plural form and fills the placeholder; for example, 3 shops
            // selects the form for 3 and prints 3.
            subtitleView.setText(getResources().getQuantityString(R.plurals.numberOfCashboxesAvailable, count, count));

            // The first result creates an adapter with stable ids taken from shop ids. Later
            // results refill that same adapter instead of replacing it.
            if (recyclerView.getAdapter() == null) {
                ShopsAdapter adapter = new ShopsAdapter(shops, this);
                adapter.setHasStableIds(true);
                recyclerView.setAdapter(adapter);
            } else {
                ((ShopsAdapter) recyclerView.getAdapter()).replaceShops(shops);
            }
            // Fades the list in over 800 ms. When there was no cached data, showContent(false) has
            // already set alpha to 0, so the fade is visible.
            recyclerView.animate().setDuration(800).alpha(1.0f).start();
        }
    }

    @Override
    public void showContent(boolean hasContent) {
        // The loader is shown on every call; only hideLoader hides it again.
        loadingView.setVisibility(View.VISIBLE);

        // With cached shops the list stays visible under the loader. Without them the list is
        // removed and made transparent, so showShops can fade it in.
        if (hasContent) {
            subtitleView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.GONE);
            recyclerView.setAlpha(0.0f);
        }
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void setActivityTitle(String message) {
        // Only the main activity can show the message; under any other host it is dropped.
        if (getActivity() instanceof ZaltaToMainActivity) {
            ((ZaltaToMainActivity) getActivity()).showMessage(message);
        }
    }

    @Override
    public Context getContextSafe() {
        // Returns null when the fragment is detached or when getActivity() yields null, which
        // surfaces as the caught NullPointerException. A null result makes loadShops return
        // without loading.
        if (!isDetached()) {
            try {
                return getActivity().getApplicationContext();
            }  catch (NullPointerException exception) {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void hideLoader() {
        // Reveals the subtitle and list together and removes the loader. The loader calls this
        // after a network response or a non-cancelled failure.
        subtitleView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancels the pending request, and the loader ignores a cancelled call's failure callback;
        // onResume starts a fresh load.
        presenter.cancelLoading();
    }

    @Override
    public void onResume() {
        super.onResume();

        presenter.loadShops();
    }

    @Override
    public void onShopSwitched() {
        // Runs after the adapter has stored a newly selected shop, so the main activity can
        // refresh its balance.
        if (getActivity() instanceof ZaltaToMainActivity)  ((ZaltaToMainActivity) getActivity()).refreshBalance();
    }
}
