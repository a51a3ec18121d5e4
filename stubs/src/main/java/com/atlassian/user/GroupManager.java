// Stand-in for Atlassian's GroupManager: the host's groups and their members, in memory.
package com.atlassian.user;

import com.atlassian.user.search.page.Pager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class with in-memory maps; Atlassian's GroupManager is an interface.
 */
public class GroupManager {
    private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    private final Map<String, Set<String>> members = new LinkedHashMap<String, Set<String>>();

    public Group createGroup(String name) {
        if (!groups.containsKey(name)) {
            groups.put(name, new Group(name));
            members.put(name, new HashSet<String>());
        }
        return groups.get(name);
    }

    public void addMembership(String groupName, String userName) {
        createGroup(groupName);
        members.get(groupName).add(userName);
    }

    public Group getGroup(String name) throws EntityException {
        return groups.get(name);
    }

    public boolean hasMembership(Group group, User user) throws EntityException {
        return hasMembership(group.getName(), user.getName());
    }

    public boolean hasMembership(String groupName, String userName) {
        return members.containsKey(groupName) && members.get(groupName).contains(userName);
    }

    public Pager<String> getMemberNames(Group group) throws EntityException {
        return new ArrayList<String>(members.get(group.getName()))::iterator;
    }

    public List<Group> getGroupsAsList() {
        return new ArrayList<Group>(groups.values());
    }
}
