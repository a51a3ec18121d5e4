// Stand-in for Atlassian's BandanaManager: Confluence's key-value settings store, kept in memory per context.
package com.atlassian.bandana;

import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;

import java.util.HashMap;
import java.util.Map;

public class BandanaManager {
    private final Map<String, Object> values = new HashMap<String, Object>();

    public Object getValue(ConfluenceBandanaContext context, String key) {
        return values.get(context.getKey() + "/" + key);
    }

    public void setValue(ConfluenceBandanaContext context, String key, Object value) {
        values.put(context.getKey() + "/" + key, value);
    }
}
