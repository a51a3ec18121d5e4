// Stand-in for Confluence's ContentId: the id of a piece of content.
package com.atlassian.confluence.core;

public class ContentId {
    private final long id;

    public ContentId(long id) {
        this.id = id;
    }

    public long asLong() {
        return id;
    }
}
