// Stand-in for Confluence's LikeManager: who likes which content, in memory.
package com.atlassian.confluence.like;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeManager {
    private final Map<Long, List<User>> likes = new HashMap<Long, List<User>>();

    public void addLike(ContentEntityObject content, User user) {
        getLikes(content).add(user);
    }

    public List<User> getLikes(ContentEntityObject content) {
        if (!likes.containsKey(content.getId()))
            likes.put(content.getId(), new ArrayList<User>());
        return likes.get(content.getId());
    }
}
