/*
 * Gathers everything the community home page shows: all communities, the four blueprint colours,
 * the global configuration with defaults filled in, and all categories. It also gets topic
 * statistics and top contributors, both computed from that configuration. The configuration is
 * completed before the topic store calls because both calls receive the same bean, so they see the
 * defaulted values rather than stored zeros or a null title. execute must run first, since each
 * getter only returns a field it set.
 */
package com.ixviria.atlassian.confluence.community.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAction;
import com.ixviria.atlassian.confluence.community.entities.UserEntity;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintBean;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;
import com.ixviria.atlassian.confluence.community.rest.topic.TopicStatsBean;

import java.util.List;

import javax.ws.rs.core.CacheControl;

public class CommunityView extends AbstractSpaceAction 
{
    private static final long serialVersionUID = 1L;
    
	private final ActiveObjects ao;
	CacheControl cacheControl;
	
	List<CommunityBean> communityBeans;
	TopicStatsBean topicStatsBean;
	String questionColor;
	String ideaColor;
	String discussionColor;
	String articleColor;
	List<UserEntity> topContributors;
	CommunityConfigBean configBean;
	List<CommunityCategoryBean> categoriesBeans;
    
    public CommunityView(ActiveObjects ao)
    {
        this.ao = ao;
        CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
    }
    
    public String execute() throws Exception 
    {
		this.communityBeans = CommunityStore.getCommunities(ao);
		List<CommunityBlueprintBean> blueprints = CommunityBlueprintStore.getBlueprints(ao);
		// Colours are assigned by position. The first four blueprints are read as question,
		// discussion, idea and article in that order, so the store must return at least four
		// blueprints in this order, or get throws IndexOutOfBoundsException.
		this.questionColor = blueprints.get(0).getColor();
		this.discussionColor = blueprints.get(1).getColor();
		this.ideaColor = blueprints.get(2).getColor();
		this.articleColor = blueprints.get(3).getColor();
		this.configBean = CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal");
		// Zero and null mean unset. By default at most 5 top contributors are used, with the title
		// "Top contributors". Point values default to 5 for accepted answers and 3 for the other
		// topic types, the same values the general configuration page fills in.
		if (this.configBean.getTopContrMax() == 0)
		{
			this.configBean.setTopContrMax(5);
		}
		if (this.configBean.getTopContrTitle() == null)
		{
			this.configBean.setTopContrTitle("Top contributors");
		}
		if (this.configBean.getAcceptedAnswerPts() == 0)
		{
			this.configBean.setAcceptedAnswerPts(5);
		}
		if (this.configBean.getQuestionPts() == 0)
		{
			this.configBean.setQuestionPts(3);
		}
		if (this.configBean.getDiscussionPts() == 0)
		{
			this.configBean.setDiscussionPts(3);
		}
		if (this.configBean.getIdeaPts() == 0)
		{
			this.configBean.setIdeaPts(3);
		}
		if (this.configBean.getArticlePts() == 0)
		{
			this.configBean.setArticlePts(3);
		}
		// Both store calls take the defaulted bean, so any of these settings they use has its
		// default value rather than a stored zero.
		this.topicStatsBean = CommunityTopicStore.getTopicStats(ao, this.configBean);
		this.topContributors = CommunityTopicStore.getTopContributors(ao, this.configBean);
		this.categoriesBeans = CommunityCategoryStore.getCategories(ao);
        return "success";
    }

	public List<UserEntity> getTopContributors() {
		return topContributors;
	}

	public String getQuestionColor() {
		return questionColor;
	}

	public String getIdeaColor() {
		return ideaColor;
	}

	public String getDiscussionColor() {
		return discussionColor;
	}

	public String getArticleColor() {
		return articleColor;
	}

	public TopicStatsBean getTopicStatsBean() {
		return topicStatsBean;
	}

	public List<CommunityBean> getCommunityBeans() {
		return communityBeans;
	}

	public CommunityConfigBean getConfigBean() {
		return configBean;
	}

	public List<CommunityCategoryBean> getCategoriesBeans() {
		return categoriesBeans;
	}
    
    
}
