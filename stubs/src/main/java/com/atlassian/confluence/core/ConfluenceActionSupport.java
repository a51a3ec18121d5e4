// Stand-in for Confluence's ConfluenceActionSupport: a screen action, with the managers Confluence sets on it.
package com.atlassian.confluence.core;

import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.user.UserAccessor;

public class ConfluenceActionSupport {
    protected UserAccessor userAccessor;
    protected PermissionManager permissionManager;
    protected LabelManager labelManager;

    public String execute() throws Exception {
        return "success";
    }

    public void setUserAccessor(UserAccessor userAccessor) {
        this.userAccessor = userAccessor;
    }

    public void setPermissionManager(PermissionManager permissionManager) {
        this.permissionManager = permissionManager;
    }

    public void setLabelManager(LabelManager labelManager) {
        this.labelManager = labelManager;
    }
}
