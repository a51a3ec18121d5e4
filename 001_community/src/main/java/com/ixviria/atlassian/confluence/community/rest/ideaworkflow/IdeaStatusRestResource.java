/*
 * Exposes idea workflow statuses as a JSON REST resource under "ideaworkflow", passing all reads
 * and writes to the static IdeaStatusStore methods along with the injected ActiveObjects handle.
 * GET returns the active statuses in position order, or one status by id. PUT merges partial
 * changes into a status, POST creates one, and DELETE removes one. When the store reports errors,
 * the response is a 400 that carries them in an ErrorCollection.
 */
package com.ixviria.atlassian.confluence.community.rest.ideaworkflow;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.ixviria.atlassian.confluence.community.rest.ErrorCollection;
import com.ixviria.atlassian.confluence.community.rest.Result;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Produces({"application/json"})
@Consumes({"application/json"})
@Path("ideaworkflow")

public class IdeaStatusRestResource
{
	CacheControl cacheControl;
	private final ActiveObjects ao;
	
	public IdeaStatusRestResource(ActiveObjects ao)
	{
		this.ao = ao;
		// One no-cache header is built here and reused by the responses below, so clients refetch
		// statuses instead of caching them.
		this.cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
	}
	
	 @GET
	 public Response getAllIdeaStatus()
	 {
		 // Statuses at position 0 are left out, and the rest come sorted by position.
		 List<IdeaStatusBean> status = IdeaStatusStore.getActiveStatus(ao);
		 return Response.ok(status).cacheControl(this.cacheControl).build();
	 }
	 
	 @GET
	 @Path("reject")
	 public Response getRejectStatus()
	 {
		 // Reject is looked up by the fixed id 1 and wrapped in a one-element list to match the
		 // list shape of the plain GET. If no entity has id 1, the list holds a single null.
		 IdeaStatusBean rejectStatus = IdeaStatusStore.getStatus(ao,1L);
		 List<IdeaStatusBean> status = new ArrayList<IdeaStatusBean>();
		 status.add(rejectStatus);
		 return Response.ok(status).cacheControl(this.cacheControl).build();
	 }
 
	 @GET
	 @Path("status")
	 public Response getStatus(@QueryParam("id") long id)
	 {
		 IdeaStatusBean status = IdeaStatusStore.getStatus(ao,id);
		 return Response.ok(status).cacheControl(this.cacheControl).build();
	 }
	 
	 @PUT
	 @Path("{id}")
	 public Response updateStatus(@PathParam("id") long id, @Context HttpServletRequest request, IdeaStatusBean modifications)
	 {
		 List<IdeaStatusBean> allStatus = IdeaStatusStore.getAllStatus(ao);
		 
		 // The id is found by scanning every status, and an id that matches none falls through to
		 // a 400 with no body.
		 for (IdeaStatusBean status : allStatus)
         {
             if (status.getId() != id)
            	 continue;
			 // Only the name, description and colour that are non-null in the body are applied,
			 // and the position is never changed here.
			 Result<IdeaStatusBean> communityResult = IdeaStatusStore.mergeModsIntoCommunityStatus(this.ao, status, modifications);
             if (communityResult.isValid())
                 return Response.ok(communityResult.getResult()).build();
             return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(communityResult.getErrors())).cacheControl(this.cacheControl).build();
         }
        return Response.status(Response.Status.BAD_REQUEST).cacheControl(this.cacheControl).build();
	 }
	 
	 @POST
	 public Response createStatus(@Context HttpServletRequest request, IdeaStatusBean communityBean)
	  {
	    Result<IdeaStatusBean> communityResult = IdeaStatusStore.createNewCommunityStatusFromBean(this.ao, communityBean);
	    if (communityResult.isValid())
	      return Response.ok(communityBean).build();
	    return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(communityResult.getErrors())).cacheControl(this.cacheControl).build();
	  }
	 
	 @DELETE
	  @Path("/{id}")
	  public Response deleteStatus(@PathParam("id") Long id, @Context HttpServletRequest request)
	  {
	    // An id with no entity produces no errors, so it still answers 200.
	    Result<IdeaStatusBean> communityResult = IdeaStatusStore.deleteCommunityStatus(this.ao, id);
	    if (communityResult.isValid())
	      return Response.ok().build();
	    return Response.status(Response.Status.BAD_REQUEST).entity(new ErrorCollection(communityResult.getErrors())).cacheControl(this.cacheControl).build();
	  }
	 
	 private long getStatusIdFromSelfLink(String path)
	  {
	    String communityIdString = path.substring(path.lastIndexOf('/') + 1);
	    long afterCommunityId = -1L;
	    afterCommunityId = Long.parseLong(communityIdString);
	    return afterCommunityId;
	 }
}
