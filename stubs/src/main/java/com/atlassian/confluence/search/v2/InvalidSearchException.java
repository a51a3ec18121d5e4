// Stand-in for Confluence's InvalidSearchException: a search that cannot run.
package com.atlassian.confluence.search.v2;

public class InvalidSearchException extends Exception {
    public InvalidSearchException(String message) {
        super(message);
    }
}
