// Stand-in for Confluence's DateFormatter: formats dates with the site's patterns in a user's time zone.
package com.atlassian.confluence.core;

import com.atlassian.confluence.languages.LocaleManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    private final TimeZone timeZone;
    private final FormatSettingsManager formatSettingsManager;
    private final LocaleManager localeManager;

    public DateFormatter(TimeZone timeZone, FormatSettingsManager formatSettingsManager, LocaleManager localeManager) {
        this.timeZone = timeZone;
        this.formatSettingsManager = formatSettingsManager;
        this.localeManager = localeManager;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public String format(Date date) {
        return format(formatSettingsManager.getDateFormat(), date);
    }

    public String formatTime(Date date) {
        return format(formatSettingsManager.getTimeFormat(), date);
    }

    private String format(String pattern, Date date) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, localeManager.getSiteDefaultLocale());
        format.setTimeZone(timeZone.getWrappedTimeZone());
        return format.format(date);
    }
}
