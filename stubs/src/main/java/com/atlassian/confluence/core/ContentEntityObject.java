// Stand-in for Confluence's ContentEntityObject: a piece of content (page or comment) with its creator and labels.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.Labelable;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ContentEntityObject implements Labelable {
    private final long id;
    private final String title;
    private final String body;
    private final ConfluenceUser creator;
    /**
     * Set when the object is constructed and never changed, since this stub has no
     * setCreationDate, unlike Confluence's ContentEntityObject, which lets the creation date be
     * set.
     */
    private final Date creationDate = new Date();
    private final List<Label> labels = new ArrayList<Label>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private boolean deleted;

    protected ContentEntityObject(long id, String title, String body, ConfluenceUser creator) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.creator = creator;
    }

    public abstract ContentTypeEnum getTypeEnum();

    public long getId() {
        return id;
    }

    public String getIdAsString() {
        return String.valueOf(id);
    }

    public ContentId getContentId() {
        return new ContentId(id);
    }

    public String getTitle() {
        return title;
    }

    public String getDisplayTitle() {
        return title;
    }

    public String getBodyAsStringWithoutMarkup() {
        return body.replaceAll("<[^>]*>", "");
    }

    public ConfluenceUser getCreator() {
        return creator;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public List<Label> getLabels() {
        return labels;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
