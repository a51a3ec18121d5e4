// Stand-in for Confluence's CommentRemoveEvent: published by the host with the comment concerned.
package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

public class CommentRemoveEvent {
    private final Comment comment;

    public CommentRemoveEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
