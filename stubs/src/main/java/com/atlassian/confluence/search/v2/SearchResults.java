// Stand-in for Confluence's SearchResults: the pages a search found.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.Page;

import java.util.List;

public class SearchResults {
    private final List<Page> pages;

    public SearchResults(List<Page> pages) {
        this.pages = pages;
    }

    public List<Page> getPages() {
        return pages;
    }
}
