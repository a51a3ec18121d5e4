// Stand-in for Atlassian's core StringUtils: comma-separated lists.
package com.atlassian.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StringUtils {
    public static String[] splitCommaSeparatedString(String value) {
        List<String> parts = new ArrayList<String>();
        if (value != null)
            for (String part : value.split(","))
                if (!part.trim().isEmpty())
                    parts.add(part.trim());
        return parts.toArray(new String[0]);
    }

    public static String createCommaSeperatedString(Collection<String> values) {
        if (values == null)
            return null;
        StringBuilder joined = new StringBuilder();
        for (String value : values)
            joined.append(joined.length() == 0 ? "" : ",").append(value);
        return joined.toString();
    }
}
