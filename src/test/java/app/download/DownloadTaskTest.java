/*
 * Robolectric tests of DownloadTask and DownloadManager. The first three run a real HTTP server on
 * a free local port and wait on a CountDownLatch released by the listener or by doDownload. They
 * cover a resumed range download, a refused download and a download queued after shutdown. The
 * last three race the manager's worker against isDownloading, stopAllServices and cancelByUrl.
 * taskFor builds tasks whose getUrl starts the worker the first time it is read, so takeNextTask
 * runs while the manager is going through its lists.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    /**
     * Gives each test its own directory for download targets, deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A paused task resumes its temp file with a range request and renames it to the target on success. */
    @Test
    public void resumesTheTempFileAndRenamesItWhenDone() throws Exception {
        byte[] body = "0123456789".getBytes(StandardCharsets.US_ASCII);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Strips every non-digit from the Range header. A header such as bytes=4- gives from = 4
        // and a 206 carrying the six bytes 4 to 9. With no header the whole body comes back with
        // 200.
        server.createContext("/file", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
        try {
            // Gives the shadowed external storage 1000 blocks, all free and available, so StatFs
            // reads of it do not see zero space.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
            File dir = folder.newFolder();
            CountDownLatch done = new CountDownLatch(1);
            // doDownload does nothing here, yet the file is still written, so execute itself
            // fetches it. The target is getDirectory plus the id and the suffix, here 42.bin.
            DownloadTask task = new DownloadTask() {
                @Override
                public void doDownload() {
                }

                @Override
                public String getFileSuffix() {
                    return ".bin";
                }

                @Override
                public String getDirectory() {
                    return dir.getAbsolutePath();
                }
            };
            // Both onError and onComplete release the latch, so the wait ends either way. The file
            // checks after it decide whether the download succeeded.
            task.initialize(RuntimeEnvironment.getApplication(), "42",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/file", new DownloadListener() {
                        public void onProgress(DownloadTask t) {
                        }

                        public void onError(DownloadTask t, Throwable error) {
                            done.countDown();
                        }

                        public void onComplete(DownloadTask t) {
                            done.countDown();
                        }
                    });
            // Pre-fills the temp file with four bytes. The final 0123456789 only matches if the
            // task asks for bytes from 4 and appends the six bytes sent. A full body appended to
            // the four bytes would give fourteen bytes.
            Files.write(task.tempFile.toPath(), "0123".getBytes(StandardCharsets.US_ASCII));
            task.execute();
            assertTrue(done.await(10, TimeUnit.SECONDS));

            assertEquals("0123456789", new String(Files.readAllBytes(new File(dir, "42.bin").toPath()), StandardCharsets.US_ASCII));
            assertFalse(task.tempFile.exists());
            // totalBytes is 10: the four bytes already on disk plus the six received.
            assertEquals(10, task.totalBytes);
            assertEquals(100, task.percent);
        } finally {
            // Stops the server at once, even when an assertion above has failed.
            server.stop(0);
        }
    }

    /** A download that the server refuses reaches the listener's onError. */
    @Test
    public void aFailedDownloadReportsTheError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            File dir = folder.newFolder();
            CountDownLatch failed = new CountDownLatch(1);
            DownloadTask task = new DownloadTask() {
                @Override
                public void doDownload() {
                }

                @Override
                public String getFileSuffix() {
                    return ".bin";
                }

                @Override
                public String getDirectory() {
                    return dir.getAbsolutePath();
                }
            };
            task.initialize(RuntimeEnvironment.getApplication(), "43",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/file", new DownloadListener() {
                        public void onProgress(DownloadTask t) {
                        }

                        public void onError(DownloadTask t, Throwable error) {
                            failed.countDown();
                        }

                        // Does not count down, so the wait can pass only through onError.
                        public void onComplete(DownloadTask t) {
                        }
                    });
            task.execute();
            assertTrue(failed.await(10, TimeUnit.SECONDS));
            assertFalse(new File(dir, "43.bin").exists());
        } finally {
            server.stop(0);
        }
    }

    /** A download queued after the manager was shut down runs on a worker started again. */
    @Test
    public void aDownloadQueuedAfterShutdownRuns() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("ok".getBytes(StandardCharsets.US_ASCII));
            }
        });
        server.start();
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        try {
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
            // Starts the worker, shuts it down and waits up to 5 s for it to end, so the later
            // enqueue meets a stopped worker.
            manager.startWorker();
            manager.shutdown();
            manager.join(5000);
            File dir = folder.newFolder();
            CountDownLatch done = new CountDownLatch(1);
            DownloadTask task = new DownloadTask() {
                @Override
                public void doDownload() {
                    // Here the latch is released by doDownload itself, which shows that the task
                    // ran.
                    done.countDown();
                }

                @Override
                public String getFileSuffix() {
                    return ".bin";
                }

                @Override
                public String getDirectory() {
                    return dir.getAbsolutePath();
                }
            };
            // The manager itself is passed as the task's listener.
            task.initialize(RuntimeEnvironment.getApplication(), "44",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/file", manager);
            manager.enqueue(task);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertTrue(new File(dir, "44.bin").exists());
        } finally {
            // Shuts down again, since enqueue may have started a new worker, so no thread outlives
            // the test.
            manager.shutdown();
            server.stop(0);
        }
    }

    /** Asking whether a url downloads while the worker starts a waiting task gives an answer. */
    @Test
    public void isDownloadingWhileTheWorkerStartsATask() throws Exception {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        // The worker runs takeNextTask once. It is started from inside getUrl of the running task,
        // that is, while the manager is reading url a.
        Thread worker = new Thread(manager::takeNextTask);
        manager.runningTasks.add(taskFor("http://127.0.0.1/a", worker));
        manager.queue.offer(taskFor("http://127.0.0.1/b", null));
        // No task has url c, so the answer is false. The call has to complete while the worker
        // moves task b across.
        assertFalse(manager.isDownloading("http://127.0.0.1/c"));
        worker.join(5000);
        // Once the worker has ended, task a and the task it took from the queue both count as
        // running.
        assertEquals(2, manager.getRunningCount());
    }

    /** Stopping all services while the worker starts a waiting task reports each task. */
    @Test
    public void stopAllServicesWhileTheWorkerStartsATask() throws Exception {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        Thread worker = new Thread(manager::takeNextTask);
        manager.runningTasks.add(taskFor("http://127.0.0.1/a", worker));
        manager.queue.offer(taskFor("http://127.0.0.1/b", null));
        // If stopAllServices reads the running task's url, the worker starts at that moment and
        // moves task b while the stop is in progress. Either way two tasks count as running
        // afterwards.
        manager.stopAllServices();
        worker.join(5000);
        assertEquals(2, manager.getRunningCount());
    }

    /** Cancelling a url that waits twice takes both out of the queue. */
    @Test
    public void cancellingAUrlThatWaitsTwiceDropsBoth() throws Exception {
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        // Two queued tasks share one url, so cancelByUrl has to remove more than the first match
        // to leave the queue empty.
        manager.queue.offer(taskFor("http://127.0.0.1/a", null));
        manager.queue.offer(taskFor("http://127.0.0.1/a", null));
        manager.cancelByUrl("http://127.0.0.1/a");
        assertEquals(0, manager.getQueuedCount());
    }

    /** A task whose getUrl first lets the worker run, as it may at that moment. */
    private static DownloadTask taskFor(String url, Thread worker) throws Exception {
        DownloadTask task = new DownloadTask() {
            public void doDownload() {
            }

            public String getFileSuffix() {
                return ".bin";
            }

            public String getDirectory() {
                return ".";
            }

            @Override
            public String getUrl() {
                // Only the first read, while the thread is still NEW, starts the worker. join(300)
                // gives it up to 300 ms to run before the caller goes on. Later reads return the
                // url at once.
                if (worker != null && worker.getState() == Thread.State.NEW) {
                    worker.start();
                    try {
                        worker.join(300);
                    } catch (InterruptedException e) {
                        // Wraps the interrupt because getUrl cannot declare a checked exception.
                        throw new RuntimeException(e);
                    }
                }
                return super.getUrl();
            }
        };
        // Has no id and no listener. These tasks reach the manager only through its lists and are
        // matched by url.
        task.initialize(RuntimeEnvironment.getApplication(), null, url, null);
        return task;
    }
}
