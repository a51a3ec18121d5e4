/*
 * Mail contract: buildEmail turns addresses, subject, body, cc and bcc into a queue item that
 * sendEmail dispatches.
 */
package com.ixviria.atlassian.confluence.community.mail;

import com.atlassian.mail.queue.MailQueueItem;

public interface MailService {
    public void sendEmail(MailQueueItem mailItem);
    public MailQueueItem buildEmail(String from, String to, String subject, String body, String cc, String bcc);
}
