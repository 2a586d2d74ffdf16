/*
 * Gson model of the shops response: a type field that marks success, a description used for
 * errors, and a data object holding the shop list. Each shop carries an activation flag, plus
 * amount and currency text for the balance line. It also has a string id, used for selection and
 * stable ids, and a site URL for the title. The Keep annotations preserve the classes and fields
 * under code shrinking, so Gson can still map them by their serialized names.
 */
package ru.zaltato.zaltato.main.accounts;

import android.os.Build;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ShopsResponsePOJO {

    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("desc")
    @Expose
    private String desc;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    @Keep
    public class Data {

        @SerializedName("shops")
        @Expose
        private List<Shop> shops = null;

        public List<Shop> getShops() {
            return shops;
        }

        public void setShops(List<Shop> shops) {
            this.shops = shops;
        }

    }

    @Keep
    public static class Shop {

        @SerializedName("activated")
        @Expose
        private int activated;

        @SerializedName("amount")
        @Expose
        private String amount;

        @SerializedName("currency_view")
        @Expose
        private String currency_view;

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("site_url")
        @Expose
        private String siteUrl;

        public int getActivated() {
            return activated;
        }

        public void setActivated(int activated) {
            this.activated = activated;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        // below API 21 the ruble sign entity is replaced with a plain letter
        public String getCurrency_view() {
            // Only one exact entity string is substituted, and only below LOLLIPOP. Every other
            // value is returned as received and later rendered through Html.fromHtml.
            if (currency_view.equals("&#8381;") && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    return "\u0420";
            else return currency_view;
        }

        public void setCurrency_view(String currency_view) {
            this.currency_view = currency_view;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getSiteUrl() {
            return siteUrl;
        }

        public void setSiteUrl(String siteUrl) {
            this.siteUrl = siteUrl;
        }
    }
}
