// Stand-in for Atlassian's Pager: a paged list of results.
package com.atlassian.user.search.page;

public interface Pager<T> extends Iterable<T> {
}
