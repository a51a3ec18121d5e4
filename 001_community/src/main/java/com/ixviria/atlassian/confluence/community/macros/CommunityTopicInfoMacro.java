/*
 * Renders the info panel for a community topic page through a Velocity template, or a license
 * notice when the community manager says the add-on should not display. On the first render of a
 * page that carries a community label, it registers the page as a topic in the Active Objects
 * store and picks the blueprint from that label. On each render of a page with a topic, it records
 * a view by the current user. It then fills the template context with the topic, its category, the
 * blueprint color, the idea status and manager flag, the averaged manager evaluation read from
 * Bandana, the global criteria switch and the user's edit permission.
 */
package com.ixviria.atlassian.confluence.community.macros;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.macro.MacroExecutionException;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.renderer.radeox.macros.MacroUtils;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.util.StringUtils;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.CacheControl;

public class CommunityTopicInfoMacro implements Macro {
	private static final String TEMPLATE = "macros/communityTopicInfo.vm";
	
	CacheControl cacheControl;
	private final ActiveObjects ao;
	private final BandanaManager bandanaManager;
	private final CommunityManager communityManager;
	private final SpaceManager spaceManager;
	private final PermissionManager permissionManager;

	public CommunityTopicInfoMacro(ActiveObjects ao, BandanaManager bandanaManager, CommunityManager communityManager, SpaceManager spaceManager, PermissionManager permissionManager) {
		this.ao = ao;
		CacheControl cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		this.bandanaManager = bandanaManager;
		this.communityManager = communityManager;
		this.spaceManager = spaceManager;
		this.permissionManager = permissionManager;
	}

	/**
	 * Returns the license template early, so no topic is created or viewed then; otherwise it
	 * always renders the topic-info template, with topic data only when a topic exists or was just
	 * created.
	 */
	@Override
	public String execute(Map<String, String> parameters, String body, ConversionContext context) throws MacroExecutionException {
		Map<String, Object> contextMap = MacroUtils.defaultVelocityContext();
		if (!communityManager.shouldDisplay()){
			contextMap.put("title", "Community add-on");
			contextMap.put("text", "Community Evaluation License Expired or Missing. Please contact your system administrator.");
			return VelocityUtils.getRenderedTemplate("macros/purchase-lic.vm",contextMap);
		}
		// The entity is cast to Page, so rendering on any other content type throws
		// ClassCastException here.
		Page currentPage = (Page) context.getEntity();
    	Long contentId = context.getEntity().getContentId().asLong();
    	String pageId = currentPage.getIdAsString();
    	String spaceKey = context.getSpaceKey();
    	Space space = spaceManager.getSpace(spaceKey);
    	ContentTypeEnum contentType = context.getEntity().getTypeEnum();
    	String username = AuthenticatedUserThreadLocal.getUsername();
    	String creatorName = currentPage.getCreator().getName();
    	List<Label> labels = currentPage.getLabels(); 
    	CommunityTopicBean communityTopicBean = null;
    	// An existing topic is reused; otherwise one is created from the first matching community
    	// label, and a page with none of the four labels leaves the bean null and gets no topic
    	// entries in the context.
    	if (CommunityTopicStore.isTopicCreated(ao, contentId)){
    		communityTopicBean = CommunityTopicStore.getTopic(ao, contentId);
    	} else {
    		List<CommunityCategoryBean> categories = CommunityCategoryStore.getCategories(ao);
    		// New topics are filed under the first stored category, so at least one category must
    		// exist or get(0) throws.
    		long categoryId = categories.get(0).getId();
    		if(labels.contains(new Label("community-question"))){ 
    			Blueprint communityBlueprint = Blueprint.QUESTION;
    			// Non-idea topics are stored with -1 as their status id.
    			communityTopicBean = new CommunityTopicBean(contentId, spaceKey, creatorName, communityBlueprint, contentType, -1L, categoryId, true);
    			CommunityTopicStore.initCommunityTopic(ao, communityTopicBean);
    		} else if (labels.contains(new Label("community-discussion"))){
    			Blueprint communityBlueprint = Blueprint.DISCUSSION;
    			communityTopicBean = new CommunityTopicBean(contentId, spaceKey, creatorName, communityBlueprint, contentType, -1L, categoryId, true);
    			CommunityTopicStore.initCommunityTopic(ao, communityTopicBean);
    		} else if (labels.contains(new Label("community-idea"))){
    			Blueprint communityBlueprint = Blueprint.IDEA;
    			List<IdeaStatusBean> status = IdeaStatusStore.getAllStatus(ao);
    			// New ideas start with the second stored status (index 1), which requires at least
    			// two statuses.
    			long statusId = status.get(1).getId();
    			communityTopicBean = new CommunityTopicBean(contentId, spaceKey, creatorName, communityBlueprint, contentType, statusId, categoryId, true);
    			CommunityTopicStore.initCommunityTopic(ao, communityTopicBean);
    		} else if (labels.contains(new Label("community-article"))){
    			Blueprint communityBlueprint = Blueprint.ARTICLE;
    			communityTopicBean = new CommunityTopicBean(contentId, spaceKey, creatorName, communityBlueprint, contentType, -1L, categoryId, true);
    			CommunityTopicStore.initCommunityTopic(ao, communityTopicBean);
    		}
    	}
		if (communityTopicBean != null){
			// Every render of a topic page counts a view for the current user before the context
			// is built.
			CommunityTopicStore.updateTopicView(ao, contentId, username);
			// Only idea topics get their status bean and the flag saying whether the user is among
			// the space's community managers.
			if (communityTopicBean.getBlueprint().toString().equals(Blueprint.IDEA.toString())){
				IdeaStatusBean ideaStatusBean = IdeaStatusStore.getStatus(ao, communityTopicBean.getStatusId());
				contextMap.put("ideaStatusBean", ideaStatusBean);
				contextMap.put("manager", communityManager.isCommunityManager(space, CommunityStore.getSpaceCommunityManagers(ao, spaceKey)));
			}
			CommunityCategoryBean category = CommunityCategoryStore.getCategory(ao, communityTopicBean.getCategoryId());
			String blueprint = communityTopicBean.getBlueprint().toString();
			String color;
			// Colors are picked by position in the stored blueprint list: question 0, discussion
			// 1, idea 2, and anything else (article) 3, so that list needs four entries in this
			// order.
			if (blueprint.equals("QUESTION")) {
				color = CommunityBlueprintStore.getBlueprints(ao).get(0).getColor();
			} else if (blueprint.equals("DISCUSSION")){
				color = CommunityBlueprintStore.getBlueprints(ao).get(1).getColor();
			} else if (blueprint.equals("IDEA")){
				color = CommunityBlueprintStore.getBlueprints(ao).get(2).getColor();
			} else {
				color = CommunityBlueprintStore.getBlueprints(ao).get(3).getColor();
			}
			 //Manager Evaluation
	    	double evaluationNote = 0;
	    	Map<String, String> managerEvaluationCreteria = new HashMap<String, String>();
	    	// Criteria are read per page from Bandana; each map value is a comma-separated list of
	    	// integer scores, and a missing map leaves the note at 0.
	    	if((managerEvaluationCreteria =(Map<String, String>) bandanaManager.getValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria")) != null){	    		
	    		int evaluationSum = 0;
	    				
	    		for (String evaluationCreteriaValue : managerEvaluationCreteria.values()) {
	    	    	List<String> evaluationString = Arrays.asList(StringUtils.splitCommaSeparatedString(evaluationCreteriaValue));
	    	    	for (String eval : evaluationString) { 
		    	    	// A non-numeric score makes Integer.valueOf throw NumberFormatException
		    	    	// out of execute.
		    	    	evaluationSum += Integer.valueOf(eval.trim());
	    	    	}
			    }
	    		// Example: {"a":"4, 3","b":"2"} gives sum 9, 9/4 = 2.25, divided by 2 entries =
	    		// 1.125, shown as 1.13; an empty map gives 0/0 = NaN, which round turns into 0.0.
	    		evaluationNote = (evaluationSum/4.0f)/managerEvaluationCreteria.size();	    		
	    	}
	    	// The criteria switch comes from the global config entry, not from the current space's
	    	// config.
	    	boolean criteriaActive = CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal").isCriteriaActive();
    		contextMap.put("criteriaActive", criteriaActive);
	    	contextMap.put("evaluationNote", round(evaluationNote, 2));
	    	contextMap.put("color", color);
			contextMap.put("category", category);
			contextMap.put("communityTopicBean", communityTopicBean);
			// The "author" flag is true for any user with edit permission on the page, not only
			// its creator.
			contextMap.put("author", permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, context.getEntity()));
		}
		return VelocityUtils.getRenderedTemplate(TEMPLATE, contextMap);
	}
    
    /**
     * Scales by 10^places, rounds with Math.round (halves go up) and scales back, e.g.
     * round(1.125, 2): 112.5 becomes 113, giving 1.13; negative places are rejected.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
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
