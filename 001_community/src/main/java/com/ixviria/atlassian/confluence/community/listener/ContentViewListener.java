/*
 * Keeps the plugin's stored community data in step with Confluence content events and seeds
 * default records when the plugin is installed. The constructor registers the instance with the
 * event publisher, and destroy unregisters it, so handlers run only between those two calls. Each
 * handler reads an id, or for moves a space key, from the event and forwards it, with the shared
 * ActiveObjects handle, to a static store method. The install handler fills each default table
 * only when it is empty.
 */
package com.ixviria.atlassian.confluence.community.listener;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.event.events.content.comment.CommentCreateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintBean;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentBean;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentStore;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaBean;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import javax.ws.rs.core.CacheControl;

import org.springframework.beans.factory.DisposableBean;

public class ContentViewListener implements DisposableBean {
	/**
	 * Kept so destroy can unregister from the same publisher that the constructor registered with.
	 */
	private final EventPublisher eventPublisher;
	CacheControl cacheControl;
	/**
	 * Shared persistence handle passed to every static store call below.
	 */
	private final ActiveObjects ao;

	public ContentViewListener(EventPublisher eventPublisher,final ActiveObjects ao) {
		this.eventPublisher = eventPublisher;
		// Registration happens inside the constructor, so any event published from this point on
		// can reach a handler.
		eventPublisher.register(this);
		this.ao = ao;
		CacheControl cacheControl= new CacheControl();
		cacheControl.setNoCache(true);
	}

	@EventListener
	public void onCommentRemoveEvent(CommentRemoveEvent event){
		Comment comment =event.getComment();
		long commentId = comment.getId();

		long pageId = event.getComment().getContainer().getId();
		// A removed comment is looked up in the community comment table first. If it has a record,
		// its solved flag is read before the record is deleted, because it cannot be read after
		// deleteCommunityComment. A solved comment calls decreaseTopicCommentAndSolved; any other
		// comment calls decreaseTopicComment.
		if(CommunityCommentStore.isCommentCreated(ao, commentId)){
			CommunityCommentBean commentBean = CommunityCommentStore.getCommunityComment(ao, commentId);
			if (commentBean.isSolved()){
				CommunityTopicStore.decreaseTopicCommentAndSolved(ao, pageId);
			}else{
				CommunityTopicStore.decreaseTopicComment(ao, pageId);
			}
			CommunityCommentStore.deleteCommunityComment(ao, commentId);
		}else
			CommunityTopicStore.decreaseTopicComment(ao, pageId);
	}

	@EventListener
	public void onPageRemoveEvent(PageRemoveEvent event){
		CommunityTopicStore.deleteCommunityTopic(ao, event.getContent().getId());
	}
	@EventListener
	public void onPageMoveEvent(PageMoveEvent event){
		// The space key from before the move is compared with the page's current key. Moves within
		// one space change no records.
		String oldSpaceKey= event.getOldSpace().getKey();
	    String newSpaceKey = event.getPage().getSpaceKey();
	    if (!oldSpaceKey.equals(newSpaceKey)){
	    	// Every page in the moved list has its topic's space key set to the new one, not only
	    	// the page named by the event.
	    	for (Page page : event.getMovedPageList()){
	    		CommunityTopicStore.updateTopicSpaceKey(ao, page.getId(), newSpaceKey);
	    	}
	    }
	}
	@EventListener
	public void onPluginInstallEvent(PluginInstallEvent event){
		if (IdeaStatusStore.getAllStatus(ao).size()==0){
		// The five idea statuses are created in this order, from "Not quite now" to "Completed".
		IdeaStatusBean notQuiteNowBean = new IdeaStatusBean("Not quite now", "Concept bank", "#D50000");
	    IdeaStatusStore.createNewCommunityStatusFromBean(ao, notQuiteNowBean);

	    IdeaStatusBean newBean = new IdeaStatusBean("New", "New idea suggested", "#2979FF");
	    IdeaStatusStore.createNewCommunityStatusFromBean(ao, newBean);

	    IdeaStatusBean analysisBean = new IdeaStatusBean("Analysis", "Idea under evaluation", "#E65100");
	    IdeaStatusStore.createNewCommunityStatusFromBean(ao, analysisBean);

	    IdeaStatusBean plannedBean = new IdeaStatusBean("Planned", "There is a plan to achieve the idea", "#00695C");
	    IdeaStatusStore.createNewCommunityStatusFromBean(ao, plannedBean);

	    IdeaStatusBean completedBean = new IdeaStatusBean("Completed", "Idea is turned into a minimum viable product MVP", "#43A047");
	    IdeaStatusStore.createNewCommunityStatusFromBean(ao, completedBean);
		}

		if (CommunityCategoryStore.getCategories(ao).size()==0){

	    // One default category is created, with an empty description and null as its last
	    // argument.
	    CommunityCategoryBean categoryBean = new CommunityCategoryBean("Uncategorized", "", "#2962FF", null);
	    CommunityCategoryStore.createNewCategoryFromBean(ao, categoryBean);
		}
		if (CommunityBlueprintStore.getBlueprints(ao).size()==0){
	    // Four blueprints are seeded, one for each content type: question, discussion, idea and
	    // article.
	    CommunityBlueprintBean questionBlueprint = new CommunityBlueprintBean("Question", "Ask a question and find exactly what you're looking for.", "#C51162");
	    CommunityBlueprintStore.createNewBlueprintFromBean(ao, questionBlueprint);

	    CommunityBlueprintBean discussionBlueprint = new CommunityBlueprintBean("Discussion", "Use Community Discussion Blueprint to propose a topic and receive feedback and opinions.", "#0D47A1");
	    CommunityBlueprintStore.createNewBlueprintFromBean(ao, discussionBlueprint);

	    CommunityBlueprintBean ideaBlueprint = new CommunityBlueprintBean("Idea", "Share your thoughts", "#1B5E20");
	    CommunityBlueprintStore.createNewBlueprintFromBean(ao, ideaBlueprint);

	    CommunityBlueprintBean articleBlueprint = new CommunityBlueprintBean("Article", "Share knowledge, recommendation or a best practice with your community.", "#E65100");
	    CommunityBlueprintStore.createNewBlueprintFromBean(ao, articleBlueprint);
		}
		if (EvaluationCreteriaStore.getAllEvaluationCreterias(ao).size()==0){
	    EvaluationCreteriaBean clarityCreteria = new EvaluationCreteriaBean("Clarity", "Is the submission well written and easy to understand?");
	    EvaluationCreteriaStore.createNewEvaluationCreteriaFromBean(ao, clarityCreteria);
	    EvaluationCreteriaBean roadmapFitCreteria = new EvaluationCreteriaBean("Roadmap Fit", "Is this idea fully integrated with the organizational strategy?");
	    EvaluationCreteriaStore.createNewEvaluationCreteriaFromBean(ao, roadmapFitCreteria);
	    EvaluationCreteriaBean uniquenessCreteria = new EvaluationCreteriaBean("Uniqueness", "Is this a new idea or something that has been submitted already?");
	    EvaluationCreteriaStore.createNewEvaluationCreteriaFromBean(ao, uniquenessCreteria);
	    EvaluationCreteriaBean profitabilityCreteria = new EvaluationCreteriaBean("Profitability", "Does it answer some particular problem or meet some particular market demand?");
	    EvaluationCreteriaStore.createNewEvaluationCreteriaFromBean(ao, profitabilityCreteria);
		}
		// The global configuration is looked up through the same space-key lookup under a fixed
		// key, and is created with these values only when that lookup returns null.
		if (CommunityConfigStore.getConfigBySpaceKey(ao, "DigiComm9ConfigGlobal")==null){
			CommunityConfigStore.createConfig(ao, new CommunityConfigBean("DigiComm9ConfigGlobal", true, 5, null, 3, 3, 3, 3, 5));
		}
	}
	@EventListener
	public void onPageTrashedEvent(PageTrashedEvent event){
		// Trashing passes false and -3. Restoring passes true and +3, the exact opposite, so the
		// two calls must be changed together to stay matched.
		CommunityTopicStore.updateTopicState(ao, event.getContent().getId(), false, -3);
	}
	@EventListener
	public void onPageRestoreEvent(PageRestoreEvent event){
		CommunityTopicStore.updateTopicState(ao, event.getContent().getId(), true, 3);
	}
	@EventListener
	public void onCommentCreateEvent(CommentCreateEvent event){
		// The only place a topic's comment count is raised. The removal handler above lowers it.
		CommunityTopicStore.addTopicComment(ao, event.getComment().getContainer().getId());
	}



@Override
public void destroy() throws Exception{
	eventPublisher.unregister(this);
}

}
