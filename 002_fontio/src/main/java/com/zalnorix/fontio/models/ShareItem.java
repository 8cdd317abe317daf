/*
 * A plain mutable bean whose fields are all strings and null until set. ShareAdapter reads the
 * user name, colour, file name and type from it.
 */
package com.zalnorix.fontio.models;

/** A request or a shared font in the share list; a bean, so the database can fill it. */
public class ShareItem {
    private String username;
    /**
     * ShareAdapter shows the download button only when this equals "share".
     */
    private String type;
    private String url;
    private String fileName;
    private String timestamp;
    /**
     * Passed to Color.parseColor, so it must be a colour string that Android can parse.
     */
    private String color;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
