// Stand-in for Atlassian's MailQueueItem: an e-mail waiting in the mail queue (no mail server here sends it).
package com.atlassian.mail.queue;

public class MailQueueItem {
    private final String from;
    private final String to;
    private final String subject;
    private final String body;
    private final String cc;
    private final String bcc;

    public MailQueueItem(String from, String to, String subject, String body, String cc, String bcc) {
        this.from = from;
        this.to = to;
        this.subject = subject;
        this.body = body;
        this.cc = cc;
        this.bcc = bcc;
    }

    public String toString() {
        return "From: " + from + "\nTo: " + to + "\nCc: " + cc + "\nBcc: " + bcc + "\nSubject: " + subject + "\n\n" + body;
    }
}
