// Stand-in for Confluence's PageTrashedEvent: published by the host with the page concerned.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;

public class PageTrashedEvent {
    private final Page page;

    public PageTrashedEvent(Page page) {
        this.page = page;
    }

    public Page getContent() {
        return page;
    }
}
