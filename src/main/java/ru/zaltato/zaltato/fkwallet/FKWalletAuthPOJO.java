/*
 * Gson fills each field by its serialized name, and every getter returns the parsed value as is,
 * so a key missing from the reply stays null.
 */
package ru.zaltato.zaltato.fkwallet;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to registerWallet and requestWalletKey: on success data holds the wallet id and its key.
 */
@Keep
public class FKWalletAuthPOJO {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    @Keep
    public static class Data {

        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("api_key")
        @Expose
        private String apiKey;

        public String getId() {
            return id;
        }

        /**
         * Returns the field read from the JSON key api_key. AuthActivity stores it as the wallet
         * API key only when the reply's type is "info".
         */
        public String getApi_key() {
            return apiKey;
        }
    }
}
