/*
 * Gson model of the reviews API response. A top-level envelope carries type, desc, time and a data
 * object holding the reviews. Each review has a parent entry and a list of dialog entries. Fields
 * are Strings or boxed types filled through their SerializedName keys, so a missing key leaves a
 * field null. Parent adds two derived values on top of the raw strings: a reformatted date and an
 * integer rating with a default. Review, Parent and Dialog implement Serializable so a Review can
 * be put into a Bundle.
 */
package ru.zaltato.zaltato.main.reviews;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class ReviewsMerchantPOJO {
    /**
     * The repository reads this only when type matches success.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    /**
     * When type is not success and this is non-null, the repository shows it as the error.
     */
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("time")
    @Expose
    private Integer time;
    /**
     * Compared with success, ignoring case, to choose between showing reviews and showing an
     * error.
     */
    @SerializedName("type")
    @Expose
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
     * Wrapper for the data object; its only field is the reviews list.
     */
    @Keep
    public class Data {

        @SerializedName("reviews")
        @Expose
        private List<Review> reviews = null;

        public List<Review> getReviews() {
            return reviews;
        }

        public void setReviews(List<Review> reviews) {
            this.reviews = reviews;
        }
    }

    /**
     * One review as the API delivers it. The adapter binds its parent, and the dialogs screen
     * receives the whole object.
     */
    @Keep
    public class Review implements Serializable {

        @SerializedName("parent")
        @Expose
        private Parent parent;
        @SerializedName("dialogs")
        @Expose
        private List<Dialog> dialogs = null;
        @SerializedName("amount")
        @Expose
        private String amount;

        public Parent getParent() {
            return parent;
        }

        public void setParent(Parent parent) {
            this.parent = parent;
        }

        public List<Dialog> getDialogs() {
            return dialogs;
        }

        public void setDialogs(List<Dialog> dialogs) {
            this.dialogs = dialogs;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

    }

    @Keep
    public class Parent implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("order_id")
        @Expose
        private String orderId;
        @SerializedName("shop_id")
        @Expose
        private String shopId;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("user_id")
        @Expose
        private String userId;
        /**
         * Raw string from the JSON; getRating gives the numeric value.
         */
        @SerializedName("rating")
        @Expose
        private String rating;
        @SerializedName("review")
        @Expose
        private String review;
        @SerializedName("finish_rating")
        @Expose
        private String finishRating;
        @SerializedName("answered")
        @Expose
        private String answered;
        @SerializedName("from_admin")
        @Expose
        private String fromAdmin;
        @SerializedName("parent_id")
        @Expose
        private String parentId;
        @SerializedName("desc")
        @Expose
        private String desc;
        @SerializedName("arb")
        @Expose
        private String arb;

        public String getId() {
            return id;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        /**
         * Parses the stored yyyy-MM-dd HH:mm:ss text and returns it as HH:mm dd.MM.yyyy, which
         * drops the seconds. For example, a time of 14:05:00 becomes 14:05, followed by the day,
         * month and year joined by dots. A new formatter is made on each call, so no formatter
         * state is shared. Text that does not match the pattern is returned unchanged.
         */
        public String getDate() {
            SimpleDateFormat unDatePattern = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                Date date = unDatePattern.parse(this.date);
                unDatePattern = new SimpleDateFormat("HH:mm dd.MM.yyyy", Locale.US);
                return unDatePattern.format(date);
            } catch (ParseException ignored) {}
            return this.date;
        }

        /**
         * Builds a new Dialog on every call from this parent's user id, review text and formatted
         * date. The Dialog's id, shop, admin and other fields stay null.
         */
        public Dialog getDialog() {
            Dialog dialog = new Dialog();
            dialog.setUserId(this.userId);
            dialog.setText(this.review);
            dialog.setDate(getDate());
            return dialog;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        /**
         * Parses the string rating and falls back to 0 when it is null or not an integer. "2"
         * gives 2, while "abc" or a missing rating gives 0, which the adapter labels Negative.
         */
        public int getRating() {
            int rating = 0;
            try {
                rating = Integer.parseInt(this.rating);
            } catch (NumberFormatException | NullPointerException ignored) {

            }
            return rating;
        }

        public void setRating(String rating) {
            this.rating = rating;
        }

        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        public String getFinishRating() {
            return finishRating;
        }

        public void setFinishRating(String finishRating) {
            this.finishRating = finishRating;
        }

        public String getAnswered() {
            return answered;
        }

        public void setAnswered(String answered) {
            this.answered = answered;
        }

        public String getFromAdmin() {
            return fromAdmin;
        }

        public void setFromAdmin(String fromAdmin) {
            this.fromAdmin = fromAdmin;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getArb() {
            return arb;
        }

        public void setArb(String arb) {
            this.arb = arb;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }
    }

    /**
     * One entry of a review's dialog list. Every field is a raw string, including change_rating,
     * whose accessors appear before its field.
     */
    @Keep
    public class Dialog implements Serializable {

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("review_id")
        @Expose
        private String reviewId;

        @SerializedName("shop_id")
        @Expose
        private String shopId;
        @SerializedName("admin_id")
        @Expose
        private String adminId;
        @SerializedName("user_id")
        @Expose
        private String userId;

        @SerializedName("from_admin")
        @Expose
        private String fromAdmin;

        public String getChangeRating() {
            return changeRating;
        }

        public void setChangeRating(String changeRating) {
            this.changeRating = changeRating;
        }

        @SerializedName("change_rating")
        @Expose
        private String changeRating;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("text")
        @Expose
        private String text;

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
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getAdminId() {
            return adminId;
        }

        public void setAdminId(String adminId) {
            this.adminId = adminId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFromAdmin() {
            return fromAdmin;
        }

        public void setFromAdmin(String fromAdmin) {
            this.fromAdmin = fromAdmin;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

    }
}
