/*
 * Renders a community topics overview through a Velocity template, or a license notice when the
 * community manager says the add-on should not display. It reads the optional type, community and
 * category macro parameters, using "community" for a missing type and "-1" for the other two. It
 * then loads the four blueprint colors by id and the global config, filling in defaults for zero
 * or null settings. It also loads the communities, the categories, the topic statistics and the
 * top contributors, the last two computed with that adjusted config, and passes all of these to
 * the template.
 */
package com.ixviria.atlassian.confluence.community.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.ixviria.atlassian.confluence.community.entities.UserEntity;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;
import com.ixviria.atlassian.confluence.community.rest.topic.TopicStatsBean;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.CacheControl;

public class CommunityTopicsMacro implements Macro {

	private static final String TEMPLATE = "macros/communityTopics.vm";
	
	/**
	 * These fields are overwritten on every execute call and in this class serve only to fill the
	 * template context.
	 */
	TopicStatsBean topicStatsBean;
	
	CacheControl cacheControl;

	String questionColor;
	String ideaColor;
	String discussionColor;
	String articleColor;
	
	List<CommunityCategoryBean> categoriesBeans;
	private final ActiveObjects ao;
	private final CommunityManager communityManager;

	public CommunityTopicsMacro(ActiveObjects ao, CommunityManager communityManager) {
		this.ao = ao;
		CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		this.communityManager = communityManager;
	}

	/**
	 * Nothing after the license check is computed when the add-on is not to be displayed.
	 */
	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {		Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
		if (!communityManager.shouldDisplay()){
			contextMap.put("title", "Community add-on");
			contextMap.put("text", "Community Evaluation License Expired or Missing. Please contact your system administrator.");
			return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm",contextMap);
		}
		String type = "community";
		if (parameters.containsKey("type")){
			type = parameters.get("type");
		}
		if (parameters.containsKey("community")){
        	String communityChoosen = parameters.get("community");
            contextMap.put("communityChoosen", communityChoosen);
        } else {
        	// "-1" is passed as a string meaning no community was chosen; the category below uses
        	// the same value.
        	contextMap.put("communityChoosen", "-1");
        }
        if (parameters.containsKey("category")){
        	String category = parameters.get("category");
        	
            contextMap.put("category", category);
        } else {
        	contextMap.put("category", "-1");
        }

        // Colors are fetched by blueprint id: 1 question, 2 discussion, 3 idea, 4 article.
        questionColor = CommunityBlueprintStore.getBlueprint(ao, 1L).getColor();
        discussionColor = CommunityBlueprintStore.getBlueprint(ao, 2L).getColor();
        ideaColor = CommunityBlueprintStore.getBlueprint(ao, 3L).getColor();
        articleColor = CommunityBlueprintStore.getBlueprint(ao, 4L).getColor();
        
        
        //Top Contributors Config
        CommunityConfigBean configBean = CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal");
		// Defaults are set on the bean returned from the store before any query uses it, e.g. a
		// stored maximum of 0 becomes 5 contributors; because the checks test for 0, a setting of
		// exactly 0 is always replaced.
		if (configBean.getTopContrMax() == 0){
			configBean.setTopContrMax(5);
		}
		if (configBean.getTopContrTitle() == null){
			configBean.setTopContrTitle("Top contributors");
		}
		if (configBean.getAcceptedAnswerPts() == 0){
			configBean.setAcceptedAnswerPts(5);
		}
		if (configBean.getQuestionPts() == 0){
			configBean.setQuestionPts(3);
		}
		if (configBean.getDiscussionPts() == 0){
			configBean.setDiscussionPts(3);
		}
		if (configBean.getIdeaPts() == 0){
			configBean.setIdeaPts(3);
		}
		if (configBean.getArticlePts() == 0){
			configBean.setArticlePts(3);
		}
		
		List<CommunityBean> communitiesBeans= CommunityStore.getCommunities(ao);
	    contextMap.put("communitiesBeans", communitiesBeans);
	    	    
        categoriesBeans = CommunityCategoryStore.getCategories(ao);
	    contextMap.put("categoriesBeans", categoriesBeans);
	    
	    // Statistics and top contributors are computed after the defaults so both use the
	    // filled-in point values.
	    topicStatsBean = CommunityTopicStore.getTopicStats(ao,configBean);
	    
	    contextMap.put("configBean", configBean);
	    List<UserEntity> topContributors = CommunityTopicStore.getTopContributors(ao, configBean);
	    contextMap.put("topContributors", topContributors);
	    
	    contextMap.put("type", type);
	    contextMap.put("topicStatsBean", topicStatsBean);
	    contextMap.put("questionColor", questionColor);
	    contextMap.put("ideaColor", ideaColor);
	    contextMap.put("discussionColor", discussionColor);
	    contextMap.put("articleColor", articleColor);
	    
	    
	    return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);
	}
 
	/**
	 * The macro takes no body and renders as a block element.
	 */
	@Override
	public Macro.BodyType getBodyType() {
		return Macro.BodyType.NONE;
	}

	@Override
	public Macro.OutputType getOutputType() {
		return Macro.OutputType.BLOCK;
	}
}
