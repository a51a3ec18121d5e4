/*
 * Exposes blueprints as JSON under the "blueprints" path, reading and writing through the static
 * CommunityBlueprintStore with the injected ActiveObjects store. GET returns every blueprint in
 * position order. PUT on an id finds that blueprint and merges the request body into it. It
 * answers with the merged bean, or with a 400 that carries the validation errors.
 */
package com.ixviria.atlassian.confluence.community.rest.blueprint;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.ixviria.atlassian.confluence.community.rest.ErrorCollection;
import com.ixviria.atlassian.confluence.community.rest.Result;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Produces( { MediaType.APPLICATION_JSON })
@Consumes( { MediaType.APPLICATION_JSON })
@Path("blueprints")
public class CommunityBlueprintRestResource {

    /**
     * Cache control (no-cache) for the responses
     */
    CacheControl cacheControl;

    /**
     * Store.
     */
    private final ActiveObjects ao;

    // The no-cache header is built once here and attached to the responses below.
    public CommunityBlueprintRestResource(ActiveObjects ao) {
        this.ao = ao;
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    /**
     * Outputs all blueprints as a list
     */
    @GET
    public Response getBlueprints() {

        // The list comes back sorted by stored position, so the JSON array keeps the display
        // order.
        List<CommunityBlueprintBean> blueprints = CommunityBlueprintStore.getBlueprints(ao);

        return Response.ok(blueprints).cacheControl(cacheControl).build();

    }

    /**
     * Updates the blueprint with {id}
     */
    @PUT
    @Path("{id}")
    public Response updateBlueprint(@PathParam("id") long id, @Context HttpServletRequest request,
            CommunityBlueprintBean modifications)
    {
        //find the matching blueprints
        List<CommunityBlueprintBean> blueprints = CommunityBlueprintStore.getBlueprints(ao);

        // Blueprints are matched by scanning the full list rather than fetching by id, and the
        // first match decides the response.
        for (CommunityBlueprintBean blueprint : blueprints)
        {
            if (blueprint.getId() == id)
            {
                // The store fills in the id, validates the body as a "modify" and persists only
                // when it is valid.
                Result<CommunityBlueprintBean> communityResult = CommunityBlueprintStore.mergeModsIntoBlueprint(ao, blueprint, modifications);

                if (communityResult.isValid())
                {
                    return Response.ok(communityResult.getResult()).build();
                }
                else
                {
                    return Response.status(Status.BAD_REQUEST).entity(new ErrorCollection(communityResult.getErrors()))
                            .cacheControl(cacheControl)
                            .build();
                }

            }

        }

        // Reached only when no blueprint has the id: a 400 with no entity, unlike the validation
        // failure above, which carries an ErrorCollection.
        return Response.status(Status.BAD_REQUEST).cacheControl(cacheControl).build();
    }

}
