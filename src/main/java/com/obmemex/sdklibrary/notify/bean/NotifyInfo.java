/*
 * Immutable value for one notice, mirroring the columns of the notify table: NotifyDAOImpl builds
 * it from query rows and reads its getters when inserting.
 */
package com.obmemex.sdklibrary.notify.bean;

public class NotifyInfo {
    /**
     * Primary key of the row; inserting a notice with an existing id replaces that row.
     */
    private int id;
    /**
     * Integer flag; NotifyDAOImpl.updateRead sets this column to 1.
     */
    private int isRead;
    /**
     * Compared by cleanExpirationData against a cutoff in epoch seconds.
     */
    private long addTime;
    private int isStrong;
    private String title;
    private String color;
    private String shortTitle;
    private String url;

    public NotifyInfo(int id, int isRead, long addTime, int isStrong, String title, String color, String shortTitle, String url) {
        this.id = id;
        this.isRead = isRead;
        this.addTime = addTime;
        this.isStrong = isStrong;
        this.title = title;
        this.color = color;
        this.shortTitle = shortTitle;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public int getIsRead() {
        return isRead;
    }

    public long getAddTime() {
        return addTime;
    }

    public int getIsStrong() {
        return isStrong;
    }

    public String getTitle() {
        return title;
    }

    public String getColor() {
        return color;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getUrl() {
        return url;
    }
}
