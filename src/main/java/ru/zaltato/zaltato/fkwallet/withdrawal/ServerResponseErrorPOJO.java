package ru.zaltato.zaltato.fkwallet.withdrawal;

import androidx.annotation.Keep;

import c.a.c.v.a_2;
import c.a.c.v.c_2;

import java.util.List;

/**
 * Error-shaped reply with desc, time, type and a list of payment ids. Every field stays null until
 * set.
 */
@Keep
public class ServerResponseErrorPOJO {

    @c_2("desc")
    @a_2
    private String desc;
    @c_2("time")
    @a_2
    private Integer time;
    @c_2("data")
    @a_2
    private List<Data> data;
    @c_2("type")
    @a_2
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
     * Non-static inner class, so each Data instance is bound to an outer ServerResponseErrorPOJO
     * instance.
     */
    @Keep
    public class Data {

        @c_2("payment_id")
        @a_2
        private Integer paymentId;

        public Integer getPaymentId() {
            return paymentId;
        }

        public void setPaymentId(Integer paymentId) {
            this.paymentId = paymentId;
        }
    }
}
