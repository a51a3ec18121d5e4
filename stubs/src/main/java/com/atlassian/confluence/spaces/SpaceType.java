// Stand-in for Confluence's SpaceType: global or personal space.
package com.atlassian.confluence.spaces;

public enum SpaceType {
    GLOBAL, PERSONAL
}
