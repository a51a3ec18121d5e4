/*
 * Wraps one page of topics for the list and search endpoints: the topics, a total count and
 * whether the community is enabled, serialized by field under the annotated names.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TopicsResponse implements Serializable {
	
	@XmlElement(name="topics")
    private List<CommunityTopicCompleteBean> topics;

	/**
	 * Set independently of the topics list; nothing here ties it to topics.size().
	 */
	@XmlElement(name="total")
    private int total;

	@XmlElement(name="communityEnabled")
	private boolean communityEnabled;

	/**
	 * No-argument constructor that JAXB needs; topics starts as null, total as 0 and
	 * communityEnabled as false.
	 */
	public TopicsResponse() {
	}

	public TopicsResponse(List<CommunityTopicCompleteBean> topics, int total, boolean communityEnabled) {
		this.topics = topics;
		this.total = total;
		this.communityEnabled = communityEnabled;
	}

	public List<CommunityTopicCompleteBean> getTopics() {
		return topics;
	}

	public void setTopics(List<CommunityTopicCompleteBean> topics) {
		this.topics = topics;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public boolean isCommunityEnabled() {
		return communityEnabled;
	}

	public void setCommunityEnabled(boolean communityEnabled) {
		this.communityEnabled = communityEnabled;
	}
}
