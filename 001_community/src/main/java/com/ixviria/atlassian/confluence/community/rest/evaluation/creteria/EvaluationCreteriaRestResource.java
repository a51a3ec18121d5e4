/*
 * Exposes criteria as JSON over REST under "creterias": listing, fetching one, creating, editing,
 * reordering, and setting a global criteria flag. Every handler hands persistence and validation
 * to EvaluationCreteriaStore through the injected ActiveObjects. Store Result errors are wrapped
 * in an ErrorCollection and returned with status 400. Reordering requests carry an
 * EvaluationCreteriaMoveBean, which is translated into one of the store's sequence operations.
 */
package com.ixviria.atlassian.confluence.community.rest.evaluation.creteria;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.ErrorCollection;
import com.ixviria.atlassian.confluence.community.rest.Result;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Produces({ MediaType.APPLICATION_JSON })
@Consumes({ MediaType.APPLICATION_JSON })
@Path("creterias")
public class EvaluationCreteriaRestResource {
	
	// Shared no-cache directive, built once in the constructor and attached to the list,
	// single-item, config and error responses.
	CacheControl cacheControl;

	private final ActiveObjects ao;

	/**
	 * Constructor.
	 * 
	 * @param ao
	 *            The ActiveObjects instance.
	 */
	public EvaluationCreteriaRestResource(ActiveObjects ao) {
		this.ao = ao;
		cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
	}

	@GET
	public Response getAllCreterias() {
		List<EvaluationCreteriaBean> communities = EvaluationCreteriaStore
				.getAllEvaluationCreterias(ao);
		// The store already returns beans ordered by their pos field, so the list is sent in
		// display order.
		return Response.ok(communities).cacheControl(cacheControl).build();
	}

	@GET
	@Path("creteria")
	public Response getCriteria(@QueryParam("id") long id) {
		EvaluationCreteriaBean community = EvaluationCreteriaStore
				.getEvaluationCreteria(ao, id);
		// If no entity has the id, the store returns null and this gives a 200 response with no
		// entity.
		return Response.ok(community).cacheControl(cacheControl).build();
	}
	@GET
	@Path("active")
	public Response updateCriteriaConfig(@QueryParam("criteriaActive") boolean criteriaActive) {
		// Saves the flag under one fixed global config key; no criterion entity is read or
		// changed.
		CommunityConfigStore.updateConfigCriteria(ao, "DigiComm9ConfigGlobal", criteriaActive);
		
		return Response.ok("done").cacheControl(cacheControl).build();
	}

	@PUT
	@Path("{id}")
	public Response updateCreteria(@PathParam("id") long id,
			@Context HttpServletRequest request,
			EvaluationCreteriaBean modifications) {
		// Finds the target by scanning every criterion for a matching id; the bean found is the
		// current stored state that the modifications are merged into.
		List<EvaluationCreteriaBean> communities = EvaluationCreteriaStore
				.getAllEvaluationCreterias(ao);
		for (EvaluationCreteriaBean community : communities) {
			if (community.getId() == id) {
				Result<EvaluationCreteriaBean> communityResult = EvaluationCreteriaStore
						.mergeModsIntoEvaluationCreteria(ao, community,
								modifications);
				if (communityResult.isValid()) {
					return Response.ok(communityResult.getResult()).build();
				} else {
					return Response
							.status(Response.Status.BAD_REQUEST)
							.entity(new ErrorCollection(communityResult
									.getErrors())).cacheControl(cacheControl).build();
				}
			}
		}
		// Reached only when no criterion has the id: a 400 with no error body.
		return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
	}
	@POST
	@Path("/{id}/move")
	public Response movePosition(@PathParam("id") Long id,
			@Context HttpServletRequest request,
			EvaluationCreteriaMoveBean bean) {
		// A named position wins over the after link; if both are null nothing moves and the call
		// still returns 200.
		if (bean.position != null) {
			switch (bean.position) {
			// Earlier maps to the store's increase operation and Later to decrease; the actual
			// list movement is done by CollectionReorderer.
			case Earlier:
				EvaluationCreteriaStore.increaseEvaluationCreteriaSequence(ao,
						id);
				break;
			case Later:
				EvaluationCreteriaStore.decreaseEvaluationCreteriaSequence(ao,
						id);
				break;
			case First:
				EvaluationCreteriaStore.moveToStartEvaluationCreteriaSequence(
						ao, id);
				break;
			case Last:
				EvaluationCreteriaStore.moveToEndEvaluationCreteriaSequence(ao,
						id);
				break;
			}
		} else if (bean.after != null) {
			// For example, an after URI ending in /creterias/7 yields afterId 7.
			long afterId = getEvaluationCreteriaIdFromSelfLink(bean.after
					.getPath());
			EvaluationCreteriaStore
					.moveEvaluationCreteriaAfter(ao, id, afterId);
		}
		return Response.ok().build();
	}

	@POST
	public Response createCreteria(@Context HttpServletRequest request,
			EvaluationCreteriaBean communityBean) {
		Result<EvaluationCreteriaBean> communityResult = EvaluationCreteriaStore
				.createNewEvaluationCreteriaFromBean(ao, communityBean);
		if (communityResult.isValid()) {
			// The body sent back is the request bean itself, which the store has updated with the
			// new entity's id.
			return Response.ok(communityBean).build();
		} else {
			return Response
					.status(Response.Status.BAD_REQUEST)
					.entity(new ErrorCollection(communityResult.getErrors())).cacheControl(cacheControl).build();
		}
	}

	// Takes the text after the last slash and parses it as a long; a non-numeric segment makes
	// Long.parseLong throw NumberFormatException.
	private long getEvaluationCreteriaIdFromSelfLink(final String path) {
		String communityIdString = path.substring(path.lastIndexOf('/') + 1);

		long afterCommunityId = -1;

		afterCommunityId = Long.parseLong(communityIdString);

		return afterCommunityId;
	}
}
