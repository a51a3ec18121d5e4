/*
 * Holds the ActiveObjects reads and writes for CommunityComment records, converting between the
 * entity, whose voter lists are comma-separated strings, and CommunityCommentBean, whose voter
 * lists are Java lists. Create, update, resolve and delete run inside executeInTransaction
 * callbacks. Resolving also bumps the page's solved count through CommunityTopicStore, and
 * resolving and deleting adjust the comment creator's contributor score through
 * CommunityContributorStore by 5 points per accepted answer. Bean reads go through buildComment,
 * which tags each bean with whether the requesting user voted up or down.
 */
package com.ixviria.atlassian.confluence.community.rest.comment;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.ixviria.atlassian.confluence.community.model.CommunityComment;
import com.ixviria.atlassian.confluence.community.rest.contributor.CommunityContributorStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.java.ao.DBParam;

public class CommunityCommentStore
{
    public static CommunityComment createCommunityComment(final ActiveObjects ao, final CommunityCommentBean communityCommentBean)
    {
        return ao.executeInTransaction(new TransactionCallback<CommunityComment>()
        {
            @Override
            public CommunityComment doInTransaction()
            {
                // The comment, space and page ids are passed as DBParams to create, so the row is
                // inserted with them set; the remaining columns are then filled in and saved
                // within the same transaction.
                CommunityComment communityComment = ao.create(CommunityComment.class, new DBParam("COMMENT_ID", communityCommentBean.getCommentId()), new DBParam("SPACE_KEY", communityCommentBean.getSpaceKey()), new DBParam("PAGE_ID", communityCommentBean.getPageId()));
                communityComment.setCreatorName(communityCommentBean.getCreatorName());
                communityComment.setVote(communityCommentBean.getVote());
                communityComment.setSolved(communityCommentBean.isSolved());
                communityComment.setUsersUpVote(StringUtils.createCommaSeperatedString(communityCommentBean.getUsersUpVote()));
                communityComment.setUsersDownVote(StringUtils.createCommaSeperatedString(communityCommentBean.getUsersDownVote()));
                communityComment.save();

                return communityComment;
            }
        });
    }

    public static void updateCommunityComment(final ActiveObjects ao, final CommunityCommentBean communityCommentBean)
    {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
                CommunityComment communityComment = ao.get(CommunityComment.class, communityCommentBean.getCommentId());
                // A missing record is skipped without error, so nothing is written.
                if (communityComment != null)
                {
                    // The bean's vote is a delta added to the stored score, not a replacement,
                    // while the voter lists overwrite the stored strings entirely.
                    communityComment.setVote(communityComment.getVote() + communityCommentBean.getVote());
                    communityComment.setUsersUpVote(StringUtils.createCommaSeperatedString(communityCommentBean.getUsersUpVote()));
                    communityComment.setUsersDownVote(StringUtils.createCommaSeperatedString(communityCommentBean.getUsersDownVote()));
                    communityComment.save();
                }

                return null;
            }
        });
    }

    public static void resolveCommunityComment(final ActiveObjects ao, final CommunityCommentBean communityCommentBean)
    {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
                CommunityComment communityComment;
                // solvedBefore guards both side effects, so resolving an already-solved answer
                // again neither bumps the topic's solved count nor awards another 5 points.
                boolean solvedBefore = false;
                // If comment created then update else create it.
                if(isCommentCreated(ao, communityCommentBean.getCommentId()))
                {
                    communityComment = ao.get(CommunityComment.class, communityCommentBean.getCommentId());
                    solvedBefore = communityComment.getSolved();
                    if(!solvedBefore)
                        CommunityTopicStore.increaseTopicSolved(ao, communityComment.getPageId());
                    communityComment.setSolved(true);
                    communityComment.save();
                } else {
                    // No record yet: it is created from the bean, which the REST layer marks
                    // solved. Only the topic count needs bumping here, and solvedBefore stays
                    // false so the creator is also credited.
                    communityComment = createCommunityComment(ao, communityCommentBean);
                    CommunityTopicStore.increaseTopicSolved(ao, communityComment.getPageId());
                }
                // Update Contributor Score, for the creator of the comment, once for each accepted answer.
                if(!solvedBefore)
                    CommunityContributorStore.updateContributor(ao, communityComment.getCreatorName(), 5);

                return null;
            }
        });
    }

    public static List<CommunityCommentBean> getAllComments(ActiveObjects ao)
    {
        // Loads every record with no filter or paging, so the result grows with every voted or
        // resolved comment on all pages.
        CommunityComment[] communitiesComments = ao.find(CommunityComment.class);
        List<CommunityCommentBean> communitiesCommentsBean = new ArrayList<>();
        for (CommunityComment comment : communitiesComments)
        {
            communitiesCommentsBean.add(buildComment(comment));
        }

        return communitiesCommentsBean;
    }

    public static List<CommunityCommentBean> getAllCommentsForPage(ActiveObjects ao, Long id)
    {
        // Filters on the PAGE_ID column; an unknown page id gives an empty list, not an error.
        CommunityComment[] communitiesComments = ao.find(CommunityComment.class, "PAGE_ID = ?", id);
        List<CommunityCommentBean> communitiesCommentsBean = new ArrayList<>();
        for (CommunityComment comment : communitiesComments)
        {
            communitiesCommentsBean.add(buildComment(comment));
        }

        return communitiesCommentsBean;
    }

    /**
     * Returns raw entities rather than beans, so callers get no current-user vote flags;
     * isTopicResolved runs the same query and reports only whether any row matched.
     */
    public static CommunityComment[] getSolvedCommentsForPage(ActiveObjects ao, Long id)
    {
        return ao.find(CommunityComment.class, "PAGE_ID = ? AND SOLVED = ?", id, true);
    }

    private static CommunityCommentBean buildComment(CommunityComment comment)
    {
        // The same username is tested against both lists. The vote handler relies on the resulting
        // flags to tell a repeat vote from a reversal.
        String currentUsername = AuthenticatedUserThreadLocal.getUsername();
        List<String> usersUpVote = new ArrayList<>();
        boolean currentUserVoteUp = false;
        // A null column leaves an empty list and a false flag.
        if(comment.getUsersUpVote() != null)
        {
            // Wrapped in a new ArrayList because Arrays.asList is fixed-size, and the vote handler
            // adds and removes names on these lists.
            usersUpVote = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(comment.getUsersUpVote())));
            currentUserVoteUp = usersUpVote.contains(currentUsername);
        }

        List<String> usersDownVote = new ArrayList<>();
        boolean currentUserVoteDown = false;
        if(comment.getUsersDownVote() != null)
        {
            usersDownVote = new ArrayList<>(Arrays.asList(StringUtils.splitCommaSeparatedString(comment.getUsersDownVote())));
            currentUserVoteDown = usersDownVote.contains(currentUsername);
        }

        return new CommunityCommentBean(comment.getCommentId(), comment.getSpaceKey(), comment.getPageId(), comment.getCreatorName(), comment.getVote(), comment.getSolved(), usersUpVote, usersDownVote, currentUserVoteUp, currentUserVoteDown);
    }

    public static CommunityCommentBean getCommunityComment(ActiveObjects ao, Long id)
    {
        // Expects the record to exist, because buildComment dereferences the entity; the vote
        // handler calls isCommentCreated before calling this.
        CommunityComment comment = ao.get(CommunityComment.class, id);
        return buildComment(comment);
    }

    public static boolean isCommentCreated(ActiveObjects ao, Long id)
    {
        // True when at least one row has this COMMENT_ID; it does not distinguish one match from
        // several.
        CommunityComment[] commentFound = ao.find(CommunityComment.class, "COMMENT_ID = ?", id);
        if(commentFound.length > 0)
        {
            return true;
        }
        return false;
    }

    public static boolean isTopicResolved(ActiveObjects ao, Long id)
    {
        CommunityComment[] commentFound = ao.find(CommunityComment.class, "PAGE_ID = ? AND SOLVED = ?", id, true);
        if(commentFound.length > 0)
        {
            return true;
        }
        return false;
    }

    public static void deleteCommunityComment(final ActiveObjects ao, final Long id)
    {
        ao.executeInTransaction(new TransactionCallback<Void>()
        {
            @Override
            public Void doInTransaction()
            {
                CommunityComment communityComment = ao.get(CommunityComment.class, id);
                if (communityComment != null)
                {
                    // Only an accepted answer earned its creator 5 points in
                    // resolveCommunityComment, so only then are those points taken back before the
                    // row is deleted.
                    if(communityComment.getSolved())
                    {
                        CommunityContributorStore.updateContributor(ao, communityComment.getCreatorName(), -5);
                    }
                    ao.delete(communityComment);
                }
                return null;
            }
        });
    }
}
