package ru.zaltato.zaltato.fkwallet.purchase;

import androidx.annotation.Keep;

import c.a.c.v.a_2;
import c.a.c.v.c_2;

import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming this class and its members.
 */
@Keep
public class PurchaseResponsePOJO {

    @a_2
    @c_2("type")
    private String type;

    @a_2
    @c_2("data")
    private List<Data> data = null;

    @a_2
    @c_2("desc")
    private String desc;

    public List<Data> getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public void setData(List<Data> data) {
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

        @a_2
        @c_2("desc")
        private String desc;

        @a_2
        @c_2("shop_order_id")
        private String shopOrderId;

        @a_2
        @c_2("date")
        private String date;

        @a_2
        @c_2("status")
        private String status;

        @a_2
        @c_2("amount")
        private String amount;

        @a_2
        @c_2("order_id")
        private String orderId;

        @a_2
        @c_2("shop")
        private String shop;

        @a_2
        @c_2("review_id")
        private String review_id;

        public String getAmount() {
            return amount;
        }

        public String getDate() {
            // Values longer than 18 characters lose their last three; a 19-character value comes
            // back with 16. A null date throws NullPointerException.
            if (date.length() > 18)
                return date.substring(0, date.length()-3);
            else
                return date;
        }

        public String getDesc() {
            return desc;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getReview_id() {
            // Null and empty both become "0", so hasReview treats them the same as an explicit
            // "0".
            if (review_id == null || review_id.isEmpty()) return "0";
            return review_id;
        }

        public String getShop() {
            return shop;
        }

        public String getShopOrderId() {
            return shopOrderId;
        }

        public String getStatus() {
            return status;
        }

        public boolean hasReview() {
            // Goes through the getter, so a missing id counts as no review.
            return !getReview_id().equals("0");
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setReview_id(String review_id) {
            this.review_id = review_id;
        }

        public void setShop(String shop) {
            this.shop = shop;
        }

        public void setShopOrderId(String shopOrderId) {
            this.shopOrderId = shopOrderId;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
