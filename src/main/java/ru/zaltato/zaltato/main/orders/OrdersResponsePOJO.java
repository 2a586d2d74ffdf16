/*
 * Gson model of the orders response. It holds a type string checked against "success", a
 * description used as the error message, and a data block with the order list and a total count.
 * Numbers arrive as strings: the total is parsed on each read, and the presenter parses the
 * amounts. Order reformats its date and prefixes its internal number for display.
 */
package ru.zaltato.zaltato.main.orders;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Marked to be kept during code shrinking, since Gson reaches these fields only through
 * reflection.
 */
@Keep
public class OrdersResponsePOJO {

    @SerializedName("data")
    @Expose
    private OrdersResponsePOJO.Data data;

    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("type")
    @Expose
    private String type;

    /**
     * Null when the server sends no data block. Callers read it without a check and rely on their
     * catch blocks.
     */
    public OrdersResponsePOJO.Data getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public void setData(OrdersResponsePOJO.Data data) {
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

        @SerializedName("debug")
        @Expose
        private String debug;

        @SerializedName("orders")
        @Expose
        private List<OrdersResponsePOJO.Order> orders = null;

        @SerializedName("time")
        @Expose
        private String time;

        /**
         * Count of all matching orders on the server, not the size of this page.
         */
        @SerializedName("total")
        @Expose
        private String total;

        public String getDebug() {
            return debug;
        }

        public List<OrdersResponsePOJO.Order> getOrders() {
            return orders;
        }

        public String getTime() {
            return time;
        }

        /**
         * Parses the string on every call. A missing or non-numeric value makes Integer.parseInt
         * throw NumberFormatException.
         */
        public Integer getTotal() {
            return Integer.parseInt(total);
        }

        public void setDebug(String debug) {
            this.debug = debug;
        }

        public void setOrders(List<OrdersResponsePOJO.Order> orders) {
            this.orders = orders;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTotal(String total) {
            this.total = total;
        }

    }
    @Keep
    public class Order {

        /**
         * Decimal text that the presenter parses with Double.parseDouble when summing.
         */
        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("cur_id")
        @Expose
        private String curId;

        @SerializedName("currency_name")
        @Expose
        private String currency_name;

        @SerializedName("date")
        @Expose
        private String date;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("email")
        @Expose
        private String email;

        /**
         * Also the source of the adapter's stable row id.
         */
        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("intid")
        @Expose
        private String intid;

        /**
         * A code that the adapter maps to a label, such as "new", "paid" or "completed".
         */
        @SerializedName("status")
        @Expose
        private String status;

        @SerializedName("us_order_id")
        @Expose
        private String usOrderId;

        public String getAmount() {
            return amount;
        }

        public String getCurId() {
            return curId;
        }

        public String getCurrency_name() {
            return currency_name;
        }

        /**
         * Turns the server format "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm", putting the day
         * first and dropping the seconds. Text that does not parse is returned as received.
         */
        public String getDate() {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date result = simpleDateFormat.parse(date);
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                return sdf.format(result);
            } catch (ParseException e) {
                return date;
            }
        }

        public String getDescription() {
            return description;
        }

        public String getEmail() {
            return email;
        }

        public String getId() {
            return id;
        }

        public String getIntid() {
            return "\u2116 " + intid;  //prefixes the numero sign
        }

        public String getStatus() {
            return status;
        }

        public String getUsOrderId() {
            return usOrderId;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setCurId(String curId) {
            this.curId = curId;
        }

        public void setCurrency_name(String currency_name) {
            this.currency_name = currency_name;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIntid(String intid) {
            this.intid = intid;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setUsOrderId(String usOrderId) {
            this.usOrderId = usOrderId;
        }
    }
}
