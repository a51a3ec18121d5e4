/*
 * Exposes a JSON REST resource under the communities path that lists, reads, creates, updates,
 * reorders and deletes community records. Each storage step is delegated to a static
 * CommunityStore method, which is passed the injected ActiveObjects handle. Store results come
 * back as a Result; when one is invalid, its errors are wrapped in an ErrorCollection and sent
 * with status 400. Two further read-only endpoints list global spaces through SpaceManager and all
 * groups through UserAccessor.
 */
package com.ixviria.atlassian.confluence.community.rest;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.spaces.SpacesQuery;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.Group;
import com.ixviria.atlassian.confluence.community.entities.GroupEntity;
import com.ixviria.atlassian.confluence.community.entities.GroupEntityList;
import com.ixviria.atlassian.confluence.community.entities.SpaceEntity;
import com.ixviria.atlassian.confluence.community.entities.SpaceEntityList;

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
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Produces({MediaType.APPLICATION_JSON})
@Consumes({MediaType.APPLICATION_JSON})
@Path("communities")
public class CommunityRestResource
{
	// Built once with no-cache set. It is attached to every GET response and to the 400 responses,
	// but not to the success responses of PUT, move, POST or DELETE.
	CacheControl cacheControl;
	private final ActiveObjects ao;

	private final SpaceManager spaceManager;
	private final UserAccessor userAccessor;
	
	public CommunityRestResource(final ActiveObjects ao, final SpaceManager spaceManager, final UserAccessor userAccessor)
	{
		this.ao = ao; 
		cacheControl = new CacheControl();
		cacheControl.setNoCache(true);
		this.spaceManager = spaceManager;
		this.userAccessor = userAccessor;
	}
	
	@GET
	public Response getAllCommunities()
	{
		List<CommunityBean> communities = CommunityStore.getCommunities(ao);
		return Response.ok(communities).cacheControl(cacheControl).build();
	}
	
	@GET
	@Path("community")
	public Response getCommunity(@QueryParam("id") final long id)
	{
	    CommunityBean community = CommunityStore.getCommunity(ao,id);
	    return Response.ok(community).cacheControl(cacheControl).build();
	}
	
	@PUT
	@Path("{id}")
	public Response updateCommunity(@PathParam("id") final long id, @Context HttpServletRequest request, final CommunityBean modifications)
	{
		// Loads every community and scans for a matching id rather than fetching one directly. If
		// none matches, the loop ends and a 400 with no body is returned below.
		List<CommunityBean> communities = CommunityStore.getCommunities(ao);
		for (CommunityBean community : communities)
		{
			if (community.getId() == id)
			{
				Result<CommunityBean> communityResult = CommunityStore.mergeModsIntoCommunity(ao, community, modifications);
				if (communityResult.isValid())
				{
					return Response.ok(communityResult.getResult()).build();
				}
				else
				{
					return Response.status(Response.Status.BAD_REQUEST)
							.entity(new ErrorCollection(communityResult.getErrors()))
							.cacheControl(cacheControl)
							.build();
				}
			}
		}
		return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();		
	}
	
    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") final Long id, @Context HttpServletRequest request, CommunityMoveBean bean)
    {
        // position takes precedence: if both position and after are sent, after is ignored. If
        // neither is sent, nothing moves, yet 200 is still returned.
        if (bean.position != null)
        {
            switch (bean.position)
            {
                // Earlier maps to increaseCommunitySequence and Later to
                // decreaseCommunitySequence, while First and Last move the community to either
                // end.
                case Earlier: CommunityStore.increaseCommunitySequence(ao, id); break;
                case Later: CommunityStore.decreaseCommunitySequence(ao, id); break;
                case First: CommunityStore.moveToStartCommunitySequence(ao, id); break;
                case Last: CommunityStore.moveToEndCommunitySequence(ao, id); break;
            }
        }
        else if (bean.after != null)
        {
            // Only the last path segment of the after URI is used; for example,
            // /rest/api/communities/42 yields 42.
            long afterId = getCommunityIdFromSelfLink(bean.after.getPath());
            CommunityStore.moveCommunityAfter(ao, id, afterId);
        }
        return Response.ok().build();
    }

    	
	@POST
	public Response createCommunity(@Context HttpServletRequest request, CommunityBean communityBean)
	{
		Result<CommunityBean> communityResult = CommunityStore.createNewCommunityFromBean(ao, communityBean);
		if (communityResult.isValid())
		{
			// Responds with the submitted bean as received, not with communityResult.getResult().
			return Response.ok(communityBean).build();
		}
		else
		{
			return Response.status(Response.Status.BAD_REQUEST)
					.entity(new ErrorCollection(communityResult.getErrors()))
					.cacheControl(cacheControl)
					.build();
		}
	}
	
	
	@DELETE
	@Path("/{id}")
			public Response deleteCommunity(@PathParam("id") final Long id, @Context HttpServletRequest request)
			{
		// Replies 200 for any id, because no outcome from the store is checked here.
		CommunityStore.deleteCommunity(ao,id);
		return Response.ok().build();
			}
	
	private long getCommunityIdFromSelfLink(String path){
		// Takes the text after the final slash. A path ending in a slash gives an empty string,
		// and that or any non-numeric tail makes Long.parseLong throw NumberFormatException.
		String communityIdString = path.substring(path.lastIndexOf('/') + 1);
		long afterCommunityId = -1;
		afterCommunityId = Long.parseLong(communityIdString);
		return afterCommunityId;
	}
	
	
	/* functionality for getting all the spaces */
	
    @GET
    @Path("spaces")
	public Response getSpaces() 
	{
		SpaceEntityList spaceEntityList = new SpaceEntityList();
		// Only spaces of type GLOBAL are returned, each reduced to its key and name.
		List<Space> spaces = spaceManager.getAllSpaces(SpacesQuery.newQuery().withSpaceType(SpaceType.GLOBAL).build());
		for (Space space : spaces)
		{
			spaceEntityList.addSpace(new SpaceEntity(space.getKey(), space.getName()));
		}
		return Response.ok(spaceEntityList).cacheControl(cacheControl).build();
	}
    
	/* functionality for getting all the groups */
    @GET
    @Path("groups")
    public Response getGroups()
	{
		GroupEntityList groupEntityList= new GroupEntityList();
		// Every group the accessor returns is included, each reduced to its name.
		List<Group> groups = userAccessor.getGroupsAsList();
		for (Group group : groups)
		{
			groupEntityList.addGroup(new GroupEntity(group.getName()));
		}
		return Response.ok(groupEntityList).cacheControl(cacheControl).build();
	}

}
