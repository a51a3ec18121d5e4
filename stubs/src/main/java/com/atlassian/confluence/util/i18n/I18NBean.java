// Stand-in for Confluence's I18NBean: the English texts of the message keys that the stand-ins produce.
package com.atlassian.confluence.util.i18n;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class I18NBean {
    /**
     * Only these seven English texts; Confluence reads every key from its language packs.
     */
    private static final Map<String, String> TEXTS = new HashMap<String, String>();

    static {
        TEXTS.put("less.than.one.min", "less than a minute ago");
        TEXTS.put("one.min.ago", "a minute ago");
        TEXTS.put("x.mins.ago", "{0} minutes ago");
        TEXTS.put("about.one.hour.ago", "about an hour ago");
        TEXTS.put("today.at", "today at {0}");
        TEXTS.put("yesterday.at", "yesterday at {0}");
        TEXTS.put("date.on", "{0}");
    }

    public String getText(String key, Object[] arguments) {
        String text = TEXTS.get(key);
        return text == null ? key : MessageFormat.format(text, arguments);
    }
}
