package ru.zaltato.zaltato.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.zaltato.zaltato.BuildConfig;
import ru.zaltato.zaltato.R;

import utils.ZaltaToStorage;

/**
 * Configuration screen for a month widget. It links the new widget id to one merchant account id,
 * then broadcasts the update action so the widget fills in right away.
 */
public class ConfigMonthWidgetActivity extends AppCompatActivity {
    private Intent resultIntent;
    /**
     * The chosen account id. It is set by the radio listener, or set automatically when exactly
     * one account exists.
     */
    String selectedAccountId;
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Find the widget id from the intent.
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // If this activity was started with an intent without an app widget ID, finish.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        // The same intent is returned to the host and later sent as the update broadcast, so the
        // widget id extra must be put on it first.
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED, resultIntent);

        RadioGroup radioGroup = findViewById(R.id.activity_config_radiogroup);
        // With exactly one account, this call saves the choice and finishes the activity before
        // the listener below is attached.
        fillAccountList(radioGroup);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                // Each radio button's view id is the account id, so the checked id turned back
                // into text is the account id.
                selectedAccountId = String.valueOf(radioGroup.getCheckedRadioButtonId());
                if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Account id %s is selected", selectedAccountId));
            }
        });

    }

    private void fillAccountList(RadioGroup radioGroup) {
        List<Account> accountList = loadAccounts();
        if (accountList != null && !accountList.isEmpty()) {
            // Only a real choice is offered as buttons. With no accounts nothing is added, and
            // OnClick then shows the error toast.
            if (accountList.size() > 1) {
                for (Account account : accountList) {
                    RadioButton radioButton = new RadioButton(this);
                    String text = String.format("%s (ID: %s)", account.getName(), account.getId());
                    radioButton.setText(text);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h1_textsize));
                    radioButton.setTextColor(getResources().getColor(R.color.colorTextMain));
                    // Account ids double as view ids, so they must parse as int. An empty or
                    // non-numeric id throws NumberFormatException here.
                    radioButton.setId(Integer.parseInt(account.getId()));
                    radioGroup.addView(radioButton);
                }
            } else {
                selectedAccountId = accountList.get(0).getId();
                sendWidgetUpdate();
            }
        }
    }

    private List<Account> loadAccounts() {
        List<Account> accountList = new ArrayList();
        // Each merchant account has its own preferences file under the app's shared_prefs
        // directory, found by name prefix. listFiles returns null if the directory is missing or
        // unreadable.
        File prefsDir = new File(this.getFilesDir().getParent() + "/shared_prefs/");
        File[] prefsFiles = prefsDir.listFiles();
        if (prefsFiles == null) {
            return accountList;
        }
        for (File file : prefsFiles) {
            String prefName = file.getName();

            if (prefName.startsWith("ru.zaltato.pref.DATA_MERCHANT_")) {
                // Drops the 4-character ".xml" suffix: "ru.zaltato.pref.DATA_MERCHANT_X.xml"
                // becomes "ru.zaltato.pref.DATA_MERCHANT_X", the name getSharedPreferences
                // expects.
                String preference = prefName.substring(0, prefName.length() - 4);
                SharedPreferences pref = getSharedPreferences(preference, Context.MODE_PRIVATE);

                Account account = new Account();
                // Missing keys yield empty strings rather than null.
                account.setId(pref.getString("user_id", ""));
                account.setName(pref.getString("site_name", ""));

                accountList.add(account);
            }

        }
        return accountList;
    }

    /**
     * Confirm handler. It saves only when a non-empty account id has been chosen; otherwise it
     * shows a toast and the screen stays open.
     */
    public void OnClick(View view) {
        if (selectedAccountId != null && !selectedAccountId.isEmpty()) {
            sendWidgetUpdate();
        } else {
            Toast.makeText(getBaseContext(), R.string.widget_config_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Order matters. The mapping is saved before the broadcast because the widget's update reads
     * it back through getWidgetInfo. RESULT_OK replaces the earlier CANCELED so the host keeps the
     * widget.
     */
    public void sendWidgetUpdate() {
        if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Sending widget update for widget %s", appWidgetId));
        if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Saving shared preference for account with id = %s", selectedAccountId));

        ZaltaToStorage.setWidgetInfo(getBaseContext(), appWidgetId, selectedAccountId);

        // This action makes ZaltaToAppMonthWidget.onReceive handle the broadcast and read the
        // widget id extra.
        resultIntent.setAction(ZaltaToAppMonthWidget.ACTION_WIDGET_UPDATE);
        // Manifest receivers get only explicit broadcasts on API 26 and later.
        resultIntent.setClass(this, ZaltaToAppMonthWidget.class);
        // Set the result to OK
        setResult(RESULT_OK, resultIntent);

        // Update view
        sendBroadcast(resultIntent);

        //Close activity
        finish();
    }


}
