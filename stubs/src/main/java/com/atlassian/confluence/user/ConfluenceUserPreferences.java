// Stand-in for Confluence's ConfluenceUserPreferences: a user's time zone (the server's until the user sets one).
package com.atlassian.confluence.user;

import com.atlassian.confluence.core.TimeZone;

public class ConfluenceUserPreferences {
    private TimeZone timeZone = new TimeZone(java.util.TimeZone.getDefault());

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
