/*
 * Holds the parsed currency-list response: an envelope with data, desc and type, where Data
 * carries a frozen amount and the list of Currency entries. Gson's @SerializedName binds each
 * field to its JSON key and @Expose marks it for Gson, while @Keep holds the classes and members
 * through code shrinking so reflective parsing still finds them. Currency entries go on to
 * CurrencyAdapter and WithdrawalFragment.
 */
package ru.zaltato.zaltato.main.withdrawals;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class CurrencyResponsePOJO {

    /**
     * Stays null when the response has no "data" key, like every field here that Gson does not
     * find.
     */
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("type")
    private String type;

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
     * One entry of the currency list. Its id names the icon CurrencyAdapter loads, min_amount
     * feeds the minimum-sum text, and a non-empty tooltip is shown as a toast when the currency is
     * picked.
     */
    @Keep
    public class Currency {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("tooltip")
        private String tooltip;
        @Expose
        @SerializedName("purse_exist")
        private int purseExist;
        @Expose
        @SerializedName("cashout_name")
        private String cashoutName;
        /**
         * Parsed as a double; the fragment prints it with String.valueOf, so a JSON 5 appears as
         * "5.0".
         */
        @Expose
        @SerializedName("min_amount")
        private double minAmount;
        @Expose
        @SerializedName("max_amount")
        private double maxAmount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTooltip() {
            return tooltip;
        }

        public void setTooltip(String tooltip) {
            this.tooltip = tooltip;
        }

        public int getPurseExist() {
            return purseExist;
        }

        public void setPurseExist(int purseExist) {
            this.purseExist = purseExist;
        }

        public String getCashoutName() {
            return cashoutName;
        }

        public void setCashoutName(String cashoutName) {
            this.cashoutName = cashoutName;
        }

        public double getMinAmount() {
            return minAmount;
        }

        public void setMinAmount(double minAmount) {
            this.minAmount = minAmount;
        }

        public double getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(double maxAmount) {
            this.maxAmount = maxAmount;
        }

    }

    /**
     * Payload of the response; frozen_amount is kept as a string, not as a number.
     */
    @Keep
    public class Data {

        @Expose
        @SerializedName("frozen_amount")
        private String frozenAmount;
        @Expose
        @SerializedName("currencies")
        private List<Currency> currencies = null;

        public String getFrozenAmount() {
            return frozenAmount;
        }

        public void setFrozenAmount(String frozenAmount) {
            this.frozenAmount = frozenAmount;
        }

        public List<Currency> getCurrencies() {
            return currencies;
        }

        public void setCurrencies(List<Currency> currencies) {
            this.currencies = currencies;
        }

    }

}
