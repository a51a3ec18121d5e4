// Stand-in for Confluence's ConfluenceBandanaContext: the context (a space key or any name) of a Bandana value.
package com.atlassian.confluence.setup.bandana;

public class ConfluenceBandanaContext {
    private final String key;

    public ConfluenceBandanaContext(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
