/*
 * Active Objects entity recording community data for one comment: its space and page, author, vote
 * score, solved flag and the users who voted each way.
 */
package com.ixviria.atlassian.confluence.community.model;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;

@Preload
public interface CommunityComment extends RawEntity<Long> {
    /**
     * The key annotations sit on the setter, and the comment id is supplied by the caller rather
     * than generated.
     */
    @NotNull
    @PrimaryKey("COMMENT_ID")
    void setCommentId(Long id);

    Long getCommentId();

    @NotNull
    String getSpaceKey();

    void setSpaceKey(String key);

    @NotNull
    void setPageId(Long id);

    Long getPageId();

    String getCreatorName();

    void setCreatorName(String user);

    void setVote(int vote);

    int getVote();

    boolean getSolved();

    void setSolved(boolean accepted);

    void setUsersUpVote(String users);

    String getUsersUpVote();

    void setUsersDownVote(String users);

    String getUsersDownVote();
}
