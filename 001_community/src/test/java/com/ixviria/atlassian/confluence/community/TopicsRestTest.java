/*
 * Covers the topic and comment REST resources: topic listing with type, space, community, category
 * and status filters, sorting and paging; related topics; the idea status workflow and the
 * managers' evaluations; topic and comment votes; stats, reward and top-contributor settings; and
 * accepting answers. The static topic() helper, shared with the other test classes, creates a page
 * and publishes a BlueprintPageCreateEvent as its creator, the same path a page made from a
 * community blueprint takes. Each test starts from a fresh CommunityHost with its topic resource
 * and the id of the first category.
 */
package com.ixviria.atlassian.confluence.community;

import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugins.createcontent.api.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.plugin.ModuleCompleteKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.User;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.model.CommContributor;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentBean;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentRestResource;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusBean;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicCompleteBean;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicRestResource;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;
import com.ixviria.atlassian.confluence.community.rest.topic.TopicStatsBean;
import com.ixviria.atlassian.confluence.community.rest.topic.TopicsResponse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TopicsRestTest {
    private CommunityHost host;
    private CommunityTopicRestResource rest;
    private long categoryId;

    @Before
    public void install() throws Exception {
        host = new CommunityHost();
        rest = host.rest(CommunityTopicRestResource.class);
        categoryId = CommunityCategoryStore.getCategories(host.ao).get(0).getId();
    }

    /**
     * Creates the page and publishes the blueprint creation event with comma-separated labels
     * (empty for none), generated content and the category id as a string in its context. The
     * creator is made the current user and stays so, so later calls in a test run as the last
     * creator unless reset. The blueprint is a module key of the plugin; a key outside the
     * community blueprints stores no topic.
     */
    static Page topic(CommunityHost host, long id, Space space, String title, ConfluenceUser creator, String blueprint, String labels, long category) {
        Page page = host.addPage(id, space, title, creator);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("label", labels);
        context.put("content", "About " + title);
        context.put("category", String.valueOf(category));
        AuthenticatedUserThreadLocal.set(creator);
        host.eventPublisher.publish(new BlueprintPageCreateEvent(page, new ModuleCompleteKey(CommunityHost.PLUGIN, blueprint), context));
        return page;
    }

    /**
     * Reorders its arguments into the resource's type, sort, status order; the string "null" as
     * spaceKey and -1 as community or category apply no filter, as the unfiltered total of 3
     * shows.
     */
    private TopicsResponse topics(String type, String status, String sort, String spaceKey, long communityId, long category, int startIndex) {
        return (TopicsResponse) rest.getAllTopics(type, sort, status, spaceKey, communityId, category, startIndex, null).getEntity();
    }

    @Test
    public void topicsAreFilteredByTypeSpaceCommunityCategoryStatusAndPaged() throws Exception {
        topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "java", categoryId);
        // Topic 2 lives in otherSpace, whose key is OPS, so it drops out of the DEV filter below.
        topic(host, 2, host.otherSpace, "On-call rota", host.bob, "community-discussion", "", categoryId);
        CommunityCategoryStore.createNewCategoryFromBean(host.ao, new CommunityCategoryBean("Tools", "", "#111111", null));
        // Categories are listed in creation order, so index 1 is the new "Tools" category.
        long tools = CommunityCategoryStore.getCategories(host.ao).get(1).getId();
        topic(host, 3, host.space, "A faster build", host.alice, "community-idea", "", tools);
        AuthenticatedUserThreadLocal.set(host.alice);

        assertEquals(3, topics(null, null, null, "null", -1, -1, 0).getTotal());
        // Filtering on "question" leaves only page 1, and the topic reports its blueprint as the
        // lowercase name "question".
        TopicsResponse questions = topics("question", null, "recent", "null", -1, -1, 0);
        assertEquals(1, questions.getTotal());
        assertEquals("How to deploy", questions.getTopics().get(0).getTitle());
        assertEquals("question", questions.getTopics().get(0).getBlueprint());
        // The XML form of the response includes the creator's full name.
        assertTrue(CommunityHost.xml(questions).contains("<fullName>Alice Author</fullName>"));
        // DEV holds topics 1 and 3, and only 3 is an idea.
        assertEquals(2, topics(null, null, null, "DEV", -1, -1, 0).getTotal());
        assertEquals(1, topics("idea", null, null, "DEV", -1, -1, 0).getTotal());
        // The Tools filter returns only the idea, whose status is "New".
        assertEquals(1, topics(null, null, null, "null", -1, tools, 0).getTotal());
        assertEquals("New", topics(null, null, null, "null", -1, tools, 0).getTopics().get(0).getStatus().getName());

        // The Ops community covers only OPS, so filtering by it returns topic 2 and marks the
        // response community-enabled; the DEV question, which this community does not cover,
        // reports "Corporate" as its community.
        CommunityStore.createNewCommunityFromBean(host.ao, new CommunityBean("Ops", "", "#000000", Arrays.asList("OPS"), null));
        long ops = CommunityStore.getCommunities(host.ao).get(0).getId();
        TopicsResponse inOps = topics(null, null, null, "null", ops, -1, 0);
        assertEquals(1, inOps.getTotal());
        assertEquals("Ops", inOps.getTopics().get(0).getCommunities().get(0).getName());
        assertTrue(inOps.isCommunityEnabled());
        assertEquals("Corporate", topics("question", null, null, "null", -1, -1, 0).getTopics().get(0).getCommunities().get(0).getName());

        // One reply on page 1 splits the three topics into one with replies and two without.
        host.eventPublisher.publish(new com.atlassian.confluence.event.events.content.comment.CommentCreateEvent(host.addComment(11, host.pageManager.getPage(1), host.bob)));
        assertEquals(1, topics(null, "has-replies", null, "null", -1, -1, 0).getTotal());
        assertEquals(2, topics(null, "no-replies", null, "null", -1, -1, 0).getTotal());

        // One recorded view puts topic 2 first under the "views" sort; with startIndex 2 the page
        // holds only the last of the three, while the total still counts all of them.
        CommunityTopicStore.updateTopicView(host.ao, 2L, "alice");
        assertEquals("On-call rota", topics(null, null, "views", "null", -1, -1, 0).getTopics().get(0).getTitle());
        TopicsResponse secondPage = topics(null, null, "views", "null", -1, -1, 2);
        assertEquals(3, secondPage.getTotal());
        assertEquals(1, secondPage.getTopics().size());

        // Marking page 3 deleted, without any event, is enough to drop it from the listing.
        host.pageManager.getPage(3).setDeleted(true);
        assertEquals(2, topics(null, null, null, "null", -1, -1, 0).getTotal());
    }

    @Test
    public void relatedTopicsCarryTheLabelAndTheText() {
        topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "java", categoryId);
        topic(host, 2, host.space, "Deploy on Fridays", host.alice, "community-discussion", "ops", categoryId);
        topic(host, 3, host.space, "Java style", host.alice, "community-article", "java", categoryId);
        final Page hidden = topic(host, 4, host.space, "Deploy the secret app", host.alice, "community-question", "java", categoryId);
        // The replacement permission manager denies page 4 to everyone and defers to the normal
        // check otherwise, so the result shows related topics are limited to readable pages.
        ContainerManager.registerComponent("permissionManager", new PermissionManager(host.userAccessor) {
            @Override
            public boolean hasPermission(User user, Permission permission, Object target) {
                return target != hidden && super.hasPermission(user, permission, target);
            }
        });
        // Only page 1 has both the "java" label and "deploy" in its text: page 2 is labelled
        // "ops", page 3's title and content lack "deploy", and page 4 matches but is hidden.
        List<CommunityTopicCompleteBean> related = (List<CommunityTopicCompleteBean>) rest.findRelatedTopics("java", "deploy", null).getEntity();
        assertEquals(1, related.size());
        assertEquals("How to deploy", related.get(0).getTitle());
    }

    @Test
    public void ideaMovesThroughTheWorkflowAndKeepsTheManagersEvaluation() {
        topic(host, 3, host.space, "A faster build", host.alice, "community-idea", "", categoryId);
        List<IdeaStatusBean> statuses = IdeaStatusStore.getAllStatus(host.ao);
        // The idea starts at index 1, "New", and is reported as a page.
        CommunityTopicBean idea = (CommunityTopicBean) rest.getTopic(3).getEntity();
        assertEquals(statuses.get(1).getId().longValue(), idea.getStatusId());
        assertEquals(ContentTypeEnum.PAGE, idea.getContentType());

        // Previous from "New" gives no entity, because "Not quite now" is reached only by reject,
        // and the all-"undefined" evaluation is not stored, so the topic's Bandana value stays
        // empty.
        assertNull(rest.previousStatus(3, null, idea.getStatusId(), "undefined, undefined, undefined, undefined").getEntity());
        assertNull(host.bandanaManager.getValue(new ConfluenceBandanaContext("3"), "managerEvaluationCreteria"));
        // Next from "New" gives "Analysis", saves that status on the topic and stores alice's
        // evaluation string in a map keyed by username, under Bandana context "3" (the content id)
        // and key "managerEvaluationCreteria".
        IdeaStatusBean next = (IdeaStatusBean) rest.nextStatus(3, null, idea.getStatusId(), "3, 4, 5, 2").getEntity();
        assertEquals("Analysis", next.getName());
        assertEquals(next.getId().longValue(), CommunityTopicStore.getTopic(host.ao, 3L).getStatusId());
        assertEquals("3, 4, 5, 2", ((Map<?, ?>) host.bandanaManager.getValue(new ConfluenceBandanaContext("3"), "managerEvaluationCreteria")).get("alice"));
        // Previous from "Analysis" returns to "New".
        assertEquals("New", ((IdeaStatusBean) rest.previousStatus(3, null, next.getId(), "2, 2, 2, 2").getEntity()).getName());
        // "Completed", at index 4, has no next step.
        assertNull(rest.nextStatus(3, null, statuses.get(4).getId(), "undefined, undefined, undefined, undefined").getEntity());
        // Reject jumps straight to "Not quite now" from any step and saves it on the topic;
        // previous from it then gives nothing.
        assertEquals("Not quite now", ((IdeaStatusBean) rest.rejectStatus(3, null, next.getId(), "1, 1, 1, 1").getEntity()).getName());
        assertEquals(statuses.get(0).getId().longValue(), CommunityTopicStore.getTopic(host.ao, 3L).getStatusId());
        assertNull(rest.previousStatus(3, null, statuses.get(0).getId(), "1, 1, 1, 1").getEntity());
        // After deleting the statuses at index 3 and index 1 ("New"), next from "Completed" still
        // gives nothing, and previous from "Analysis" finds no step before it.
        IdeaStatusStore.deleteCommunityStatus(host.ao, statuses.get(3).getId());
        IdeaStatusStore.deleteCommunityStatus(host.ao, statuses.get(1).getId());
        assertNull(rest.nextStatus(3, null, statuses.get(4).getId(), "1, 1, 1, 1").getEntity());
        assertNull(rest.previousStatus(3, null, statuses.get(2).getId(), "1, 1, 1, 1").getEntity());
    }

    @Test
    public void aVoteChangesOnceAndIsTakenBackByTheOppositeVote() {
        topic(host, 3, host.space, "A faster build", host.bob, "community-idea", "", categoryId);
        AuthenticatedUserThreadLocal.set(host.alice);
        // The repeated upvote changes nothing and a vote of 5 is refused with 400, leaving the
        // vote at 1 with alice counted as an up voter.
        rest.updateVoteUp(3, null, 1);
        rest.updateVoteUp(3, null, 1);
        assertEquals(400, rest.updateVoteUp(3, null, 5).getStatus());
        CommunityTopicBean idea = CommunityTopicStore.getTopic(host.ao, 3L);
        assertEquals(1, idea.getVote());
        assertTrue(idea.isCurrentUserVoteUp());
        // Alice's first -1 only withdraws her upvote, giving 0; a second -1 records a down vote,
        // giving -1 with her among the down voters and nobody up.
        rest.updateVoteUp(3, null, -1);
        assertEquals(0, CommunityTopicStore.getTopic(host.ao, 3L).getVote());
        rest.updateVoteUp(3, null, -1);
        idea = CommunityTopicStore.getTopic(host.ao, 3L);
        assertEquals(-1, idea.getVote());
        assertEquals(1, idea.getVotersDown().size());
        assertTrue(idea.getVotersUp().isEmpty());
    }

    @Test
    public void statsGiveTheInstalledPointsRightAfterInstall() throws Exception {
        topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId);
        topic(host, 3, host.space, "A faster build", host.alice, "community-idea", "", categoryId);
        // 3 for the question plus 3 for the idea gives alice 6 right after install, both in the
        // bean and in its XML form.
        assertEquals(6, ((TopicStatsBean) rest.getStats().getEntity()).getCurrentUser().getPoints());
        assertTrue(CommunityHost.xml(rest.getStats().getEntity()).contains("<points>6</points>"));
    }

    @Test
    public void acceptingAnAnswerMovesTheQuestionFromUnresolvedToSolved() {
        Page page = topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId);
        topic(host, 2, host.space, "On-call rota", host.bob, "community-discussion", "", categoryId);
        topic(host, 3, host.space, "A faster build", host.alice, "community-idea", "", categoryId);
        topic(host, 4, host.space, "Java style", host.alice, "community-article", "", categoryId);
        // Before any answer, the idea and the article count as solved and the question and the
        // discussion as unresolved.
        assertEquals(2, topics(null, "solved", null, "null", -1, -1, 0).getTotal());
        assertEquals(2, topics(null, "unresolved", null, "null", -1, -1, 0).getTotal());
        Comment answer = host.addComment(11, page, host.bob);
        // Accepting the same answer twice pays bob only once: 3 for his discussion plus 5 gives 8,
        // and the question moves to solved, leaving the discussion as the only unresolved topic.
        host.rest(CommunityCommentRestResource.class).resolveComment(11, null, 1, "DEV", 0);
        host.rest(CommunityCommentRestResource.class).resolveComment(11, null, 1, "DEV", 0);
        assertEquals(3, topics(null, "solved", null, "null", -1, -1, 0).getTotal());
        assertEquals(3 + 5, host.ao.find(CommContributor.class, "USERNAME = ?", "bob")[0].getPoints());
        TopicsResponse unresolved = topics(null, "unresolved", null, "null", -1, -1, 0);
        assertEquals(1, unresolved.getTotal());
        assertEquals("On-call rota", unresolved.getTopics().get(0).getTitle());
        // Removing the accepted comment makes the question unresolved again.
        host.eventPublisher.publish(new CommentRemoveEvent(answer));
        assertEquals(2, topics(null, "unresolved", null, "null", -1, -1, 0).getTotal());
    }

    @Test
    public void statsPointsContributorsAndCategoryFollowTheConfiguration() {
        topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId);
        topic(host, 2, host.space, "On-call rota", host.bob, "community-discussion", "", categoryId);
        topic(host, 3, host.space, "A faster build", host.alice, "community-idea", "", categoryId);
        AuthenticatedUserThreadLocal.set(host.alice);
        // As alice, the rewards become question 10, discussion 7, idea 4, article 2 and accepted
        // answer 9, with the top-contributor list capped at 1.
        rest.updateRewardQuestion(10);
        rest.updateRewardDiscussion(7);
        rest.updateRewardIdea(4);
        rest.updateRewardArticle(2);
        rest.updateRewardAcceptedAnswer(9);
        rest.updateTopContrTitleConfig("Stars");
        rest.updateTopContrMaxConfig(1);
        CommunityConfigBean config = CommunityConfigStore.getConfigBySpaceKey(host.ao, "DigiComm9ConfigGlobal");
        assertEquals("Stars", config.getTopContrTitle());
        assertEquals(2, config.getArticlePts());

        TopicStatsBean stats = (TopicStatsBean) rest.getStats().getEntity();
        assertEquals(1, stats.getQuestions());
        assertEquals(1, stats.getDiscussions());
        assertEquals(1, stats.getIdeas());
        assertEquals(0, stats.getArticles());
        // Alice's 14 is 10 for her question plus 4 for her idea under the new rewards, so points
        // follow the configured values; there is no article, hence 0 articles.
        assertEquals(14, stats.getCurrentUser().getPoints());
        // With the cap at 1 only the leader is listed: alice with 14 ahead of bob with 7.
        assertEquals(1, CommunityTopicStore.getTopContributors(host.ao, config).size());
        assertEquals("alice", CommunityTopicStore.getTopContributors(host.ao, config).get(0).getName());
        // Two questions stored for ghost straight through the store, without the blueprint event,
        // still leave alice first.
        for (long id = 20; id < 22; id++)
            CommunityTopicStore.initCommunityTopic(host.ao, new CommunityTopicBean(id, "DEV", "ghost", Blueprint.QUESTION, ContentTypeEnum.PAGE, -1L, categoryId, true));
        assertEquals("alice", CommunityTopicStore.getTopContributors(host.ao, config).get(0).getName());

        CommunityCategoryStore.createNewCategoryFromBean(host.ao, new CommunityCategoryBean("Tools", "", "#111111", null));
        long tools = CommunityCategoryStore.getCategories(host.ao).get(1).getId();
        // Moves topic 2 into the Tools category.
        rest.updateTopicCategory(tools, null, 2);
        assertEquals(tools, CommunityTopicStore.getTopic(host.ao, 2L).getCategoryId());
    }

    @Test
    public void commentsAreVotedAndAnAcceptedAnswerEarnsItsCreatorPoints() {
        Page page = topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId);
        host.addComment(11, page, host.bob);
        host.addComment(12, page, host.alice);
        CommunityCommentRestResource comments = host.rest(CommunityCommentRestResource.class);
        AuthenticatedUserThreadLocal.set(host.alice);
        // alice upvotes comment 11 twice, counted once, and downvotes her own comment 12.
        comments.addorUpdateComment(11, null, 1, "DEV", 1);
        comments.addorUpdateComment(11, null, 1, "DEV", 1);
        comments.addorUpdateComment(12, null, 1, "DEV", -1);
        List<CommunityCommentBean> onPage = (List<CommunityCommentBean>) comments.getAllCommentsForPage(1).getEntity();
        assertEquals(2, onPage.size());
        assertEquals(2, ((List<?>) comments.getAllComments().getEntity()).size());
        // The test does not rely on the order of a page's comments, so comment 11 is picked by id.
        CommunityCommentBean first = onPage.get(0).getCommentId() == 11 ? onPage.get(0) : onPage.get(1);
        assertEquals(1, first.getVote());
        assertTrue(first.isCurrentUserVoteUp());
        AuthenticatedUserThreadLocal.set(host.bob);
        // bob's -1 on his own comment 11 offsets alice's upvote, bringing it to 0.
        comments.addorUpdateComment(11, null, 1, "DEV", -1);
        assertEquals(0, ((List<CommunityCommentBean>) comments.getAllCommentsForPage(1).getEntity()).get(0).getVote());

        assertFalse(CommunityTopicStore.getTopic(host.ao, 1L).isSolved());
        // Only the question's creator may accept an answer: bob is refused with 403 and the topic
        // stays unsolved.
        assertEquals(403, comments.resolveComment(11, null, 1, "DEV", 0).getStatus());
        assertFalse(CommunityTopicStore.getTopic(host.ao, 1L).isSolved());
        AuthenticatedUserThreadLocal.set(host.alice);
        comments.resolveComment(11, null, 1, "DEV", 0);
        assertTrue(CommunityTopicStore.getTopic(host.ao, 1L).isSolved());
        // Bob has no topic here, so his 5 points are the accepted-answer reward alone.
        assertEquals(5, host.ao.find(CommContributor.class, "USERNAME = ?", "bob")[0].getPoints());
    }

    @Test
    public void aCommentVoteKeepsTheVotersBefore() {
        host.addComment(11, topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId), host.bob);
        CommunityCommentRestResource comments = host.rest(CommunityCommentRestResource.class);
        // This first vote is cast as alice, left as the current user by topic().
        comments.addorUpdateComment(11, null, 1, "DEV", 1);
        AuthenticatedUserThreadLocal.set(host.admin);
        comments.addorUpdateComment(11, null, 1, "DEV", 1);
        AuthenticatedUserThreadLocal.set(host.alice);
        // After admin's upvote, alice still sees her own upvote, so earlier voters are kept.
        assertTrue(((List<CommunityCommentBean>) comments.getAllCommentsForPage(1).getEntity()).get(0).isCurrentUserVoteUp());
        // Repeating her upvote is ignored and a vote of 3 gets 400, leaving the count at 2.
        comments.addorUpdateComment(11, null, 1, "DEV", 1);
        assertEquals(400, comments.addorUpdateComment(11, null, 1, "DEV", 3).getStatus());
        assertEquals(2, CommunityCommentStore.getCommunityComment(host.ao, 11L).getVote());
        // Her -1 withdraws her upvote, leaving 1 and admin alone among the up voters.
        comments.addorUpdateComment(11, null, 1, "DEV", -1);
        CommunityCommentBean comment = CommunityCommentStore.getCommunityComment(host.ao, 11L);
        assertEquals(1, comment.getVote());
        assertEquals(Arrays.asList("admin"), comment.getUsersUpVote());
        // An unknown comment id gives 404 both for voting and for accepting.
        assertEquals(404, comments.addorUpdateComment(99, null, 1, "DEV", 1).getStatus());
        assertEquals(404, comments.resolveComment(99, null, 1, "DEV", 0).getStatus());
    }
}
