package ru.zaltato.zaltato.authorization;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the merchant balance request. The balance is kept as the text the server sent.
 */
@Keep
public class BalanceResponsePOJO {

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

        @Expose
        @SerializedName("balance")
        private String balance;

        public String getBalance() {
            return balance;
        }
    }
}
