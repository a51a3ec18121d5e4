// Stand-in for Confluence's PageMoveEvent: published by the host when a page (with its children) moves.
package com.atlassian.confluence.event.events.content.page;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;

import java.util.List;

public class PageMoveEvent {
    private final Page page;
    private final Space oldSpace;
    private final List<Page> movedPageList;

    public PageMoveEvent(Page page, Space oldSpace, List<Page> movedPageList) {
        this.page = page;
        this.oldSpace = oldSpace;
        this.movedPageList = movedPageList;
    }

    public Page getPage() {
        return page;
    }

    public Space getOldSpace() {
        return oldSpace;
    }

    public List<Page> getMovedPageList() {
        return movedPageList;
    }
}
