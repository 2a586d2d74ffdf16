/*
 * Shows a searchable list of payment providers and, when one is picked, builds a dialog of input
 * fields from that provider's form and submits the entered values. onViewCreated creates the
 * PaymentController, looks up the views, then calls subscribe and loadProviders; the controller
 * answers through the view methods here, such as showProviders, showProgress and
 * showPaymentFields. A row tap reaches onItemSelected through ProvidersAdapter and is passed on to
 * loadPayments. Search text goes straight to DatabaseDao.searchProviders and swaps the adapter,
 * without going through the controller. onPause calls release on the controller.
 */
package ru.zaltato.zaltato.fkwallet.payment;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.fkwallet.FKWalletMainActivity;
import ru.zaltato.zaltato.cache.DatabaseDao;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.SnackbarUtils;

public class PaymentFragment extends Fragment implements PaymentView, CursorSelectListener {
  /**
   * Returned by getLogTag.
   */
  final String TAG = PaymentFragment.class.getSimpleName();

  private RecyclerView recyclerView;
  private LottieAnimationView progressView;
  private TextView notFoundText;
  private TextView primaryMsgText;

  /**
   * Set in onViewCreated; every later call on it assumes that has already run.
   */
  PaymentContract presenter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_payment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are looked up before subscribe and loadProviders, so any callback into showProviders
    // or showProgress finds its fields set.
    presenter = new PaymentController(this);
    setupViews(view);
    presenter.subscribe();
    presenter.loadProviders();
  }

  @Override
  public void showMessage(int resId) {
    // getActivity() must be non-null here, since its application context is used for the toast.
    SnackbarUtils.showToastFromRes(getActivity().getApplicationContext(), resId, Toast.LENGTH_SHORT);
  }

  @Override
  public void showMessage(String message) {
    // A null or empty message falls back to the generic error resource, shown as a short toast
    // instead of a long one.
    if (message != null && !message.isEmpty()) {
      SnackbarUtils.showToast(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG);
    } else
      showMessage(R.string.error_data_error);
  }

  @Override
  public void showProviders(Cursor cursor) {
    // A null or zero-row cursor shows the not-found text; otherwise each call wraps the cursor in
    // a new adapter.
    if (cursor == null || cursor.getCount() <= 0) {
      recyclerView.setVisibility(View.GONE);
      notFoundText.setVisibility(View.VISIBLE);
    } else {
      notFoundText.setVisibility(View.INVISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
      recyclerView.setAdapter(new ProvidersAdapter(cursor, this));
    }
  }

  @Override
  public void showProgress() {
    // Showing progress also hides the primary message text.
    showEmptyState();
    progressView.setVisibility(View.VISIBLE);
  }

  @Override
  public void hideProgress() {
    progressView.setVisibility(View.GONE);
  }

  @Override
  public void refreshBalance() {
    // Refreshes the balance on whichever of the two host activities is attached; any other host
    // does nothing, and any exception is swallowed.
    try {
      if (getActivity() instanceof ZaltaToMainActivity) {
        ((ZaltaToMainActivity) getActivity()).refreshWalletBalance();
      } else if(getActivity() instanceof FKWalletMainActivity){
        ((FKWalletMainActivity)getActivity()).refreshBalance();
      }
    } catch (Exception ignored) {
    }
  }

  @Override
  public void showEmptyState() {
    primaryMsgText.setVisibility(View.GONE);
  }

  @Override
  public void showProviderList() {
    primaryMsgText.setVisibility(View.VISIBLE);
  }

  @Override
  public void showPaymentFields(final Cursor cursor, List<ProviderFormResponsePOJO.Field> data) {
    // With no field list, only the error is shown: the frequency is not incremented and no dialog
    // is built.
    if (data == null) {
      showMessage(R.string.error_data_error);
      return;
    }
    // Reads providerId from the cursor's current row, so the cursor must already be positioned.
    // The adapter later shows the favourite icon for rows whose frequency is above zero.
    DatabaseDao.incrementFrequency(
      getAppContext(),
      cursor.getString(
        cursor.getColumnIndex("providerId"))
    );
    View dialogView = getLayoutInflater().inflate(R.layout.fragment_payment_alert_dialog, null);
    final LinearLayout alertDialogLayout = dialogView.findViewById(R.id.fragment_payment_alert_dialog_root);
    //set provider name
    TextView providerTextView = alertDialogLayout.findViewById(R.id.fragment_payments_alertdialog_provider_name);
    providerTextView.setText(cursor.getString(cursor.getColumnIndex("name")));
    //set inputs for info for sending
    for (ProviderFormResponsePOJO.Field f : data) {
      View inputLayout = getLayoutInflater().inflate(R.layout.fragment_payment_alert_dialog_edittext, null);
      final EditText input = inputLayout.findViewById(R.id.fragment_payments_alertdialog_input);
      input.setHint(f.getTitle());
      input.setTag(f.getName());
      if (f.getValidator() != null) {
        // The regex is compiled once per field; an invalid pattern throws PatternSyntaxException
        // here and aborts the dialog.
        final Pattern pattern = Pattern.compile(f.getValidator());
        input.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            String sInput = s.toString();
            // Empty text is skipped, so the input keeps whatever colour it had last.
            if (sInput.length() > 0) {
              // matches() needs the whole text to match; with a validator of \d{3}, "123" is
              // coloured normally and "1234" in the error colour.
              if (pattern.matcher(sInput).matches())
                input.setTextColor(getResources().getColor(R.color.colorTextMain));
              else
                input.setTextColor(getResources().getColor(R.color.colorWrong));
            }
          }
        });
      } else {
        input.setTextColor(getResources().getColor(R.color.colorTextMain));
      }
      alertDialogLayout.addView(inputLayout);
    }
    //set money input
    View inputLayout = getLayoutInflater().inflate(R.layout.fragment_payment_alert_dialog_edittext, null);
    EditText input = inputLayout.findViewById(R.id.fragment_payments_alertdialog_input);
    input.setHint(getResources().getString(R.string.fragment_payment_amount_hint));
    input.setTag("amount");
    input.setTextColor(getResources().getColor(R.color.colorPrimaryFKWallet));
    alertDialogLayout.addView(inputLayout);
    // Without an activity no dialog is shown, although the frequency was already incremented
    // above.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      new AlertDialog
        .Builder(activity, R.style.FKWalletAlertDialogTheme)
        .setTitle(R.string.fragment_payment_alertdialog_title)
        .setView(dialogView)
        .setPositiveButton(R.string.fragment_payment_alertdialog_ok_btn, (dialog, which) -> {
          // Pressing OK re-shows the list from the same cursor before sending.
          showProviders(cursor);
          HashMap<String, String> params = new HashMap<>();
          // get each child (editext) and put tag (info name) and text (info)
          for (int i = 1; i < alertDialogLayout.getChildCount(); i++) {
            EditText view = (EditText) alertDialogLayout.getChildAt(i);
            params.put(view.getTag().toString(), view.getText().toString());
          }
          presenter.submitPayment(cursor.getString(
            cursor.getColumnIndex("providerId")), params);
        }).setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, null).show();
    }

  }

  @Override
  public String getLogTag() {
    return TAG;
  }

  @Override
  public Context getAppContext() {
    // Returns null when isDetached() is true or when resolving the context throws NullPointerException, so
    // callers must handle null.
    if (!isDetached()) {
      try {
        return getActivity().getApplicationContext();
      } catch (NullPointerException ignored) {
      }
    }
    return null;
  }

  @Override
  public void onItemSelected(Cursor cursor) {
    // Forwards the cursor returned for the tapped provider to the controller.
    presenter.loadPayments(cursor);
  }

  private void setupViews(View view) {
    recyclerView = view.findViewById(R.id.fragment_payment_rv);
    // Column count: density above 1.5 gives 2 columns, or 3 on an xlarge screen; otherwise a
    // single-column list. For example, density 2.0 on a normal phone gives 2, while exactly 1.5
    // gives 1 because the test is strict.
    int size = 1;
    if (getResources().getDisplayMetrics().density > 1.5) {
      size = 2;
      // Masks out the screen-size bits of screenLayout.
      int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
      if (screenSize >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
        size = 3;
      }
    }
    if (size > 1)
      recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), size));
    else
      recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    progressView = view.findViewById(R.id.fragment_payment_pb);
    notFoundText = view.findViewById(R.id.fragment_payment_not_found_tv);
    primaryMsgText = view.findViewById(R.id.fragment_payment_primary_data_msg_tv);

    EditText searchEditText = view.findViewById(R.id.fragment_payment_search_edittext);
    searchEditText.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any text runs a filter on each change, and clearing the box hides both the list and the
        // not-found text. The primary message is hidden in either case.
        if (s.length() > 0)
          filterProviders(s.toString());
        else {
          hideResults();
        }
        showEmptyState();
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  /**
   * Hides both the list and the not-found text, leaving the area blank.
   */
  void hideResults() {
    recyclerView.setVisibility(View.GONE);
    notFoundText.setVisibility(View.INVISIBLE);
  }

  public void filterProviders(String string) {
    if (string == null) {
      return;
    }
    // Queries the local database directly on each keystroke.
    Cursor cursor = DatabaseDao.searchProviders(requireContext(), string);
    if (cursor == null || cursor.getCount() <= 0) {
      recyclerView.setVisibility(View.GONE);
      notFoundText.setVisibility(View.VISIBLE);
      // An empty cursor is closed here; a non-empty one is handed to the adapter and stays open.
      if (cursor != null) cursor.close();
    } else {
      notFoundText.setVisibility(View.INVISIBLE);
      recyclerView.setVisibility(View.VISIBLE);
      recyclerView.setAdapter(new ProvidersAdapter(cursor, this));
    }
  }

  @Override
  public void onPause() {
    // release runs before super.onPause.
    presenter.release();
    super.onPause();
  }
}
