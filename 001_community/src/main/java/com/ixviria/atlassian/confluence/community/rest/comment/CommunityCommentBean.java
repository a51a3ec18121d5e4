/*
 * Carries one community comment's vote and answer state between the comment store and the REST
 * layer, and is marshalled to JSON or XML straight from its fields because JAXB field access is
 * set. The same type plays two roles. As a read result built from a stored record, vote is the
 * running score and the current-user flags are worked out for whoever is asking. As a write
 * request built by the REST resource, vote is the single +1 or -1 being cast and the flags are
 * left false.
 */
package com.ixviria.atlassian.confluence.community.rest.comment;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityCommentBean implements Serializable
{
    @XmlElement(name = "commentId")
    private Long commentId;

    @XmlElement(name = "spaceKey")
    private String spaceKey;

    @XmlElement(name = "pageId")
    private Long pageId;

    @XmlElement(name = "creatorName")
    private String creatorName;

    /**
     * Read from storage it is the net score. In a bean passed to the store's update it is a delta
     * of +1 or -1 that is added to the stored score, so a stored score of 2 followed by a down
     * vote becomes 1.
     */
    @XmlElement(name = "vote")
    private int vote;

    @XmlElement(name = "solved")
    private boolean solved;

    /**
     * Usernames of up-voters; the store persists the list as one comma-separated string and splits
     * it back into a list on read.
     */
    @XmlElement(name = "usersUpVote")
    private List<String> usersUpVote;

    @XmlElement(name = "usersDownVote")
    private List<String> usersDownVote;

    /**
     * Not persisted: it is worked out on each read by checking whether the requesting user's name
     * is in the up-vote list. The vote endpoint reads it to tell a repeat vote from a change of
     * mind.
     */
    @XmlElement(name = "currentUserVoteUp")
    private boolean currentUserVoteUp;

    @XmlElement(name = "currentUserVoteDown")
    private boolean currentUserVoteDown;

    public CommunityCommentBean()
    {
    }

    /**
     * Leaves creatorName and both vote lists null, so a bean from this constructor has no voter
     * lists to persist.
     */
    public CommunityCommentBean(Long commentId, String spaceKey, Long pageId, int vote, boolean solved, boolean currentUserVoteUp, boolean currentUserVoteDown)
    {
        this.commentId = commentId;
        this.spaceKey = spaceKey;
        this.pageId = pageId;
        this.vote = vote;
        this.solved = solved;
        this.currentUserVoteUp = currentUserVoteUp;
        this.currentUserVoteDown = currentUserVoteDown;
    }

    public CommunityCommentBean(Long commentId, String spaceKey, Long pageId, String creatorName, int vote, boolean solved, List<String> usersUpVote, List<String> usersDownVote, boolean currentUserVoteUp, boolean currentUserVoteDown)
    {
        this.commentId = commentId;
        this.spaceKey = spaceKey;
        this.pageId = pageId;
        this.creatorName = creatorName;
        this.vote = vote;
        this.solved = solved;
        this.usersUpVote = usersUpVote;
        this.usersDownVote = usersDownVote;
        this.currentUserVoteUp = currentUserVoteUp;
        this.currentUserVoteDown = currentUserVoteDown;
    }

    public String getCreatorName()
    {
        return creatorName;
    }

    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }

    public boolean isCurrentUserVoteUp()
    {
        return currentUserVoteUp;
    }

    public void setCurrentUserVoteUp(boolean currentUserVoteUp)
    {
        this.currentUserVoteUp = currentUserVoteUp;
    }

    public boolean isCurrentUserVoteDown()
    {
        return currentUserVoteDown;
    }

    public void setCurrentUserVoteDown(boolean currentUserVoteDown)
    {
        this.currentUserVoteDown = currentUserVoteDown;
    }

    public Long getCommentId()
    {
        return commentId;
    }

    public void setCommentId(Long commentId)
    {
        this.commentId = commentId;
    }

    public String getSpaceKey()
    {
        return spaceKey;
    }

    public void setSpaceKey(String spaceKey)
    {
        this.spaceKey = spaceKey;
    }

    public Long getPageId()
    {
        return pageId;
    }

    public void setPageId(Long pageId)
    {
        this.pageId = pageId;
    }

    public int getVote()
    {
        return vote;
    }

    public void setVote(int vote)
    {
        this.vote = vote;
    }

    public boolean isSolved()
    {
        return solved;
    }

    public void setSolved(boolean solved)
    {
        this.solved = solved;
    }

    public List<String> getUsersUpVote()
    {
        return usersUpVote;
    }

    public void setUsersUpVote(List<String> usersUpVote)
    {
        this.usersUpVote = usersUpVote;
    }

    public List<String> getUsersDownVote()
    {
        return usersDownVote;
    }

    public void setUsersDownVote(List<String> usersDownVote)
    {
        this.usersDownVote = usersDownVote;
    }
}
