// Stand-in for Confluence's FriendlyDateFormatter: says how long ago a date was, as an i18n message.
package com.atlassian.confluence.core.datetime;

import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.util.i18n.Message;

import java.util.Calendar;
import java.util.Date;

public class FriendlyDateFormatter {
    private final DateFormatter dateFormatter;

    public FriendlyDateFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

    public Message getFormatMessage(Date date) {
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1)
            return new Message("less.than.one.min");
        if (minutes < 2)
            return new Message("one.min.ago");
        if (minutes < 50)
            return new Message("x.mins.ago", minutes);
        if (minutes < 90)
            return new Message("about.one.hour.ago");
        Calendar then = Calendar.getInstance(dateFormatter.getTimeZone().getWrappedTimeZone());
        then.setTime(date);
        Calendar day = Calendar.getInstance(dateFormatter.getTimeZone().getWrappedTimeZone());
        if (sameDay(day, then))
            return new Message("today.at", dateFormatter.formatTime(date));
        day.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(day, then))
            return new Message("yesterday.at", dateFormatter.formatTime(date));
        return new Message("date.on", dateFormatter.format(date));
    }

    private static boolean sameDay(Calendar first, Calendar second) {
        return first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR) && first.get(Calendar.YEAR) == second.get(Calendar.YEAR);
    }
}
