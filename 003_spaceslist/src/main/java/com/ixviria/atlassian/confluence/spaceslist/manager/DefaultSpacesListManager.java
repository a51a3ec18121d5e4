/*
 * Answers two display questions for the spaces-list plug-in. The current user sees the managers'
 * view if a Confluence administrator or a member of any group named, comma-separated, under
 * spacesManagers in the plug-in's Bandana context; the license view shows when UPM holds a license
 * whose error is empty, and any exception while reading it means no.
 */
package com.ixviria.atlassian.confluence.spaceslist.manager;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.util.StringUtils;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.user.EntityException;
import com.atlassian.user.Group;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

public class DefaultSpacesListManager implements SpacesListManager {
    private final PermissionManager permissionManager;
    private final BandanaManager bandanaManager;
    private final GroupManager groupManager;
    private final PluginLicenseManager pluginLicenseManager;

    public DefaultSpacesListManager(PermissionManager permissionManager, BandanaManager bandanaManager,
            GroupManager groupManager, PluginLicenseManager pluginLicenseManager) {
        this.permissionManager = permissionManager;
        this.bandanaManager = bandanaManager;
        this.groupManager = groupManager;
        this.pluginLicenseManager = pluginLicenseManager;
    }

    public boolean shouldDisplaySpacesForManagers() {
        User user = AuthenticatedUserThreadLocal.get();
        // Checked before the setting is read, so administrators pass even when no manager groups
        // are configured.
        if (permissionManager.isConfluenceAdministrator(user))
            return true;
        String spacesManagers = (String) bandanaManager.getValue(new ConfluenceBandanaContext("com.ixviria.atlassian.confluence.spaces-list"), "spacesManagers");
        if (user == null || spacesManagers == null)
            return false;
        // For spacesManagers of developers,leads, a user only in leads fails the developers check
        // and returns true on leads.
        for (String group : StringUtils.splitCommaSeparatedString(spacesManagers)) {
            try {
                // A name with no matching group gives null and is skipped.
                Group managers = groupManager.getGroup(group);
                if (managers != null && groupManager.hasMembership(managers, user))
                    return true;
            } catch (EntityException e) {
                // A failed lookup is printed and the loop goes on to the next group.
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean shouldDisplayLicense() {
        boolean licensed = false;
        try {
            if (pluginLicenseManager.getLicense().isDefined()
                    && !pluginLicenseManager.getLicense().get().getError().isDefined()) {
                licensed = true;
            }
        } catch (Exception e) {
            // any failure while reading the license counts as unlicensed
        }
        return licensed;
    }
}
