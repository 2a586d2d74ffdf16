/*
 * Gson model of the account settings reply: a type string, a desc string and data.settings holding
 * the shop settings. SettingsNetworkPresenter treats a case-insensitive "success" type as valid,
 * passes data.settings to the view and writes it out again with Gson. Its readSettings later
 * parses that stored JSON directly as Settings, so the key names below must stay stable. Every
 * settings value arrives as a string, and the numeric ones are read through int getters that turn
 * unparsable input into 0.
 */
package ru.zaltato.zaltato.main.settings;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class AccountSettingsResponsePOJO {

    /**
     * The caller compares this with "success" ignoring case; a null type makes that call throw,
     * and the caller reports it as a data error.
     */
    @Expose
    @SerializedName("type")
    private String type;

    /**
     * When type is not success, the caller hands this text to showError.
     */
    @Expose
    @SerializedName("desc")
    private String desc;

    /**
     * Null when the reply has no data object; getData().getSettings() then throws
     * NullPointerException, which the caller catches.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Wrapper for the data object; its only content is the settings object.
     */
    @Keep
    public class Data {

        @Expose
        @SerializedName("settings")
        private Settings settings;

        public Settings getSettings() {
            return settings;
        }

        public void setSettings(Settings settings) {
            this.settings = settings;
        }

    }

    /**
     * Shop settings, filled either from the server reply or from JSON stored locally, so both
     * sources must use these keys.
     */
    @Keep
    public class Settings {

        /**
         * Text settings are held and returned as received, and are null when their key is missing.
         */
        @Expose
        @SerializedName("site_name")
        private String siteName;
        @Expose
        @SerializedName("site_url")
        private String siteUrl;
        @Expose
        @SerializedName("secret_word_in")
        private String secretWordIn;
        @Expose
        @SerializedName("secret_word")
        private String secretWord;
        @Expose
        @SerializedName("notification_url")
        private String notificationUrl;
        /**
         * Numeric settings such as this one stay raw strings, so Gson writes back exactly the text
         * it read; only the int getters interpret them.
         */
        @Expose
        @SerializedName("notification_method")
        private String notificationMethod;
        @Expose
        @SerializedName("success_url")
        private String successUrl;
        @Expose
        @SerializedName("success_method")
        private String successMethod;
        @Expose
        @SerializedName("failure_url")
        private String failureUrl;
        @Expose
        @SerializedName("failure_method")
        private String failureMethod;
        @Expose
        @SerializedName("int_type")
        private String intType;
        @Expose
        @SerializedName("who_pay_com")
        private String whoPayCom;
        @Expose
        @SerializedName("confirmation")
        private String confirmation;
        @Expose
        @SerializedName("confirm_orders_sms")
        private String confirmOrdersSms;
        @Expose
        @SerializedName("confirm_orders")
        private String confirmOrders;
        @Expose
        @SerializedName("orders_need_phone")
        private String ordersNeedPhone;
        /**
         * The field keeps the JSON key's underscored form, and its getter and setter names follow
         * it.
         */
        @Expose
        @SerializedName("settings_test_payment")
        private String settings_test_payment;

        public String getSiteName() {
            return siteName;
        }

        public void setSiteName(String siteName) {
            this.siteName = siteName;
        }

        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }

        public String getSecretWordIn() {
            return secretWordIn;
        }

        public void setSecretWordIn(String secretWordIn) {
            this.secretWordIn = secretWordIn;
        }

        public String getSecretWord() {
            return secretWord;
        }

        public void setSecretWord(String secretWord) {
            this.secretWord = secretWord;
        }

        /**
         * Parses the stored text as a base-10 int. For example, "2" gives 2, while null, "",
         * "abc", " 1" (no trimming) and text beyond int range all land in the catch and give 0. A
         * missing value therefore reads the same as "0".
         */
        public int getNotificationMethod() {
            try {
                return Integer.parseInt(this.notificationMethod);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        /**
         * Setters take the raw string, so a value set here is read through the int getter; for
         * example, "03" returns 3.
         */
        public void setNotificationMethod(String notificationMethod) {
            this.notificationMethod = notificationMethod;
        }

        /**
         * Follows the same parse-or-0 rule as getNotificationMethod.
         */
        public int getSuccessMethod() {
            try {
                return Integer.parseInt(this.successMethod);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setSuccessMethod(String successMethod) {
            this.successMethod = successMethod;
        }

        public int getFailureMethod() {
            try {
                return Integer.parseInt(this.failureMethod);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setFailureMethod(String failureMethod) {
            this.failureMethod = failureMethod;
        }

        /**
         * Follows the same rule: "1" gives 1, and "1.0" gives 0 because only integer text parses.
         */
        public int getIntType() {
            try {
                return Integer.parseInt(intType);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setIntType(String intType) {
            this.intType = intType;
        }

        public int getWhoPayCom() {
            try {
                return Integer.parseInt(this.whoPayCom);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setWhoPayCom(String whoPayCom) {
            this.whoPayCom = whoPayCom;
        }

        public int getConfirmation() {
            try {
                return Integer.parseInt(confirmation);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setConfirmation(String confirmation) {
            this.confirmation = confirmation;
        }

        public int getConfirmOrdersSms() {
            try {
                return Integer.parseInt(this.confirmOrdersSms);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setConfirmOrdersSms(String confirmOrdersSms) {
            this.confirmOrdersSms = confirmOrdersSms;
        }

        public int getConfirmOrders() {
            try {
                return Integer.parseInt(this.confirmOrders);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setConfirmOrders(String confirmOrders) {
            this.confirmOrders = confirmOrders;
        }

        public int getOrdersNeedPhone() {
            try {
                return Integer.parseInt(this.ordersNeedPhone);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setOrdersNeedPhone(String ordersNeedPhone) {
            this.ordersNeedPhone = ordersNeedPhone;
        }

        /**
         * Follows the same parse-or-0 rule, so a missing test-payment flag reads as 0.
         */
        public int getSettings_test_payment() {
            try {
                return Integer.parseInt(this.settings_test_payment);
            } catch (NumberFormatException | NullPointerException e) {
                return 0;
            }
        }

        public void setSettings_test_payment(String settings_test_payment) {
            this.settings_test_payment = settings_test_payment;
        }

        public String getNotificationUrl() {
            return notificationUrl;
        }

        public void setNotificationUrl(String notificationUrl) {
            this.notificationUrl = notificationUrl;
        }

        public String getSuccessUrl() {
            return successUrl;
        }

        public void setSuccessUrl(String successUrl) {
            this.successUrl = successUrl;
        }

        public String getFailureUrl() {
            return failureUrl;
        }

        public void setFailureUrl(String failureUrl) {
            this.failureUrl = failureUrl;
        }

    }

}
