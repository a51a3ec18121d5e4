// Stand-in for Confluence's ConfluenceUser: a user of the host.
package com.atlassian.confluence.user;

import com.atlassian.user.User;

/**
 * A class here; in Confluence, ConfluenceUser is an interface.
 */
public class ConfluenceUser implements User {
    private final String name;
    private final String fullName;
    private final String email;

    public ConfluenceUser(String name, String fullName, String email) {
        this.name = name;
        this.fullName = fullName;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }
}
