/*
 * Four community content kinds; CommunityTopic stores one as its blueprint.
 */
package com.ixviria.atlassian.confluence.community.model;

public enum Blueprint {
    QUESTION,
    DISCUSSION,
    IDEA,
    ARTICLE
}
