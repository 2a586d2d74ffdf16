/*
 * Runs the withdrawal screen: a horizontal currency picker, an amount field with a withdraw
 * button, a date-range search and a history list. onViewCreated builds a WithdrawalsController
 * with this fragment as its view and calls loadCurrencies; the controller answers through the
 * WithdrawalsView callbacks such as showCurrencies, showLoading, showOrders and onSendSuccess. The
 * picked currency arrives through onCurrencySelected and stays in the static selectedCurrency
 * until the withdraw button sends it with the amount. The history views sit in a ViewStub that is
 * inflated on the first search, so showLoading and showOrders depend on a search having run first.
 */
package ru.zaltato.zaltato.main.withdrawals;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;
import utils.ZaltaToStorage;
import utils.SnackbarUtils;

public class WithdrawalFragment extends Fragment implements WithdrawalsView, CurrencySelectListener {

    /**
     * Returned by getLogTag as this screen's log tag.
     */
    private static final String CLASS_NAME = WithdrawalFragment.class.getName();

    /**
     * Shared by the hints, the search defaults and the date picker; Locale.US keeps the digits
     * Latin whatever the device language.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Set once in initDateFields, so "today" for hints, search defaults and the picker fallback is
     * the moment the view was set up.
     */
    Calendar calendar;

    WithdrawalsContract presenter;

    private TextView minSumText;

    private TextView balanceText;

    EditText dateFromField;
    EditText dateToField;
    TextInputEditText amountField;
    RecyclerView currencyRecycler;
    RecyclerView historyRecycler;
    LottieAnimationView emptyStateView;
    private TextView noResultsText;
    ViewStub historyStub;

    /**
     * Last date shown or picked in either date dialog, shared by both fields; the month is
     * zero-based, as in Calendar.MONTH.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;

    private ProgressBar progressBar;

    /**
     * Static, so it is shared by all instances. onViewCreated clears it, as a new currency row
     * starts with none selected; otherwise only onCurrencySelected assigns it.
     */
    static CurrencyResponsePOJO.Currency selectedCurrency;

    /**
     * Both fields start empty, show today's date as a hint and open a date picker on tap; getView
     * must already be non-null, so this runs from onViewCreated.
     */
    private void initDateFields() {

        calendar = Calendar.getInstance();

        dateFromField = getView().findViewById(R.id.fragment_withdrawal_date_from_edittext);
        dateFromField.setHint(dateFormat.format(calendar.getTime()));
        dateFromField.setOnClickListener(new DateFieldClickListener(dateFromField));

        dateToField = getView().findViewById(R.id.fragment_withdrawal_date_to_edittext);
        dateToField.setHint(dateFormat.format(calendar.getTime()));
        dateToField.setOnClickListener(new DateFieldClickListener(dateToField));

    }

    private void initWithdrawButton() {
        Button button = getView().findViewById(R.id.fragment_withdrawal_btn);
        // The amount is read before anything else and the field is cleared right after the
        // presenter call, whatever the presenter does with it.
        button.setOnClickListener(v -> {
            String amount = amountField.getText().toString();

            // getCurrentFocus is null when no view has focus; the NullPointerException that
            // follows is dropped so the withdrawal still goes ahead.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException ignore) {

            }

            animateClick(v);

            // selectedCurrency is null when nothing is picked, and amount is the raw field text;
            // both reach the presenter as they are.
            presenter.withdraw(selectedCurrency, amount);
            amountField.getText().clear();

        });
    }

    private void initSearchButton() {
        Button button = getView().findViewById(R.id.fragment_withdrawal_search_btn);
        button.setOnClickListener(v -> {
            // The stub is inflated only once, and before loadHistory, so that showLoading and
            // showOrders find the history views.
            if (historyStub == null) initHistoryViews();

            String dateFrom, dateTo;

            dateFrom = dateFromField.getText().toString();
            // An empty field falls back to today; with both fields empty, from and to are the same
            // date and the search covers just that day.
            if (dateFrom.isEmpty()) dateFrom = dateFormat.format(calendar.getTime());

            dateTo = dateToField.getText().toString();
            if (dateTo.isEmpty()) dateTo = dateFormat.format(calendar.getTime());

            animateClick(v);

            presenter.loadHistory(dateFrom, dateTo);

        });
    }

    /**
     * ViewStub.inflate can run only once, since the stub then leaves the hierarchy; a non-null
     * historyStub is what prevents a second call. The ids looked up afterwards belong to the
     * inflated layout.
     */
    void initHistoryViews() {
        historyStub = getView().findViewById(R.id.fragment_withdrawal_view_stub);
        historyStub.inflate();
        emptyStateView = getView().findViewById(R.id.fragment_withdrawals_history_pb);
        noResultsText = getView().findViewById(R.id.fragment_withdrawal_no_found_tv);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_withdrawals, container, false);
    }

    @Override
    public void showMessageRes(int resId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(),
                resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The controller and the currency list are set up before loadCurrencies, so even a reply
        // that comes back at once finds currencyRecycler ready.
        presenter = new WithdrawalsController(this);
        selectedCurrency = null;

        progressBar = view.findViewById(R.id.fragment_withdrawals_pb);
        minSumText = view.findViewById(R.id.fragment_witdrawal_min_sum_tv);

        amountField = view.findViewById(R.id.fragment_withdrawal_sum_edittext);
        balanceText = view.findViewById(R.id.fragment_witdrawal_balance_balance_tv);

        currencyRecycler = view.findViewById(R.id.fragment_withdrawal_currencies_rv);
        currencyRecycler.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        currencyRecycler.setHasFixedSize(true);

        presenter.loadCurrencies();

        initDateFields();
        initSearchButton();
        initWithdrawButton();

    }

    @Override
    public void showMessage(String message) {
        SnackbarUtils.showToast(getActivity().getApplicationContext(),
                message, Toast.LENGTH_SHORT);
    }

    /**
     * Called by CurrencyAdapter on each tap. A currency puts its min amount into the title string,
     * e.g. 5.0 gives "5.0", and a non-empty tooltip also pops up as a toast; null means the pick
     * was cleared and empties the text.
     */
    @Override
    public void onCurrencySelected(CurrencyResponsePOJO.Currency currency) {
        selectedCurrency = currency;
        if (selectedCurrency != null) {
            minSumText.setText(getString(R.string.fragment_withdrawal_min_sum_title, String.valueOf(selectedCurrency.getMinAmount())));
            if (selectedCurrency.getTooltip() != null && !selectedCurrency.getTooltip().isEmpty()) {
                showMessage(selectedCurrency.getTooltip());
            }
        } else {
            minSumText.setText("");
        }

    }

    @Override
    public String getLogTag() {
        return CLASS_NAME;
    }

    /**
     * Press effect: scaleXBy(-.04f) takes a scale of 1.0 down to 0.96 over 100 ms, then the end
     * action brings it back to 1 over another 100 ms.
     */
    void animateClick(View view) {
        view.animate().setDuration(100)
                .scaleXBy(-.04f)
                .scaleYBy(-.04f)
                .withEndAction(() -> view.animate()
                        .setDuration(100)
                        .scaleX(1)
                        .scaleY(1)
                        .start())
                .start();
    }

    /**
     * Shown only when the host is ZaltaToMainActivity; in any other host the message is dropped.
     */
    @Override
    public void showError(String message) {
        if (getActivity() instanceof ZaltaToMainActivity) {
            ((ZaltaToMainActivity) getActivity()).showMessage(message);
        }
    }

    @Override
    public void showCurrencies(List<CurrencyResponsePOJO.Currency> currencies) {
        // A null or empty list is ignored, so whatever is already shown stays.
        if (currencies == null || currencies.isEmpty()) return;

        if (currencyRecycler.getAdapter() == null) {
            CurrencyAdapter adapter = new CurrencyAdapter(currencies, WithdrawalFragment.this);
            // Stable ids must be set before setAdapter, because RecyclerView refuses the change
            // once the adapter has observers; the ids come from getItemId.
            adapter.setHasStableIds(true);
            currencyRecycler.setAdapter(adapter);
        } else {
            ((CurrencyAdapter) currencyRecycler.getAdapter()).replaceItems(currencies);
        }

    }

    @Override
    public Context getAppContext() {

        // Returns null when detached, or when getActivity is null, through the caught
        // NullPointerException.
        if (isDetached()) return null;

        try {
            return getActivity().getApplicationContext();
        } catch (NullPointerException e) {
            return null;
        }

    }

    @Override
    public void showOrders(List<WithdrawalHistoryResponsePOJO.Order> orders) {

        // With no orders, the no-results text is shown and its parent is asked, through
        // requestChildFocus, to move to it; the list stays as showLoading left it, hidden.
        if (orders == null || orders.isEmpty()) {
            noResultsText.setVisibility(View.VISIBLE);
            noResultsText.getParent().requestChildFocus(noResultsText, noResultsText);
            return;
        }

        // The list lives inside the inflated stub, so it is looked up on the first non-empty
        // result and reused after that.
        if (historyRecycler == null) {
            historyRecycler = getView().findViewById(R.id.fragment_withdrawals_rv);
            historyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            historyRecycler.setHasFixedSize(true);
        }

        if (historyRecycler.getAdapter() == null) {
            historyRecycler.setAdapter(new WithdrawalHistoryAdapter(orders));
        } else {
            ((WithdrawalHistoryAdapter) historyRecycler.getAdapter()).replaceOrders(orders);
        }

        // Fades in over 800 ms from the alpha 0 that showLoading set, making the list visible when
        // the fade starts.
        historyRecycler.animate()
                .setDuration(800)
                .alpha(1.0f)
                .withStartAction(() -> {
                    historyRecycler.setVisibility(View.VISIBLE);
                    historyRecycler.getParent().requestChildFocus(historyRecycler, historyRecycler);
                })
                .start();

    }

    @Override
    public void onSendSuccess() {
        // Asks the host activity to refresh the balance, then one second later shows the balance
        // held in ZaltaToStorage. Exceptions are ignored, such as getString failing if the
        // fragment has lost its host in that second.
        try {
            if (getActivity() instanceof ZaltaToMainActivity) {

                ((ZaltaToMainActivity) getActivity()).refreshBalance();

                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(() -> {

                    try {
                        balanceText.setText(getString(R.string.fragment_withdrawal_balance_title,
                                ZaltaToStorage.getMerchantBalance(getContext())));
                    } catch (Exception ignore) {

                    }

                }, 1000);
            }

        } catch (Exception ignore) {
        }
    }

    /**
     * Hides the list and zeroes its alpha so showOrders can fade it in, hides the no-results text
     * and shows the Lottie view. noResultsText and emptyStateView exist only after the stub is
     * inflated.
     */
    @Override
    public void showLoading() {
        if (historyRecycler != null) {
            historyRecycler.setVisibility(View.GONE);
            historyRecycler.setAlpha(0.0f);
        }
        noResultsText.setVisibility(View.GONE);
        emptyStateView.setVisibility(View.VISIBLE);
        emptyStateView.getParent().requestChildFocus(emptyStateView, emptyStateView);
    }

    @Override
    public void onDestroyView() {
        presenter.onDestroy();
        // A new view has its own stub and list, found again on its first search.
        historyStub = null;
        historyRecycler = null;
        super.onDestroyView();
    }

    /**
     * Shows the progress bar, which onCurrenciesLoaded hides again.
     */
    @Override
    public void showEmpty() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The stored balance is shown only when it is non-empty; otherwise the text is left as it was.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!ZaltaToStorage.getMerchantBalance(getContext()).isEmpty())
            balanceText.setText(getString(R.string.fragment_withdrawal_balance_title,
                    ZaltaToStorage.getMerchantBalance(getContext())));
    }

    @Override
    public void onCurrenciesLoaded() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHistoryLoaded() {
        emptyStateView.setVisibility(View.GONE);
    }

    /**
     * Opens a date picker preset to a date and writes the chosen date back into its own field.
     */
    public class DateFieldClickListener implements View.OnClickListener {

        final EditText dateField;

        DateFieldClickListener(EditText field) {
            this.dateField = field;
        }

        @Override
        public void onClick(View v) {

            // The preset is the field's date when the text parses as yyyy-MM-dd. An empty field,
            // text that fails to parse, or a null gives today from calendar instead.
            try {
                //noinspection ConstantConditions
                if (!dateField.getText().toString().isEmpty()) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(dateFormat.parse(dateField.getText().toString()));
                    pickedYear = c.get(Calendar.YEAR);
                    pickedMonth = c.get(Calendar.MONTH);
                    pickedDay = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    pickedYear = calendar.get(Calendar.YEAR);
                    pickedMonth = calendar.get(Calendar.MONTH);
                    pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } catch (ParseException | NullPointerException e) {
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
            }

            // DatePickerDialog months are zero-based, so month 0 is set on the Calendar and
            // formats as "01". The pick is also stored in pickedYear, pickedMonth and pickedDay
            // for the next opening.
            DatePickerDialog dialog = new DatePickerDialog(getContext(),
                    R.style.DatePickerDialogRedStyle, (view, year, month, dayOfMonth) -> {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                dateField.setText(dateFormat.format(c.getTime()));
                pickedDay = dayOfMonth;
                pickedMonth = month;
                pickedYear = year;
            }, pickedYear, pickedMonth, pickedDay);

            dialog.show();
        }

    }

}
