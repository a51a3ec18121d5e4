// Stand-in for UPM's Option: a value that may be absent.
package com.atlassian.upm.api.util;

public class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    /**
     * Only empty options can be made here; UPM's Option also has some.
     */
    public static <T> Option<T> none() {
        return new Option<T>(null);
    }

    public boolean isDefined() {
        return value != null;
    }

    public T get() {
        if (value == null)
            throw new IllegalStateException("Option is none");
        return value;
    }
}
