// Stand-in for Atlassian's ModuleCompleteKey: a plug-in key with a module key.
package com.atlassian.plugin;

public class ModuleCompleteKey {
    private final String completeKey;

    public ModuleCompleteKey(String pluginKey, String moduleKey) {
        this.completeKey = pluginKey + ":" + moduleKey;
    }

    public boolean equals(Object other) {
        return other instanceof ModuleCompleteKey && completeKey.equals(((ModuleCompleteKey) other).completeKey);
    }

    public int hashCode() {
        return completeKey.hashCode();
    }
}
