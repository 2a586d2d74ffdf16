package ru.zaltato.zaltato.fkwallet.reviews;

import androidx.annotation.Keep;

import c.a.c.v.a_2;
import c.a.c.v.c_2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Top-level reply of the reviews request. The presenter treats type "info" as success and shows
 * the reviews in data. For any other type it shows desc as a message.
 */
@Keep
public class ReviewResponsePOJO {

    /**
     * May be absent, leaving null. ReviewsFragment.showReviews handles null the same as an empty
     * list and shows the no-reviews text.
     */
    @c_2("data")
    @a_2
    private List<Data> data = null;
    @c_2("desc")
    @a_2
    private String desc;
    @c_2("time")
    @a_2
    private Integer time;
    @c_2("type")
    @a_2
    private String type;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * One review. It is an inner, non-static class, so every instance belongs to an enclosing
     * ReviewResponsePOJO.
     */
    @Keep
    public class Data {

        @c_2("arb")
        @a_2
        private String arb;
        @c_2("closed")
        @a_2
        private String closed;
        @c_2("date")
        @a_2
        private String date;
        @c_2("dialogs")
        @a_2
        private List<Dialog> dialogs = null;
        @c_2("id")
        @a_2
        private String id;
        @c_2("order_id")
        @a_2
        private String orderId;
        @c_2("rating")
        @a_2
        private String rating;
        @c_2("shop_name")
        @a_2
        private String shopName;
        @c_2("shop_url")
        @a_2
        private String shopUrl;
        @c_2("text")
        @a_2
        private String text;

        public String getArb() {
            return arb;
        }

        public void setArb(String arb) {
            this.arb = arb;
        }

        /**
         * A missing value reads as "0".
         */
        public String getClosed() {
            return closed == null ? "0" : closed;
        }

        public void setClosed(String closed) {
            this.closed = closed;
        }

        /**
         * Turns "yyyy-MM-dd HH:mm:ss" into "dd-MM-yyyy HH:mm", so day and year swap places and
         * seconds are dropped. Text that doesn't parse is returned unchanged. Both formats are
         * fixed to Locale.US, so digits don't depend on the device language.
         */
        public String getDate() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date d = format.parse(date);
                return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(d);
            } catch (ParseException pe) { return date; }
        }

        public void setDate(String date) {
            this.date = date;
        }

        public List<Dialog> getDialogs() {
            return dialogs;
        }

        public void setDialogs(List<Dialog> dialogs) {
            this.dialogs = dialogs;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        /**
         * A missing rating reads as "2". The adapter draws that as positive and hides the reply
         * button, so a review without a rating can't be replied to.
         */
        public String getRating() {
            return rating == null ? "2" : rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public String getShopUrl() {
            return shopUrl;
        }

        public void setShopUrl(String shopUrl) {
            this.shopUrl = shopUrl;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }

    /**
     * One message in a review's reply thread.
     */
    @Keep
    public class Dialog {

        @c_2("admin_id")
        @a_2
        private String adminId;
        @c_2("change_rating")
        @a_2
        private String changeRating;
        @c_2("date")
        @a_2
        private String date;
        @c_2("from_admin")
        @a_2
        private String fromAdmin;
        @c_2("id")
        @a_2
        private String id;
        @c_2("review_id")
        @a_2
        private String reviewId;
        @c_2("shop_id")
        @a_2
        private String shopId;
        @c_2("text")
        @a_2
        private String text;
        @c_2("user_id")
        @a_2
        private String userId;

        /**
         * The user, shop and admin id getters return "" for null. This lets the adapter call
         * isEmpty() on them to decide who wrote the message.
         */
        public String getAdminId() {
            return adminId == null ? "" : adminId;
        }

        public void setAdminId(String adminId) {
            this.adminId = adminId;
        }

        public String getChangeRating() {
            return changeRating;
        }

        public void setChangeRating(String changeRating) {
            this.changeRating = changeRating;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getFromAdmin() {
            return fromAdmin;
        }

        public void setFromAdmin(String fromAdmin) {
            this.fromAdmin = fromAdmin;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getReviewId() {
            return reviewId;
        }

        public void setReviewId(String reviewId) {
            this.reviewId = reviewId;
        }

        public String getShopId() {
            return shopId == null ? "" : shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUserId() {
            return userId == null ? "" : userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

    }

}
