// Stand-in for Confluence's UserAccessor: the host's users, with their groups and preferences, in memory.
package com.atlassian.confluence.user;

import com.atlassian.confluence.user.actions.ProfilePictureInfo;
import com.atlassian.user.GroupManager;
import com.atlassian.user.User;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UserAccessor extends GroupManager {
    private final Map<String, ConfluenceUser> users = new LinkedHashMap<String, ConfluenceUser>();
    private final Map<String, ConfluenceUserPreferences> preferences = new HashMap<String, ConfluenceUserPreferences>();

    public void addUser(ConfluenceUser user) {
        users.put(user.getName(), user);
        preferences.put(user.getName(), new ConfluenceUserPreferences());
    }

    public ConfluenceUser getUserByName(String name) {
        return users.get(name);
    }

    public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
        return preferences.get(user.getName());
    }

    /**
     * Builds the path from the user name alone; Confluence answers the user's uploaded picture or
     * a default one.
     */
    public ProfilePictureInfo getUserProfilePicture(User user) {
        return new ProfilePictureInfo("/download/attachments/profilepics/" + user.getName() + ".png");
    }
}
