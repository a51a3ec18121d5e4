// Stand-in for Confluence's PageManager: the host's pages, in memory.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PageManager {
    private final Map<Long, Page> pages = new LinkedHashMap<Long, Page>();

    public void saveContentEntity(Page page) {
        pages.put(page.getId(), page);
    }

    public Page getPage(long id) {
        return pages.get(id);
    }

    public List<Page> getPages() {
        return new ArrayList<Page>(pages.values());
    }
}
