/*
 * Active Objects entity tracking community data for one piece of content: its space, author,
 * creation date, blueprint kind, content type, category and status ids, view, vote, reply and
 * solved counts, an active flag, and lists of viewers and up and down voters.
 */
package com.ixviria.atlassian.confluence.community.model;

import com.atlassian.confluence.search.service.ContentTypeEnum;

import java.util.Date;

import net.java.ao.Preload;
import net.java.ao.RawEntity;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.PrimaryKey;
import net.java.ao.schema.StringLength;

@Preload
public interface CommunityTopic extends RawEntity<Long> {
    @NotNull
    @PrimaryKey("CONTENT_ID")
    void setContentId(Long id);

    Long getContentId();

    @NotNull
    String getSpaceKey();

    void setSpaceKey(String key);

    String getCreatorName();

    void setCreatorName(String userName);

    Date getCreationDate();

    void setCreationDate(Date date);

    void setBlueprint(Blueprint blueprint);

    Blueprint getBlueprint();

    void setViewsCount(int views);

    int getViewsCount();

    void setCommunityContentType(ContentTypeEnum type);

    ContentTypeEnum getCommunityContentType();

    void setVote(int vote);

    int getVote();

    /**
     * Unlimited string length stores the viewer list in a text column with no size cap.
     */
    @StringLength(StringLength.UNLIMITED)
    String getViewers();

    void setViewers(String viewers);

    void setCategoryId(Long id);

    Long getCategoryId();

    void setStatusId(long id);

    long getStatusId();

    /**
     * The same unlimited length applies to both voter lists.
     */
    @StringLength(StringLength.UNLIMITED)
    String getVotersUp();

    void setVotersUp(String voters);

    @StringLength(StringLength.UNLIMITED)
    String getVotersDown();

    void setVotersDown(String voters);

    void setActive(boolean active);

    boolean getActive();

    void setSolved(int solved);

    int getSolved();

    void setReplies(int replies);

    int getReplies();
}
