// Stand-in for Confluence's ContentTypeEnum: the kinds of content.
package com.atlassian.confluence.search.service;

public enum ContentTypeEnum {
    PAGE, COMMENT
}
