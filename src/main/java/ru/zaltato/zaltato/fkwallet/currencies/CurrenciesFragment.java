/*
 * Screen showing the wallet's per-currency balance and a cash-out history search between two
 * dates. On view creation it draws the balance cached in storage, starts a fresh balance load, and
 * wires two date fields and a search button. The search sends both dates, each defaulting to
 * today, through the controller to the presenter. The presenter's callbacks then show or hide the
 * loader, fill the history list or show errors. The year, month and day fields are shared by both
 * date fields' listeners, and onPause cancels a pending history request.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletBalancePOJO;

import utils.ZaltaToStorage;
import utils.SnackbarUtils;

public class CurrenciesFragment extends Fragment implements CurrenciesView {

    /*********** Calendar picker ***********/
    public class DateClickListener implements View.OnClickListener {
        final EditText dateEdit;

        DateClickListener(EditText editText) {
            dateEdit = editText;
        }

        @Override
        public void onClick(View view) {

            // The picker starts at the date already in the field. An empty field, or text that
            // dateFormat cannot parse, falls back to the date held in calendar, which is taken
            // once in onViewCreated.
            if (!dateEdit.getText().toString().isEmpty()) {
                Calendar cal = Calendar.getInstance();
                try {

                    cal.setTime(dateFormat.parse(dateEdit.getText().toString()));
                    year = cal.get(Calendar.YEAR);
                    // Calendar months are zero-based, the same as the picker's month argument, so
                    // the value passes through without adding one.
                    month = cal.get(Calendar.MONTH);
                    day = cal.get(Calendar.DAY_OF_MONTH);
                } catch (ParseException | NullPointerException e) {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
            } else {
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DAY_OF_MONTH);
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(), R.style.DatePickerDialogBlueStyle, (picker, year, monthOfYear, dayOfMonth) -> {

                Calendar mycalendar = Calendar.getInstance();
                mycalendar.set(Calendar.YEAR, year);
                mycalendar.set(Calendar.MONTH, monthOfYear);
                mycalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                dateEdit.setText(dateFormat.format(mycalendar.getTime()));
                day = dayOfMonth;
                month = monthOfYear;
                // The lambda's year parameter shadows the field, so the field is named through
                // CurrenciesFragment.this to store the picked year.
                CurrenciesFragment.this.year = year;
            }, CurrenciesFragment.this.year, month, day);
            datePickerDialog.show();

        }

    }
    /******************* Calendar picker *****************/
    @SuppressWarnings("FieldCanBeLocal")
    private final String TAG = CurrenciesFragment.class.getSimpleName();
    /**
     * Typed as the contract but holds a CurrenciesController, which forwards calls to the
     * presenter. It is set in onViewCreated.
     */
    CurrenciesContract presenter;
    /*********** Page widgets ***********/
    private RecyclerView historyList;
    private TextView notFoundText;
    EditText dateFromEdit;
    EditText dateToEdit;
    private LottieAnimationView loader;
    private ProgressBar balanceProgress;
    /**
     * Builds the balance grid from the JSON saved in storage, not from a network reply. A missing,
     * malformed or null value shows an empty balance object instead. It finds the list through
     * getView(), so it only works after the view exists, and it makes a new adapter on every call.
     */
    private void setupBalanceList() {
        FKWalletBalancePOJO.Data balance;
        try {

            String jsonString = ZaltaToStorage.getBalance(requireContext());

            Gson gson = new Gson();
            balance = gson.fromJson(jsonString, FKWalletBalancePOJO.Data.class);
            if (balance == null) {
                throw new NullPointerException("The balance is null!");
            }
        } catch (NullPointerException | IllegalStateException | JsonSyntaxException e) {
            balance = new FKWalletBalancePOJO.Data();
        }
        RecyclerView balanceList = getView().findViewById(R.id.fragment_currencies_balance_rv);
        balanceList.setLayoutManager(new GridLayoutManager(requireContext(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        balanceList.setAdapter(new BalanceAdapter(balance));
        balanceList.setHasFixedSize(true);
        balanceList.setVisibility(View.VISIBLE);
    }
    /********* Calendar ********/
    int year;
    int month;
    int day;
    Calendar calendar;
    /**
     * The same pattern is used for the hints, for the defaults sent in a search and for parsing
     * the fields in the picker, so all three agree on year-month-day.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**************** Calendar *****************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_currencies, container, false);
    }


    @Override
    public void showToast(int toastText) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), toastText, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // calendar and presenter must exist before the listeners and the loadBalance call below
        // use them.
        calendar = Calendar.getInstance();
        presenter = new CurrenciesController(this);

        setupBalanceList();
        // loadBalance only enqueues a request, so its callback, which uses balanceProgress,
        // arrives after the widgets below have been found.
        presenter.loadBalance();
        notFoundText = view.findViewById(R.id.fragment_currencies_not_found_tv);
        loader = view.findViewById(R.id.fragment_currencies_pb);
        balanceProgress = view.findViewById(R.id.fragment_currencies_balance_pb);
        historyList = view.findViewById(R.id.fragment_currencies_history_rv);
        historyList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        dateFromEdit = view.findViewById(R.id.fragment_currencies_history_date_from_edittext);
        dateFromEdit.setHint(dateFormat.format(calendar.getTime()));
        dateFromEdit.setOnClickListener(new DateClickListener(dateFromEdit));

        dateToEdit = view.findViewById(R.id.fragment_currencies_history_date_to_edittext);
        dateToEdit.setHint(dateFormat.format(calendar.getTime()));
        dateToEdit.setOnClickListener(new DateClickListener(dateToEdit));

        Button searchButton = view.findViewById(R.id.fragment_currencies_history_search_btn);
        searchButton.setOnClickListener((v) -> {

            String dateFrom = dateFromEdit.getText().toString();
            // An empty field means today, matching the hint the field shows.
            if (dateFrom.isEmpty()) dateFrom = dateFormat.format(calendar.getTime());
            String dateTo = dateToEdit.getText().toString();
            if (dateTo.isEmpty()) dateTo = dateFormat.format(calendar.getTime());
            animatePress(v); // Play btn press animation
            presenter.loadHistory(dateFrom, dateTo);

        });
    }

    @Override
    public void showError(String errorMessage) {
        if (errorMessage != null && !errorMessage.isEmpty()) {
            SnackbarUtils.showToast(getActivity().getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
        } else {
            showToast(R.string.error_data_error);
        }
    }

    @Override
    public void showHistory(List<CashoutHistoryResponsePOJO.Data> historyList) {
        // The first non-empty result creates the adapter, and later results reuse it and replace
        // its items. A null or empty list leaves the list hidden by showLoader and shows the
        // not-found text.
        if (historyList != null && historyList.size() > 0) {
            if (this.historyList.getAdapter() == null) {
                this.historyList.setAdapter(new HistoryAdapter(historyList));
            } else {
                ((HistoryAdapter) this.historyList.getAdapter()).setItems(historyList);
            }
            this.historyList.setVisibility(View.VISIBLE);
            // Fades the list from the zero alpha that showLoader set to fully visible over 800 ms.
            this.historyList.animate().setDuration(800).alpha(1f).start();
            this.historyList.getParent().requestChildFocus(this.historyList, this.historyList);
        } else {
            notFoundText.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public String getLogTag() {
        return TAG;
    }

    void animatePress(View v) {
        // Shrinks the view by 4 percent on both axes over 100 ms, then scales it back to exactly 1
        // over another 100 ms.
        v
                .animate()
                .setDuration(100)
                .scaleXBy(-0.04f)
                .scaleYBy(-0.04f)
                .withEndAction(() -> v
                        .animate()
                        .setDuration(100)
                        .scaleX(1f)
                        .scaleY(1f)
                        .start())
                .start();
    }

    /**
     * Returns the application context, or null when isDetached() is true or getActivity() throws
     * NullPointerException. loadHistory stops on null.
     */
    @Override
    public Context getAppContext() {
        Context context = null;
        if (!isDetached()) {
            try {
                context = getActivity().getApplicationContext();
            } catch (NullPointerException ignored) {
            }
        }
        return context;
    }

    @Override
    public void hideLoader() {
        // INVISIBLE rather than GONE, so the loader keeps its space in the layout.
        loader.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoader() {
        // Clears any previous result first, and zeroes the list's alpha so that showHistory can
        // fade it in.
        notFoundText.setVisibility(View.GONE);
        historyList.setVisibility(View.GONE);
        historyList.setAlpha(0f);
        loader.setVisibility(View.VISIBLE);
        loader.getParent().requestChildFocus(loader, loader);
    }

    /**
     * Cancels the pending history call before the superclass onPause runs.
     */
    @Override
    public void onPause() {
        presenter.cancelRequests();
        super.onPause();
    }

    @Override
    public void showBalance() {
        // Redraws from storage, where the presenter has saved any successful reply. On failures,
        // the cached balance is simply drawn again.
        setupBalanceList(); // Update balance
        balanceProgress.setVisibility(View.GONE);
    }
}
