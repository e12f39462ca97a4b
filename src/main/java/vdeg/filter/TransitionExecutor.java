/*
 * Sends every submitted task to one static CountedThreadPool named "TransitionTask", created with
 * argument 2.
 */
package vdeg.filter;

import com.syvitia.video.premiere.utils.CountedThreadPool;

public class TransitionExecutor {
    private static final CountedThreadPool executor = new CountedThreadPool("TransitionTask", 2);

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
