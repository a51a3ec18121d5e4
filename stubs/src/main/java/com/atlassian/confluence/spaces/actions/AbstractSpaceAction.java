// Stand-in for Confluence's AbstractSpaceAction: a screen action of a space, with the space manager Confluence sets on it.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.SpaceManager;

/**
 * Holds only the space manager; Confluence's space action also carries the space and its key.
 */
public class AbstractSpaceAction extends ConfluenceActionSupport {
    protected SpaceManager spaceManager;

    public void setSpaceManager(SpaceManager spaceManager) {
        this.spaceManager = spaceManager;
    }
}
