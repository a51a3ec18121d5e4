package com.ixviria.atlassian.confluence.formatting.manager;

/**
 * Act as an interface for determining if the plugin should display anything.
 * This included checking if the version is in evaluation mode and if the license is expired
 */
public interface ServletManager {
    boolean shouldDisplay();
}
