/*
 * Holds the JSON reply to the "confirm_code" request, which SignUpActivity parses with Gson. The
 * type field decides success, desc carries the server's message on failure, and the nested data
 * object carries the account values. Each field maps one JSON key through SerializedName.
 */
package ru.zaltato.zaltato.main.signup;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@Keep
public class SignUpResponsePOJO {

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("desc")
    private String desc;

    /**
     * Null when the reply has no "data" key. SignUpActivity reads it only after type equals
     * "success", and a null there ends in its data-error toast.
     */
    @Expose
    @SerializedName("data")
    private Data data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * On a "success" reply SignUpActivity passes merchant_id, mobile_key and token to
     * ZaltaToStorage.saveUserData. A key absent from the JSON leaves its field null.
     */
    @Keep
    public class Data {

        @Expose
        @SerializedName("merchant_id")
        private String merchant_id;

        @Expose
        @SerializedName("mobile_key")
        private String mobile_key;

        @Expose
        @SerializedName("token")
        private String token;

        public String getMerchant_id() {
            return merchant_id;
        }

        public void setMerchant_id(String merchant_id) {
            this.merchant_id = merchant_id;
        }

        public String getMobile_key() {
            return mobile_key;
        }

        public void setMobile_key(String mobile_key) {
            this.mobile_key = mobile_key;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

}
