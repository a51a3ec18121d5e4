// Stand-in for Confluence's SearchSort: the order of search results.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.Page;

import java.util.Comparator;

public interface SearchSort extends Comparator<Page> {
    enum Order { ASCENDING, DESCENDING }
}
