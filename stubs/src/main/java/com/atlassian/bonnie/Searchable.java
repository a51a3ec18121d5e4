// Stand-in for Atlassian's Searchable: an entity that a search answers.
package com.atlassian.bonnie;

public interface Searchable {
    long getId();
}
