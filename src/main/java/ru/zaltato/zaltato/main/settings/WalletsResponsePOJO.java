/*
 * Gson model of the wallets reply: type, desc and data.wallets, which holds each payment wallet
 * value as a string. SettingsNetworkPresenter shows data.wallets when type equals "success"
 * ignoring case, and it stores that object with Gson. Later it reads stored JSON back as Wallets,
 * whether that JSON came from this reply or from the data saveWallets sent.
 */
package ru.zaltato.zaltato.main.settings;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class WalletsResponsePOJO {

    /**
     * A null type makes the caller's equalsIgnoreCase call throw, and the caller reports that as a
     * data error.
     */
    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("desc")
    private String desc;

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

    //inner class
    @Keep
    public class Data {

        /**
         * Null when the key is missing; the caller passes that null on to the view unchanged.
         */
        @Expose
        @SerializedName("wallets")
        private Wallets wallets;

        public Wallets getWallets() {
            return wallets;
        }

        public void setWallets(Wallets wallets) {
            this.wallets = wallets;
        }

    }

    /**
     * Wallet values are kept as strings and passed through unchanged. The object is stored locally
     * and parsed back by readWallets; each field also reads the key save_wallets sends it under.
     */
    public class Wallets {

        /**
         * Gson accepts either name when reading, so {"ooopay":"x"} and {"ooopay_purse":"x"} both
         * set this field. It writes only the first name, so stored JSON uses "ooopay".
         */
        @Expose
        @SerializedName(value = "ooopay", alternate = "ooopay_purse")
        private String ooopay;
        @Expose
        @SerializedName(value = "card", alternate = "card_purse")
        private String card;
        /**
         * The alternate key matches SettingKey.SETTINGS_CARDINT_PURSE.toString(), just as each
         * alternate here matches a lowercased SettingKey purse constant.
         */
        @Expose
        @SerializedName(value = "cardint", alternate = "settings_cardint_purse")
        private String cardInt;
        @Expose
        @SerializedName(value = "card_p2p", alternate = "settings_card_p2p")
        private String cardP2p;
        @Expose
        @SerializedName(value = "wmr", alternate = "wmr_purse")
        private String wmr;
        @Expose
        @SerializedName(value = "wmz", alternate = "wmz_purse")
        private String wmz;
        @Expose
        @SerializedName(value = "yandex", alternate = "yandex_purse")
        private String yandex;
        @Expose
        @SerializedName(value = "payeer", alternate = "payeer_purse")
        private String payeer;
        @Expose
        @SerializedName(value = "w1", alternate = "w1_purse")
        private String w1;
        @Expose
        @SerializedName(value = "qiwi", alternate = "qiwi_purse")
        private String qiwi;
        @Expose
        @SerializedName(value = "paypal", alternate = "settings_paypal_purse")
        private String paypal;

        //region getters
        public String getCard() {
            // Wallets has no setters, so these values come only from Gson, and each getter returns
            // null for a key absent from the JSON.
            return card;
        }

        public String getCardP2p() {
            return cardP2p;
        }

        public String getCardInt() {
            return cardInt;
        }

        public String getOooPay() {
            return ooopay;
        }

        public String getPayeer() {
            return payeer;
        }

        public String getPaypal() {
            return paypal;
        }

        public String getQiwi() {
            return qiwi;
        }

        public String getW1() {
            return w1;
        }

        public String getWmr() {
            return wmr;
        }

        public String getWmz() {
            return wmz;
        }

        public String getYandex() {
            return yandex;
        }
        //endregion

    }

}
