// Stand-in for Atlassian's My Work LocalNotificationService: keeps the notifications given, per user.
package com.atlassian.mywork.service;

import com.atlassian.mywork.model.Notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class LocalNotificationService {
    private final Map<String, List<Notification>> notifications = new HashMap<String, List<Notification>>();

    public Future<Notification> createOrUpdate(String userName, Notification notification) {
        // This stub always appends, never updating an existing notification as My Work's
        // createOrUpdate can.
        findAll(userName).add(notification);
        return CompletableFuture.completedFuture(notification);
    }

    public List<Notification> findAll(String userName) {
        if (!notifications.containsKey(userName))
            notifications.put(userName, new ArrayList<Notification>());
        return notifications.get(userName);
    }
}
