// Stand-in for Confluence's SearchManager: searches the host's pages (not in the trash) with the query and order given.
package com.atlassian.confluence.search.v2;

import com.atlassian.bonnie.Searchable;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchManager {
    public enum EntityVersionPolicy { LATEST_VERSION }

    private final PageManager pageManager;

    public SearchManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    public SearchResults search(ContentSearch search) throws InvalidSearchException {
        if (search.getQuery() == null)
            throw new InvalidSearchException("No query");
        List<Page> found = new ArrayList<Page>();
        for (Page page : pageManager.getPages())
            if (!page.isDeleted() && search.getQuery().matches(page))
                found.add(page);
        Collections.sort(found, search.getSort());
        int from = Math.min(search.getStartOffset(), found.size());
        return new SearchResults(found.subList(from, Math.min(from + search.getLimit(), found.size())));
    }

    /**
     * The version policy argument is ignored in this stub; Confluence uses it to choose which
     * version of each entity to load.
     */
    public List<Searchable> convertToEntities(SearchResults results, EntityVersionPolicy versionPolicy) {
        return new ArrayList<Searchable>(results.getPages());
    }
}
