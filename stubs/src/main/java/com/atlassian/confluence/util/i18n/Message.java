// Stand-in for Confluence's i18n Message: a message key with its arguments.
package com.atlassian.confluence.util.i18n;

public class Message {
    private final String key;
    private final Object[] arguments;

    public Message(String key, Object... arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArguments() {
        return arguments;
    }
}
