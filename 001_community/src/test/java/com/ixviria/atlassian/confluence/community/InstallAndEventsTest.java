/*
 * Exercises the plugin's reactions to host events: the install event seeding default statuses,
 * category, blueprints, evaluation criteria and global config; blueprint page creation turning
 * community pages into topics with labels, status and creator points; new topics notifying their
 * category's subscriber groups; and comment, trash, restore, move and remove events updating reply
 * counts, contributor points, the active flag and the space key. Each test builds a fresh
 * CommunityHost, publishes events through its eventPublisher and reads results back from its ao
 * store through the plugin's static store classes. Topics are made with TopicsRestTest.topic,
 * which publishes the blueprint creation event as the page creator.
 */
package com.ixviria.atlassian.confluence.community;

import com.atlassian.confluence.event.events.content.comment.CommentCreateEvent;
import com.atlassian.confluence.event.events.content.comment.CommentRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageTrashedEvent;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.pages.Comment;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.mywork.model.Notification;
import com.ixviria.atlassian.confluence.community.model.Blueprint;
import com.ixviria.atlassian.confluence.community.model.CommContributor;
import com.ixviria.atlassian.confluence.community.model.CommunityTopic;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentRestResource;
import com.ixviria.atlassian.confluence.community.rest.comment.CommunityCommentStore;
import com.ixviria.atlassian.confluence.community.rest.CommunityConfigStore;
import com.ixviria.atlassian.confluence.community.rest.blueprint.CommunityBlueprintStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryBean;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.evaluation.creteria.EvaluationCreteriaStore;
import com.ixviria.atlassian.confluence.community.rest.ideaworkflow.IdeaStatusStore;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class InstallAndEventsTest {
    @Test
    public void installSeedsTheDefaultsOnce() throws Exception {
        CommunityHost host = new CommunityHost();
        // A fresh host already has a category to read, since other tests take category 0 without
        // publishing this event, so the single "Uncategorized" below shows that the install event
        // does not seed a second copy.
        host.eventPublisher.publish(new PluginInstallEvent());
        assertEquals(5, IdeaStatusStore.getAllStatus(host.ao).size());
        // Statuses come back in workflow order, with index 0 "Not quite now" and index 4
        // "Completed"; the workflow test in TopicsRestTest steps through this same order.
        assertEquals("Not quite now", IdeaStatusStore.getAllStatus(host.ao).get(0).getName());
        assertEquals("Completed", IdeaStatusStore.getAllStatus(host.ao).get(4).getName());
        assertEquals(1, CommunityCategoryStore.getCategories(host.ao).size());
        assertEquals("Uncategorized", CommunityCategoryStore.getCategories(host.ao).get(0).getName());
        assertEquals(4, CommunityBlueprintStore.getBlueprints(host.ao).size());
        assertEquals(4, EvaluationCreteriaStore.getAllEvaluationCreterias(host.ao).size());
        assertTrue(CommunityConfigStore.getConfigBySpaceKey(host.ao, "DigiComm9ConfigGlobal").isCriteriaActive());
    }

    /**
     * Reads the contributor row for a username and assumes it exists, because indexing an empty
     * result throws; it is only called for users whose row was created when they earned points,
     * even if their total has since fallen to 0.
     */
    private static int points(CommunityHost host, String username) {
        return host.ao.find(CommContributor.class, "USERNAME = ?", username)[0].getPoints();
    }

    @Test
    public void blueprintPagesBecomeTopicsOnceAndOtherBlueprintsAreIgnored() throws Exception {
        CommunityHost host = new CommunityHost();
        long category = CommunityCategoryStore.getCategories(host.ao).get(0).getId();
        Page question = TopicsRestTest.topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "java,deploy", category);
        // Page 1 is published a second time with other labels; the topic count of 2 and alice's 3
        // points below show that the repeat neither adds a topic nor awards the question points
        // again.
        TopicsRestTest.topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "java", category);
        TopicsRestTest.topic(host, 2, host.space, "A faster build", host.bob, "community-idea", "", category);
        // "meeting-notes" is not one of the community blueprints, so no topic is stored for page
        // 3.
        TopicsRestTest.topic(host, 3, host.space, "Meeting notes", host.bob, "meeting-notes", "", category);

        CommunityTopic topic = host.ao.get(CommunityTopic.class, 1L);
        assertEquals(Blueprint.QUESTION, topic.getBlueprint());
        assertEquals(category, topic.getCategoryId().longValue());
        assertEquals("alice", topic.getCreatorName());
        // Labels from the comma-separated "label" context value end up on the page itself.
        assertTrue(question.getLabels().containsAll(Arrays.asList(new Label("java"), new Label("deploy"))));
        // 3 is the default reward for a question, awarded once despite the repeated event.
        assertEquals(3, points(host, "alice"));
        // A new idea topic starts with the status named "New".
        assertEquals("New", IdeaStatusStore.getStatus(host.ao, host.ao.get(CommunityTopic.class, 2L).getStatusId()).getName());
        assertNull(host.ao.get(CommunityTopic.class, 3L));
        assertEquals(2, host.ao.count(CommunityTopic.class));
    }

    @Test
    public void aNewTopicNotifiesEachMemberOfItsCategorysSubscriberGroupsOnce() throws Exception {
        CommunityHost host = new CommunityHost();
        // alice and admin join reviewers; the Tooling category subscribes both developers and
        // reviewers, yet each member is notified only once.
        host.userAccessor.addMembership("reviewers", "alice");
        host.userAccessor.addMembership("reviewers", "admin");
        long uncategorized = CommunityCategoryStore.getCategories(host.ao).get(0).getId();
        CommunityCategoryStore.createNewCategoryFromBean(host.ao, new CommunityCategoryBean("Tooling", "", "#111111", "developers,reviewers"));
        long tooling = CommunityCategoryStore.getCategories(host.ao).get(1).getId();
        // The Uncategorized topic adds no notification: each member ends with exactly the one for
        // the Tooling question.
        TopicsRestTest.topic(host, 1, host.space, "On-call rota", host.bob, "community-discussion", "", uncategorized);
        TopicsRestTest.topic(host, 2, host.space, "How to deploy", host.bob, "community-question", "", tooling);
        for (String member : new String[]{"admin", "alice", "bob"}) {
            List<Notification> notifications = host.notificationService.findAll(member);
            assertEquals(1, notifications.size());
            assertEquals("Bob Builder asked a question", notifications.get(0).getTitle());
            // The notification link combines the host's base URL with the new page's id, 2.
            assertEquals("http://localhost:8090/pages/viewpage.action?pageId=2", notifications.get(0).getUrl());
        }
    }

    @Test
    public void contentEventsFollowTheTopicsRepliesStateAndSpace() throws Exception {
        CommunityHost host = new CommunityHost();
        long category = CommunityCategoryStore.getCategories(host.ao).get(0).getId();
        Page question = TopicsRestTest.topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", category);
        Comment reply = host.addComment(11, question, host.bob);
        Comment answer = host.addComment(12, question, host.bob);
        // Each create event raises the topic's reply count, here to 2.
        host.eventPublisher.publish(new CommentCreateEvent(reply));
        host.eventPublisher.publish(new CommentCreateEvent(answer));
        assertEquals(2, host.ao.get(CommunityTopic.class, 1L).getReplies());
        AuthenticatedUserThreadLocal.set(host.alice);
        // As alice, the question's creator, upvote comment 11 and accept comment 12 on page 1 in
        // DEV; bob's 5 points equal the accepted-answer reward seen in TopicsRestTest, so the
        // upvote adds none.
        host.rest(CommunityCommentRestResource.class).addorUpdateComment(11, null, 1, "DEV", 1);
        host.rest(CommunityCommentRestResource.class).resolveComment(12, null, 1, "DEV", 0);
        assertEquals(5, points(host, "bob"));

        // Removing the accepted answer lowers replies to 1, takes bob's 5 points back and drops
        // the comment's community record.
        host.eventPublisher.publish(new CommentRemoveEvent(answer));
        assertEquals(1, host.ao.get(CommunityTopic.class, 1L).getReplies());
        assertEquals(0, points(host, "bob"));
        assertFalse(CommunityCommentStore.isCommentCreated(host.ao, 12L));
        host.eventPublisher.publish(new CommentRemoveEvent(reply));
        assertEquals(0, host.ao.get(CommunityTopic.class, 1L).getReplies());
        // Comment 13 never gets a vote or an acceptance; its create and remove events still cancel
        // out, leaving the reply count at 0.
        Comment unvoted = host.addComment(13, question, host.bob);
        host.eventPublisher.publish(new CommentCreateEvent(unvoted));
        host.eventPublisher.publish(new CommentRemoveEvent(unvoted));
        assertEquals(0, host.ao.get(CommunityTopic.class, 1L).getReplies());

        // Trashing deactivates the topic and takes back alice's 3 question points; restoring gives
        // both back.
        host.eventPublisher.publish(new PageTrashedEvent(question));
        assertFalse(host.ao.get(CommunityTopic.class, 1L).getActive());
        assertEquals(0, points(host, "alice"));
        host.eventPublisher.publish(new PageRestoreEvent(question));
        assertTrue(host.ao.get(CommunityTopic.class, 1L).getActive());
        assertEquals(3, points(host, "alice"));

        // The page's space is changed before the move event is published, and the topic's space
        // key follows it to "OPS".
        question.setSpace(host.otherSpace);
        host.eventPublisher.publish(new PageMoveEvent(question, host.space, Arrays.asList(question)));
        assertEquals("OPS", host.ao.get(CommunityTopic.class, 1L).getSpaceKey());

        // Removal deletes the topic record outright, unlike trashing, and alice's points stay at
        // 0.
        host.eventPublisher.publish(new PageRemoveEvent(question));
        assertNull(host.ao.get(CommunityTopic.class, 1L));
        assertEquals(0, points(host, "alice"));
    }
}
