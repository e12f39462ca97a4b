/*
 * Runs a background worker thread that schedules download tasks across three collections: a FIFO
 * waiting queue, a running list capped at three entries, and a paused list. download checks
 * storage and a limit of 100 tracked tasks, builds a task by reflection and enqueues it, starting
 * the worker if its loop flag is off. The loop asks takeNextTask to promote the queue head into
 * the running list and calls execute on it, sleeping one second when nothing can be promoted.
 * Completion and error callbacks remove tasks from the running list; pause, cancel and requeue
 * requests move tasks between the collections under this object's monitor.
 */
package app.download;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.cylerix.framework.download.DownloadService;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.download.model.TaskConfig;
import app.editor.log.DeviceUtil;
import app.editor.log.UiLogger;
import app.resource.StringIds;

public class DownloadManager extends Thread implements DownloadListener {

    /**
     * Used for toasts, for initializing each created task and for every DownloadService call.
     */
    public Context context;

    /**
     * Loop flag read by run on every pass; startWorker sets it true and shutdown sets it false,
     * and enqueue checks it to decide whether to start the worker.
     */
    public Boolean running = false;

    /**
     * Holds the waiting tasks and shares the running list, so promoting a task moves it straight
     * into runningTasks.
     */
    public TaskQueue queue;

    /**
     * Shared by reference with the queue, whose promote is the only code here that adds to it, so
     * it never holds more than three tasks; completion, error, pause and cancel remove from it.
     */
    public List<DownloadTask> runningTasks = null;

    /**
     * Filled by pauseAll and pauseTask; removeByUrl takes tasks back out and requeues them.
     */
    public List<DownloadTask> pausedTasks = null;

    public DownloadManager(Context context) {
        this.context = context;
        runningTasks = new ArrayList<DownloadTask>(3);
        pausedTasks = new ArrayList<DownloadTask>();
        // The queue receives this same list instance, not a copy, which is what lets promote
        // enforce the cap on it.
        queue = new TaskQueue(runningTasks);
    }

    public final void enqueue(DownloadTask task) {
        // Null and non-resumable tasks are dropped silently. The worker is started only when its
        // loop is not running.
        if (task != null && task.isResumable()) {
            queue.offer(task);
            if (!running) {
                startWorker();
            }
        }
    }

    /**
     * Progress needs no bookkeeping here; each task publishes its own progress event.
     */
    @Override
    public void onProgress(DownloadTask task) {

    }

    @Override
    public void onError(DownloadTask task, Throwable error) {
        // A failed task leaves the running list and is not put in the waiting or paused lists, so
        // it is no longer tracked.
        dropRunning(task);
    }

    @Override
    public void onComplete(DownloadTask task) {
        // finishTask posts the finish event and removes the task from the running list.
        finishTask(task);
    }

    /**
     * Both storage checks show the same string resource. The limit counts waiting, running and
     * paused tasks together: 99 tracked tasks still admit one more, 100 refuse it. A bad URL or a
     * failed reflective construction is printed and dropped; a null class yields a null task,
     * which enqueue ignores.
     */
    public void download(String taskId, String url, Class<?> clazz) {
        if (!DeviceUtil.isExternalStorageMounted()) {
            Toast.makeText(context, StringIds.stringIdA, Toast.LENGTH_LONG).show();
            return;
        }
        if (!DeviceUtil.hasEnoughStorage()) {
            Toast.makeText(context, StringIds.stringIdA, Toast.LENGTH_LONG).show();
            return;
        }

        if (getTotalCount() >= 100) {
            Toast.makeText(context, "Too many downloads. Please wait.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            DownloadTask task = createTask(taskId, url, clazz);
            enqueue(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void keepOnly(String[] validurls) {
        // Only reorders the waiting queue; running and paused tasks are not touched.
        queue.removeUnlisted(validurls);
    }

    /**
     * The flag is cleared first so the loop exits on its next check; pauseAll then cancels running
     * tasks and moves everything into the paused list, and the interrupt cuts short a pending
     * one-second sleep on this thread.
     */
    public void shutdown() {
        running = false;
        pauseAll();
        interrupt();
    }

    /**
     * A matching paused task leaves the paused list and, when resumable, goes back to the tail of
     * the waiting queue. The copy is needed because removeTask changes pausedTasks during the
     * loop.
     */
    public synchronized void removeByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        for (DownloadTask task : new ArrayList<DownloadTask>(pausedTasks)) {
            if (task != null && url.equals(task.getUrl())) {
                removeTask(task);
            }
        }
    }

    /**
     * Looks in the running list, then the waiting queue, then the paused list. A running match has
     * its files deleted, is removed and gets its own onComplete hook, and the method returns at
     * once, so the live iterator is never advanced after the removal and copies of the URL in the
     * other lists remain.
     */
    public synchronized void cancelByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        for (DownloadTask task : runningTasks) {
            if (task != null && url.equals(task.getUrl())) {
                task.cancelAndDelete();
                DownloadTask task2 = finishTask(task);
                if (task2 != null) {
                    task2.onComplete(task2);
                }
                return;
            }
        }

        // Walking backwards keeps unvisited indices valid after a removal: with waiting [a, b, c],
        // removing c at index 2 leaves a and b at 0 and 1.
        for (int i = queue.waitingSize() - 1; i >= 0; i--) {
            DownloadTask task = queue.getAt(i);
            if (task != null && url.equals(task.getUrl())) {
                queue.removeWaiting(task);
            }
        }

        // Iterates a copy because matches are removed from pausedTasks inside the loop.
        for (DownloadTask task3 : new ArrayList<DownloadTask>(pausedTasks)) {
            if (task3 != null && url.equals(task3.getUrl())) {
                pausedTasks.remove(task3);
            }
        }
    }
    public int getRunningCount() {
        return runningTasks.size();
    }

    /**
     * Synchronized so promotion cannot interleave with pause, cancel or requeue, which lock the
     * same monitor.
     */
    public final synchronized DownloadTask takeNextTask() {
        return queue.promote();
    }

    public int getPausedCount() {
        return pausedTasks.size();
    }

    public int getQueuedCount() {
        return queue.waitingSize();
    }

    /**
     * Example: 2 waiting, 3 running and 1 paused give 6; download refuses new tasks once this
     * reaches 100.
     */
    public int getTotalCount() {
        return getQueuedCount() + getRunningCount() + getPausedCount();
    }

    /**
     * Only the running list is checked; waiting and paused tasks with the URL give false.
     */
    public synchronized boolean isDownloading(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        for (DownloadTask task : runningTasks) {
            if (url.equals(task.getUrl())) {
                return true;
            }
        }
        return false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * The class needs a public no-argument constructor and must extend DownloadTask, otherwise
     * newInstance or the cast throws; initialize can throw MalformedURLException for a bad URL.
     * Callers get null when no class is given.
     */
    public final DownloadTask createTask(String taskId, String url, Class<?> clazz) throws MalformedURLException,
            IllegalAccessException, InstantiationException {
        if (clazz != null) {
            DownloadTask task = (DownloadTask) clazz.newInstance();
            task.initialize(context, taskId, url, this);
            return task;
        }
        return null;
    }

    /**
     * Passes false as the last argument, whereas stopAllServices passes a running task's cancelled
     * flag instead.
     */
    public final void removeFromService(String url) {
        DownloadService.addDownload(context, url, false);
    }

    /**
     * Each execute call is made on the worker thread, and the next pass fetches another task. An
     * interrupted sleep is printed and the loop re-checks the flag, so after shutdown it ends.
     */
    @Override
    public void run() {
        while (this.running) {
            DownloadTask task = takeNextTask();
            if (task == null) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                UiLogger.logDebug("DownloadService", "execute :" + task.getUrl());
                task.execute();
            }
        }
    }

    /**
     * The event is built with code 1 and posted before the membership check, so it goes out even
     * for a task that was not running. The returned task is non-null only when it was removed
     * here; cancelByUrl relies on that to decide whether to call onComplete.
     */
    public final synchronized DownloadTask finishTask(DownloadTask task) {
        TaskConfig config = task.createEvent(1);
        org.greenrobot.eventbus.EventBus.getDefault().post(config);
        if (runningTasks.contains(task)) {
            runningTasks.remove(task);
            return task;
        }
        return null;
    }

    /**
     * Moves a task from the paused list to the tail of the waiting queue; a non-resumable task is
     * only removed from the paused list and is not requeued.
     */
    public final synchronized void removeTask(DownloadTask task) {
        if (task != null) {
            pausedTasks.remove(task);
            if (task.isResumable()) {
                queue.offer(task);
            }
        }
    }

    public final synchronized void dropRunning(DownloadTask task) {
        if (runningTasks.contains(task)) {
            runningTasks.remove(task);
        }
    }

    /**
     * Draining from index 0 keeps the waiting order in the paused list. Running tasks are walked
     * over a copy because pauseTask removes from runningTasks.
     */
    public final synchronized void pauseAll() {
        while (queue.waitingSize() > 0) {
            DownloadTask task = queue.getAt(0);
            queue.removeWaiting(task);
            pausedTasks.add(task);
        }
        for (DownloadTask task2 : new ArrayList<DownloadTask>(runningTasks)) {
            if (task2 != null) {
                pauseTask(task2);
            }
        }
    }

    /**
     * cancel stops the request by its task key; the task is added to the paused list even if it
     * was not in the running list, since the remove is then a no-op.
     */
    public final synchronized void pauseTask(DownloadTask task) {
        if (task != null) {
            task.cancel();
            runningTasks.remove(task);
            pausedTasks.add(task);
        }
    }

    /**
     * Pauses every running task with the URL, not just the first, so it walks a copy of the list
     * that pauseTask changes.
     */
    public synchronized void pauseByUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        for (DownloadTask task : new ArrayList<DownloadTask>(runningTasks)) {
            if (task != null && url.equals(task.getUrl())) {
                pauseTask(task);
            }
        }
    }

    /**
     * Reports every tracked URL to DownloadService without changing any list: running tasks with
     * their cancelled flag, waiting and paused tasks with false.
     */
    public synchronized void stopAllServices() {
        for (DownloadTask task : runningTasks) {
            DownloadService.addDownload(context, task.getUrl(), task.isCancelled());
        }

        for (int i = 0; i < queue.waitingSize(); i++) {
            removeFromService(queue.getAt(i).getUrl());
        }

        for (DownloadTask task3 : pausedTasks) {
            removeFromService(task3.getUrl());
        }
    }

    public void startWorker() {
        // The flag is set before start so run does not see false and exit at once. A Thread can be
        // started only once, so once this one has ended the loop runs on a new thread; one still
        // alive keeps looping.
        running = true;
        if (getState() == State.NEW) {
            start();
        } else if (!isAlive()) {
            new Thread(this).start();
        }
    }

    /**
     * FIFO waiting list plus a reference to the manager's running list; it has no locking of its
     * own.
     */
    public static class TaskQueue {

        public LinkedList<DownloadTask> waitingList;
        public List<DownloadTask> runningList;

        public TaskQueue(List<DownloadTask> runningList) {
            this.runningList = runningList;
            waitingList = new LinkedList<DownloadTask>();
        }

        // Moves waiting tasks whose url is not in the given list to the end of the queue.
        public void removeUnlisted(String[] validurls) {
            // A null or empty list returns here instead of moving every task to the end.
            if ((validurls == null) || (validurls.length == 0)) {
                return;
            }
            // Tasks moved aside are appended in their original order, so with waiting [a, b, c]
            // and valid URLs {b} the result is [b, a, c]. The iterator's remove avoids a
            // ConcurrentModificationException; null tasks and tasks with an empty URL stay where
            // they are.
            List<DownloadTask> selvlist = new ArrayList<DownloadTask>();
            Iterator<DownloadTask> it = waitingList.iterator();
            while (it.hasNext()) {
                DownloadTask task = it.next();
                if (task == null) {
                    continue;
                }
                String url = task.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                if (!containsUrl(validurls, url)) {
                    it.remove();
                    selvlist.add(task);
                    continue;
                }
            }
            if (!selvlist.isEmpty()) {
                waitingList.addAll(selvlist);
            }
        }

        /**
         * Linear scan; target.equals tolerates null entries in urls, but target itself must be
         * non-null, which the caller ensures by skipping empty URLs.
         */
        public static boolean containsUrl(String[] urls, String target) {
            for (String u : urls) {
                if (target.equals(u)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * An index past the end gives null instead of an exception, but a negative index still
         * makes LinkedList.get throw; get walks the list, so index loops over the queue take
         * quadratic time.
         */
        public DownloadTask getAt(int index) {
            if (index >= waitingSize()) {
                return null;
            }
            return waitingList.get(index);
        }

        public void offer(DownloadTask task) {
            // Appends at the tail; the same task can be queued more than once.
            waitingList.offer(task);
        }

        public boolean removeWaiting(DownloadTask task) {
            // Removes only the first occurrence, matched with equals.
            return waitingList.remove(task);
        }

        public int waitingSize() {
            return waitingList.size();
        }

        // At most three tasks run at the same time.
        public DownloadTask promote() {
            // With three tasks running this returns null without polling, so the head stays
            // queued; otherwise the head is removed and added to the running list.
            if (runningList.size() >= 3) {
                return null;
            }
            DownloadTask task = waitingList.poll();
            if (task == null) {
                return null;
            }
            runningList.add(task);
            return task;
        }
    }
}
