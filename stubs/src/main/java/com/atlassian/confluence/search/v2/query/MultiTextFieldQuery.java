// Stand-in for Confluence's MultiTextFieldQuery: met by pages whose title or body ("title", "contentBody") holds the text.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.search.v2.SearchQuery;

import java.util.Arrays;
import java.util.List;

public class MultiTextFieldQuery implements SearchQuery {
    private final String text;
    private final List<String> fields;

    public MultiTextFieldQuery(String text, String... fields) {
        this.text = text.toLowerCase();
        this.fields = Arrays.asList(fields);
    }

    public boolean matches(Page page) {
        return fields.contains("title") && page.getTitle().toLowerCase().contains(text)
                || fields.contains("contentBody") && page.getBodyAsStringWithoutMarkup().toLowerCase().contains(text);
    }
}
