/*
 * Supplies per-request helpers for the community plugin, each working on the user bound to the
 * current thread by AuthenticatedUserThreadLocal. Dates are turned into friendly localized text in
 * that user's time zone. Notifications sent to another user carry the current user's name and
 * avatar. The manager check combines space administration rights with group membership, and a
 * separate license check reports whether a stored license exists without errors. All services
 * arrive through the constructor and sit in final fields, so the class holds no mutable state of
 * its own.
 */
package com.ixviria.atlassian.confluence.community.manager;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.core.FormatSettingsManager;
import com.atlassian.confluence.core.TimeZone;
import com.atlassian.confluence.core.datetime.FriendlyDateFormatter;
import com.atlassian.confluence.languages.LocaleManager;
import com.atlassian.confluence.security.Permission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.confluence.util.GeneralUtil;
import com.atlassian.confluence.util.i18n.Message;
import com.atlassian.mywork.model.Notification;
import com.atlassian.mywork.model.NotificationBuilder;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.license.storage.lib.PluginLicenseStoragePluginUnresolvedException;
import com.atlassian.upm.license.storage.lib.ThirdPartyPluginLicenseStorageManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DefaultCommunityManager implements CommunityManager {
    private final UserAccessor userAccessor;
    private final FormatSettingsManager formatSettingsManager;
    private final LocaleManager localeManager;
    private final LocalNotificationService notificationService;
    private final PermissionManager permissionManager;
    private final GroupManager groupManager;
    /**
     * Source of the stored plugin license that shouldDisplay inspects.
     */
    private final ThirdPartyPluginLicenseStorageManager licenseManager;

    public DefaultCommunityManager(UserAccessor userAccessor, FormatSettingsManager formatSettingsManager,
            LocaleManager localeManager, LocalNotificationService notificationService,
            PermissionManager permissionManager, GroupManager groupManager,
            ThirdPartyPluginLicenseStorageManager licenseManager) {
        this.userAccessor = userAccessor;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
        this.notificationService = notificationService;
        this.permissionManager = permissionManager;
        this.groupManager = groupManager;
        this.licenseManager = licenseManager;
    }

    /**
     * Builds a new DateFormatter on every call from the current user's time zone, so each user
     * sees the same Date in their own zone. FriendlyDateFormatter yields a message key with
     * arguments rather than final text.
     */
    public String getFormattedDate(Date date) {
        // Preferences come from the thread's authenticated user, so the zone is that user's
        // setting rather than the server default.
        ConfluenceUserPreferences prefs = userAccessor.getConfluenceUserPreferences(AuthenticatedUserThreadLocal.get());
        TimeZone userTimezone = prefs.getTimeZone();
        DateFormatter dateFormatter = new DateFormatter(userTimezone, formatSettingsManager, localeManager);
        FriendlyDateFormatter friendlyDateFormatter = new FriendlyDateFormatter(dateFormatter);
        Message message = friendlyDateFormatter.getFormatMessage(date);

        // The message is only a key plus arguments, so it is resolved through the global i18n bean
        // here to produce display text.
        String formattedDate = GeneralUtil.getI18n().getText(message.getKey(), message.getArguments());
        return formattedDate;
    }

    /**
     * Creates or updates a notification addressed to userName, with the current user shown as
     * sender. The title is the sender's full name with action appended directly, so a full name X
     * and action " commented" give "X commented", and action must carry its own leading space. The
     * call blocks until the notification service finishes.
     */
    public Notification sendNotification(String userName, String title, String blueprintId, String topicUrl,
            String action, String subject) {
        // Every URL in the notification is absolute: the base URL is prefixed to the avatar
        // download path, the icon resource path and topicUrl, so topicUrl is expected to be a path
        // under the base URL.
        String baseUrl = GeneralUtil.getGlobalSettings().getBaseUrl();
        User currentUser = AuthenticatedUserThreadLocal.get();
        ProfilePictureInfo userProfile = userAccessor.getUserProfilePicture(currentUser);
        try {
            // The item icon is a plugin resource picked by blueprintId, so blueprintId "abc"
            // resolves to resources/abc-16.png. The application key also serves as the grouping
            // id, so all these notifications share one group.
            return notificationService
                    .createOrUpdate(
                            userName,
                            new NotificationBuilder()
                                    .application("com.ixviria.atlassian.confluence.community")
                                    .title(currentUser.getFullName() + action)
                                    .itemTitle(title)
                                    .description(subject)
                                    .iconUrl(baseUrl + userProfile.getDownloadPath())
                                    .itemIconUrl(baseUrl + "/download/resources/" + "com.ixviria.atlassian.confluence.community" + ":resources/"
                                            + blueprintId + "-16.png")
                                    .itemUrl(baseUrl + topicUrl)
                                    .groupingId("com.ixviria.atlassian.confluence.community")
                                    .action("Open")
                                    .url(baseUrl + topicUrl)
                                    .createNotification()).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Restores the interrupt flag, which catching InterruptedException clears, so callers
            // further up can still see the interruption.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        // Reached only after one of the two caught exceptions, so callers must handle a null
        // notification.
        return null;
    }

    /**
     * Returns true when the current user administers the space or belongs to at least one listed
     * group; a null list leaves only the admin check. For example, a non-admin with groups
     * ["null", "g"] who is a member of g gets true.
     */
    public boolean isCommunityManager(Space space, List<String> groups) {
        boolean adminPermission = permissionManager.hasPermission(AuthenticatedUserThreadLocal.get(), Permission.ADMINISTER, space);
        // Combined with OR, so one matching group is enough. Once it is true, short-circuiting
        // skips the membership call for later groups, though their existence lookups still run.
        boolean hasMembership = false;
        if (groups != null) {
            for (String group : groups) {
                // "null" is stored as a placeholder for an unset group
                if (!group.equals("null")) {
                    try {
                        // A name with no matching group is skipped instead of being passed to
                        // hasMembership.
                        if (groupManager.getGroup(group) != null)
                            hasMembership = hasMembership
                                    || groupManager.hasMembership(groupManager.getGroup(group), AuthenticatedUserThreadLocal.get());
                    } catch (EntityException e) {
                        // A failed lookup for one group is printed and ignored, so the remaining
                        // groups are still checked.
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!adminPermission && !hasMembership)
            return false;
        return true;
    }

    /**
     * Returns true only when a license is stored and reports no error. A missing license, any
     * license error, or an unresolved storage plugin all give false.
     */
    public boolean shouldDisplay() {
        try {
            if (!licenseManager.getLicense().isDefined())
                return false;
            // The license is fetched again; the check above means one was stored when it was
            // queried.
            PluginLicense pluginLicense = licenseManager.getLicense().get();
            if (!pluginLicense.getError().isDefined())
                return true;
            else
                return false;
        } catch (PluginLicenseStoragePluginUnresolvedException e) {
            // Raised when the license storage plugin cannot be resolved, and handled the same as
            // having no license.
            return false;
        }
    }
}
