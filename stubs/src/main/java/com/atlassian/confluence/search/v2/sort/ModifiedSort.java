// Stand-in for Confluence's ModifiedSort: results by date, newest first when descending.
package com.atlassian.confluence.search.v2.sort;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchSort;

public class ModifiedSort implements SearchSort {
    private final Order order;

    public ModifiedSort(Order order) {
        this.order = order;
    }

    public int compare(Page first, Page second) {
        int byDate = first.getCreationDate().compareTo(second.getCreationDate());
        return order == Order.DESCENDING ? -byDate : byDate;
    }
}
