/*
 * Gson model of a provider list response: top-level desc and type plus a list of entries, each
 * holding a provider's id, name, minimum amount and commission, all read as strings.
 * @SerializedName maps the JSON keys, such as min_amount to minAmount, and @Keep protects the
 * classes from shrinking.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ProvidersResponsePOJO {
    @Expose
    @SerializedName("data")
    private List<Data> data;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("type")
    private String type;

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
        @SerializedName("commission")
        private String commission;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("min_amount")
        private String minAmount;
        @Expose
        @SerializedName("name")
        private String name;

        public String getCommission() {
            return commission;
        }

        public String getId() {
            return id;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public String getName() {
            return name;
        }

        public void setCommission(String commission) {
            this.commission = commission;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMinAmount(String minAmount) {
            this.minAmount = minAmount;
        }

        public void setName(String name) {
            this.name = name;
        }

    }
}
