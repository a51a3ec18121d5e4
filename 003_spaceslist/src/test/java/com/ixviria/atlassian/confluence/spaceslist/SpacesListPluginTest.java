/*
 * Exercises the spaces-list plug-in's view action, configure action and link condition against
 * in-memory host components. install adds three users, each in one group. It records in the
 * settings store, under the plug-in's context, that space-managers is the manager group. It then
 * registers the host managers and the plug-in's spacesListManager module in the ContainerManager.
 * Each test sets the current user through AuthenticatedUserThreadLocal before creating or calling
 * a module, and the expected results differ by that user.
 */
package com.ixviria.atlassian.confluence.spaceslist;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.ixviria.atlassian.confluence.spaceslist.actions.SpacesListConfigure;
import com.ixviria.atlassian.confluence.spaceslist.actions.SpacesListView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SpacesListPluginTest {
    private static final String PLUGIN = "com.ixviria.atlassian.confluence.spaces-list";
    /**
     * This is the same object handed to the PermissionManager in install, so the memberships added
     * below live in the accessor that manager was given.
     */
    private final UserAccessor userAccessor = new UserAccessor();
    private final ConfluenceUser admin = new ConfluenceUser("admin", "Ada Admin", "admin@example.com");
    private final ConfluenceUser manager = new ConfluenceUser("manager", "Max Manager", "manager@example.com");
    private final ConfluenceUser member = new ConfluenceUser("member", "Mia Member", "member@example.com");

    @Before
    public void install() {
        for (ConfluenceUser user : Arrays.asList(admin, manager, member))
            userAccessor.addUser(user);
        // admin is the only member of confluence-administrators, manager of space-managers and
        // member of confluence-users. The link test relies on exactly these three cases.
        userAccessor.addMembership("confluence-administrators", "admin");
        userAccessor.addMembership("space-managers", "manager");
        userAccessor.addMembership("confluence-users", "member");
        BandanaManager bandanaManager = new BandanaManager();
        // Stores the group name under the key spacesManagers, in a context whose key is the same
        // string as PLUGIN. The configure test expects it back as the current manager group.
        bandanaManager.setValue(new ConfluenceBandanaContext("com.ixviria.atlassian.confluence.spaces-list"), "spacesManagers", "space-managers");
        ContainerManager.registerComponent("userAccessor", userAccessor);
        ContainerManager.registerComponent("permissionManager", new PermissionManager(userAccessor));
        ContainerManager.registerComponent("spaceManager", new SpaceManager());
        ContainerManager.registerComponent("labelManager", new LabelManager());
        ContainerManager.registerComponent("bandanaManager", bandanaManager);
        ContainerManager.registerComponent("pluginLicenseManager", new PluginLicenseManager());
        // spacesListManager is the only plug-in module registered as a component here. The actions
        // and the condition are created in each test with createModule.
        ContainerManager.registerComponent("spacesListManager", ContainerManager.createModule(PLUGIN, "spacesListManager"));
    }

    @Test
    public void spacesListShowsTheLicenceErrorWithoutLicence() throws Exception {
        AuthenticatedUserThreadLocal.set(admin);
        SpacesListView view = (SpacesListView) ContainerManager.createModule(PLUGIN, "spaceslist");
        // Under the PluginLicenseManager from install, the view action returns error rather than
        // success, even for the administrator.
        assertEquals("error", view.execute());
    }

    @Test
    public void configureListsTheManagerGroupsAndTheGroupsThatCanBeAdded() throws Exception {
        AuthenticatedUserThreadLocal.set(admin);
        SpacesListConfigure configure = (SpacesListConfigure) ContainerManager.createModule(PLUGIN, "configure");
        // For the administrator, configure succeeds and splits the groups into two lists.
        // getCurrentManagers holds space-managers, the group stored in settings, and getManagers
        // holds confluence-users. confluence-administrators is in neither list.
        assertEquals("success", configure.execute());
        assertEquals(Arrays.asList("space-managers"), configure.getCurrentManagers());
        assertEquals(Arrays.asList("confluence-users"), configure.getManagers());

        AuthenticatedUserThreadLocal.set(manager);
        // A new configure action run for the manager-group user returns input, not the success the
        // administrator got.
        assertEquals("input", ((SpacesListConfigure) ContainerManager.createModule(PLUGIN, "configure")).execute());
    }

    @Test
    public void linkShowsForAdministratorsAndManagerGroupsOnly() {
        // One condition instance serves all three users, so shouldDisplay must read the current
        // user at each call rather than at creation. The empty map passes it no context.
        BaseConfluenceCondition condition = (BaseConfluenceCondition) ContainerManager.createModule(PLUGIN, "spaces-list-link");
        AuthenticatedUserThreadLocal.set(admin);
        assertTrue(condition.shouldDisplay(new HashMap<String, Object>()));
        AuthenticatedUserThreadLocal.set(manager);
        assertTrue(condition.shouldDisplay(new HashMap<String, Object>()));
        AuthenticatedUserThreadLocal.set(member);
        // member, who belongs only to confluence-users, is refused.
        assertFalse(condition.shouldDisplay(new HashMap<String, Object>()));
    }
}
