package ru.zaltato.zaltato.main.settings;

import androidx.annotation.Keep;

import c.a.c.v.c_2;

/**
 * Envelope of the wallets response, with the same shape as AccountSettingsResponsePOJO. The caller
 * reads data.wallets only when type is "success", ignoring case.
 */
@Keep
public class WalletsResponsePOJO {

    @c.a.c.v.a_2
    @c_2("type")
    private String type;

    @c.a.c.v.a_2
    @c_2("desc")
    private String desc;

    @c.a.c.v.a_2
    @c_2("data")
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

        @c.a.c.v.a_2
        @c_2("wallets")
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
     * and parsed back by readWallets, so a saved wallets string must parse into this same shape.
     */
    public class Wallets {

        @c.a.c.v.a_2
        @c_2("ooopay")
        private String ooopay;
        @c.a.c.v.a_2
        @c_2("card")
        private String card;
        @c.a.c.v.a_2
        @c_2("cardint")
        private String cardInt;
        @c.a.c.v.a_2
        @c_2("card_p2p")
        private String cardP2p;
        @c.a.c.v.a_2
        @c_2("wmr")
        private String wmr;
        @c.a.c.v.a_2
        @c_2("wmz")
        private String wmz;
        @c.a.c.v.a_2
        @c_2("yandex")
        private String yandex;
        @c.a.c.v.a_2
        @c_2("payeer")
        private String payeer;
        @c.a.c.v.a_2
        @c_2("w1")
        private String w1;
        @c.a.c.v.a_2
        @c_2("qiwi")
        private String qiwi;
        @c.a.c.v.a_2
        @c_2("paypal")
        private String paypal;

        //region getters
        public String getCard() {
            return card;
        }

        public String getCardP2p() {
            return cardP2p;
        }

        public String getCardInt() {
            return cardInt;
        }

        /**
         * The getter name differs in case from the field ooopay.
         */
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
