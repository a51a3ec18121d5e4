/*
 * The two display checks the spaces-list plug-in asks its manager.
 */
package com.ixviria.atlassian.confluence.spaceslist.manager;

public interface SpacesListManager {
    boolean shouldDisplaySpacesForManagers();

    boolean shouldDisplayLicense();
}
