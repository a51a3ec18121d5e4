// Stand-in for Atlassian's User: a user's name, full name and e-mail.
package com.atlassian.user;

public interface User {
    String getName();

    String getFullName();

    String getEmail();
}
