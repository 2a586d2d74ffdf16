/*
 * Gson model of a purchases response, made of a type, an optional desc and a list of purchase
 * entries. Each entry returns the server's strings as they are, with two exceptions: getDate
 * shortens long dates, and getReview_id turns a missing id into "0", which hasReview treats as no
 * review.
 */
package ru.zaltato.zaltato.fkwallet.purchase;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class PurchaseResponsePOJO {

    @Expose
    @SerializedName("type")
    private String type;

    /**
     * Stays null when the response has no data key.
     */
    @Expose
    @SerializedName("data")
    private List<Data> data = null;

    @Expose
    @SerializedName("desc")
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

        @Expose
        @SerializedName("desc")
        private String desc;

        @Expose
        @SerializedName("shop_order_id")
        private String shopOrderId;

        @Expose
        @SerializedName("date")
        private String date;

        @Expose
        @SerializedName("status")
        private String status;

        @Expose
        @SerializedName("amount")
        private String amount;

        @Expose
        @SerializedName("order_id")
        private String orderId;

        @Expose
        @SerializedName("shop")
        private String shop;

        @Expose
        @SerializedName("review_id")
        private String review_id;

        public String getAmount() {
            return amount;
        }

        /**
         * Values longer than 18 characters lose their last three. For example, a 19-character
         * value comes back as 16 characters, while values of 18 or fewer pass unchanged.
         */
        public String getDate() {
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

        /**
         * A null or empty id reads as "0", so callers never get null or an empty string.
         */
        public String getReview_id() {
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

        /**
         * True only for a non-empty id other than "0". Null, empty and "0" all count as no review.
         */
        public boolean hasReview() {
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
