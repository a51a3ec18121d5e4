/*
 * Carries one community topic as a JSON/XML payload: the content it points to, its space, content
 * type and blueprint, view and vote counts, voter name sets, workflow status and category, and
 * flags relative to the requesting user. JAXB reads and writes the fields directly because of
 * FIELD access, so the names in the XmlElement annotations set the wire format, not the accessor
 * names. The vote endpoint reads votersUp, votersDown and the two currentUserVote flags from a
 * bean returned by the store, and picks from them which set to change.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.ixviria.atlassian.confluence.community.model.Blueprint;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommunityTopicBean implements Serializable {
	@XmlElement(name="contentId")
	private Long contentId;
	@XmlElement(name="spaceKey")
	private String spaceKey;
	@XmlElement(name="blueprint")
	private Blueprint blueprint;
	@XmlElement(name="viewsCount")
	private int viewsCount;
	@XmlElement(name="contentType")
	private ContentTypeEnum contentType;
	@XmlElement(name="vote")
	private int vote;
	@XmlElement(name="solved")
	private boolean solved;
	@XmlElement(name="viewers")
	private Set<String> viewers;
	@XmlElement(name="statusId")
	private long statusId;

	@XmlElement(name="creatorName")
	private String creatorName;

	@XmlElement(name="creator")
	private boolean creator;

	@XmlElement(name="categoryId")
	private long categoryId;

	@XmlElement(name="votersUp")
	private Set<String> votersUp;

	@XmlElement(name="votersDown")
	private Set<String> votersDown;

	@XmlElement(name="currentUserVoteUp")
	private boolean currentUserVoteUp;

	@XmlElement(name="currentUserVoteDown")
	private boolean currentUserVoteDown;

	@XmlElement(name="active")
	private boolean active;

	/**
	 * No-argument constructor that JAXB needs to build instances when reading; all fields start at
	 * null, 0 or false.
	 */
	public CommunityTopicBean() {
	}

	/**
	 * Short form for identity and workflow data: viewsCount and vote stay 0, solved and the user
	 * flags stay false, and the viewer and voter sets stay null.
	 */
	public CommunityTopicBean(Long contentId, String spaceKey, String creatorName, Blueprint blueprint, ContentTypeEnum contentType,
			long statusId, long categoryId, boolean active) {
		this.contentId = contentId;
		this.spaceKey = spaceKey;
		this. creatorName = creatorName;
		this.blueprint = blueprint;
		this.contentType = contentType;
		this.statusId = statusId;
		this.categoryId = categoryId;
		this.active = active;
	}

	/**
	 * Full form used when counts and voters are known; active is not a parameter and stays false.
	 * The sets are stored by reference, so later changes to them show through the bean.
	 */
	public CommunityTopicBean(Long contentId, String spaceKey, Blueprint blueprint,
			int viewsCount, ContentTypeEnum contentType, int vote, boolean solved, Set<String> viewers, long statusId, long categoryId, String creatorName,
			boolean creator, Set<String> votersUp, Set<String> votersDown, boolean currentUserVoteUp,
			boolean currentUserVoteDown) {
		this.contentId = contentId;
		this.spaceKey = spaceKey;
		this.blueprint = blueprint;
		this.viewsCount = viewsCount;
		this.contentType = contentType;
		this.vote = vote;		
		this.solved = solved;
		this.viewers = viewers;
		this.statusId = statusId;
		this.categoryId = categoryId;
		this.creatorName = creatorName;
		this.creator = creator;
		this.votersUp = votersUp;
		this.votersDown = votersDown;
		this.currentUserVoteUp = currentUserVoteUp;
		this.currentUserVoteDown = currentUserVoteDown;
	}
	
	public boolean isCurrentUserVoteUp() {
		return currentUserVoteUp;
	}

	public void setCurrentUserVoteUp(boolean currentUserVoteUp) {
		this.currentUserVoteUp = currentUserVoteUp;
	}

	public boolean isCurrentUserVoteDown() {
		return currentUserVoteDown;
	}

	public void setCurrentUserVoteDown(boolean currentUserVoteDown) {
		this.currentUserVoteDown = currentUserVoteDown;
	}
	
	public Set<String> getVotersUp() {
		return votersUp;
	}

	public void setVotersUp(Set<String> votersUp) {
		this.votersUp = votersUp;
	}

	public Set<String> getVotersDown() {
		return votersDown;
	}

	public void setVotersDown(Set<String> votersDown) {
		this.votersDown = votersDown;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}


	public boolean isCreator() {
		return creator;
	}

	public void setCreator(boolean creator) {
		this.creator = creator;
	}

	public Set<String> getViewers() {
		return viewers;
	}

	public void setViewers(Set<String> viewers) {
		this.viewers = viewers;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public String getSpaceKey() {
		return spaceKey;
	}

	public void setSpaceKey(String spaceKey) {
		this.spaceKey = spaceKey;
	}

	public int getViewsCount() {
		return viewsCount;
	}

	public void setViewsCount(int viewsCount) {
		this.viewsCount = viewsCount;
	}

	public int getVote() {
		return vote;
	}

	public void setVote(int vote) {
		this.vote = vote;
	}

	public boolean isSolved() {
		return solved;
	}

	public void setSolved(boolean solved) {
		this.solved = solved;
	}

	public long getStatusId() {
		return statusId;
	}

	public void setStatusId(long statusId) {
		this.statusId = statusId;
	}
	
	public Blueprint getBlueprint() {
		return blueprint;
	}

	public void setBlueprint(Blueprint blueprint) {
		this.blueprint = blueprint;
	}
	
	public ContentTypeEnum getContentType() {
		return contentType;
	}

	public void setContentType(ContentTypeEnum contentType) {
		this.contentType = contentType;
	}


}
