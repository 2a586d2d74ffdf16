/*
 * Screen that lists withdrawal currencies in a grid and past withdrawals in a list, driven by a
 * WithdrawalController that calls back through WithdrawalView. onViewCreated sets up both lists
 * and asks the presenter to load. The presenter answers through showProgress, hideProgress,
 * showWithdrawals, showHistory and showMessage. A currency is chosen either from a grid tap
 * (showWithdrawalDialog) or from onItemClicked, which looks the id up in the stored currency JSON.
 * Both routes build the same dialog: it shows the stored balance, recomputes the total with
 * commission and minimum fee as the amount is typed, and passes the id, account and amount text to
 * presenter.withdraw.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;
import ru.zaltato.zaltato.fkwallet.FKWalletMainActivity;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import utils.ZaltaToStorage;
import utils.SnackbarUtils;

public class WithdrawalFragment extends Fragment implements WithdrawalView, WithdrawalItemListener {

    /**
     * Returned by getLogTag.
     */
    private final String tag = WithdrawalFragment.class.getSimpleName();
    /**
     * Created in onViewCreated and used by both dialogs' OK buttons and by onPause.
     */
    WithdrawalContract presenter;
    private LottieAnimationView progressBar;
    private RecyclerView itemsRecyclerView;
    private RecyclerView historyRecyclerView;
    /**
     * Created on the first non-empty showWithdrawals call, then reused through updateItems.
     */
    private WithdrawalAdapter itemsAdapter;
    /**
     * Set once in onViewCreated; it chooses the number of grid columns and is passed on to the
     * history adapter.
     */
    private boolean isLargeScreen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_withdrawal_fkwallet, container, false);
    }

    @Override
    public void showMessage(int resId) {
        // Uses the activity's application context, so this needs the fragment to be attached when
        // called.
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = view.findViewById(R.id.fragment_withdrawal_fkwallet_pb);

        itemsRecyclerView = view.findViewById(R.id.fragment_withdrawal_fkwallet_rv);

        historyRecyclerView = view.findViewById(R.id.fragment_withdrawal_fkwallet_last_withdraws_rv);

        // Masks out the screen size bits; a size of XLARGE or above gives 3 grid columns, anything
        // smaller, such as a normal phone, gives 2.
        isLargeScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        itemsRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), isLargeScreen ? 3 : 2));
        itemsRecyclerView.setHasFixedSize(true);

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        historyRecyclerView.setHasFixedSize(true);

        // subscribe() runs before loadWithdrawals(). The matching unsubscribe() is in onPause().
        presenter = new WithdrawalController(this);
        presenter.subscribe();
        presenter.loadWithdrawals();
    }

    @Override
    public void showMessage(String error) {
        // A null or empty text falls back to the generic data error string.
        if (error != null && !error.isEmpty()) {
            SnackbarUtils.showToast(getActivity().getApplicationContext(), error, Toast.LENGTH_SHORT);
        } else {
            showMessage(R.string.error_data_error);
        }
    }

    @Override
    public void onItemClicked(String currency_id, String account) {
        // Without both an id and an account, no dialog is built, only the failure message is
        // shown.
        if (currency_id == null || account == null) {
            showMessage(R.string.fragment_withdrawal_fkwallet_alert_dialog_payment_history_failed);
            return;
        }

        // Re-parses the stored currency list on every call instead of using the adapter's items.
        String json = ZaltaToStorage.getFkwalletCurrencies(getContext());
        com.google.gson.Gson gson = new com.google.gson.Gson();

        WithdrawalResponsePOJO withdrawalResponsePOJO = gson.fromJson(json, WithdrawalResponsePOJO.class);
        //если лист не пуст - инициализируем
        List<WithdrawalResponsePOJO.Data> items = withdrawalResponsePOJO.getData();

        // An empty stored list ends the call with no dialog and no message.
        if (items.size() > 0) {
            //тут разбираем
            WithdrawalResponsePOJO.Data clicked_item = null;
            // The first entry whose id matches, ignoring case, is taken.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getId().equalsIgnoreCase(currency_id)) {
                    clicked_item = items.get(i);
                    break;
                }
            }

            if (clicked_item == null) {
                showMessage(R.string.fragment_withdrawal_fkwallet_alert_dialog_payment_history_failed);
                return;
            }

            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.fragment_withdrawal_fkwallet_alert_dialog, null);

            final TextView total = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_total);
            final EditText account_et = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_account);
            final EditText amount_et = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount);
            TextView balance_tv = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_balance);

            // Any null link, bad JSON or unexpected JSON shape in the stored balance makes the
            // dialog show a balance of "0.00".
            try {
                String balanceJson = ZaltaToStorage.getBalance(requireContext());
                FKWalletBalancePOJO.Data balanceData = gson.fromJson(balanceJson, FKWalletBalancePOJO.Data.class);
                String balance_currency = ZaltaToStorage.getBalanceCurrency(requireContext(), 1);
                String balance = balanceData.getBalanceByName(balance_currency);

                balance_tv.setText(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_balance_title, balance));
            } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException ignored) {
                balance_tv.setText(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_balance_title, "0.00"));
            }

            account_et.setHint(clicked_item.getExample());
            // The caller's account fills the field, while the currency's example account stays as
            // its hint.
            account_et.setText(account);

            // The hint is the min and max strings put into the sum hint format.
            amount_et.setHint(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_sum_hint, clicked_item.getMin(), clicked_item.getMax()));
            amount_et.requestFocus();

            // clicked_item is assigned inside the loop, so it is not effectively final; this copy
            // is what the watcher and button lambda can capture.
            WithdrawalResponsePOJO.Data finalClicked_item = clicked_item;
            amount_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    String totalAmount = "";
                    // Total = amount + commission percent of amount + minimum fee. Example: com
                    // "2", min_fee "10", typed 100 gives 100 + 2 + 10 = 112.0, shown as "112.0".
                    // An empty field or a lone "." leaves the total empty.
                    if (s.length() > 0 && !s.toString().equals(".")) {
                        try {
                            double amount = Double.parseDouble(s.toString());
                            totalAmount = String.valueOf(amount + (finalClicked_item.getCommission() * amount / 100) + finalClicked_item.getMin_fee());
                        } catch (NumberFormatException ignored) {
                            // A lone minus or comma is no number yet, so the total stays empty.
                        }
                    }

                    // Runs on every keystroke, so the total line always matches the current text,
                    // including an empty total.
                    total.setText(WithdrawalFragment.this.getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_total_title, totalAmount));
                }
            });

            // With no activity, the call returns and the dialog view built above is dropped
            // unshown.
            androidx.fragment.app.FragmentActivity activity = getActivity();
            if (activity == null) return;

            new MaterialAlertDialogBuilder(activity, R.style.FKWalletAlertDialogTheme)
                    .setTitle(R.string.fragment_withdrawal_fkwallet_alert_dialog_title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.fragment_withdrawal_fkwallet_alert_dialog_ok_btn_title, (dialog, id) -> {
                        // Only emptiness is checked before the text goes to presenter.withdraw as
                        // typed. The dialog closes on OK in both cases, so after the snackbar the
                        // user must open it again.
                        if (account_et.getText().toString().isEmpty() || amount_et.getText().toString().isEmpty()) {
                            showSnackbar(getResources().getString(R.string.fragment_invoices_empty_fields_msg));
                            return;
                        }

                        presenter.withdraw(finalClicked_item.getId(), account_et.getText().toString(), amount_et.getText().toString());
                    })
                    .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null)
                    .show();
        }
    }


    @Override
    public void showWithdrawals(List<WithdrawalResponsePOJO.Data> items) {
        // A null or empty list is ignored and the grid keeps whatever it showed.
        if (items != null && !items.isEmpty()) {
            if (itemsAdapter == null) {
                itemsAdapter = new WithdrawalAdapter(items, this);
                // setHasStableIds must be called before setAdapter; RecyclerView rejects the
                // change once the adapter has observers.
                itemsAdapter.setHasStableIds(true);
                itemsRecyclerView.setAdapter(itemsAdapter);
            } else {
                itemsAdapter.updateItems(items);
            }

            // Fades the grid in from the zero alpha that showProgress set.
            itemsRecyclerView.animate().setDuration(800).alpha(1.0f).start();
        }
    }

    @Override
    public void showWithdrawalDialog(WithdrawalResponsePOJO.Data item) {
        // Builds the same dialog as onItemClicked, but from the tapped adapter item; the account
        // field starts empty and focus is not requested.
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_withdrawal_fkwallet_alert_dialog, null);

        final TextView total = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_total);
        final EditText account_et = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_account);
        final EditText amount_et = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_amount);
        TextView balance_tv = dialogView.findViewById(R.id.fragment_withdrawal_fkwallet_alert_dialog_balance);

        try {
            String json = ZaltaToStorage.getBalance(requireContext());
            com.google.gson.Gson gson = new com.google.gson.Gson();
            FKWalletBalancePOJO.Data balanceData = gson.fromJson(json, FKWalletBalancePOJO.Data.class);
            String balance_currency = ZaltaToStorage.getBalanceCurrency(requireContext(), 1);
            // The json variable is reused to hold the balance string for the chosen currency.
            json = balanceData.getBalanceByName(balance_currency);

            balance_tv.setText(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_balance_title, json));
        } catch (NullPointerException | com.google.gson.JsonSyntaxException | IllegalStateException ignored) {
            balance_tv.setText(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_balance_title, "0.00"));
        }

        account_et.setHint(item.getExample());

        amount_et.setHint(getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_sum_hint, item.getMin(), item.getMax()));
        amount_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String totalAmount = "";
                if (s.length() > 0 && !s.toString().equals(".")) {
                    try {
                        double amount = Double.parseDouble(s.toString());
                        totalAmount = String.valueOf(amount + (item.getCommission() * amount / 100) + item.getMin_fee());
                    } catch (NumberFormatException ignored) {
                        // A lone minus or comma is no number yet, so the total stays empty.
                    }
                }

                total.setText(WithdrawalFragment.this.getResources().getString(R.string.fragment_withdrawal_fkwallet_alert_dialog_total_title, totalAmount));
            }
        });

        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) return;

        new MaterialAlertDialogBuilder(activity, R.style.FKWalletAlertDialogTheme)
                .setTitle(R.string.fragment_withdrawal_fkwallet_alert_dialog_title)
                .setView(dialogView)
                .setPositiveButton(R.string.fragment_withdrawal_fkwallet_alert_dialog_ok_btn_title, (dialog, id) -> {
                    if (account_et.getText().toString().isEmpty() || amount_et.getText().toString().isEmpty()) {
                        showSnackbar(getResources().getString(R.string.fragment_invoices_empty_fields_msg));
                        return;
                    }

                    presenter.withdraw(item.getId(), account_et.getText().toString(), amount_et.getText().toString());
                })
                .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null)
                .show();
    }

    @Override
    public String getLogTag() {
        return tag;
    }

    @Override
    public void showHistory(Cursor cursor) {
        // An empty cursor leaves the whole history section hidden. Otherwise its icon, titles,
        // divider and spacer are shown, and a new adapter is built on each call.
        if (cursor.getCount() > 0) {
            getView().findViewById(R.id.fragment_withdrawal_history_ic).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_withdrawal_fkwallet_title1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_withdrawal_fkwallet_subtitle1).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_withdrawal_divider_vertical_side).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.fragment_withdrawal_space_1).setVisibility(View.VISIBLE);

            historyRecyclerView.setAdapter(new WithdrawalHistoryAdapter(cursor, this, isLargeScreen));
            historyRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the application context, or null when isDetached() is true or the activity lookup throws
     * NullPointerException.
     */
    @Override
    public Context getAppContext() {
        if (!isDetached()) {
            try {
                return getActivity().getApplicationContext();
            } catch (NullPointerException ignored) {

            }
        }

        return null;
    }

    @Override
    public void hideProgress() {
        // Sets alpha straight to 1, so the list is fully visible even if the fade in
        // showWithdrawals has not run.
        progressBar.setVisibility(View.GONE);
        itemsRecyclerView.setVisibility(View.VISIBLE);
        itemsRecyclerView.setAlpha(1);
    }

    public void showSnackbar(String message) {
        // The OK action has an empty handler; tapping it only dismisses the snackbar.
        Snackbar snackbar = SnackbarUtils.makeSnackbar(getActivity(), message, R.color.colorPrimaryFKWallet);
        snackbar.setAction(R.string.msg_ok, view -> {
        });
        snackbar.show();
    }

    @Override
    public void showProgress() {
        // Alpha 0 is the starting point of the fade that showWithdrawals runs.
        progressBar.setVisibility(View.VISIBLE);
        itemsRecyclerView.setVisibility(View.INVISIBLE);
        itemsRecyclerView.setAlpha(0);
    }

    @Override
    public void refreshBalance() {
        // Asks whichever of the two known host activities holds the fragment to refresh its
        // balance. Any other host gets nothing, and any exception is swallowed.
        try {
            if (getActivity() instanceof ZaltaToMainActivity) {
                ((ZaltaToMainActivity) getActivity()).refreshWalletBalance();
            } else if (getActivity() instanceof FKWalletMainActivity) {
                ((FKWalletMainActivity) getActivity()).refreshBalance();
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onPause() {
        // Pairs with the subscribe() call in onViewCreated(View, Bundle).
        presenter.unsubscribe();
        super.onPause();
    }
}
