/*
 * Gson model of the news API reply: a type string, a description, and a data block that holds the
 * news list and a total. @Expose and @SerializedName tie each field to its JSON key, and @Keep
 * stops code shrinking from removing or renaming the classes. The only logic is News.getDate,
 * which reformats the stored timestamp for display.
 */
package ru.zaltato.zaltato.main.news;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@Keep
public class NewsResponsePOJO {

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
        @SerializedName("news")
        private List<News> news = null;
        @Expose
        @SerializedName("total")
        private String total;

        public List<News> getNews() {
            return news;
        }

        public String getTotal() {
            return total;
        }

        public void setNews(List<News> news) {
            this.news = news;
        }

        public void setTotal(String total) {
            this.total = total;
        }
    }

    @Keep
    public class News {

        @Expose
        @SerializedName("date")
        private String date;
        @Expose
        @SerializedName("id")
        private String id;
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("title")
        private String title;

        /**
         * Parses the stored text as year-month-day hours:minutes:seconds and returns it as
         * day-month-year; the US locale keeps parsing and digits independent of the device
         * language. If the text does not match, the ParseException is caught and the raw value is
         * returned unchanged. DateFormat.parse reads from the start of the string, so extra
         * trailing text is ignored.
         */
        public String getDate() {
            final SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String finalDate;
            try {
                final Date date = sdfInput.parse(this.date);
                final SimpleDateFormat sdfOutput = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                finalDate = sdfOutput.format(date);
            } catch (ParseException ex) {
                finalDate = this.date;
            }
            return finalDate;
        }

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getTitle() {
            return title;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
