// Stand-in for Confluence's SpaceManager: the host's spaces, in memory.
package com.atlassian.confluence.spaces;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpaceManager {
    private final Map<String, Space> spaces = new LinkedHashMap<String, Space>();

    public void saveSpace(Space space) {
        spaces.put(space.getKey(), space);
    }

    public Space getSpace(String key) {
        return spaces.get(key);
    }

    public List<Space> getAllSpaces(SpacesQuery query) {
        List<Space> found = new ArrayList<Space>();
        for (Space space : spaces.values())
            if (query.getSpaceType() == null || query.getSpaceType() == space.getSpaceType())
                found.add(space);
        return found;
    }
}
