package ru.zaltato.zaltato.authorization;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to the merchant "register" action. ZaltaToStorage.registerMerchant keeps the token only when
 * type is "success".
 */
@Keep
public class AuthResponsePOJO {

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

        @Expose
        @SerializedName("token")
        private String token;

        public String getToken() {
            return token;
        }
    }
}
