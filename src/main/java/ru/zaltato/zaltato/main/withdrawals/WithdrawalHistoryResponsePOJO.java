/*
 * Holds the parsed withdrawal-history response: an envelope with data, desc and type, where Data
 * carries a total and a list of Order entries. Gson's @SerializedName and @Expose map the fields
 * to JSON keys, and @Keep holds them through code shrinking. Order values reach
 * WithdrawalHistoryAdapter as strings, and only the date is reshaped on the way out.
 */
package ru.zaltato.zaltato.main.withdrawals;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class WithdrawalHistoryResponsePOJO {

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

    @Keep
    public class Data {

        @Expose
        @SerializedName("total")
        private String total;
        @Expose
        @SerializedName("orders")
        private List<Order> orders = null;

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<Order> getOrders() {
            return orders;
        }

        public void setOrders(List<Order> orders) {
            this.orders = orders;
        }

    }

    @Keep
    public class Order {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("purse")
        private String purse;
        /**
         * Raw status such as "completed", "new" or "error", turned into a coloured label by
         * WithdrawalHistoryAdapter.
         */
        @Expose
        @SerializedName("status")
        private String status;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Parses the stored "yyyy-MM-dd HH:mm:ss" text and returns it as "dd-MM-yyyy HH:mm",
         * dropping the seconds. Text that does not parse comes back unchanged, and the stored
         * field itself is never modified.
         */
        public String getDate() {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date d = sdf.parse(date);
                SimpleDateFormat ft = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                return ft.format(d);
            } catch (ParseException ignore) {
            }

            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPurse() {
            return purse;
        }

        public void setPurse(String purse) {
            this.purse = purse;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

}
