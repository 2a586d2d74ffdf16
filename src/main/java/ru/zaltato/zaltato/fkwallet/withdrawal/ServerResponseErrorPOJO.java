/*
 * Gson model of an error answer from the server: a description, a time, a type, and a list of
 * entries that each carry only a payment id. Each field is read from the JSON key named in its
 * @SerializedName, and @Keep keeps the class and its members through code shrinking so that Gson's
 * reflection still finds them.
 */
package ru.zaltato.zaltato.fkwallet.withdrawal;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ServerResponseErrorPOJO {

    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("time")
    @Expose
    private Integer time;
    /**
     * Stays null when the answer has no "data" key, so callers must check it before iterating.
     */
    @SerializedName("data")
    @Expose
    private List<Data> data;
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

    /**
     * Gson fills this nested class from each element of the "data" array; it maps only
     * "payment_id".
     */
    @Keep
    public class Data {

        @SerializedName("payment_id")
        @Expose
        private Integer paymentId;

        public Integer getPaymentId() {
            return paymentId;
        }

        public void setPaymentId(Integer paymentId) {
            this.paymentId = paymentId;
        }
    }
}
