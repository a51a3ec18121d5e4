// Stand-in for Atlassian's MultiQueueTaskManager: keeps the tasks added to each named queue.
package com.atlassian.core.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiQueueTaskManager {
    private final Map<String, List<Object>> queues = new HashMap<String, List<Object>>();

    public void addTask(String queueName, Object task) {
        if (!queues.containsKey(queueName))
            queues.put(queueName, new ArrayList<Object>());
        // Tasks are only kept; nothing here runs or flushes a queue, unlike Atlassian's manager.
        queues.get(queueName).add(task);
    }

}
