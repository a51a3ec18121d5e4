// Stand-in for Confluence's AuthenticatedUserThreadLocal: the user that the host set for this thread.
package com.atlassian.confluence.user;

public class AuthenticatedUserThreadLocal {
    private static final ThreadLocal<ConfluenceUser> USER = new ThreadLocal<ConfluenceUser>();

    public static void set(ConfluenceUser user) {
        USER.set(user);
    }

    public static ConfluenceUser get() {
        return USER.get();
    }

    public static String getUsername() {
        return USER.get() == null ? null : USER.get().getName();
    }
}
