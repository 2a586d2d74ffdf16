package ru.zaltato.zaltato.widget;

/**
 * A merchant account offered by the widget configuration screens: its user_id and site name.
 */
public class Account {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
