// Stand-in for Confluence's Space: a space with its key, name and type.
package com.atlassian.confluence.spaces;

public class Space {
    private final String key;
    private final String name;
    private final SpaceType spaceType;

    public Space(String key, String name, SpaceType spaceType) {
        this.key = key;
        this.name = name;
        this.spaceType = spaceType;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }
}
