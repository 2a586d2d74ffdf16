/*
 * Shows a shop's settings and payout wallets, lets the user edit them in dialogs, and sends the
 * edits back through a presenter when the screen pauses. onResume asks the presenter to refresh,
 * and the presenter fills the screen through applySettings and applWallets, which also attach a
 * click listener to each editable field. Text fields are edited through TextInputClickListener,
 * fixed-choice fields through SettingClickListener, which keeps the chosen array index in the
 * view's tag, and empty wallet fields through WalletClickListener. Each saved dialog only sets a
 * changed flag. onPause reads the flags, checks that the three callback URLs start with the site
 * URL, serialises the field values to JSON with Gson and hands them to the presenter.
 */
package ru.zaltato.zaltato.main.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.radiobutton.MaterialRadioButton;

import com.google.gson.Gson;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

import ru.zaltato.zaltato.R;
import ru.zaltato.zaltato.main.ZaltaToMainActivity;

import utils.ZaltaToStorage;

/**
 * Acts as the view side for SettingsPresenterImpl: the presenter calls back into the SettingsView
 * methods below, and the fragment calls the presenter to refresh, save settings and wallets,
 * request activation, send push settings and cancel.
 */
public class SettingsFragment extends Fragment implements SettingsView {
    /**
     * Holds the fully qualified class name, which getToken returns.
     */
    private final static String TAG = SettingsFragment.class.getName();
    /**
     * Created in onViewCreated, so onResume and onPause, which both call it, rely on a view having
     * been made first.
     */
    private SettingsContract presenter;
    /**
     * Shown while loading by showProgress and hidden again by showProgress(false) or reset.
     */
    private LottieAnimationView progressBar;
    private View settingsLayoutRoot;
    private View walletsLayoutRoot;
    /**
     * Set in setupNotificationSwitch and reused by the switch listener and by applySettings, which
     * moves focus to it.
     */
    TextView notificationText;

    /**
     * Pending-change flags: cleared in onViewCreated, set by the dialogs and the switch, and read
     * then cleared in onPause. settingsChanged covers both text fields and choice fields.
     */
    boolean settingsChanged;
    boolean walletsChanged;
    boolean notificationChanged;
    /**
     * Set only when a saved site URL differs from the text the dialog opened with; onPause then
     * also calls requestActivation.
     */
    boolean siteUrlChanged;

    /**
     * Builds the shop settings payload and passes it to the presenter. When getView() returns null
     * nothing is read or sent.
     */
    private void saveSettings() {
        if (getView() != null) {
            TextView sitename = getView().findViewById(R.id.fragment_settings_site_name_value_tv);
            TextView siteurl = getView().findViewById(R.id.fragment_settings_site_url_value_tv);
            EditText secretword = getView().findViewById(R.id.fragment_settings_secret_word_value_tv);
            EditText secretwordin = getView().findViewById(R.id.fragment_settings_secret_word_in_value_tv);
            TextView resulturl = getView().findViewById(R.id.fragment_settings_notification_url_value_tv);
            TextView resulturlmethod = getView().findViewById(R.id.fragment_settings_notification_method_value_tv);
            TextView successurl = getView().findViewById(R.id.fragment_settings_success_url_value_tv);
            TextView successurlmethod = getView().findViewById(R.id.fragment_settings_success_method_value_tv);
            TextView failureurl = getView().findViewById(R.id.fragment_settings_failure_url_value_tv);
            TextView failureurlmethod = getView().findViewById(R.id.fragment_settings_failure_method_value_tv);
            TextView intType = getView().findViewById(R.id.fragment_settings_int_type_value_tv);
            TextView intWhoPayCom = getView().findViewById(R.id.fragment_settings_who_pay_com_value_tv);
            TextView confirmation = getView().findViewById(R.id.fragment_settings_confirmation_value_tv);
            TextView testPayment = getView().findViewById(R.id.fragment_settings_test_mode_value_tv);

            // Text fields send their visible text, while choice fields send their tag, the array
            // index set by applySettings or a SettingClickListener; a tag holding the Integer 2 is
            // sent as the string "2".
            Map<String, Object> map = new HashMap<>();

            map.put(SettingKey.SITE_NAME.toString(), sitename.getText().toString());
            map.put(SettingKey.SITE_URL.toString(), siteurl.getText().toString());
            map.put(SettingKey.NOTIFICATION_URL.toString(), resulturl.getText().toString());
            // getTag() only holds a value once applySettings has run, so this method needs the
            // settings to have been loaded first.
            map.put(SettingKey.NOTIFICATION_METHOD.toString(), resulturlmethod.getTag().toString());
            map.put(SettingKey.SUCCESS_URL.toString(), successurl.getText().toString());
            map.put(SettingKey.SUCCESS_METHOD.toString(), successurlmethod.getTag().toString());
            map.put(SettingKey.FAILURE_URL.toString(), failureurl.getText().toString());
            map.put(SettingKey.FAILURE_METHOD.toString(), failureurlmethod.getTag().toString());
            map.put(SettingKey.INT_TYPE.toString(), intType.getTag().toString());
            map.put(SettingKey.WHO_PAY_COM.toString(), intWhoPayCom.getTag().toString());
            map.put(SettingKey.CONFIRMATION.toString(), confirmation.getTag().toString());
            map.put(SettingKey.SETTINGS_TEST_PAYMENT.toString(), testPayment.getTag().toString());
            // a secret word still showing the placeholder was left unchanged and is not sent
            if (!secretword.getText().toString().equals(getResources().getString(R.string.fragment_settings_secret_word_placeholder)))
                map.put(SettingKey.SECRET_WORD.toString(), secretword.getText().toString());
            if (!secretwordin.getText().toString().equals(getResources().getString(R.string.fragment_settings_secret_word_placeholder)))
                map.put(SettingKey.SECRET_WORD_IN.toString(), secretwordin.getText().toString());


            // Gson turns the HashMap into one flat JSON object of string values; its key order
            // follows the HashMap and is not fixed.
            Gson jsonSerializer = new Gson();
            String data = jsonSerializer.toJson(map);
            presenter.saveShopSettings(data);

        }

    }

    /**
     * Sends every wallet field, empty ones included, as one string. Nothing is sent when getView()
     * returns null.
     */
    private void saveWallets() {
        if (getView() != null) {
            TextView oooPay = getView().findViewById(R.id.fragment_settings_ooopay_value_tv);
            TextView card = getView().findViewById(R.id.fragment_settings_visa_ru_value_tv);
            TextView cardp2p = getView().findViewById(R.id.fragment_settings_p2p_value_tv);
            TextView cardInt = getView().findViewById(R.id.fragment_settings_visa_int_value_tv);
            TextView wmz = getView().findViewById(R.id.fragment_settings_wmz_value_tv);
            TextView yandex = getView().findViewById(R.id.fragment_settings_yandex_value_tv);
            TextView payeer = getView().findViewById(R.id.fragment_settings_payeer_value_tv);
            TextView w1 = getView().findViewById(R.id.fragment_settings_w1_value_tv);
            TextView qiwi = getView().findViewById(R.id.fragment_settings_qiwi_value_tv);
            TextView wmr = getView().findViewById(R.id.fragment_settings_wmr_value_tv);
            TextView paypal = getView().findViewById(R.id.fragment_settings_paypal_value_tv);


            // Wallets keep their value only in the view text, with no tag or placeholder, so each
            // entry is the visible text exactly as shown.
            Map<String, Object> map = new HashMap<>();
            map.put(SettingKey.OOOPAY_PURSE.toString(), oooPay.getText().toString());
            map.put(SettingKey.CARD_PURSE.toString(), card.getText().toString());
            map.put(SettingKey.SETTINGS_CARDINT_PURSE.toString(), cardInt.getText().toString());
            map.put(SettingKey.SETTINGS_CARD_P2P.toString(), cardp2p.getText().toString());
            map.put(SettingKey.WMR_PURSE.toString(), wmr.getText().toString());
            map.put(SettingKey.WMZ_PURSE.toString(), wmz.getText().toString());
            map.put(SettingKey.YANDEX_PURSE.toString(), yandex.getText().toString());
            map.put(SettingKey.PAYEER_PURSE.toString(), payeer.getText().toString());
            map.put(SettingKey.W1_PURSE.toString(), w1.getText().toString());
            map.put(SettingKey.QIWI_PURSE.toString(), qiwi.getText().toString());
            map.put(SettingKey.SETTINGS_PAYPAL_PURSE.toString(), paypal.getText().toString());

            // Same serialisation as saveSettings, but the result goes to presenter.saveWallets.
            Gson jsonSerializer = new Gson();
            String data = jsonSerializer.toJson(map);
            presenter.saveWallets(data);

        }

    }

    /**
     * Runs from onViewCreated, when getView() already returns the inflated view, which is why
     * getView() is used here without a null check.
     */
    private void setupNotificationSwitch() {
        notificationText = getView().findViewById(R.id.fragment_settings_notification_tv);
        Switch notificationSwitch = getView().findViewById(R.id.fragment_settings_notification_switch);
        // The stored state is applied before the listener is attached below, so this setChecked
        // does not set notificationChanged, and nothing is pushed unless the user flips the
        // switch.
        notificationSwitch.setChecked(ZaltaToStorage.areNotificationsEnabled(requireContext()));
        if (notificationSwitch.isChecked()) {
            notificationText.setText(requireContext().getResources().getString(R.string.fragment_settings_notifications_on));
        } else {
            notificationText.setText(requireContext().getResources().getString(R.string.fragment_settings_notifications_off));
        }
        notificationSwitch.setOnCheckedChangeListener((view, isChecked) -> {
            // The new state is stored locally right away. Sending it to the server waits for onPause
            // through notificationChanged.
            notificationChanged = true;
            ZaltaToStorage.setNotifications(requireContext(),isChecked);
            if (isChecked) {
                notificationText.setText(requireContext().getResources().getString(R.string.fragment_settings_notifications_on));
            } else {
                notificationText.setText(requireContext().getResources().getString(R.string.fragment_settings_notifications_off));
            }
        });

    }

    /**
     * Opens a single-choice dialog for one enumerated setting. The chosen radio button's id is an
     * index into that setting's string array, and on save it becomes the field's tag while its
     * label becomes the field's text.
     */
    public class SettingClickListener implements View.OnClickListener {
        private final SettingKey setting;
        /**
         * Shown as the dialog message; it is rewritten on every click, so it always matches the
         * key being edited.
         */
        private String dialogTitle;

        /**
         * setting is final, so each listener serves exactly one key for its whole life.
         */
        SettingClickListener(SettingKey param) {
            this.setting = param;
        }


        /**
         * Adds one radio button per array entry from beginningIndex on, using the entry's index as
         * the button id, so the id chosen later is the same index applySettings reads from the
         * array. For the three method keys entry 0 is skipped: with a four-entry array, buttons
         * get ids 1, 2 and 3, and a checkedIndex of 0 leaves none checked. Keys not in the switch
         * leave values null, add no buttons and keep the generic title.
         */
        private void fillChoices(RadioGroup radioGroup, SettingKey setting, int checkedIndex) {
            String[] values = null;
            int beginningIndex = 0;
            switch (setting) {
                case NOTIFICATION_METHOD: {
                    values = getResources().getStringArray(R.array.fragment_settings_orders_url_method_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_notification_url_method);
                    beginningIndex = 1;
                    break;
                }
                case SUCCESS_METHOD: {
                    values = getResources().getStringArray(R.array.fragment_settings_return_method_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_success_url_title);
                    beginningIndex = 1;
                    break;
                }
                case FAILURE_METHOD: {
                    values = getResources().getStringArray(R.array.fragment_settings_return_method_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_failure_method_title);
                    beginningIndex = 1;
                    break;
                }
                case INT_TYPE: {
                    values = getResources().getStringArray(R.array.fragment_settings_int_type_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_int_type_title);
                    break;
                }
                case WHO_PAY_COM: {
                    values = getResources().getStringArray(R.array.fragment_settings_who_pay_com_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_who_pay_com_title);
                    break;
                }
                case CONFIRMATION: {
                    values = getResources().getStringArray(R.array.fragment_settings_confirmation_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_confirmation_title);
                    break;
                }
                case SETTINGS_TEST_PAYMENT: {
                    values = getResources().getStringArray(R.array.fragment_settings_test_mode_value);
                    dialogTitle = getResources().getString(R.string.fragment_settings_test_mode_title);
                    break;
                }
                default: {
                    break;
                }
            }
            if (values != null && values.length > 0) {
                for (int i = beginningIndex; i < values.length; i++) {
                    RadioButton rb = new MaterialRadioButton(requireContext());
                    rb.setText(values[i]);
                    // Arrays read from their first entry give a button id 0, so 0 is a valid
                    // choice here; only -1 means nothing is checked.
                    rb.setId(i);
                    if (i == checkedIndex) {
                        rb.setChecked(true);
                    }
                    radioGroup.addView(rb);
                }
            }

        }

        @Override
        public void onClick(View v) {
            // Ignores clicks on views that are not TextViews, since the result is written back
            // with setText.
            if (v instanceof TextView) {
                LayoutInflater mainInflater = getLayoutInflater();
                View mainLayout = mainInflater.inflate(R.layout.fragment_settings_alert_dialog_alternative, null);
                RadioGroup radioGroup = mainLayout.findViewById(R.id.fragment_settings_alertdialog_radioroup);
                // Generic title first, so a key with no case in fillChoices still shows some
                // message.
                dialogTitle = getResources().getString(R.string.fragment_settings_alert_dialog_settings_title);

                // The tag holds the current index as an Integer, so toString gives text such as
                // "3". A missing tag (NullPointerException) or non-numeric text falls back to 0.
                int checkedIndex = 0;
                try {
                    checkedIndex = Integer.parseInt(v.getTag().toString());
                } catch (NumberFormatException | NullPointerException e) {
                    // do nothing, checkedIndex = 0
                }

                // A listener built without a key, or a NullPointerException while filling, ends
                // the click with no dialog.
                if (this.setting != null) {
                    try {
                        fillChoices(radioGroup, this.setting, checkedIndex);
                    } catch (NullPointerException e) {
                        return;
                    }

                } else {
                    return;
                }

                final AlertDialog dialog;
                AlertDialog.Builder builder;
                FragmentActivity activity = getActivity();
                // getActivity() returns null once the fragment is detached, and then no dialog is
                // built.
                if (activity != null) {
                    builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                } else {
                    return;
                }
                // The per-setting title goes in as the message, above the radio group from the
                // inflated layout.
                dialog = builder.setMessage(dialogTitle)
                        .setView(mainLayout)
                        .setPositiveButton(R.string.fragment_settings_alert_dialog_save, (dialogInterface, i) -> {
                            // -1 means no button is checked, which keeps the old tag and text.
                            // This happens, for example, when a method field opened with index 0
                            // has no button pre-checked and the user saves without picking one.
                            if (radioGroup.getCheckedRadioButtonId() != -1) {
                                int id = radioGroup.getCheckedRadioButtonId();
                                RadioButton radioButton = (RadioButton) radioGroup.findViewById(id);
                                // The id is stored as an Integer tag, the same form applySettings
                                // uses, so saveSettings and the next click read it the same way.
                                v.setTag(id);
                                ((TextView) v).setText(radioButton.getText().toString());
                                // Only marks the settings as changed; the actual upload happens in
                                // onPause.
                                settingsChanged = true;
                            }
                        })
                        .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, (dialogInterface, i) -> {
                        })
                        .create();

                dialog.show();

            }


        }
    }

    /**
     * Lets the user fill in a wallet only while its field is empty; clicking a filled field shows
     * a toast instead of an editor.
     */
    public class WalletClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v instanceof TextView) {
                String textToShow = ((TextView) v).getText().toString();
                if (textToShow.isEmpty()) {
                    LayoutInflater inflater = getLayoutInflater();
                    View walletSettingsAlertDialog = inflater.inflate(R.layout.fragment_settings_alert_dialog, null);
                    final EditText input = walletSettingsAlertDialog.findViewById(R.id.fragment_settings_alerdialog_input);
                    input.setHint(textToShow);

                    final AlertDialog dialog;
                    AlertDialog.Builder walletDialogBuilder;
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        walletDialogBuilder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme);
                    } else {
                        return;
                    }
                    // Save copies the typed text into the field whether or not it is empty.
                    dialog = walletDialogBuilder.setTitle(R.string.fragment_settings_alert_dialog_wallets_title)
                            .setView(walletSettingsAlertDialog)
                            .setPositiveButton(R.string.fragment_settings_alert_dialog_save, (dialogInterface, i) -> {
                                    ((TextView) v).setText(input.getText().toString());
                                    // Only marks the wallets as changed; saveWallets runs later in
                                    // onPause.
                                    walletsChanged = true;
                            })
                            .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, (dialogInterface, i) -> {

                            })
                            .create();

                    dialog.show();
                } else {
                    // getContext() may return null after detach; showMessage skips the toast then.
                    showMessage(getContext(), R.string.fragment_settings_orders_onclick_msg);
                }
            }

        }
    }

    /**
     * Shows a message that stays until the user presses OK, raised above the bottom edge by
     * snackbar_margin_bottom. When getView() is null, the NullPointerException is caught and
     * nothing is shown.
     */
    private void showSnackbar(String message) {
        try {
            // LENGTH_INDEFINITE keeps the snackbar up until its action is pressed; the action's
            // empty handler still dismisses it.
            Snackbar snackbar = Snackbar.make(getView().getRootView(), message, Snackbar.LENGTH_INDEFINITE)
                    .setBackgroundTint(getResources().getColor(R.color.colorPrimary))
                    .setAction(R.string.msg_ok, (view) -> {
                    });
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            // Lets long messages, such as the domain message with its URL, wrap instead of being
            // cut to one line.
            textView.setSingleLine(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
                // Only the bottom margin grows. For example, a bottom margin of 0 plus a dimension
                // that resolves to 56 px becomes 56 px.
                params.setMargins(
                        params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        params.bottomMargin + (int) getResources().getDimension(R.dimen.snackbar_margin_bottom));
                sbView.setLayoutParams(params);
            }
            snackbar.show();
        } catch (NullPointerException e) {
            return;
        }
    }

    /**
     * Edits a free-text field in a dialog. The no-argument constructor leaves setting null and is
     * used for fields with no special handling, while SITE_URL, SECRET_WORD and SECRET_WORD_IN get
     * extra rules below.
     */
    public class TextInputClickListener implements View.OnClickListener {
        SettingKey setting;

        public TextInputClickListener() {
        }

        public TextInputClickListener(SettingKey param) {
            this.setting = param;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                String textToShow;
                LayoutInflater inflater = getLayoutInflater();
                final View settingsLayout = inflater.inflate(R.layout.fragment_settings_alert_dialog, null);
                final EditText input = settingsLayout.findViewById(R.id.fragment_settings_alerdialog_input);
                // Secret word dialogs open blank instead of showing the placeholder text from the
                // field.
                if (setting != null && (setting == SettingKey.SECRET_WORD || setting == SettingKey.SECRET_WORD_IN)) {
                    textToShow = "";
                } else {
                    textToShow = ((TextView) v).getText().toString();
                }
                input.setText(textToShow);
                // Captured when the dialog opens, so the save handler can tell whether the site
                // URL changed.
                final String oldSettingValue = textToShow;
                final AlertDialog dialog;
                AlertDialog.Builder builder;
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                            .setTitle(R.string.fragment_settings_alert_dialog_settings_title)
                            .setView(settingsLayout)
                            .setPositiveButton(R.string.fragment_settings_alert_dialog_save, (dialogInterface, i) -> {
                                    // A secret word saved empty keeps its placeholder and marks nothing changed.
                                    if ((setting == SettingKey.SECRET_WORD || setting == SettingKey.SECRET_WORD_IN) && input.getText().length() == 0) return;
                                    ((TextView) v).setText(input.getText().toString());
                                    settingsChanged = true;
                                    if (setting != null && setting == SettingKey.SITE_URL && !input.getText().toString().equals(oldSettingValue)) {
                                        siteUrlChanged = true;
                                    }
                                    // Checks right after each save so the user sees a domain
                                    // mismatch immediately. The result is ignored here; onPause checks
                                    // again before saving.
                                    validateUrls();
                            })
                            .setNegativeButton(R.string.fragment_settings_alert_dialog_cancel, (dialogInterface, i) -> {

                            });
                    // Only the site URL dialog carries the extra message, since a changed site URL
                    // triggers requestActivation in onPause.
                    if (setting != null && setting == SettingKey.SITE_URL) {
                        builder.setMessage(R.string.fragment_settings_deactivated_msg);
                    }

                    dialog = builder.create();

                    dialog.show();
                }

                // Forces the soft keyboard up with focus in the input. When getActivity() is null,
                // including the case where no dialog was shown above, the NullPointerException is
                // caught and the step is skipped.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    input.requestFocus();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                } catch (NullPointerException e) {
                    //ignore
                }
            }

        }
    }

    boolean validateUrls() {
        TextView shopUrlTv = getView().findViewById(R.id.fragment_settings_site_url_value_tv);
        TextView resultUrlTv = getView().findViewById(R.id.fragment_settings_notification_url_value_tv);
        TextView successUrlTv = getView().findViewById(R.id.fragment_settings_success_url_value_tv);
        TextView failureUrlTv = getView().findViewById(R.id.fragment_settings_failure_url_value_tv);

        String shopUrlStr = shopUrlTv.getText().toString();
        String resultUrlStr = resultUrlTv.getText().toString();
        String successUrlStr = successUrlTv.getText().toString();
        String failureUrlStr = failureUrlTv.getText().toString();

        if (resultUrlStr.startsWith(shopUrlStr) && successUrlStr.startsWith(shopUrlStr) && failureUrlStr.startsWith(shopUrlStr)) {
            return true;
        } else {
            showSnackbar(getResources().getString(R.string.fragment_settings_same_domain_msg, shopUrlStr));
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layer type is set on the parent container, not on the inflated layout, so the
        // container draws in software from API 21 on; a null container is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && container != null) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void showMessage(Context context, int resourceIdString) {
        // A null context, which getAppContext or getContext can return after detach, skips the
        // toast.
        if (context != null)
            Toast.makeText(context, resourceIdString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showMessage(Context context, String message) {
        // Empty messages are also skipped, so callers may pass an empty string when there is
        // nothing to show.
        if (context != null && !message.isEmpty())
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These fields outlive the view, so they are cleared to drop any flag tied to a previous
        // view's fields.
        siteUrlChanged = false;
        settingsChanged = false;
        walletsChanged = false;
        notificationChanged = false;

        // A new presenter is made for each view, and it must exist before onResume calls refresh.
        presenter = new SettingsPresenterImpl(this);

        progressBar = (LottieAnimationView) view.findViewById(R.id.fragment_settings_pb);
        // Must come before applySettings, which uses notificationText.
        setupNotificationSwitch();
        settingsLayoutRoot = view.findViewById(R.id.fragment_settings_settings_layout_root);
        walletsLayoutRoot = view.findViewById(R.id.fragment_settings_wallets_layout_root);
    }


    @Override
    public void applySettings(AccountSettingsResponsePOJO.Settings retrievedSettings) {
        // Uses notificationText from setupNotificationSwitch, so this needs onViewCreated to have
        // run.
        notificationText.getParent().requestChildFocus(notificationText, notificationText);

        TextView siteName = getView().findViewById(R.id.fragment_settings_site_name_value_tv);
        siteName.setText(retrievedSettings.getSiteName());
        siteName.setOnClickListener(new SettingsFragment.TextInputClickListener());


        TextView siteUrl = getView().findViewById(R.id.fragment_settings_site_url_value_tv);
        siteUrl.setText(retrievedSettings.getSiteUrl());
        siteUrl.setOnClickListener(new SettingsFragment.TextInputClickListener(SettingKey.SITE_URL));


        EditText secretWord = getView().findViewById(R.id.fragment_settings_secret_word_value_tv);
        // The secret words are not read from retrievedSettings. The placeholder is shown instead,
        // and saveSettings leaves out any field still equal to it.
        secretWord.setText(getResources().getString(R.string.fragment_settings_secret_word_placeholder));
        secretWord.setOnClickListener(new SettingsFragment.TextInputClickListener(SettingKey.SECRET_WORD));

        EditText secretWordIn = getView().findViewById(R.id.fragment_settings_secret_word_in_value_tv);
        secretWordIn.setText(getResources().getString(R.string.fragment_settings_secret_word_placeholder));
        secretWordIn.setOnClickListener(new SettingsFragment.TextInputClickListener(SettingKey.SECRET_WORD_IN));

        TextView resultUrl = getView().findViewById(R.id.fragment_settings_notification_url_value_tv);
        resultUrl.setText(retrievedSettings.getNotificationUrl());
        resultUrl.setOnClickListener(new SettingsFragment.TextInputClickListener());

        TextView successUrl = getView().findViewById(R.id.fragment_settings_success_url_value_tv);
        successUrl.setText(retrievedSettings.getSuccessUrl());
        successUrl.setOnClickListener(new SettingsFragment.TextInputClickListener());

        TextView failureUrl = getView().findViewById(R.id.fragment_settings_failure_url_value_tv);
        failureUrl.setText(retrievedSettings.getFailureUrl());
        failureUrl.setOnClickListener(new SettingsFragment.TextInputClickListener());

        TextView notificationMethod = getView().findViewById(R.id.fragment_settings_notification_method_value_tv);
        // The server value is an index: it picks the display text from the string array and is
        // kept as the tag, so the tag and the radio button ids in fillChoices share one numbering.
        notificationMethod.setText(getResources().obtainTypedArray(R.array.fragment_settings_orders_url_method_value).getString(retrievedSettings.getNotificationMethod()));
        notificationMethod.setTag(retrievedSettings.getNotificationMethod());
        notificationMethod.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.NOTIFICATION_METHOD));

        TextView successMethod = getView().findViewById(R.id.fragment_settings_success_method_value_tv);
        successMethod.setText(getResources().obtainTypedArray(R.array.fragment_settings_return_method_value).getString(retrievedSettings.getSuccessMethod()));
        successMethod.setTag(retrievedSettings.getSuccessMethod());
        successMethod.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.SUCCESS_METHOD));

        TextView failureMethod = getView().findViewById(R.id.fragment_settings_failure_method_value_tv);
        failureMethod.setText(getResources().obtainTypedArray(R.array.fragment_settings_return_method_value).getString(retrievedSettings.getFailureMethod()));
        failureMethod.setTag(retrievedSettings.getFailureMethod());
        failureMethod.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.FAILURE_METHOD));

        TextView intType = getView().findViewById(R.id.fragment_settings_int_type_value_tv);
        intType.setText(getResources().obtainTypedArray(R.array.fragment_settings_int_type_value).getString(retrievedSettings.getIntType()));
        intType.setTag(retrievedSettings.getIntType());
        intType.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.INT_TYPE));

        TextView whoPayCom = getView().findViewById(R.id.fragment_settings_who_pay_com_value_tv);
        whoPayCom.setText(getResources().obtainTypedArray(R.array.fragment_settings_who_pay_com_value).getString(retrievedSettings.getWhoPayCom()));
        whoPayCom.setTag(retrievedSettings.getWhoPayCom());
        whoPayCom.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.WHO_PAY_COM));

        TextView confirmation = getView().findViewById(R.id.fragment_settings_confirmation_value_tv);
        confirmation.setText(getResources().obtainTypedArray(R.array.fragment_settings_confirmation_value).getString(retrievedSettings.getConfirmation()));
        confirmation.setTag(retrievedSettings.getConfirmation());
        confirmation.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.CONFIRMATION));

        // confirmOrders, confirmOrdersSms and ordersNeedPhone are display-only: they get no tag
        // and no listener, and saveSettings does not send them.
        TextView confirmOrders = getView().findViewById(R.id.fragment_settings_confirm_orders_value_tv);
        confirmOrders.setText(getResources().obtainTypedArray(R.array.fragment_settings_confirm_value).getString(retrievedSettings.getConfirmOrders()));

        TextView confirmOrdersSms = getView().findViewById(R.id.fragment_settings_confirmOrdersSms_value_tv);
        confirmOrdersSms.setText(getResources().obtainTypedArray(R.array.fragment_settings_confirm_value).getString(retrievedSettings.getConfirmOrdersSms()));

        TextView ordersNeedPhone = getView().findViewById(R.id.fragment_settings_orders_need_phone_value_tv);
        ordersNeedPhone.setText(getResources().obtainTypedArray(R.array.fragment_settings_orders_need_phone_value).getString(retrievedSettings.getOrdersNeedPhone()));

        TextView testMode = getView().findViewById(R.id.fragment_settings_test_mode_value_tv);
        testMode.setText(getResources().obtainTypedArray(R.array.fragment_settings_test_mode_value).getString(retrievedSettings.getSettings_test_payment()));
        testMode.setTag(retrievedSettings.getSettings_test_payment());
        testMode.setOnClickListener(new SettingsFragment.SettingClickListener(SettingKey.SETTINGS_TEST_PAYMENT));

    }

    @Override
    public void applWallets(WalletsResponsePOJO.Wallets wallets) {
        TextView oooPayPurse = getView().findViewById(R.id.fragment_settings_ooopay_value_tv);
        oooPayPurse.setText(wallets.getOooPay());
        oooPayPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView cardPurse = getView().findViewById(R.id.fragment_settings_visa_ru_value_tv);
        cardPurse.setText(wallets.getCard());
        cardPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView cardP2PPurse = getView().findViewById(R.id.fragment_settings_p2p_value_tv);
        cardP2PPurse.setText(wallets.getCardP2p());
        cardP2PPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView cardIntPurse = getView().findViewById(R.id.fragment_settings_visa_int_value_tv);
        cardIntPurse.setText(wallets.getCardInt());
        cardIntPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView wmzPurse = getView().findViewById(R.id.fragment_settings_wmz_value_tv);
        wmzPurse.setText(wallets.getWmz());
        wmzPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView yandexPurse = getView().findViewById(R.id.fragment_settings_yandex_value_tv);
        yandexPurse.setText(wallets.getYandex());
        yandexPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView payeerPurse = getView().findViewById(R.id.fragment_settings_payeer_value_tv);
        payeerPurse.setText(wallets.getPayeer());
        payeerPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView w1Purse = getView().findViewById(R.id.fragment_settings_w1_value_tv);
        w1Purse.setText(wallets.getW1());
        w1Purse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView qiwiPurse = getView().findViewById(R.id.fragment_settings_qiwi_value_tv);
        qiwiPurse.setText(wallets.getQiwi());
        qiwiPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView wmrPurse = getView().findViewById(R.id.fragment_settings_wmr_value_tv);
        wmrPurse.setText(wallets.getWmr());
        wmrPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

        TextView paypalPurse = getView().findViewById(R.id.fragment_settings_paypal_value_tv);
        paypalPurse.setText(wallets.getPaypal());
        paypalPurse.setOnClickListener(new SettingsFragment.WalletClickListener());

    }

    @Override
    public void showProgress(boolean show) {
        if (!show) {
            settingsLayoutRoot.setVisibility(View.VISIBLE);
            walletsLayoutRoot.setVisibility(View.VISIBLE);
        } else {
            settingsLayoutRoot.setVisibility(View.INVISIBLE);
            walletsLayoutRoot.setVisibility(View.INVISIBLE);
        }
        progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        // playAnimation runs whether the bar is being shown or hidden.
        progressBar.playAnimation();
    }

    @Override
    public String getToken() {
        return TAG;
    }

    @Override
    public void showError(String message) {
        ((ZaltaToMainActivity) getActivity()).showMessage(message);
    }

    /**
     * Returns null when isDetached() is true or no activity is available. showMessage relies on that null
     * check to skip the toast.
     */
    @Override
    public Context getAppContext() {
        if (!isDetached()) {
            try {
                // The application context is returned instead of the activity, so a caller holding
                // it does not keep the activity alive.
                return getActivity().getApplicationContext();
            } catch (NullPointerException specifiedException) {
                return null;
            }
        } else {
            return null;
        }
    }


    @Override
    public void reset() {
        progressBar.setVisibility(View.INVISIBLE);
        settingsLayoutRoot.setVisibility(View.VISIBLE);
        walletsLayoutRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the content while paused; onResume shows it again.
        if (getView() != null)
            getView().setVisibility(View.INVISIBLE);
        // validateUrls runs only when settings changed, so no snackbar appears on a pause without
        // edits. If it fails, nothing is sent and settingsChanged and siteUrlChanged stay set, so
        // the next pause tries again.
        if (settingsChanged && validateUrls()) {
            saveSettings();
            // Activation is requested only after the settings with the new URL have been passed to
            // the presenter.
            if (siteUrlChanged) {
                presenter.requestActivation();
            }
            settingsChanged = siteUrlChanged = false;
        }
        if (walletsChanged) {
            saveWallets();
            walletsChanged = false;
        }
        if (notificationChanged) {
            presenter.sendPushSettings();
            notificationChanged = false;
        }
        // cancel runs on every pause, after any save calls above have been made.
        presenter.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the INVISIBLE set in onPause.
        if (getView() != null)
            getView().setVisibility(View.VISIBLE);
        // Reloads settings and wallets each time. The results come back through applySettings and
        // applWallets, which reattach the listeners.
        presenter.refresh();
    }
}
