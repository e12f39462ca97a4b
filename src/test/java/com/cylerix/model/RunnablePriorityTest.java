/*
 * Checks the order in which RunnablePriority tasks leave a PriorityBlockingQueue. A smaller
 * priority value comes out first, and among equal priorities the smaller second argument comes out
 * first.
 */
package com.cylerix.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

import org.junit.Test;

public class RunnablePriorityTest {

    @Test
    public void queuedTasksRunByPriorityThenOrder() {
        List<String> ran = new ArrayList<>();
        PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        queue.add(new RunnablePriority(10, () -> ran.add("save")));
        queue.add(new RunnablePriority(1, 500, () -> ran.add("thumb 500")));
        queue.add(new RunnablePriority(1, 200, () -> ran.add("thumb 200")));
        while (!queue.isEmpty()) {
            queue.poll().run();
        }
        // Traced: the two priority-1 tasks both come ahead of the priority-10 save, and of those
        // two, 200 comes out before 500.
        assertEquals(List.of("thumb 200", "thumb 500", "save"), ran);
    }
}
