/*
 * Builds a Confluence environment in which the plug-in runs. It sets up three users with group
 * memberships and two global spaces, and registers the platform managers as named components. It
 * then creates the plug-in's community manager and two listener modules, and publishes the install
 * event that sets the plug-in up. Tests then get REST resources through rest, add pages and
 * comments, marshal beans to XML and set request parameters for the current thread.
 */
package com.ixviria.atlassian.confluence.community;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.event.events.plugin.PluginInstallEvent;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.like.LikeManager;
import com.atlassian.confluence.pages.Comment;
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
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;

import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.bind.JAXBContext;

/**
 * Confluence's part for the tests: the stand-ins, filled with spaces, users, groups and pages, and the plug-in's
 * modules created as atlassian-plugin.xml declares them, after the plug-in install event.
 */
public class CommunityHost {
    /**
     * The plug-in key: the active objects entities and every module are looked up under it.
     */
    public static final String PLUGIN = "com.ixviria.atlassian.confluence.community";

    public final UserAccessor userAccessor = new UserAccessor();
    public final SpaceManager spaceManager = new SpaceManager();
    public final PageManager pageManager = new PageManager();
    public final CommentManager commentManager = new CommentManager();
    public final LikeManager likeManager = new LikeManager();
    public final LabelManager labelManager = new LabelManager();
    public final BandanaManager bandanaManager = new BandanaManager();
    public final EventPublisher eventPublisher = new EventPublisher();
    public final LocalNotificationService notificationService = new LocalNotificationService();
    /**
     * Assigned in the constructor, because it is built from the plug-in's entities that the
     * container holds.
     */
    public final ActiveObjects ao;
    public final ConfluenceUser admin = new ConfluenceUser("admin", "Ada Admin", "admin@example.com");
    public final ConfluenceUser alice = new ConfluenceUser("alice", "Alice Author", "alice@example.com");
    public final ConfluenceUser bob = new ConfluenceUser("bob", "Bob Builder", "bob@example.com");
    public final Space space = new Space("DEV", "Development", SpaceType.GLOBAL);
    public final Space otherSpace = new Space("OPS", "Operations", SpaceType.GLOBAL);

    public CommunityHost() throws Exception {
        ao = new ActiveObjects(ContainerManager.getEntities(PLUGIN));
        // Users are added before memberships, so each membership names a known user. admin is
        // alone in the administrators group, and alice and bob share developers; these are the two
        // groups the group listing test expects.
        for (ConfluenceUser user : new ConfluenceUser[]{admin, alice, bob})
            userAccessor.addUser(user);
        userAccessor.addMembership("confluence-administrators", "admin");
        userAccessor.addMembership("developers", "alice");
        userAccessor.addMembership("developers", "bob");
        spaceManager.saveSpace(space);
        spaceManager.saveSpace(otherSpace);
        // Every platform component is registered before any plug-in module is created, so the
        // modules and REST resources built later can be given these instances.
        register("activeObjects", ao);
        register("eventPublisher", eventPublisher);
        register("userAccessor", userAccessor);
        register("permissionManager", new PermissionManager(userAccessor));
        register("formatSettingsManager", new FormatSettingsManager());
        register("localeManager", new LocaleManager());
        register("localNotificationService", notificationService);
        register("thirdPartyPluginLicenseStorageManager", new ThirdPartyPluginLicenseStorageManager());
        register("labelManager", labelManager);
        register("taskManager", new MultiQueueTaskManager());
        register("settingsManager", new SettingsManager(new Settings("http://localhost:8090")));
        register("bandanaManager", bandanaManager);
        register("spaceManager", spaceManager);
        register("commentManager", commentManager);
        register("pageManager", pageManager);
        register("likeManager", likeManager);
        register("searchManager", new SearchManager(pageManager));
        register("applicationProperties", new ApplicationProperties("18300"));
        // The community manager is created as a module and then registered under its own name, so
        // the listeners created next and the REST resources can receive it.
        register("communityManager", module("communityManager"));
        module("contentViewListener");
        module("topicBlueprintListener");
        // Published only after the listeners exist. The tests expect the default categories,
        // blueprints, criteria and idea statuses to be present once the constructor returns.
        eventPublisher.publish(new PluginInstallEvent());
        // From here on, each test acts as alice, a developers member outside the administrators
        // group.
        AuthenticatedUserThreadLocal.set(alice);
    }

    private static void register(String name, Object component) {
        ContainerManager.registerComponent(name, component);
    }

    public Object module(String key) {
        return ContainerManager.createModule(PLUGIN, key);
    }

    /**
     * Builds the resource through the container, so it works against this host's registered
     * managers rather than instances a test creates itself.
     */
    public <T> T rest(Class<T> resource) {
        return ContainerManager.autowire(resource);
    }

    /**
     * Labels are attached before the page is saved, so the saved page already carries them. The
     * body is the title inside a paragraph, e.g. the title An idea gives the text An idea body.
     */
    public Page addPage(long id, Space pageSpace, String title, ConfluenceUser creator, String... labels) {
        Page page = new Page(id, pageSpace, title, "<p>" + title + " body</p>", creator);
        for (String label : labels)
            page.getLabels().add(new Label(label));
        pageManager.saveContentEntity(page);
        return page;
    }

    public Comment addComment(long id, Page page, ConfluenceUser creator) {
        // Ties the comment to the given page with a fixed body, then saves it through the comment
        // manager.
        Comment comment = new Comment(id, page, "<p>A reply</p>", creator);
        commentManager.saveContentEntity(comment);
        return comment;
    }

    /** The bean as JAXB writes it in a REST response. */
    public static String xml(Object bean) throws Exception {
        StringWriter xml = new StringWriter();
        // Creates a new JAXB context for the bean's class on each call. The output uses the
        // element names from the fields' annotations, which is what the tests match on.
        JAXBContext.newInstance(bean.getClass()).createMarshaller().marshal(bean, xml);
        return xml.toString();
    }

    /** Sets the request of this thread, with the parameters given as name, value pairs. */
    public static void request(String... namesAndValues) {
        final Map<String, List<String>> parameters = new HashMap<String, List<String>>();
        // Walks the arguments two at a time, so an odd count fails when the last name has no
        // value. A repeated name collects all of its values in order.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (!parameters.containsKey(namesAndValues[i]))
                parameters.put(namesAndValues[i], new ArrayList<String>());
            parameters.get(namesAndValues[i]).add(namesAndValues[i + 1]);
        }
        // The proxy answers getParameter with a name's first value and any other call with all its
        // values as an array, both null for an unknown name. E.g. request("a", "1", "a", "2")
        // makes getParameter("a") return "1" and the other calls return the array ["1", "2"].
        ServletContextThreadLocal.setRequest((HttpServletRequest) Proxy.newProxyInstance(CommunityHost.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    List<String> values = parameters.get(args[0]);
                    if (method.getName().equals("getParameter"))
                        return values == null ? null : values.get(0);
                    return values == null ? null : values.toArray(new String[0]);
                }));
    }
}
