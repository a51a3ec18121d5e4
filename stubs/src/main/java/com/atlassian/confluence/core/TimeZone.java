// Stand-in for Confluence's TimeZone: a user's time zone.
package com.atlassian.confluence.core;

public class TimeZone {
    private final java.util.TimeZone wrapped;

    public TimeZone(java.util.TimeZone wrapped) {
        this.wrapped = wrapped;
    }

    public java.util.TimeZone getWrappedTimeZone() {
        return wrapped;
    }
}
