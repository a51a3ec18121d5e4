// Stand-in for Confluence's BaseConfluenceCondition: a web-item condition that the host asks before showing the item.
package com.atlassian.confluence.plugin.descriptor.web.conditions;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

import java.util.Map;

public abstract class BaseConfluenceCondition {
    public boolean shouldDisplay(Map<String, Object> context) {
        return shouldDisplay(new WebInterfaceContext());
    }

    protected abstract boolean shouldDisplay(WebInterfaceContext context);
}
