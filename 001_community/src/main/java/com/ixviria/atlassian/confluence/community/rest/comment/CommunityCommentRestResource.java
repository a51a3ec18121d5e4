/*
 * Exposes JSON endpoints under comments for listing community comment records and for casting
 * votes and accepting answers on Confluence comments, with all persistence delegated to
 * CommunityCommentStore through the injected ActiveObjects. Each write handler first checks
 * through CommentManager that the Confluence comment exists. It then builds a CommunityCommentBean
 * describing the change and hands it to the store. Every response carries a no-cache header.
 */
package com.ixviria.atlassian.confluence.community.rest.comment;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;

import java.util.ArrayList;
import java.util.List;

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

@Produces({ MediaType.APPLICATION_JSON })
@Path("comments")
public class CommunityCommentRestResource
{
    CacheControl cacheControl;
    private final ActiveObjects ao;
    private final CommentManager commentManager;
    private final PermissionManager permissionManager;

    public CommunityCommentRestResource(ActiveObjects ao, CommentManager commentManager, PermissionManager permissionManager)
    {
        this.ao = ao;
        // One no-cache header object is reused for every response so that vote totals and solved
        // state are refetched rather than taken from a client cache.
        cacheControl = new CacheControl();
        cacheControl.setNoCache(true);
        this.commentManager = commentManager;
        this.permissionManager = permissionManager;
    }

    @GET
    public Response getAllComments()
    {
        // Returns every stored record across all pages, each with current-user vote flags computed
        // for the caller.
        List<CommunityCommentBean> comments = CommunityCommentStore.getAllComments(ao);
        return Response.ok(comments).cacheControl(cacheControl).build();
    }

    @GET
    @Path("/page/{id}")
    public Response getAllCommentsForPage(@PathParam("id") long id)
    {
        // An id with no records yields an empty JSON list with status 200, not a 404.
        List<CommunityCommentBean> comments = CommunityCommentStore.getAllCommentsForPage(ao, id);
        return Response.ok(comments).cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}/add")
    public Response addorUpdateComment(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("pageId") long pageId, @QueryParam("spaceKey") String spaceKey , @QueryParam("vote") int vote)
    {
        // Only a single up or down vote per call is accepted, because the stored score is adjusted
        // by exactly this value; a missing vote parameter arrives as 0 and is rejected with 400
        // like any other value.
        if(vote != 1 && vote != -1)
            return Response.status(Response.Status.BAD_REQUEST).cacheControl(cacheControl).build();
        Comment comment = commentManager.getComment(id);
        if(comment == null)
            return Response.status(Response.Status.NOT_FOUND).cacheControl(cacheControl).build();
        // Start empty so that a first vote on an unrecorded comment has lists to add to; they are
        // replaced by the stored lists when a record exists.
        List<String> usersUpVote = new ArrayList<>();
        List<String> usersDownVote = new ArrayList<>();
        String username = AuthenticatedUserThreadLocal.getUsername();
        boolean isCommentCreated = CommunityCommentStore.isCommentCreated(ao, id);
        // lock stays true when the vote changes something. It goes false when the user repeats a
        // vote they already cast, which skips the update so that neither the score nor the lists
        // change.
        boolean lock = true;
        if(isCommentCreated)
        {
            CommunityCommentBean communityComment = CommunityCommentStore.getCommunityComment(ao, id);
            if(communityComment.getUsersUpVote() != null)
            {
                // The bean from getCommunityComment holds freshly built mutable lists, so the add
                // and remove calls below work on copies that are then written back whole.
                usersUpVote = communityComment.getUsersUpVote();
            }
            if(communityComment.getUsersDownVote() != null)
            {
                usersDownVote = communityComment.getUsersDownVote();
            }
            // A vote against the user's earlier direction retracts it instead of casting the
            // opposite one. For example, with a stored score of 1 and alice in usersUpVote, alice
            // sends -1: she is removed from the up list, the update adds -1 to give 0, and she
            // ends up in neither list.
            if(vote == -1)
            {
                if(communityComment.isCurrentUserVoteUp())
                {
                    usersUpVote.remove(username);
                } else if (communityComment.isCurrentUserVoteDown()) {
                    lock = false;
                } else {
                    usersDownVote.add(username);
                }
            } else {
                if(communityComment.isCurrentUserVoteDown())
                {
                    usersDownVote.remove(username);
                } else if (communityComment.isCurrentUserVoteUp()){
                    lock = false;
                } else {
                    usersUpVote.add(username);
                }
            }

        } else {
            // No record yet: the voter goes straight into the matching list, and the record is
            // created with vote as its starting score.
            if(vote > 0)
            {
                usersUpVote.add(username);
            } else {
                usersDownVote.add(username);
            }
        }
        // The current-user flags are false here because the store does not persist them; the
        // creator name comes from the Confluence comment, not from the caller.
        CommunityCommentBean communityCommentBean = new CommunityCommentBean(id, spaceKey, pageId, comment.getCreator().getName(), vote, false, usersUpVote, usersDownVote, false, false);
        // An existing record is updated only when lock held. A repeat vote on an existing record
        // falls through both branches and still answers Done.
        if(isCommentCreated && lock)
        {
            CommunityCommentStore.updateCommunityComment(ao, communityCommentBean);
        } else if (!isCommentCreated) {
            CommunityCommentStore.createCommunityComment(ao, communityCommentBean);
        }
        return Response.ok("Done").cacheControl(cacheControl).build();
    }

    @PUT
    @Path("{id}/resolve")
    public Response resolveComment(@PathParam("id") long id, @Context HttpServletRequest request, @QueryParam("pageId") long pageId, @QueryParam("spaceKey") String spaceKey , @QueryParam("vote") int vote)
    {
        Comment comment = commentManager.getComment(id);
        if(comment == null)
            return Response.status(Response.Status.NOT_FOUND).cacheControl(cacheControl).build();
        // Only a user who may edit the question accepts an answer to it.
        if(!permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.EDIT, comment.getContainer()))
            return Response.status(Response.Status.FORBIDDEN).cacheControl(cacheControl).build();
        // Both voter lists are null and vote comes straight from the query string, as 0 when
        // absent. These values only matter if the store has to create the record; an existing
        // record keeps its lists and score and only gains the solved flag.
        CommunityCommentBean communityCommentBean = new CommunityCommentBean(id, spaceKey, pageId, comment.getCreator().getName(), vote, true, null, null, false, false);
        CommunityCommentStore.resolveCommunityComment(ao, communityCommentBean);
        return Response.ok("Done").cacheControl(cacheControl).build();
    }
}
