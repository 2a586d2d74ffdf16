package ru.zaltato.zaltato.fkwallet.withdrawal;

import androidx.annotation.Keep;

import c.a.c.v.a_2;
import c.a.c.v.c_2;

import java.util.List;

/**
 * Each Data entry is one withdrawal method. Limits and fees arrive as strings and are only parsed
 * in the getters.
 */
@Keep
public class WithdrawalResponsePOJO {

    @c_2("desc")
    @a_2
    private String desc;
    @c_2("time")
    @a_2
    private Integer time;
    @c_2("data")
    @a_2
    private List<Data> data = null;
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
     * Non-static inner class, so each Data instance needs an outer WithdrawalResponsePOJO
     * instance.
     */
    @Keep
    public class Data {

        @c_2("max")
        @a_2
        private String max;
        @c_2("example")
        @a_2
        private String example;
        @c_2("min_fee")
        @a_2
        private String min_fee;
        @c_2("name")
        @a_2
        private String name;
        @c_2("com")
        @a_2
        private String com;
        @c_2("min")
        @a_2
        private String min;
        /**
         * id serves as the icon resource suffix, the source of the adapter's item id and the
         * lookup key in onItemClicked.
         */
        @c_2("id")
        @a_2
        private String id;

        public String getCom() {
            return com;
        }

        /**
         * Percentage commission. A value that Double.parseDouble rejects with
         * NumberFormatException falls back to 1.
         */
        public double getCommission() {
            double commission = 1;
            try {
                commission = Double.parseDouble(com);
            } catch (NumberFormatException ignored) {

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
         * Fixed fee added after the percentage, falling back to 0 if it doesn't parse. With com
         * "2.5", min_fee "10" and an amount of 100, the dialog total is 100 + 2.5 + 10 = 112.5.
         */
        public double getMin_fee() {
            double minFee = 0;

            try {
                minFee = Double.parseDouble(min_fee);
            } catch (NumberFormatException ignored) {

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
