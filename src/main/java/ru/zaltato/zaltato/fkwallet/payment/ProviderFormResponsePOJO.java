/*
 * Gson model of a provider form response: a top-level data, desc and type, where data holds the
 * provider's details and a list of Field entries, each describing one input. @SerializedName maps
 * the JSON keys. @Expose takes effect only when the Gson instance is built to require it, and
 * @Keep keeps the classes from being stripped or renamed by shrinking. PaymentFragment reads Field
 * title as the input hint, name as the params key and validator as a regex.
 */
package ru.zaltato.zaltato.fkwallet.payment;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class ProviderFormResponsePOJO {
    @Expose
    @SerializedName("data")
    private Data data;
    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("type")
    private String type;

    public Data getData() {
        return data;
    }

    public String getDesc() {
        return desc;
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

    public void setType(String type) {
        this.type = type;
    }

    @Keep
    public class Data {

        @Expose
        @SerializedName("cat_id")
        private String catId;
        @Expose
        @SerializedName("com")
        private Integer com;
        @Expose
        @SerializedName("desc")
        private Object desc;
        @Expose
        @SerializedName("enabled")
        private String enabled;
        @Expose
        @SerializedName("fields")
        private List<Field> fields;
        @Expose
        @SerializedName("icon")
        private String icon;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("max")
        private Integer max;
        @Expose
        @SerializedName("min")
        private Integer min;
        @Expose
        @SerializedName("name")
        private Object name;

        public String getCatId() {
            return catId;
        }

        public Integer getCom() {
            return com;
        }

        public Object getDesc() {
            return desc;
        }

        public String getEnabled() {
            return enabled;
        }

        public List<Field> getFields() {
            return fields;
        }

        public String getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public Integer getMax() {
            return max;
        }

        public Integer getMin() {
            return min;
        }

        public Object getName() {
            return name;
        }

        public void setCatId(String catId) {
            this.catId = catId;
        }

        public void setCom(Integer com) {
            this.com = com;
        }

        public void setDesc(Object desc) {
            this.desc = desc;
        }

        public void setEnabled(String enabled) {
            this.enabled = enabled;
        }

        public void setFields(List<Field> fields) {
            this.fields = fields;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMax(Integer max) {
            this.max = max;
        }

        public void setMin(Integer min) {
            this.min = min;
        }

        public void setName(Object name) {
            this.name = name;
        }
    }

    @Keep
    public class Field {

        @Expose
        @SerializedName("keyboard")
        private Object keyboard;
        @Expose
        @SerializedName("mask")
        private Object mask;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("title")
        private String title;
        @Expose
        @SerializedName("type")
        private String type;
        @Expose
        @SerializedName("validator")
        private String validator;

        public Object getKeyboard() {
            return keyboard;
        }

        public Object getMask() {
            return mask;
        }

        /**
         * Never returns null: a null or empty name gives "". That value becomes the params key, so
         * two nameless fields collide on "".
         */
        public String getName() {
            return TextUtils.isEmpty(name) ? "" : name;
        }

        /**
         * A null or empty title gives "", used as the input hint.
         */
        public String getTitle() {
            return TextUtils.isEmpty(title) ? "" : title;
        }

        public String getType() {
            return type;
        }

        public String getValidator() {
            return validator;
        }

        public void setKeyboard(Object keyboard) {
            this.keyboard = keyboard;
        }

        public void setMask(Object mask) {
            this.mask = mask;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValidator(String validator) {
            this.validator = validator;
        }

    }
}
