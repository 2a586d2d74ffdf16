/*
 * Invoice screen with two parts: a search over bills by date range and a form for sending a new
 * invoice. onViewCreated creates the presenter and wires the fields. The search button passes from
 * and to dates in yyyy-MM-dd form, and it uses today for any empty field. The send button checks
 * the description length, hides the keyboard and passes on the description, sum and email. The
 * presenter answers through the view methods, which switch between the progress animation, the
 * faded-in bill list and the no-orders text, and bring the shown view into sight.
 */
package ru.zaltato.zaltato.main.invoices;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.SnackbarUtils;

public class InvoicesFragment extends Fragment implements InvoicesView{


    private static final String TAG = InvoicesFragment.class.getName();
    private RecyclerView recyclerView;
    private TextView noOrdersView;
    private LottieAnimationView progressView;
    EditText dateFromEdit;
    EditText dateToEdit;
    EditText descriptionEdit;
    EditText sumEdit;
    EditText emailEdit;
    /**
     * Year, month and day the date picker opens on, shared by both date fields. The month is
     * zero-based, as in Calendar.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    InvoicesViewPresenter presenter;
    /**
     * Fixed pattern with Locale.US, so the digits and field order do not depend on the device
     * locale.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Set once in setupDateFields. Later defaults use this moment, not the time of the click.
     */
    Calendar calendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoices, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        presenter = new InvoicesViewPresenterImpl(this);
        noOrdersView = (TextView) view.findViewById(R.id.fragment_invoices_no_orders_tv);
        progressView = (LottieAnimationView) view.findViewById(R.id.fragment_invoices_pb);
        recyclerView = (RecyclerView) view.findViewById(R.id.fragment_invoices_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setHasFixedSize(true);
        descriptionEdit = (EditText) view.findViewById(R.id.fragment_invoices_send_description_edittext);
        sumEdit = (EditText) view.findViewById(R.id.fragment_invoices_send_sum_edittext);
        emailEdit = (EditText) view.findViewById(R.id.fragment_invoices_send_email_edittext);

        // These three read the root through getView, which is already set when onViewCreated runs.
        setupDateFields();
        setupSearchButton();
        setupSendButton();
    }

    private void setupDateFields() {
        calendar = Calendar.getInstance();
        dateFromEdit = (EditText) getView().findViewById(R.id.fragment_invoices_date_from_edittext);
        dateFromEdit.setHint(dateFormat.format(calendar.getTime()));
        dateFromEdit.setOnClickListener(new DateFieldClickListener(dateFromEdit));
        dateToEdit = (EditText) getView().findViewById(R.id.fragment_invoices_date_to_edittext);
        dateToEdit.setHint(dateFormat.format(calendar.getTime()));
        dateToEdit.setOnClickListener(new DateFieldClickListener(dateToEdit));
    }

    private void setupSearchButton() {
        Button searchButton = (Button) getView().findViewById(R.id.fragment_invoices_search_btn);
        searchButton.setOnClickListener(v -> {
            String dateFromString = dateFromEdit.getText().toString();
            // An empty field falls back to the date in calendar, which is the same value shown as
            // its hint.
            if (dateFromString.isEmpty()) dateFromString = dateFormat.format(calendar.getTime());
            String dateToString = dateToEdit.getText().toString();
            if (dateToString.isEmpty()) dateToString = dateFormat.format(calendar.getTime());
            animateClick(v);
            presenter.filterByDate(dateFromString, dateToString);
        });
    }

    private void setupSendButton() {
        Button sendButton = (Button) getView().findViewById(R.id.fragment_invoices_send_btn);
        sendButton.setOnClickListener(v -> {
            String description = descriptionEdit.getText().toString();
            // A description over 100 characters is rejected before any request. For 120 characters
            // the message is formatted with 120.
            if (description.length() > 100) {
                showMessage(getResources().getString(R.string.fragment_invoices_max_length_msg,description.length()));
                return;
            }
            String sum = sumEdit.getText().toString();
            String email = emailEdit.getText().toString();
            // Hides the soft keyboard. The NullPointerException is swallowed when there is no
            // focused view or no activity, so the send still goes ahead.
            try {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException ignored) {
            }
            animateClick(v);
            presenter.sendInvoice(description, sum, email);
        });
    }

    @Override
    public void showMessage(int stringResId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), stringResId, Toast.LENGTH_SHORT);
    }

    @Override
    public void showMessage(String message) {
        SnackbarUtils.showToast(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public void showInvoices(List<InvoicesResponsePOJO.Bill> bills) {
        View viewToScroll;
        ViewParent parent;
        if (bills!=null && !bills.isEmpty()) {
            // The first result creates the adapter around the given list. Later results reuse that
            // adapter and refill its list through updateBills.
            if (recyclerView.getAdapter() == null)   recyclerView.setAdapter(new InvoicesAdapter(bills));
                else ((InvoicesAdapter)recyclerView.getAdapter()).updateBills(bills);
            // Fades the list from the alpha of 0 set in showLoading to fully opaque over 800 ms.
            recyclerView.animate().setDuration(800).alpha(1).start();
            parent = recyclerView.getParent();
            viewToScroll = recyclerView;
        } else {
            noOrdersView.setVisibility(View.VISIBLE);
            parent = noOrdersView.getParent();
            viewToScroll = noOrdersView;
        }
        // Asks the parent to give focus to the view, which lets an enclosing scroll container
        // bring it into sight.
        parent.requestChildFocus(viewToScroll, viewToScroll);

    }

    @Override
    public String getLogTag() {
        return TAG;
    }

    /**
     * Press feedback: scaleXBy(-0.04) from 1 gives 0.96 over 100 ms, then the end action returns
     * both axes to 1 over another 100 ms.
     */
    void animateClick(View view) {
        long animationDuration = 100;
        float scale = 0.04f;
        view.animate().setDuration(animationDuration).scaleXBy(-scale).scaleYBy(-scale)
                .withEndAction(() -> view.animate().setDuration(animationDuration).scaleX(1).scaleY(1).start()).start();
    }

    @Override
    public void showError(String message) {
        // Errors are shown only when the host is ZaltaToMainActivity. Otherwise the message is
        // dropped.
        if (getActivity() instanceof ZaltaToMainActivity) ((ZaltaToMainActivity) getActivity()).showMessage(message);
    }

    @Override
    public Context getSafeContext() {
        try {
            // Same rule as on the FAQ screen: returns null when the fragment is detached or the
            // activity is gone.
            return !isDetached() ? getActivity().getApplicationContext() : null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void showContent() {
        recyclerView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading() {
        noOrdersView.setVisibility(View.GONE);
        // Alpha 0 makes the fade in the next showInvoices start from transparent.
        recyclerView.setAlpha(0);
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        ViewParent parent = progressView.getParent();
        // Scrolls the progress animation into view, as showInvoices does for its result.
        parent.requestChildFocus(progressView, progressView);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    /**
     * Opens a date picker for one field. The picker starts on the field's date when the text
     * parses as yyyy-MM-dd, and on the date in calendar otherwise.
     */
    public class DateFieldClickListener implements View.OnClickListener {

        final EditText editText;

        DateFieldClickListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void onClick(View v) {
            // An empty field and text that fails to parse both fall back to the date in calendar.
            if (editText.getText().toString().isEmpty()) {
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
            } else try {
                Calendar calendarOld = Calendar.getInstance();
                calendarOld.setTime(dateFormat.parse(editText.getText().toString()));
                pickedYear = calendarOld.get(Calendar.YEAR);
                pickedMonth = calendarOld.get(Calendar.MONTH);
                pickedDay = calendarOld.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException | NullPointerException e) {
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
            // requireContext throws if the fragment is not attached.
            DatePickerDialog datePickerDialog = new DatePickerDialog(requireContext(),
                    R.style.DatePickerDialogRedStyle, (view, year, month, dayOfMonth) -> {
                // Starts from the current moment and overwrites the year, month and day. The month
                // is zero-based, so index 0 formats as 01.
                Calendar pickedDate = Calendar.getInstance();
                pickedDate.set(Calendar.YEAR, year);
                pickedDate.set(Calendar.MONTH, month);
                pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                editText.setText(dateFormat.format(pickedDate.getTime()));
                pickedDay = dayOfMonth;
                pickedMonth = month;
                pickedYear = year;
            }, pickedYear, pickedMonth, pickedDay);
            datePickerDialog.show();
        }
    }
}
