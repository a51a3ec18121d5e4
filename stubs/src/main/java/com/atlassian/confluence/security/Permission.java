// Stand-in for Confluence's Permission: the kinds of permission asked for.
package com.atlassian.confluence.security;

public enum Permission {
    VIEW, EDIT, ADMINISTER
}
