package com.cylerix.model;

import androidx.annotation.NonNull;

import app.editor.host.Task2;

/**
 * A task for the priority queues of the thumbnail loaders and the draft saver. A smaller
 * priority runs first (1 is the most urgent); equal priorities run by ascending order value.
 */
public class RunnablePriority implements Runnable, Comparable<RunnablePriority> {
    private final int priority;
    private final int order;
    private final Task2 task;

    public RunnablePriority(int priority, Task2 task) {
        this(priority, 0, task);
    }

    public RunnablePriority(int priority, int order, Task2 task) {
        this.priority = priority;
        this.order = order;
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public int compareTo(@NonNull RunnablePriority other) {
        if (priority != other.priority) {
            return Integer.compare(priority, other.priority);
        }
        return Integer.compare(order, other.order);
    }
}
