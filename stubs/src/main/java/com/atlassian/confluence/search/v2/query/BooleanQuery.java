// Stand-in for Confluence's BooleanQuery: met when every one of its queries is met.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchQuery;

public class BooleanQuery implements SearchQuery {
    private final SearchQuery[] mustQueries;

    private BooleanQuery(SearchQuery[] mustQueries) {
        this.mustQueries = mustQueries;
    }

    /**
     * Only must clauses exist here; Confluence's BooleanQuery also takes should and must-not
     * queries.
     */
    public static SearchQuery andQuery(SearchQuery... queries) {
        return new BooleanQuery(queries);
    }

    public boolean matches(Page page) {
        for (SearchQuery query : mustQueries)
            if (!query.matches(page))
                return false;
        return true;
    }
}
