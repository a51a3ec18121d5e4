// Stand-in for Confluence's Comment: a comment on a page.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.user.ConfluenceUser;

public class Comment extends ContentEntityObject {
    private final ContentEntityObject container;

    public Comment(long id, ContentEntityObject container, String body, ConfluenceUser creator) {
        super(id, "", body, creator);
        this.container = container;
    }

    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.COMMENT;
    }

    public ContentEntityObject getContainer() {
        return container;
    }
}
