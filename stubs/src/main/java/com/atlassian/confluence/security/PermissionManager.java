// Stand-in for Confluence's PermissionManager: members of confluence-administrators may do all, everyone may view,
// and the creator of a piece of content may edit it.
package com.atlassian.confluence.security;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.user.User;

public class PermissionManager {
    private final UserAccessor userAccessor;

    public PermissionManager(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public boolean isConfluenceAdministrator(User user) {
        return user != null && userAccessor.hasMembership("confluence-administrators", user.getName());
    }

    public boolean hasPermission(User user, Permission permission, Object target) {
        if (permission == Permission.VIEW || isConfluenceAdministrator(user))
            return true;
        return permission == Permission.EDIT && user != null && target instanceof ContentEntityObject
                && user.getName().equals(((ContentEntityObject) target).getCreator().getName());
    }
}
