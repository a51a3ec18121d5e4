// Stand-in for Confluence's SearchQuery: a condition that a page meets or not.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.Page;

public interface SearchQuery {
    /**
     * Pages are matched in memory here; Confluence's queries run against its search index.
     */
    boolean matches(Page page);
}
