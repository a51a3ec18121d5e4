// Stand-in for Atlassian's EventPublisher: delivers each event to the @EventListener methods of registered objects.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventPublisher {
    private final List<Object> listeners = new ArrayList<Object>();

    public void register(Object listener) {
        listeners.add(listener);
    }

    public void unregister(Object listener) {
        listeners.remove(listener);
    }

    public void publish(Object event) {
        for (Object listener : new ArrayList<Object>(listeners))
            for (Method method : listener.getClass().getMethods())
                if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes().length == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    } catch (InvocationTargetException e) {
                        // The listener's failure reaches the publisher; Atlassian's EventPublisher
                        // logs listener exceptions rather than passing them on.
                        throw new IllegalStateException(e.getCause());
                    }
                }
    }
}
