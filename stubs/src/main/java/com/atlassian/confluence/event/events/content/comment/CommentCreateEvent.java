// Stand-in for Confluence's CommentCreateEvent: published by the host with the comment concerned.
package com.atlassian.confluence.event.events.content.comment;

import com.atlassian.confluence.pages.Comment;

public class CommentCreateEvent {
    private final Comment comment;

    public CommentCreateEvent(Comment comment) {
        this.comment = comment;
    }

    public Comment getComment() {
        return comment;
    }
}
