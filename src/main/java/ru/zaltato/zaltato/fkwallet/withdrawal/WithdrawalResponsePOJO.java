/*
 * Gson model of the withdrawal currency list: a description, a time, a type, and a list of
 * currencies. Each currency has an id, a name, an example account, min and max amounts, a
 * commission and a minimum fee, all held as strings. getCommission and getMin_fee parse their
 * strings into doubles for the dialog's live total. When the text is missing or not a number, they
 * fall back to 1 and 0, so a broken field still gives a total.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class WithdrawalResponsePOJO {

    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("time")
    @Expose
    private Integer time;
    @SerializedName("data")
    @Expose
    private List<Data> data = null;
    @SerializedName("type")
    @Expose
    private String type;

    public List<Data> getData() {
        return data;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getTime() {
        return time;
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

    public void setTime(Integer time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Keep
    public class Data {

        /**
         * min and max stay strings and are used only in the amount hint text.
         */
        @SerializedName("max")
        @Expose
        private String max;
        @SerializedName("example")
        @Expose
        private String example;
        @SerializedName("min_fee")
        @Expose
        private String min_fee;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("com")
        @Expose
        private String com;
        @SerializedName("min")
        @Expose
        private String min;
        /**
         * Builds the icon resource and cache file names in the adapter, and is matched ignoring
         * case in onItemClicked.
         */
        @SerializedName("id")
        @Expose
        private String id;

        public String getCom() {
            return com;
        }

        /**
         * Treated as a percent of the amount. "2.5" gives 2.5, while "abc" or a missing value
         * (parseDouble throws NullPointerException on null) gives the default 1.
         */
        public double getCommission() {
            double commission = 1;
            try {
                commission = Double.parseDouble(com);
            } catch (NumberFormatException | NullPointerException ignored) {

            }

            return commission;
        }

        public String getExample() {
            return example;
        }

        public String getId() {
            return id;
        }

        public String getMax() {
            return max;
        }

        public String getMin() {
            return min;
        }

        /**
         * "15" gives 15.0, and a missing or non-numeric value gives 0, so no fee is added.
         */
        public double getMin_fee() {
            double minFee = 0;

            try {
                minFee = Double.parseDouble(min_fee);
            } catch (NumberFormatException | NullPointerException ignored) {

            }
            return minFee;
        }

        public String getName() {
            return name;
        }

        public void setCom(String com) {
            this.com = com;
        }

        public void setExample(String example) {
            this.example = example;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMax(String max) {
            this.max = max;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public void setMin_fee(String min_fee) {
            this.min_fee = min_fee;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
