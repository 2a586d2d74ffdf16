/*
 * Setting and wallet key constants whose toString gives the lowercase JSON key name.
 */
package ru.zaltato.zaltato.main.settings;

/**
 * Enum constants of setting keys
 */
public enum SettingKey {

    //shop settings keys
    SITE_NAME,
    SITE_URL,
    SECRET_WORD_IN,
    SECRET_WORD,
    NOTIFICATION_URL,
    NOTIFICATION_METHOD,
    SUCCESS_URL,
    SUCCESS_METHOD,
    FAILURE_URL,
    FAILURE_METHOD,
    INT_TYPE,
    WHO_PAY_COM,
    CONFIRMATION,
    SETTINGS_TEST_PAYMENT,

    //purse shop keys
    OOOPAY_PURSE,
    CARD_PURSE,
    SETTINGS_CARDINT_PURSE,
    SETTINGS_CARD_P2P,
    WMR_PURSE,
    WMZ_PURSE,
    YANDEX_PURSE,
    PAYEER_PURSE,
    W1_PURSE,
    QIWI_PURSE,
    SETTINGS_PAYPAL_PURSE;

    @Override
    public String toString() {
        // Lowercases the constant name; for example, SECRET_WORD_IN gives "secret_word_in" and
        // QIWI_PURSE gives "qiwi_purse", which are keys the response models read.
        return this.name().toLowerCase();
    }

}
