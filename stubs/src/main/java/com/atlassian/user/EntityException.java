// Stand-in for Atlassian's EntityException: a user or group that cannot be read.
package com.atlassian.user;

public class EntityException extends Exception {
}
