// Stand-in for Confluence's BlueprintPageCreateEvent: a page created from a blueprint, with the wizard's context.
package com.atlassian.confluence.plugins.createcontent.api.events;

import com.atlassian.confluence.pages.Page;
import com.atlassian.plugin.ModuleCompleteKey;

import java.util.Map;

public class BlueprintPageCreateEvent {
    private final Page page;
    private final ModuleCompleteKey blueprintKey;
    private final Map<String, Object> context;

    public BlueprintPageCreateEvent(Page page, ModuleCompleteKey blueprintKey, Map<String, Object> context) {
        this.page = page;
        this.blueprintKey = blueprintKey;
        this.context = context;
    }

    public Page getPage() {
        return page;
    }

    public ModuleCompleteKey getBlueprintKey() {
        return blueprintKey;
    }

    public Map<String, Object> getContext() {
        return context;
    }
}
