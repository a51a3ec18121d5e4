// Stand-in for Confluence's FormatSettingsManager: the site's date and time patterns.
package com.atlassian.confluence.core;

public class FormatSettingsManager {
    private final String dateFormat = "MMM dd, yyyy";
    private final String timeFormat = "h:mm a";

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimeFormat() {
        return timeFormat;
    }
}
