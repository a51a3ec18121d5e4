/*
 * Exposes category reading, creation, update, deletion, reordering and manager-group editing as
 * JSON endpoints under categories. Each handler passes the injected ActiveObjects handle to a
 * static CommunityCategoryStore method, which does all persistence. Updates and creation go
 * through the store's validation, and its errors come back as a 400 with an ErrorCollection body.
 * Move requests are sent to one of five store reordering calls, chosen by the
 * CommunityCategoryMoveBean fields. Manager edits read the category's comma-separated groups
 * string, change it as a list, and write it back through updateCategorySubscribers.
 */
package com.ixviria.atlassian.confluence.community.rest.category;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.core.util.StringUtils;
import com.ixviria.atlassian.confluence.community.rest.ErrorCollection;
import com.ixviria.atlassian.confluence.community.rest.Result;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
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

@Produces("application/json")
@Consumes("application/json")
@Path("categories")
public class CommunityCategoryRestResource {
    private final ActiveObjects ao;
    /**
     * Shared no-cache header, built once in the constructor and attached to both GET replies, to
     * the error replies and to the manager endpoints.
     */
    CacheControl cacheControl;

    public CommunityCategoryRestResource(ActiveObjects ao) {
        this.ao = ao;
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
    }

    @GET
    public Response getAllCategories() {

        // The store returns this list already sorted by each category's stored position,
        // ascending.
        List<CommunityCategoryBean> categories = CommunityCategoryStore.getCategories(ao);
        return Response.ok(categories).cacheControl(cacheControl).build();
    }

    @GET
    @Path("category")
    public Response getCategory(@QueryParam("id") long id) {
        // The store returns null when no category has this id, and that null is passed on as the
        // entity.
        CommunityCategoryBean category = CommunityCategoryStore.getCategory(ao, id);
        return Response.ok(category).cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}")
    public Response updateCategory(@PathParam("id") long id,
                                    @Context HttpServletRequest request,
                                    CommunityCategoryBean modifications) {
        // Finds the target by scanning every category rather than by a direct lookup, so an
        // unknown id falls through to the bare 400 at the end.
        List<CommunityCategoryBean> categories = CommunityCategoryStore.getCategories(ao);
        for (CommunityCategoryBean category: categories) {
            if (category.getId() == id) {
                // The store copies the target id onto modifications before validating, so a
                // category that keeps its own name is not reported as a duplicate of itself.
                Result<CommunityCategoryBean> categoryResult = CommunityCategoryStore.mergeModsIntoCategory(ao, category, modifications);
                if (categoryResult.isValid()) {
                    return Response.ok(categoryResult.getResult())
                            .build();
                }
                else {
                    return Response.status(Response.Status.BAD_REQUEST)
                            .entity(new ErrorCollection(categoryResult.getErrors()))
                            .cacheControl(cacheControl)
                            .build();
                }
            }
        }

        // Reached only when no stored category has the path id; no error body is sent.
        return Response.status(Response.Status.BAD_REQUEST)
                .cacheControl(cacheControl)
                .build();
    }

    @POST
    @Path("/{id}/move")
    public Response movePosition(@PathParam("id") Long id, @Context HttpServletRequest request, CommunityCategoryMoveBean bean) {
        // position takes precedence when both fields are set; with neither set nothing moves and
        // the reply is still 200.
        if (bean.position != null) {
            switch (bean.position) {
                // Earlier maps to the store's increase call and Later to its decrease call; which
                // way each moves depends on CollectionReorderer.
                case Earlier:
                    CommunityCategoryStore.increaseCategorySequence(ao, id);
                    break;
                case Later:
                    CommunityCategoryStore.decreaseCategorySequence(ao, id);
                    break;
                case First:
                    CommunityCategoryStore.moveToStartCategorySequence(ao, id);
                    break;

                case Last:
                    CommunityCategoryStore.moveToEndCategorySequence(ao, id);
                    break;
            }
        } else if (bean.after != null) {
            // after is a self link whose last path segment is the id, so a path ending in
            // /categories/7 gives 7; an id with no matching category makes the store move the
            // category to the start.
            long afterId = getCategoryIdFromSelfLink(bean.after.getPath());
            CommunityCategoryStore.moveCategoryAfter(ao, id, afterId);

        }
        return Response.ok().build();
    }

    @POST
    public Response createCategory(@Context HttpServletRequest request, CommunityCategoryBean categoryBean) {
        Result<CommunityCategoryBean> categoryResult = CommunityCategoryStore.createNewCategoryFromBean(ao, categoryBean);
        if (categoryResult.isValid()) {
            // categoryBean is the same object the store filled with the new entity id, so the
            // reply carries that id.
            return Response.ok(categoryBean).build();
        }
        else {
            return Response.status(Response.Status.BAD_REQUEST)
                    .entity(new ErrorCollection(categoryResult.getErrors()))
                    .cacheControl(cacheControl)
                    .build();
        }
    }

    @DELETE
    @Path("/{id}")
    public Response deleteCategory(@PathParam("id") Long id, @Context HttpServletRequest request) {
        CommunityCategoryStore.deleteCategory(ao, id);
        return Response.ok().build();
    }

    private long getCategoryIdFromSelfLink(String path) {
        // Takes everything after the last slash; a trailing slash leaves an empty segment, and an
        // empty or non-numeric segment makes Long.parseLong throw NumberFormatException.
        String communityIdString = path.substring(path.lastIndexOf('/') + 1);
        long afterCommunityId = -1L;
        afterCommunityId = Long.parseLong(communityIdString);

        return afterCommunityId;
    }

    @POST
    @Path("managers/{id}")
    public Response addManagers(@PathParam("id") Long id, @QueryParam("managers") String managers) {
        List<String> oldManagers = new ArrayList<>();
        // managers is a comma-separated list of group names taken from the query string.
        List<String> managersToAdd = Arrays.asList(StringUtils.splitCommaSeparatedString(managers));
        CommunityCategoryBean categoryBean = CommunityCategoryStore.getCategory(ao, id);
        String spacesManagers = categoryBean.getGroups();
        if (spacesManagers != null) {
            oldManagers = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(spacesManagers)));
        }
        // Appending and then passing through a HashSet drops repeats, so stored a,b plus b,c gives
        // a, b and c once each, but the written order follows HashSet iteration, not input order.
        oldManagers.addAll(managersToAdd);
        List<String> oldManagersWithoutDuplicates = new ArrayList<>(new HashSet<>(oldManagers));
        categoryBean.setGroups(StringUtils.createCommaSeperatedString(oldManagersWithoutDuplicates));
        // Writes only the groups column; name, description and color stay as stored.
        CommunityCategoryStore.updateCategorySubscribers(ao, categoryBean);


        return Response.ok("done").cacheControl(cacheControl).build();
    }

    @DELETE
    @Path("manager/{id}/{group}")
    public Response deleteManager(@PathParam("id") Long id, @PathParam("group") String group) {
        List<String> oldManagers = new ArrayList<>();
        CommunityCategoryBean categoryBean = CommunityCategoryStore.getCategory(ao, id);
        String spacesManagers = categoryBean.getGroups();
        if (spacesManagers != null) {
            oldManagers = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(spacesManagers)));
        }
        Iterator<String> iter = oldManagers.listIterator();
        while (iter.hasNext()) {
            String manager = iter.next();
            // Exact, case-sensitive match; every occurrence of group is removed, and an absent
            // group leaves the same set of names, possibly reordered by the HashSet below.
            if (manager.equals(group)) {
                iter.remove();
            }
        }
        List<String> oldManagersWithoutDuplicates = new ArrayList<>(new HashSet<>(oldManagers));
        categoryBean.setGroups(StringUtils.createCommaSeperatedString(oldManagersWithoutDuplicates));
        CommunityCategoryStore.updateCategorySubscribers(ao, categoryBean);
        return Response.ok("done").cacheControl(cacheControl).build();
    }
}
