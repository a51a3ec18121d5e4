// Stand-in for Confluence's CommentManager: the host's comments, in memory, each added to its page.
package com.atlassian.confluence.pages;

import java.util.HashMap;
import java.util.Map;

public class CommentManager {
    private final Map<Long, Comment> comments = new HashMap<Long, Comment>();

    public void saveContentEntity(Comment comment) {
        comments.put(comment.getId(), comment);
        comment.getContainer().getComments().add(comment);
    }

    public Comment getComment(long id) {
        return comments.get(id);
    }
}
