/*
 * Exposes topic operations as JSON REST endpoints: listing and searching topics, related-topic
 * lookup, single-topic fetch, idea status moves, voting, category changes, stats, and updates to
 * global reward and top-contributor settings. Each endpoint hands the data work to
 * CommunityTopicStore or CommunityConfigStore along with the injected ActiveObjects, then wraps
 * the result in a 200 response that carries the shared no-cache header. Voting and idea
 * evaluations take the user name from AuthenticatedUserThreadLocal. Evaluations are kept in
 * Bandana under the page's context rather than in ActiveObjects. Every config endpoint writes to
 * one fixed global config key.
 */
package com.ixviria.atlassian.confluence.community.rest.topic;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.ApplicationProperties;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Produces(MediaType.APPLICATION_JSON)
@Path("topics")
public class CommunityTopicRestResource {

	/**
	 * Built once in the constructor with no-cache set and reused on every response, so clients
	 * revalidate topic lists, votes and counts instead of reusing stale copies.
	 */
	CacheControl cacheControl;

	private final ActiveObjects ao;
	private final CommunityManager communityManager;
	private final BandanaManager bandanaManager;
	private final SearchManager searchManager;
	private final ApplicationProperties applicationProperties;

	public CommunityTopicRestResource(ActiveObjects ao, CommunityManager communityManager, BandanaManager bandanaManager, SearchManager searchManager, ApplicationProperties applicationProperties) {
		this.ao = ao;
		cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		this.communityManager = communityManager;
		this.bandanaManager = bandanaManager;
		this.searchManager = searchManager;
		this.applicationProperties = applicationProperties;
	}

	/**
	 * When a query parameter is absent, JAX-RS passes null for the strings and 0 for the primitive
	 * ids and startIndex. The type is upper-cased, so "idea" reaches the store as "IDEA".
	 */
	@GET
	public Response getAllTopics(
			@QueryParam("type") String type, @QueryParam("sort") String sort, @QueryParam("status") String status,
			@QueryParam("spacekey") String spacekey, @QueryParam("communityId") long communityId, @QueryParam("categoryId") long categoryId,
			@QueryParam("startIndex") int startIndex, @Context HttpServletRequest request) {
		
		if (type != null) {
			type = type.toUpperCase();
		}
		
		final TopicsResponse topicsResponse = CommunityTopicStore.getTopicsByQuery(ao, communityManager,
				type, status, sort, spacekey, communityId, categoryId, startIndex);
		return Response.ok(topicsResponse).cacheControl(cacheControl).build();
	}

	/**
	 * Takes the same steps as getAllTopics, so both paths return the same TopicsResponse for the
	 * same parameters.
	 */
	@GET
	@Path("/search")
	public Response getTopicsByQuery(
			@QueryParam("type") String type, @QueryParam("sort") String sort, @QueryParam("status") String status,
			@QueryParam("spacekey") String spacekey, @QueryParam("communityId") long communityId, @QueryParam("categoryId") long categoryId,
			@QueryParam("startIndex") int startIndex, @Context HttpServletRequest request) {
		if (type != null) {
			type = type.toUpperCase();
		}
		final TopicsResponse topicsResponse = CommunityTopicStore.getTopicsByQuery(ao, communityManager,
				type, status, sort, spacekey, communityId, categoryId, startIndex);
		return Response.ok(topicsResponse).cacheControl(cacheControl).build();
	}

	@GET
	@Path("/search/related")
	public Response findRelatedTopics(@QueryParam("label") String label, @QueryParam("text") String text, @Context HttpServletRequest request) {
		// The build-number flag lets the store vary its search by Confluence version.
		final List<CommunityTopicCompleteBean> results = CommunityTopicStore.searchRelatedTopics(ao, searchManager, label, text, isConfluence8());
		return Response.ok(results).cacheControl(cacheControl).build();
	}

	/**
	 * Parses the build number as an int and compares it with a fixed threshold: "18300" gives true
	 * and "18299" gives false. A non-numeric build number makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private boolean isConfluence8() {
		return Integer.parseInt(applicationProperties.getBuildNumber())>=18300;
	}

	@GET
	@Path("/topic/{id}")
	public Response getTopic(@PathParam("id") long id) {
		CommunityTopicBean topic = CommunityTopicStore.getTopic(ao, id);
		return Response.ok(topic).cacheControl(cacheControl).build();
	}
	
	/**
	 * The store moves the status first and the evaluation is recorded afterwards. The previous and
	 * reject endpoints below follow the same order and return the resulting status bean.
	 */
	@GET
	@Path("/topic/idea/next/{id}")
	public Response nextStatus(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("currentStatusId") long currentStatusId, @QueryParam("evaluation") String evaluation) {
		IdeaStatusBean nextStatus = CommunityTopicStore.nextTopicStatus(ao, id, currentStatusId);
		buildEval(id, evaluation);
		return Response.ok(nextStatus).cacheControl(cacheControl).build();
	}

	@GET
	@Path("/topic/idea/previous/{id}")
	public Response previousStatus(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("currentStatusId") long currentStatusId, @QueryParam("evaluation") String evaluation) {
		IdeaStatusBean previousStatus = CommunityTopicStore.previousTopicStatus(ao, id, currentStatusId);
		buildEval(id, evaluation);
		return Response.ok(previousStatus).cacheControl(cacheControl).build();
	}

	@GET
	@Path("/topic/idea/reject/{id}")
	public Response rejectStatus(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("currentStatusId") long currentStatusId, @QueryParam("evaluation") String evaluation) {
		IdeaStatusBean rejectStatus = CommunityTopicStore.rejectTopicStatus(ao, id, currentStatusId);
		buildEval(id, evaluation);
		return Response.ok(rejectStatus).cacheControl(cacheControl).build();
	}
	
	/**
	 * Evaluation must not be null, because equals is called on it. The exact placeholder string
	 * skips the write entirely; any other value is stored per page, keyed by user name.
	 */
	public void buildEval(long id, String evaluation) {
		if(evaluation.equals("undefined, undefined, undefined, undefined")) {

		}else {
			String username = AuthenticatedUserThreadLocal.getUsername();
			String pageId = String.valueOf(id);

			Map<String,String> managerEvaluationCreteria = new HashMap<>();
			// Reuses the stored map when one exists, so other users' entries survive; otherwise
			// starts from an empty map. A second evaluation by the same user replaces that user's
			// first one.
			if(bandanaManager.getValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria")!=null) {
				managerEvaluationCreteria = (Map<String,String>) bandanaManager.getValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria") ;
			}
			managerEvaluationCreteria.put(username, evaluation);
			// Writes the whole map back under the same page context and key, completing the
			// read-modify-write.
			bandanaManager.setValue(new ConfluenceBandanaContext(pageId), "managerEvaluationCreteria", managerEvaluationCreteria);
		}
	}

	@PUT
	@Path("/topic/idea/vote/{id}")
	public Response updateVoteUp(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("vote") int vote) {
		if(vote != 1 && vote != -1)
			return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
		
		Set<String> usersUpVote = new HashSet<>();
		Set<String> usersDownVote = new HashSet<>();
		
		String username = AuthenticatedUserThreadLocal.getUsername();
		CommunityTopicBean topic = CommunityTopicStore.getTopic(ao, id);
		
		boolean lock = true;

		// Uses the bean's own sets when present, changing them in place; otherwise the empty sets
		// above stand in.
		if(topic.getVotersUp()!=null) {
			usersUpVote = topic.getVotersUp();
		}

		if(topic.getVotersDown()!=null) {
			usersDownVote = topic.getVotersDown();
		}

		// Trace for -1: a user who had voted up is removed from the up set and not added to the
		// down set, which clears the vote. A user who had already voted down sets lock to false,
		// so nothing is stored. Anyone else is added to the down set. The else branch mirrors this
		// for +1.
		if(vote == -1) {

			if(topic.isCurrentUserVoteUp()) {
				usersUpVote.remove(username);
			}else {
				if(topic.isCurrentUserVoteDown()) {
					lock = false;
				}else {
					usersDownVote.add(username);
				}
			}


		}else {

			if(topic.isCurrentUserVoteDown()) {
				usersDownVote.remove(username);
			}else {
				if(topic.isCurrentUserVoteUp()) {
					lock = false;
				}else {
					usersUpVote.add(username);
				}
			}
		}

		// Calls the store only when a set changed. It passes the raw vote together with both sets
		// flattened to comma-separated strings.
		if(lock) {
			CommunityTopicStore.updateTopicVote(ao, id, username, vote, StringUtils.createCommaSeperatedString(usersUpVote), StringUtils.createCommaSeperatedString(usersDownVote));
		}
		
		// Returns 200 with an empty body, including when a repeated vote changed nothing.
		return Response.ok("").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/stats")
	public Response getStats() {
		// Loads the global config by its fixed key and lets the store compute the counts with it.
		CommunityConfigBean configBean = CommunityConfigStore.getConfigBySpaceKey(ao,"DigiComm9ConfigGlobal");
		final TopicStatsBean topicStats = CommunityTopicStore.getTopicStats(ao, configBean);
		return Response.ok(topicStats).cacheControl(cacheControl).build();
	}
	
	@GET
	@Path("/topic/category/{id}")
	public Response updateTopicCategory(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("topicId") long topicId) {
		CommunityTopicStore.updateTopicCategory(ao, topicId, id);
		return Response.ok("").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/topcontributors/title")
	public Response updateTopContrTitleConfig(@QueryParam("title") String title) {
		CommunityConfigStore.updateConfigTopContrTitle(ao, "DigiComm9ConfigGlobal", title);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/topcontributors/max")
	public Response updateTopContrMaxConfig(@QueryParam("max") int max) {
		CommunityConfigStore.updateConfigTopContrMax(ao, "DigiComm9ConfigGlobal", max);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/reward/question")
	public Response updateRewardQuestion(@QueryParam("pts") int pts) {
		CommunityConfigStore.updateConfigQuestionPts(ao, "DigiComm9ConfigGlobal", pts);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/reward/discussion")
	public Response updateRewardDiscussion(@QueryParam("pts") int pts) {
		CommunityConfigStore.updateConfigDiscussionPts(ao, "DigiComm9ConfigGlobal", pts);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/reward/idea")
	public Response updateRewardIdea(@QueryParam("pts") int pts) {
		CommunityConfigStore.updateConfigIdeaPts(ao, "DigiComm9ConfigGlobal", pts);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/reward/article")
	public Response updateRewardArticle(@QueryParam("pts") int pts) {
		CommunityConfigStore.updateConfigArticlePts(ao, "DigiComm9ConfigGlobal", pts);
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@GET
	@Path("/reward/accanswer")
	public Response updateRewardAcceptedAnswer(@QueryParam("pts") int pts) {
		CommunityConfigStore.updateConfigAcceptedAnswerPts(ao, "DigiComm9ConfigGlobal", pts);
		return Response.ok("done").cacheControl(cacheControl).build();
	}


}
