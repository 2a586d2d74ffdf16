/*
 * Gson model of the cash-out history reply: a type, a description, a time and a list of entries.
 * The presenter checks the type and hands the entry list to the history adapter, whose bind reads
 * each entry only through the getters below. Those getters turn missing fields into empty text,
 * prefix the id and reformat the date for display.
 */
package ru.zaltato.zaltato.fkwallet.currencies;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class CashoutHistoryResponsePOJO {

    @SerializedName("data")
    @Expose
    private List<Data> data = null;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("time")
    @Expose
    private Integer time;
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

    @Keep
    public class Data {

        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("date")
        @Expose
        private String date;
        @SerializedName("desc")
        @Expose
        private String desc;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("status")
        @Expose
        private String status;

        public String getAmount() {
            String amount = "";
            if (this.amount != null) {
                amount = this.amount;
            }
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        /**
         * Parses the server format (year-month-day with seconds) and returns day-month-year with
         * minutes, dropping the seconds. Text that does not parse is returned as stored. So is a
         * null date, whose parse throws a NullPointerException that is caught here; unlike the
         * other getters, this one can therefore return null.
         */
        public String getDate() {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            Date dateValue = null;

            String formattedDate;

            try {
                dateValue = df.parse(date);
            } catch (ParseException | NullPointerException e) {
                // Unparseable dates are shown as received
            }
            if (dateValue != null) {
                df = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
                formattedDate = df.format(dateValue);
            } else {
                formattedDate = date;
            }
            return formattedDate;

        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDesc() {
            String desc = "";
            if (this.desc != null) {
                desc = this.desc;
            }
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * A present id becomes "# " plus the id, so an id of 42 reads "# 42". A missing id reads
         * as an empty string, without the prefix.
         */
        public String getId() {
            String id = "";
            if (this.id != null) {
                id = "# " + this.id;
            }
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * Returns an empty string for a missing status, which the history adapter relies on
         * because it switches on this value.
         */
        public String getStatus() {
            String status = "";
            if (this.status != null) {
                status = this.status;
            }
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

    }

}
