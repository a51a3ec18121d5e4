// Stand-in for Atlassian's My Work NotificationBuilder: builds a notification field by field.
package com.atlassian.mywork.model;

public class NotificationBuilder {
    private String application;
    private String title;
    private String itemTitle;
    private String description;
    private String url;

    public NotificationBuilder application(String application) {
        this.application = application;
        return this;
    }

    public NotificationBuilder title(String title) {
        this.title = title;
        return this;
    }

    public NotificationBuilder itemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
        return this;
    }

    public NotificationBuilder description(String description) {
        this.description = description;
        return this;
    }

    /**
     * This stub drops its argument, as do the four setters below; the My Work builder stores each
     * in the notification.
     */
    public NotificationBuilder iconUrl(String iconUrl) {
        return this;
    }

    public NotificationBuilder itemIconUrl(String itemIconUrl) {
        return this;
    }

    public NotificationBuilder itemUrl(String itemUrl) {
        return this;
    }

    public NotificationBuilder groupingId(String groupingId) {
        return this;
    }

    public NotificationBuilder action(String action) {
        return this;
    }

    public NotificationBuilder url(String url) {
        this.url = url;
        return this;
    }

    public Notification createNotification() {
        return new Notification(application, title, itemTitle, description, url);
    }
}
