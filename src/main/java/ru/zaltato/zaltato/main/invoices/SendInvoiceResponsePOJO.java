/*
 * Gson fills type and the nested Data by their serialized names; a field missing from the JSON
 * stays null.
 */
package ru.zaltato.zaltato.main.invoices;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the new_bill request: the id of the bill just sent.
 */
@Keep
public class SendInvoiceResponsePOJO {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("data")
    private Data data;

    public String getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public class Data {

        /**
         * Read from the JSON key bill_id and kept as a string, so the id is passed on exactly as
         * the server sent it.
         */
        @Expose
        @SerializedName("bill_id")
        private String billId;

        public String getBillId() {
            return billId;
        }
    }
}
