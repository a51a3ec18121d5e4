// Stand-in for Confluence's LabelQuery: met by pages that carry the label.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchQuery;

public class LabelQuery implements SearchQuery {
    private final String label;

    public LabelQuery(String label) {
        this.label = label;
    }

    public boolean matches(Page page) {
        return page.getLabels().contains(new Label(label));
    }
}
