/*
 * Drives the plugin's action screens, its two macros, the link condition and the communityManager
 * component against a CommunityHost. Setup creates a "Dev community" over space DEV managed by
 * group developers, has alice post a question (page 1) and an idea (page 2), records bob viewing
 * and upvoting the idea, then leaves alice as the current user. open() supplies request
 * parameters, runs the named action module, requires the result "success", then renders that
 * action's success view with the action bound as "action", so each check is a substring of the
 * rendered page.
 */
package com.ixviria.atlassian.confluence.community;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.mywork.model.Notification;
import com.atlassian.spring.container.ContainerManager;
import com.ixviria.atlassian.confluence.community.manager.CommunityManager;
import com.ixviria.atlassian.confluence.community.rest.CommunityBean;
import com.ixviria.atlassian.confluence.community.rest.CommunityStore;
import com.ixviria.atlassian.confluence.community.rest.category.CommunityCategoryStore;
import com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScreensAndMacrosTest {
    /**
     * Ids created in setup, passed to the screens that take a communityId or categoryId parameter.
     */
    private CommunityHost host;
    private long communityId;
    private long categoryId;

    @Before
    public void install() throws Exception {
        host = new CommunityHost();
        CommunityStore.createNewCommunityFromBean(host.ao, new CommunityBean("Dev community", "For developers", "#000000", Arrays.asList("DEV"), Arrays.asList("developers")));
        communityId = CommunityStore.getCommunities(host.ao).get(0).getId();
        categoryId = CommunityCategoryStore.getCategories(host.ao).get(0).getId();
        TopicsRestTest.topic(host, 1, host.space, "How to deploy", host.alice, "community-question", "", categoryId);
        TopicsRestTest.topic(host, 2, host.space, "A faster build", host.alice, "community-idea", "", categoryId);
        // Bob is recorded as a viewer of topic 2 directly through the store.
        CommunityTopicStore.updateTopicView(host.ao, 2L, "bob");
        AuthenticatedUserThreadLocal.set(host.bob);
        // bob upvotes idea 2; the current user is then switched back to alice so every screen is
        // opened as her.
        host.rest(com.ixviria.atlassian.confluence.community.rest.topic.CommunityTopicRestResource.class).updateVoteUp(2, null, 1);
        AuthenticatedUserThreadLocal.set(host.alice);
    }

    private String open(String action, String... parameters) throws Exception {
        // Parameters are name/value pairs and a name may repeat, as "spaces" does when saving a
        // community.
        CommunityHost.request(parameters);
        ConfluenceActionSupport screen = (ConfluenceActionSupport) host.module(action);
        // The action name is the assertion message, so a failing screen is named in the report.
        assertEquals(action, "success", screen.execute());
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("action", screen);
        return VelocityUtils.getRenderedTemplate(ContainerManager.getView(CommunityHost.PLUGIN, action, "success"), context);
    }

    @Test
    public void everyScreenOpensWithItsView() throws Exception {
        assertTrue(open("communityview").contains("Dev community: For developers"));
        // 6 is alice's total: 3 for the question plus 3 for the idea under the default rewards.
        assertTrue(open("communityview").contains("Alice Author: 6 points"));
        assertTrue(open("configure").contains("configuregeneral.action"));
        assertTrue(open("configuregeneral").contains("<dd>5</dd>"));
        assertTrue(open("configureideaworkflow").contains("width=\"25%\""));
        assertTrue(open("changecategory").contains("Uncategorized"));
        assertTrue(open("categorysubscribers", "categoryId", String.valueOf(categoryId)).contains("<li>developers</li>"));
        assertTrue(open("categorysubscriberssync", "categoryId", String.valueOf(categoryId)).contains("<li>developers</li>"));
        // The category created at install, the only one here, is refused for deletion.
        assertTrue(open("deletecategory", "categoryId", String.valueOf(categoryId)).contains("cannot be deleted"));
        // Status 999 does not exist, yet the screen still succeeds and echoes the id.
        assertTrue(open("deletestatus", "statusId", "999").contains("Delete status 999?"));
        // DEV is shown by its space name and preselected because the community covers it.
        assertTrue(open("editcommunity", "communityId", String.valueOf(communityId)).contains("<option value=\"DEV\" selected>Development</option>"));
        // "ghost" is not a user of the host; after it views and votes, the viewers and voters
        // screens still succeed and list bob by full name.
        CommunityTopicStore.updateTopicView(host.ao, 2L, "ghost");
        CommunityTopicStore.updateTopicVote(host.ao, 2L, "ghost", 1, "bob,ghost", "");
        assertTrue(open("topicviewers", "contentId", "2").contains("Bob Builder"));
        assertTrue(open("displayideaworkflow", "pageId", "2").contains("Current status: New"));
        assertTrue(open("showideavoters", "contentId", "2").contains("Bob Builder: +1"));
    }

    @Test
    public void editCommunitySavesTheEdit() throws Exception {
        // The two "spaces" parameters become the saved list in the order given, DEV then OPS.
        assertTrue(open("saveeditcommunity", "communityId", String.valueOf(communityId), "name", "Developers", "description", "All of them",
                "color", "#FF0000", "spaces", "DEV", "spaces", "OPS", "managerGroups", "developers").contains("saved"));
        CommunityBean saved = CommunityStore.getCommunity(host.ao, communityId);
        assertEquals("Developers", saved.getName());
        assertEquals(Arrays.asList("DEV", "OPS"), saved.getSpaces());
    }

    @Test
    public void invitingStakeholdersNotifiesEachOfThem() throws Exception {
        // Usernames are comma-separated and each named user gets one notification titled with the
        // sender alice's full name; the link uses the space key and the page title as given, space
        // included.
        open("invitestakeholders", "stackeholders", "bob,admin", "spaceKey", "DEV", "title", "A faster build", "type", "idea", "content", "Please vote");
        Notification notification = host.notificationService.findAll("bob").get(0);
        assertEquals("Alice Author suggested an idea", notification.getTitle());
        assertEquals("http://localhost:8090/display/DEV/A faster build", notification.getUrl());
        assertEquals(1, host.notificationService.findAll("admin").size());
    }

    @Test
    public void macrosAndTheLinkAreRefusedWithoutLicence() throws Exception {
        // With no valid licence on the host, each macro returns an explanatory panel instead of
        // its content, and both the link condition and the manager refuse to show the link.
        Page page = host.pageManager.getPage(1);
        for (String key : new String[]{"community-topic-info", "community-topics"}) {
            // Each macro runs with no parameters, a null body and a conversion context for page 1.
            String html = ((Macro) host.module(key)).execute(new HashMap<String, String>(), null, new ConversionContext(page));
            assertTrue(html.contains("<h2>Community add-on</h2>"));
            assertTrue(html.contains("Community Evaluation License Expired or Missing. Please contact your system administrator."));
        }
        assertFalse(((BaseConfluenceCondition) host.module("community-link")).shouldDisplay(new HashMap<String, Object>()));
        assertFalse(((CommunityManager) ContainerManager.getComponent("communityManager")).shouldDisplay());
    }

    @Test
    public void managerFormatsDatesInTheUsersTimeZoneAndKnowsTheCommunityManagers() {
        CommunityManager manager = (CommunityManager) ContainerManager.getComponent("communityManager");
        // 1577872800000 ms is 2020-01-01 10:00 UTC; in Kiritimati (UTC+14) that is Jan 02 00:00
        // and in Pago Pago (UTC-11) Dec 31 23:00, so the formatted day follows alice's chosen
        // zone.
        Date newYear = new Date(1577872800000L);
        host.userAccessor.getConfluenceUserPreferences(host.alice).setTimeZone(new TimeZone(java.util.TimeZone.getTimeZone("Pacific/Kiritimati")));
        assertEquals("Jan 02, 2020", manager.getFormattedDate(newYear));
        host.userAccessor.getConfluenceUserPreferences(host.alice).setTimeZone(new TimeZone(java.util.TimeZone.getTimeZone("Pacific/Pago_Pago")));
        assertEquals("Dec 31, 2019", manager.getFormattedDate(newYear));
        // A date from just now is shown as a relative phrase instead of a calendar date.
        assertEquals("less than a minute ago", manager.getFormattedDate(new Date()));

        // The title is the current user's full name followed by the given suffix, which carries
        // its own leading space; the returned notification is the same one stored for bob.
        Notification notification = manager.sendNotification("bob", "How to deploy", "question", "/display/DEV/How+to+deploy", " asked a question", "Help");
        assertEquals("Alice Author asked a question", notification.getTitle());
        assertEquals(notification, host.notificationService.findAll("bob").get(0));

        // alice is accepted even though the group list also holds the literal string "null"; admin
        // is accepted with an empty list, while bob is refused when only "designers" is given.
        assertTrue(manager.isCommunityManager(host.space, Arrays.asList("null", "developers")));
        AuthenticatedUserThreadLocal.set(host.admin);
        assertTrue(manager.isCommunityManager(host.space, Collections.<String>emptyList()));
        AuthenticatedUserThreadLocal.set(host.bob);
        assertFalse(manager.isCommunityManager(host.space, Arrays.asList("designers")));
    }
}
