/*
 * Holds the reviews response that Gson maps from JSON. The top level has a data list of reviews, a
 * desc text, a time number and a type string, and each review carries its own list of dialog
 * entries. @SerializedName ties each field to its JSON key, and @Keep stops code shrinking from
 * removing or renaming the classes and members that Gson reaches by reflection. Several getters
 * replace null with a default or reformat the stored text, so callers read those fields through
 * the getters, not as raw JSON.
 */
package ru.zaltato.zaltato.fkwallet.reviews;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class ReviewResponsePOJO {

    /**
     * Stays null when the JSON has no data key; ReviewsFragment.showReviews treats null and an
     * empty list alike and shows the no-reviews text.
     */
    @SerializedName("data")
    @Expose
    private List<Data> data = null;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("time")
    @Expose
    private Integer time;
    /**
     * ReviewsPresenterImpl.loadReviews compares this with "info": on a match the data list is
     * shown, otherwise desc is shown as a message.
     */
    @SerializedName("type")
    @Expose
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
     * One review. The adapter reads it only through the getters below, so the defaults and
     * formatting they apply are what the user sees.
     */
    @Keep
    public class Data {

        @SerializedName("arb")
        @Expose
        private String arb;
        @SerializedName("closed")
        @Expose
        private String closed;
        @SerializedName("date")
        @Expose
        private String date;
        /**
         * Null when absent; the adapter checks for null before it walks the list.
         */
        @SerializedName("dialogs")
        @Expose
        private List<Dialog> dialogs = null;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("order_id")
        @Expose
        private String orderId;
        @SerializedName("rating")
        @Expose
        private String rating;
        @SerializedName("shop_name")
        @Expose
        private String shopName;
        @SerializedName("shop_url")
        @Expose
        private String shopUrl;
        @SerializedName("text")
        @Expose
        private String text;

        public String getArb() {
            return arb;
        }

        public void setArb(String arb) {
            this.arb = arb;
        }

        /**
         * A missing closed value reads as "0".
         */
        public String getClosed() {
            return closed == null ? "0" : closed;
        }

        public void setClosed(String closed) {
            this.closed = closed;
        }

        /**
         * Converts server text from yyyy-MM-dd HH:mm:ss to dd-MM-yyyy HH:mm, so day and year swap
         * places and the seconds are dropped. Text that does not parse with the first pattern
         * comes back unchanged. Both formatters are built on each call, so no SimpleDateFormat
         * instance is shared between calls.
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
         * A missing rating reads as "2". ReviewsAdapter shows "2" with the positive icon and hides
         * the reply button, because only "0" makes that button visible.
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
     * One message in a review's thread. The adapter labels its author from whichever of userId,
     * shopId and adminId is non-empty, checked in that order.
     */
    @Keep
    public class Dialog {

        @SerializedName("admin_id")
        @Expose
        private String adminId;
        @SerializedName("change_rating")
        @Expose
        private String changeRating;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("from_admin")
        @Expose
        private String fromAdmin;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("review_id")
        @Expose
        private String reviewId;
        @SerializedName("shop_id")
        @Expose
        private String shopId;
        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("user_id")
        @Expose
        private String userId;

        /**
         * Null becomes "" so the adapter can call isEmpty() without a null check; getShopId and
         * getUserId do the same.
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
