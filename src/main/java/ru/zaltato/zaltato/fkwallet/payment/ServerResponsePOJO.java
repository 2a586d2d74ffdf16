/*
 * Gson model of a server response holding desc, type, a numeric time, and a data object with a
 * payment_id. Numbers are boxed Integers, so a missing key leaves null instead of 0.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class ServerResponsePOJO {
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("time")
    private Integer time;
    @Expose
    @SerializedName("type")
    private String type;

    public Data getData() {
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

    public void setData(Data data) {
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

        @Expose
        @SerializedName("payment_id")
        private Integer paymentId;

        public Integer getPaymentId() {
            return paymentId;
        }

        public void setPaymentId(Integer paymentId) {
            this.paymentId = paymentId;
        }

    }
}
