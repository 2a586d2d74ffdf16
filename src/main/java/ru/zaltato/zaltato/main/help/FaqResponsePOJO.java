/*
 * Gson model of the FAQ response: a type string that is checked for success, a desc string, and a
 * data object that holds the list of entries. Each field maps a JSON key through SerializedName.
 * The adapter reads title, answer and id from each entry.
 */
package ru.zaltato.zaltato.main.help;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Keep stops code shrinking from removing or renaming these classes and members, which Gson finds
 * by reflection.
 */
@Keep
public class FaqResponsePOJO {

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Holds the entries. It is null when the response has no data key, and the loader treats that
     * as a data error.
     */
    @SerializedName("data")
    @Expose
    private Data data;
    @SerializedName("desc")
    @Expose
    private String desc;
    @SerializedName("type")
    @Expose
    private String type;

    @Keep
    public class Data {

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }

        /**
         * Stays null when the JSON has no items key.
         */
        @SerializedName("items")
        @Expose
        private List<Item> items = null;

    }
    /**
     * One FAQ entry. All values are strings, including id, whose hash code becomes the row id.
     */
    @Keep
    public class Item {

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public String getAnswerEn() {
            return answerEn;
        }

        public void setAnswerEn(String answerEn) {
            this.answerEn = answerEn;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShowFk() {
            return showFk;
        }

        public void setShowFk(String showFk) {
            this.showFk = showFk;
        }

        public String getShowFkw() {
            return showFkw;
        }

        public void setShowFkw(String showFkw) {
            this.showFkw = showFkw;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleEn() {
            return titleEn;
        }

        public void setTitleEn(String titleEn) {
            this.titleEn = titleEn;
        }

        /**
         * Answer HTML shown when a row expands. title holds the question HTML.
         */
        @SerializedName("answer")
        @Expose
        private String answer;
        /**
         * The _en keys carry a second set of texts alongside answer and title.
         */
        @SerializedName("answer_en")
        @Expose
        private String answerEn;
        @SerializedName("id")
        @Expose
        private String id;
        @SerializedName("show_fk")
        @Expose
        private String showFk;
        @SerializedName("show_fkw")
        @Expose
        private String showFkw;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("title_en")
        @Expose
        private String titleEn;

    }

}
