/*
 * Builds mail queue items from sender, recipients, subject and body, and queues them under the
 * name mail on the shared task manager rather than sending them itself.
 */
package com.ixviria.atlassian.confluence.community.mail;

import com.atlassian.core.task.MultiQueueTaskManager;
import com.atlassian.mail.queue.MailQueueItem;

public class MailServiceImpl implements MailService {
    private final MultiQueueTaskManager taskManager;

    public MailServiceImpl(MultiQueueTaskManager taskManager) {
        this.taskManager = taskManager;
    }

    public void sendEmail(MailQueueItem mailItem) {
        taskManager.addTask("mail", mailItem);
    }

    public MailQueueItem buildEmail(String from, String to, String subject, String body, String cc, String bcc) {
        return new MailQueueItem(from, to, subject, body, cc, bcc);
    }
}
