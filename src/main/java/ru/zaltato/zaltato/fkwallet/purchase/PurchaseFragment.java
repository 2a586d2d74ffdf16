/*
 * Shows a wallet's purchase history for a chosen date range and lets the user review a purchase.
 * Two date fields open a date picker, and the search button passes both dates to a presenter,
 * which hands the request to an interactor. The interactor reports back through the presenter by
 * calling showLoading, then showPurchases or a toast, then showContent, so this fragment only
 * switches views and never talks to the network. The list adapter calls onReviewRequested when a
 * review is wanted, and the dialog's answer goes back through the presenter. Requests are
 * cancelled when the view is destroyed.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import ru.zaltato.zaltato.R;

import utils.SnackbarUtils;

public class PurchaseFragment extends Fragment implements PurchaseView, PurchaseActionListener {

    private final String logTag = PurchaseFragment.class.getSimpleName();
    private LottieAnimationView loadingView;
    private TextView emptyText;
    private RecyclerView purchaseList;
    /**
     * Locale.US keeps the digits plain ASCII; the same pattern formats the hints, the field text
     * and the dates sent in the request, and parses the field text back when the picker opens.
     */
    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    EditText dateFromEdit, dateToEdit;
    /**
     * Set once in onViewCreated, so empty fields, hints and the picker's default all use the date
     * on which the view was created, not the date at the moment of the search.
     */
    Calendar calendar;
    /**
     * Shared by both date field listeners: filled just before a picker opens and overwritten when
     * a date is picked.
     */
    int pickedYear;
    int pickedMonth;
    int pickedDay;
    PurchaseContract presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase, container, false);
    }

    @Override
    public void showToastRes(@StringRes int resId) {
        SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(),resId, Toast.LENGTH_SHORT);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        calendar = Calendar.getInstance();
        // A new presenter, with its own interactor, is made each time the view is created;
        // onDestroyView cancels its requests.
        presenter = new PurchasePresenter(this);

        // Bind views
        emptyText = view.findViewById(R.id.fragment_purchase_no_purchase_tv);
        loadingView = view.findViewById(R.id.fragment_purchase_pb);
        purchaseList = view.findViewById(R.id.fragment_purchase_rv);
        purchaseList.setLayoutManager(new LinearLayoutManager(view.getContext()));

        dateFromEdit = view.findViewById(R.id.fragment_purchase_date_from_edittext);
        // Only the hint shows the date; the text stays empty until a date is picked, which is what
        // the search button's fallback checks.
        dateFromEdit.setHint( dateFormat.format(calendar.getTime()));
        dateFromEdit.setOnClickListener(new DateFieldClickListener(dateFromEdit));

        dateToEdit = view.findViewById(R.id.fragment_purchase_date_to_edittext);
        dateToEdit.setHint( dateFormat.format(calendar.getTime()));
        dateToEdit.setOnClickListener(new DateFieldClickListener(dateToEdit));

        // An empty field is sent as the calendar's date, so a search with no picked dates asks for
        // that single day, with both values equal.
        view.findViewById(R.id.fragment_purchase_search_btn).setOnClickListener( v -> {
            String fromDate = dateFromEdit.getText().toString();
            if(fromDate.isEmpty()){
                fromDate = dateFormat.format(calendar.getTime());
            }

            String toDate = dateToEdit.getText().toString();
            if(toDate.isEmpty()){
                toDate = dateFormat.format(calendar.getTime());
            }

            // Plays the short press animation while the presenter starts loading.
            animateButton(v);
            presenter.loadPurchases(fromDate, toDate);
        });
    }

    /**
     * Binds one date field to a date picker: the picker opens on the date already in the field and
     * writes the chosen date back into that field.
     */
    public class DateFieldClickListener implements View.OnClickListener{
        final EditText dateField;

        DateFieldClickListener(EditText dateField){
            this.dateField = dateField;
        }

        @Override
        public void onClick(View view) {

            // DatePickerDialog and Calendar both count months from 0, so the picked month is
            // stored as it is and formatted back into the field.
            DatePickerDialog.OnDateSetListener onDateSetListener = (view1, year, month, day) -> {
                Calendar newCal =  Calendar.getInstance();
                newCal.set(Calendar.YEAR, year);
                newCal.set(Calendar.MONTH, month);
                newCal.set(Calendar.DAY_OF_MONTH, day);
                dateField.setText( dateFormat.format(newCal.getTime()) );
                pickedDay = day;
                pickedMonth = month;
                pickedYear = year;
            };

            // Text that parses is shown again in the picker; text that does not match the pattern,
            // or an empty field, opens the picker on the calendar's date.
            if(!dateField.getText().toString().isEmpty()){
                try {
                    Calendar selectedDate = Calendar.getInstance();
                    selectedDate.setTime( dateFormat.parse( dateField.getText().toString() ) );
                    pickedYear = selectedDate.get(Calendar.YEAR);
                    pickedMonth = selectedDate.get(Calendar.MONTH);
                    pickedDay = selectedDate.get(Calendar.DATE);

                } catch (ParseException | NullPointerException e){
                    pickedYear = calendar.get(Calendar.YEAR);
                    pickedMonth = calendar.get(Calendar.MONTH);
                    pickedDay = calendar.get(Calendar.DATE);
                }
            } else {
                pickedYear = calendar.get(Calendar.YEAR);
                pickedMonth = calendar.get(Calendar.MONTH);
                pickedDay = calendar.get(Calendar.DATE);
            }

            // The picker starts on the values just loaded into pickedYear, pickedMonth and
            // pickedDay.
            new DatePickerDialog(requireContext(), R.style.DatePickerDialogBlueStyle,
                onDateSetListener, pickedYear, pickedMonth, pickedDay).show();
        }
    }


    @Override
    public void showToast(@Nullable String message) {
        // A null or empty message from the server shows the generic data error instead.
        if(message != null && !message.isEmpty()){
            SnackbarUtils.showToast(getActivity().getApplicationContext(),message, Toast.LENGTH_SHORT);
        } else {
            showToastRes(R.string.error_data_error);
        }
    }

    @Override
    public void showPurchases(@NonNull List<PurchaseResponsePOJO.Data> purchases) {
        // The first non-empty result creates the adapter; later ones reuse it through setItems.
        if(purchases != null && !purchases.isEmpty()){
            if(purchaseList.getAdapter() == null) {
                purchaseList.setAdapter(new PurchaseAdapter(purchases, this));
            } else {
                ((PurchaseAdapter) purchaseList.getAdapter()).setItems(purchases);
            }
            // showLoading set the list's alpha to 0, so the list fades in over 800 ms;
            // requestChildFocus asks the parent to bring the list into view.
            purchaseList.animate().setDuration(800).alpha(1).start();
            purchaseList.getParent().requestChildFocus(purchaseList, purchaseList);
        } else {
            // No rows of the previous search stay under the empty label; the next search with
            // rows builds the adapter again.
            purchaseList.setAdapter(null);
            emptyText.setVisibility(View.VISIBLE);
            // showContent still runs afterwards and makes the empty list visible, so only this
            // label tells the user nothing was found.
            emptyText.getParent().requestChildFocus(emptyText, emptyText);
        }
    }

    @Override
    public void onReviewRequested(PurchaseResponsePOJO.Data dataItem) {
        // Builds the review dialog: the purchase description as HTML, a rating bar with a text
        // label, and a message field.
        View dialogView = getLayoutInflater().inflate(R.layout.fragment_purchase_alert_dialog, null);
        TextView descTV = dialogView.findViewById(R.id.fragment_purchase_alert_dialog_desc);
        EditText messageET = dialogView.findViewById(R.id.fragment_purchase_alert_dialog_et);
        String[] ratingValues = getResources().getStringArray(R.array.fragment_purchase_alert_dialog_rating_value);
        TextView ratingTV =  dialogView.findViewById(R.id.fragment_purchase_alert_dialog_rating_text);
        RatingBar ratingBar = dialogView.findViewById(R.id.fragment_purchase_alert_dialog_rating);

        // The label is picked by whole stars, so 3.5 stars shows entry 3; the array needs one
        // entry for each value from 0 up to the bar's maximum.
        ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> ratingTV.setText(ratingValues[(int) rating]));
        ratingTV.setText(ratingValues[(int) ratingBar.getRating()]);
        // Html.fromHtml with a flag exists only from Android N; older versions use the
        // single-argument form.
        descTV.setText((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Html.fromHtml(dataItem.getDesc(), Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(dataItem.getDesc()));

        final FragmentActivity fragmentActivity = getActivity();
        // No dialog is shown when the fragment has no activity.
        if(fragmentActivity != null) {
            new AlertDialog.Builder(fragmentActivity, R.style.FKWalletAlertDialogTheme)
                    .setTitle(R.string.fragment_purchase_alert_dialog_title)
                    .setView(dialogView)
                    .setPositiveButton(R.string.fragment_purchase_alert_dialog_ok_btn,
                            (dialog, id) -> {
                                // A blank message sends nothing; the dialog still closes.
                                if (!messageET.getText().toString().isEmpty()) {
                                    // The server gets the star count minus one, so 4 stars is sent
                                    // as 3.
                                    presenter.addReview(dataItem.getOrderId(), messageET.getText().toString(), (int) ratingBar.getRating() - 1);
                                }
                            }).setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null).show();
        }
    }

    @Override
    public String getLogTag() {
        return logTag;
    }

    /**
     * Shrinks the button by 4 percent over 100 ms, then scales it back to its full size over
     * another 100 ms.
     */
    void animateButton(View button) {
        button.animate()
                .setDuration(100)
                .scaleXBy(-0.04f)
                .scaleYBy(-0.04f)
                .withEndAction(() -> button.animate()
                        .setDuration(100)
                        .scaleX(1)
                        .scaleY(1)
                        .start())
                .start();
    }

    @Nullable
    @Override
    public Context getAppContext() {
        // The interactor stops when it gets null here, so no request runs for a detached fragment.
        if(isDetached()){
            return null;
        } else {
            try {
                // Application context of the host activity, null when there is no activity
                return getActivity().getApplicationContext();
            } catch (NullPointerException nullPointer){
                return null;
            }
        }
    }

    @Override
    public void showContent() {
        // Undoes showLoading; alpha is reset in case the fade-in from showPurchases did not run,
        // as on errors.
        purchaseList.setVisibility(View.VISIBLE);
        purchaseList.setAlpha(1);
        loadingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        // Hides the empty label and list together; the interactor always follows with showContent,
        // apart from a cancelled request.
        emptyText.setVisibility(View.GONE);
        purchaseList.setVisibility(View.GONE);
        purchaseList.setAlpha(0);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView lets the interactor's failure callbacks see a
        // cancelled call and skip touching the destroyed views.
        presenter.cancelRequests();
        super.onDestroyView();
    }
}
