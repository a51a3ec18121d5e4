// Stand-in for Confluence's SpacesQuery: which spaces to list, by type.
package com.atlassian.confluence.spaces;

public class SpacesQuery {
    private final SpaceType spaceType;

    private SpacesQuery(SpaceType spaceType) {
        this.spaceType = spaceType;
    }

    public static Builder newQuery() {
        return new Builder();
    }

    public SpaceType getSpaceType() {
        return spaceType;
    }

    public static class Builder {
        private SpaceType spaceType;

        public Builder withSpaceType(SpaceType spaceType) {
            this.spaceType = spaceType;
            return this;
        }

        public SpacesQuery build() {
            return new SpacesQuery(spaceType);
        }
    }
}
