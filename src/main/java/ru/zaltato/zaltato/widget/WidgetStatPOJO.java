/*
 * Holds the widget statistics reply that Gson fills from JSON: a status type, a description and a
 * nested Data block with balance, order counts, profit and currency. The two widget providers read
 * type to decide whether to redraw, then read display strings from Data. Data's getters never
 * return null: a missing or empty number becomes a fixed dash marker and a missing currency
 * becomes an empty string, so callers can join values without null checks.
 */
package ru.zaltato.zaltato.widget;

import android.os.Build;
import android.text.Html;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class WidgetStatPOJO {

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

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Keep
    public class Data {
        /**
         * Stands in for any missing or empty numeric value; for example, an absent balance makes
         * the widget text "- - " followed by the currency.
         */
        private static final String NONE_DATA = "- -";

        @Expose
        @SerializedName("balance")
        private String balance;
        @Expose
        @SerializedName("today_orders")
        private String today_orders;
        @Expose
        @SerializedName("month_orders")
        private String month_orders;
        @Expose
        @SerializedName("today_profit")
        private String today_profit;
        @Expose
        @SerializedName("month_profit")
        private String month_profit;
        @Expose
        @SerializedName("currency")
        private String currency;

        public String getBalance() {
            return (balance != null && balance.length() > 0) ? balance : NONE_DATA;
        }

        /**
         * Decodes HTML entities in the currency text, so a value such as "&amp;" is shown as "&".
         * Android N and later use the mode flag; older versions use the one-argument form.
         */
        public String getCurrency() {
            String res = "";
            if (currency != null && currency.length() > 0) {
                res = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        ? String.valueOf(Html.fromHtml(currency, Html.FROM_HTML_MODE_LEGACY))
                        : String.valueOf(Html.fromHtml(currency));
            }
            return res;
        }

        public String getMonth_orders() {
            return (month_orders != null && month_orders.length() > 0) ? month_orders : NONE_DATA;
        }

        public String getMonth_profit() {
            return (month_profit != null && month_profit.length() > 0) ? month_profit : NONE_DATA;
        }

        public String getToday_orders() {
            return (today_orders != null && today_orders.length() > 0) ? today_orders : NONE_DATA;
        }

        public String getToday_profit() {
            return (today_profit != null && today_profit.length() > 0) ? today_profit : NONE_DATA;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setMonth_orders(String month_orders) {
            this.month_orders = month_orders;
        }

        public void setMonth_profit(String month_profit) {
            this.month_profit = month_profit;
        }

        public void setToday_orders(String today_orders) {
            this.today_orders = today_orders;
        }

        public void setToday_profit(String today_profit) {
            this.today_profit = today_profit;
        }
    }
}
