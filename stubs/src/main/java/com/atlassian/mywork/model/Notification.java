// Stand-in for Atlassian's My Work Notification: a notification shown to a user.
package com.atlassian.mywork.model;

public class Notification {
    private final String application;
    private final String title;
    private final String itemTitle;
    private final String description;
    private final String url;

    public Notification(String application, String title, String itemTitle, String description, String url) {
        this.application = application;
        this.title = title;
        this.itemTitle = itemTitle;
        this.description = description;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
