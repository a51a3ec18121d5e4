// Stand-in for Confluence's ConversionContext: the page that a macro is rendered on.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.Page;

public class ConversionContext {
    private final ContentEntityObject entity;

    public ConversionContext(ContentEntityObject entity) {
        this.entity = entity;
    }

    public ContentEntityObject getEntity() {
        return entity;
    }

    public String getSpaceKey() {
        return entity instanceof Page ? ((Page) entity).getSpaceKey() : null;
    }
}
