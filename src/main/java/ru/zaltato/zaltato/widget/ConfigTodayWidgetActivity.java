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
 * Configuration screen for a today widget. It stores which merchant account the widget shows, then
 * broadcasts the update action so the stats load immediately.
 */
public class ConfigTodayWidgetActivity extends AppCompatActivity {
    private Intent resultIntent;
    /**
     * The chosen account id. The radio listener writes it, and so does the single-account shortcut.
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

        // This intent serves as both the activity result and the update broadcast, so the widget
        // id extra is attached once here.
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED, resultIntent);

        RadioGroup radioGroup = findViewById(R.id.activity_config_radiogroup);
        // If only one account exists, this saves it and finishes the activity at once. The
        // listener below is then never used.
        fillAccountList(radioGroup);

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (radioGroup.getCheckedRadioButtonId() != -1) {
                // Radio button view ids are set to account ids, so the checked id converted to
                // text is the account id.
                selectedAccountId = String.valueOf(radioGroup.getCheckedRadioButtonId());
                if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Account id %s is selected", selectedAccountId));
            }
        });

    }

    private void fillAccountList(RadioGroup radioGroup) {
        List<Account> accountList = loadAccounts();
        if (accountList != null && !accountList.isEmpty()) {
            if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Founded %d accounts", accountList.size()));
            // Buttons appear only when there is more than one account. An empty list leaves the
            // group empty, and OnClick shows the error toast.
            if (accountList.size() > 1) {
                for (Account account : accountList) {
                    RadioButton radioButton = new RadioButton(this);
                    String text = String.format("%s (ID: %s)", account.getName(), account.getId());
                    radioButton.setText(text);
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h1_textsize));
                    radioButton.setTextColor(getResources().getColor(R.color.colorTextMain));
                    // Account ids are reused as view ids and must be numeric. An empty or
                    // non-numeric id throws NumberFormatException.
                    radioButton.setId(Integer.parseInt(account.getId()));
                    radioGroup.addView(radioButton);
                }
            } else {
                selectedAccountId = accountList.get(0).getId();
                if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Automatically selected an account with id = %s", selectedAccountId));
                sendWidgetUpdate();
            }
        }
    }

    private List<Account> loadAccounts() {
        List<Account> accountList = new ArrayList();
        // Accounts are found by scanning for per-merchant preference files in the app's
        // shared_prefs directory. listFiles returns null if that directory cannot be read.
        File prefsDir = new File(this.getFilesDir().getParent() + "/shared_prefs/");
        File[] prefsFiles = prefsDir.listFiles();
        if (prefsFiles == null) {
            return accountList;
        }
        for (File file : prefsFiles) {
            String prefName = file.getName();
            if (prefName.startsWith("ru.zaltato.pref.DATA_MERCHANT_")) {
                // Strips ".xml" (4 characters): "ru.zaltato.pref.DATA_MERCHANT_X.xml" becomes
                // "ru.zaltato.pref.DATA_MERCHANT_X" for getSharedPreferences.
                String preference = prefName.substring(0, prefName.length() - 4);
                SharedPreferences pref = getSharedPreferences(preference, Context.MODE_PRIVATE);

                Account account = new Account();
                // Keys that are absent give empty strings, never null.
                account.setId(pref.getString("user_id", ""));
                account.setName(pref.getString("site_name", ""));

                accountList.add(account);
            }

        }
        return accountList;
    }

    /**
     * Confirm handler. Without a non-empty selection it shows a toast and keeps the screen open.
     */
    public void OnClick(View view) {
        if (selectedAccountId != null && !selectedAccountId.isEmpty()) {
            sendWidgetUpdate();
        } else {
            Toast.makeText(getBaseContext(), R.string.widget_config_error_msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The account mapping must be stored before broadcasting, since the widget reads it back in
     * updateWidget. RESULT_OK overrides the CANCELED result set in onCreate.
     */
    public void sendWidgetUpdate() {
        if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Sending widget update for widget %s", appWidgetId));
        if (BuildConfig.DEBUG) Log.d(this.getClass().getSimpleName(), String.format("Saving shared preference for account with id = %s", selectedAccountId));

        ZaltaToStorage.setWidgetInfo(getBaseContext(), appWidgetId, selectedAccountId);

        // This routes the broadcast to ZaltaToAppTodayWidget.onReceive, which reads the widget
        // id extra.
        resultIntent.setAction(ZaltaToAppTodayWidget.ACTION_WIDGET_UPDATE);
        // Manifest receivers get only explicit broadcasts on API 26 and later.
        resultIntent.setClass(this, ZaltaToAppTodayWidget.class);
        // Set the result to OK
        setResult(RESULT_OK, resultIntent);

        // Update view
        sendBroadcast(resultIntent);

        //Close activity
        finish();
    }


}
