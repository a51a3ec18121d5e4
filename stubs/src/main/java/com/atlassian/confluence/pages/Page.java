// Stand-in for Confluence's Page: a page of a space.
package com.atlassian.confluence.pages;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;

public class Page extends ContentEntityObject implements Searchable {
    private Space space;

    public Page(long id, Space space, String title, String body, ConfluenceUser creator) {
        super(id, title, body, creator);
        this.space = space;
    }

    public ContentTypeEnum getTypeEnum() {
        return ContentTypeEnum.PAGE;
    }

    public void setSpace(Space space) {
        this.space = space;
    }

    public String getSpaceKey() {
        return space.getKey();
    }
}
