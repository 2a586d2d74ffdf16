package ru.zaltato.zaltato.main.orders;

import androidx.annotation.Keep;

import c.a.c.v.a_2;
import c.a.c.v.c_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Body of the orders request. The presenter treats a type of "success", in any case, as a passed
 * request and shows desc otherwise.
 */
@Keep
public class OrdersResponsePOJO {

    @c_2("data")
    @a_2
    private OrdersResponsePOJO.Data data;

    @c_2("desc")
    @a_2
    private String desc;

    @c_2("type")
    @a_2
    private String type;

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
    /**
     * Inner, not static, so each Data belongs to an enclosing OrdersResponsePOJO instance.
     */
    @Keep
    public class Data {

        @c_2("debug")
        @a_2
        private String debug;

        /**
         * Stays null when the response has no orders. Callers check for both null and empty.
         */
        @c_2("orders")
        @a_2
        private List<OrdersResponsePOJO.Order> orders = null;

        @c_2("time")
        @a_2
        private String time;

        @c_2("total")
        @a_2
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
         * Parses on every call. A missing or non-numeric total throws NumberFormatException
         * instead of returning a default.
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

        @c_2("amount")
        @a_2
        private String amount;

        @c_2("cur_id")
        @a_2
        private String curId;

        @c_2("currency_name")
        @a_2
        private String currency_name;

        @c_2("date")
        @a_2
        private String date;

        @c_2("description")
        @a_2
        private String description;

        @c_2("email")
        @a_2
        private String email;

        @c_2("id")
        @a_2
        private String id;

        @c_2("intid")
        @a_2
        private String intid;

        @c_2("status")
        @a_2
        private String status;

        @c_2("us_order_id")
        @a_2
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
         * Turns "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm" and drops the seconds. Text that
         * does not parse is returned unchanged. Locale.US keeps the digits and separators fixed
         * whatever the device locale is.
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
            // A null intid comes out as the text "null" after the sign.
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
