/*
 * Gathers what a reader sees of one topic into a single response: its identity, the communities
 * and category it sits in, its author and text, activity counts, blueprint, vote, solved flag,
 * labels and idea status. The other REST beans are nested in it, and JAXB writes each one as a
 * child element through direct field access. There are no setters, so a bean is filled only by a
 * constructor or by JAXB reading a body.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import com.ixviria.atlassian.confluence.community.entities.UserEntity;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityTopicCompleteBean implements Serializable
{
    /**
     * Paired with spaceKey to locate the topic. It is a Long, so it may be null, and JAXB then
     * leaves it out of the XML.
     */
    @XmlElement(name = "contentId")
    private Long contentId;

    @XmlElement(name = "spaceKey")
    private String spaceKey;

    @XmlElement(name = "communities")
    private List<CommunityBean> communities;

    @XmlElement(name = "creator")
    private UserEntity creator;

    @XmlElement(name = "title")
    private String title;

    @XmlElement(name = "contentText")
    private String contentText;

    /**
     * The three counts are primitives, so the short constructor leaves them at zero, and that
     * looks the same as a real count of zero.
     */
    @XmlElement(name = "likesCount")
    private int likesCount;

    @XmlElement(name = "commentsCount")
    private int commentsCount;

    @XmlElement(name = "viewsCount")
    private int viewsCount;

    /**
     * Kept as a plain string, while status and category are full nested beans.
     */
    @XmlElement(name = "blueprint")
    private String blueprint;

    @XmlElement(name = "vote")
    private int vote;

    @XmlElement(name = "solved")
    private boolean solved;

    /**
     * A ready-formatted string, so its format is whatever the code building the bean chose; JAXB
     * does not convert it.
     */
    @XmlElement(name = "creationDate")
    private String creationDate;

    @XmlElement(name = "labels")
    private List<String> labels;

    @XmlElement(name = "status")
    private IdeaStatusBean status;

    @XmlElement(name = "category")
    private CommunityCategoryBean category;

    public CommunityTopicCompleteBean() {
    }

    /**
     * Short form for callers that need only identity and title. Every list and nested bean stays
     * null and is left out of the XML, and solved is false.
     */
    public CommunityTopicCompleteBean(Long contentId, String spaceKey, String title) {
        this.contentId = contentId;
        this.spaceKey = spaceKey;
        this.title = title;
    }

    public CommunityTopicCompleteBean(Long contentId, String spaceKey, List<CommunityBean> communities, UserEntity creator, String title, String contentText, int likesCount, int commentsCount, int viewsCount, String blueprint, int vote, boolean solved, String creationDate, List<String> labels, IdeaStatusBean status, CommunityCategoryBean category) {
        this.contentId = contentId;
        this.spaceKey = spaceKey;
        this.communities = communities;
        this.creator = creator;
        this.title = title;
        this.contentText = contentText;
        this.likesCount = likesCount;
        this.commentsCount = commentsCount;
        this.viewsCount = viewsCount;
        this.blueprint = blueprint;
        this.vote = vote;
        this.solved = solved;
        this.creationDate = creationDate;
        this.labels = labels;
        this.status = status;
        this.category = category;
    }

    public Long getContentId() {
        return contentId;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public List<CommunityBean> getCommunities() {
        return communities;
    }

    public UserEntity getCreator() {
        return creator;
    }

    public String getTitle() {
        return title;
    }

    public String getContentText() {
        return contentText;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getBlueprint() {
        return blueprint;
    }

    public int getVote() {
        return vote;
    }

    public boolean isSolved() {
        return solved;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public List<String> getLabels() {
        return labels;
    }

    public IdeaStatusBean getStatus() {
        return status;
    }

    public CommunityCategoryBean getCategory() {
        return category;
    }
}
