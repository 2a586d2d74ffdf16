/*
 * Gson maps the bills history reply into a type and desc plus a Data wrapper that holds the list
 * of Bill records. Every Bill field is a plain string filled by its serialized name, and any key
 * absent from the JSON stays null.
 */
package ru.zaltato.zaltato.main.invoices;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the bills_history request: the bills of the requested date range.
 */
@Keep
public class InvoicesResponsePOJO {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("data")
    private Data data;

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public class Data {

        /**
         * Starts as null and stays null when the reply has no bills key, so iterating the result
         * of getBills without a check would throw.
         */
        @Expose
        @SerializedName("bills")
        private List<Bill> bills = null;

        public List<Bill> getBills() {
            return bills;
        }
    }

    /**
     * Date, amount and status stay the server's text; nothing here parses, validates or converts
     * them.
     */
    @Keep
    public class Bill {

        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("amount")
        private String amount;
        @Expose
        @SerializedName("desc")
        private String desc;
        @Expose
        @SerializedName("status")
        private String status;

        public String getId() {
            return id;
        }

        public String getDate() {
            return date;
        }

        public String getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getStatus() {
            return status;
        }
    }
}
