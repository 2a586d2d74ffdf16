package ru.zaltato.zaltato.fkwallet;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to getWalletBalance. Data is also what ZaltaToStorage keeps as JSON and reads back, so it
 * must parse from its own serialised form.
 */
@Keep
public class FKWalletBalancePOJO {

    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getDesc() {
        return desc;
    }

    public Data getData() {
        return data;
    }

    /**
     * One balance string per currency code; a currency missing from the reply stays null.
     */
    @Keep
    public static class Data {

        @SerializedName("RUR")
        @Expose
        private String rur;
        @SerializedName("USD")
        @Expose
        private String usd;
        @SerializedName("EUR")
        @Expose
        private String eur;
        @SerializedName("UAH")
        @Expose
        private String uah;
        @SerializedName("KZT")
        @Expose
        private String kzt;
        @SerializedName("BTC")
        @Expose
        private String btc;
        @SerializedName("LTC")
        @Expose
        private String ltc;
        @SerializedName("ETH")
        @Expose
        private String eth;

        public String getRUR() {
            return rur;
        }

        public String getUSD() {
            return usd;
        }

        public String getEUR() {
            return eur;
        }

        public String getUAH() {
            return uah;
        }

        public String getKZT() {
            return kzt;
        }

        public String getBTC() {
            return btc;
        }

        public String getLTC() {
            return ltc;
        }

        public String getETH() {
            return eth;
        }

        /**
         * @param code one of the codes above, as stored per header slot; any other gives null
         */
        public String getBalanceByName(String code) {
            switch (code) {
                case "RUR":
                    return rur;
                case "USD":
                    return usd;
                case "EUR":
                    return eur;
                case "UAH":
                    return uah;
                case "KZT":
                    return kzt;
                case "BTC":
                    return btc;
                case "LTC":
                    return ltc;
                case "ETH":
                    return eth;
                default:
                    return null;
            }
        }
    }
}
