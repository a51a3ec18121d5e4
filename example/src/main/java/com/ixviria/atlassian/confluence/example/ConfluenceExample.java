/*
 * Wires host components into ContainerManager by name before any plug-in module is created, so
 * modules made afterwards can find them. Managers are registered as soon as they are created, and
 * the plug-in install event is published only once every module exists. Data is then seeded
 * through the same accessor and managers the services hold, the admin becomes the current user,
 * and each screen is rendered from its action's result.
 */
package com.ixviria.atlassian.confluence.example;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.CommentManager;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.settings.Settings;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.spaces.SpaceType;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Does Confluence's part for the three plug-ins: builds the host's services and the ActiveObjects database, creates
 * each plug-in's classes as its atlassian-plugin.xml declares, installs the plug-ins, adds a space, two users, a group
 * and a page, then opens one screen of each plug-in and prints its HTML.
 */
public class ConfluenceExample {
    /**
     * Plug-in keys used to create modules and find views; the spaces-list key is also the Bandana
     * context name DefaultSpacesListManager reads.
     */
    private static final String COMMUNITY = "com.ixviria.atlassian.confluence.community";
    private static final String FORMATTING = "com.ixviria.atlassian.confluence.formatting";
    private static final String SPACES_LIST = "com.ixviria.atlassian.confluence.spaces-list";

    public static void main(String[] args) throws Exception {
        UserAccessor userAccessor = new UserAccessor();
        PageManager pageManager = new PageManager();
        SpaceManager spaceManager = new SpaceManager();
        EventPublisher eventPublisher = new EventPublisher();
        Map<String, Object> host = new HashMap<String, Object>();
        // Built from the community plug-in's entity classes, so their tables exist once
        // construction returns.
        host.put("activeObjects", new ActiveObjects(ContainerManager.getEntities(COMMUNITY)));
        host.put("eventPublisher", eventPublisher);
        host.put("userAccessor", userAccessor);
        // Reads memberships from this same accessor, so the addMembership calls below decide who
        // counts as an administrator.
        host.put("permissionManager", new PermissionManager(userAccessor));
        host.put("formatSettingsManager", new FormatSettingsManager());
        host.put("localeManager", new LocaleManager());
        host.put("localNotificationService", new LocalNotificationService());
        host.put("thirdPartyPluginLicenseStorageManager", new ThirdPartyPluginLicenseStorageManager());
        host.put("pluginLicenseManager", new PluginLicenseManager());
        host.put("labelManager", new LabelManager());
        host.put("taskManager", new MultiQueueTaskManager());
        host.put("settingsManager", new SettingsManager(new Settings("http://localhost:8090")));
        host.put("bandanaManager", new BandanaManager());
        host.put("spaceManager", spaceManager);
        host.put("pageManager", pageManager);
        host.put("commentManager", new CommentManager());
        host.put("likeManager", new LikeManager());
        // Searches this same page manager, so the page saved below can be found.
        host.put("searchManager", new SearchManager(pageManager));
        host.put("applicationProperties", new ApplicationProperties("18300"));
        // Entries come in HashMap order, which is not fixed, so no component may rely on another
        // being registered first.
        for (Map.Entry<String, Object> component : host.entrySet())
            ContainerManager.registerComponent(component.getKey(), component.getValue());

        // Modules are created only after every host component is registered; the two listeners are
        // created but kept under no name.
        ContainerManager.registerComponent("communityManager", ContainerManager.createModule(COMMUNITY, "communityManager"));
        ContainerManager.createModule(COMMUNITY, "contentViewListener");
        ContainerManager.createModule(COMMUNITY, "topicBlueprintListener");
        ContainerManager.registerComponent("servletManager", ContainerManager.createModule(FORMATTING, "servletManager"));
        ContainerManager.registerComponent("spacesListManager", ContainerManager.createModule(SPACES_LIST, "spacesListManager"));
        // Published after every module exists, so a module that subscribed when created receives
        // it.
        eventPublisher.publish(new PluginInstallEvent());

        Space space = new Space("DEV", "Development", SpaceType.GLOBAL);
        spaceManager.saveSpace(space);
        ConfluenceUser admin = new ConfluenceUser("admin", "Ada Admin", "admin@example.com");
        ConfluenceUser alice = new ConfluenceUser("alice", "Alice Author", "alice@example.com");
        userAccessor.addUser(admin);
        userAccessor.addUser(alice);
        // With the stub PermissionManager this membership makes admin a Confluence administrator,
        // so DefaultSpacesListManager shows the managers' view without reading spacesManagers.
        userAccessor.addMembership("confluence-administrators", "admin");
        userAccessor.addMembership("developers", "alice");
        // Page 1 is created by alice, so under the stub PermissionManager only alice and
        // administrators may edit it.
        Page page = new Page(1, space, "Welcome", "<p>Welcome to the development space.</p>", alice);
        pageManager.saveContentEntity(page);
        // Set just before rendering, since DefaultSpacesListManager reads the current user from
        // this thread local; without it that user is null.
        AuthenticatedUserThreadLocal.set(admin);

        System.out.println(render(COMMUNITY, "communityview"));
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("title", "Open the space");
        parameters.put("url", "/display/DEV");
        // The digi-button macro runs with a title and URL, no body, and a conversion context for
        // the page.
        System.out.println(((Macro) ContainerManager.createModule(FORMATTING, "digi-button")).execute(parameters, null, new ConversionContext(page)));
        System.out.println(render(SPACES_LIST, "configure"));
    }

    /**
     * Creates the action, runs it, and uses the result name it returns to pick the plug-in's view,
     * which is rendered with the action under the key action.
     */
    private static String render(String plugin, String actionName) throws Exception {
        ConfluenceActionSupport action = (ConfluenceActionSupport) ContainerManager.createModule(plugin, actionName);
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("action", action);
        return VelocityUtils.getRenderedTemplate(ContainerManager.getView(plugin, actionName, action.execute()), context);
    }
}
