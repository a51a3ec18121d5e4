/*
 * Community helper operations: format a date as text, create a user notification from topic
 * details, test whether managerGroups grant management of a space, and answer a display check.
 */
package com.ixviria.atlassian.confluence.community.manager;

import com.atlassian.confluence.spaces.Space;
import com.atlassian.mywork.model.Notification;

import java.util.Date;
import java.util.List;

public interface CommunityManager {
    String getFormattedDate(Date date);

    Notification sendNotification(String userName, String title, String blueprintId, String topicUrl, String action,
            String subject);

    boolean isCommunityManager(Space space, List<String> managerGroups);

    boolean shouldDisplay();
}
