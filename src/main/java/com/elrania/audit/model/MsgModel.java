/*
 * A mutable message record whose fields are all strings with no validation; five fields have both
 * getter and setter, while the last three can only be written through this class.
 */
package com.elrania.audit.model;

public class MsgModel {

    private String id;
    private String title;
    /**
     * Year is stored apart from date, so setting one never changes the other.
     */
    private String year;
    private String date;
    private String content;
    private String introduction;
    private String type;
    private String author;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * There is no getter for introduction, type or author here, so callers of this class cannot
     * read these values back.
     */
    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
