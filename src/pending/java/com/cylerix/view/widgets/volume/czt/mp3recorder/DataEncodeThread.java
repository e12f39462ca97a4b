/*
 * Runs a looper thread that takes the recorded PCM chunks and drains them. The constructor creates
 * or truncates the output file. The recording thread queues cloned chunks through addTask. Each
 * periodic AudioRecord notification, delivered on this thread's looper, removes one queued chunk.
 * A stop or error message empties the queue, drops pending messages and quits the looper, and the
 * error path also deletes the output file. start() must run before getHandler, sendStopMessage or
 * sendErrorMessage, because the handler is only created there.
 */
package com.cylerix.view.widgets.volume.czt.mp3recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
* queue the recorded pcm data and drain it on this thread's looper
*/
public class DataEncodeThread extends HandlerThread implements AudioRecord.OnRecordPositionUpdateListener {
    public StopHandler handler;
    public String filePath;
    /**
     * This list is synchronized because the recording thread adds to it while this looper thread
     * removes from it.
     */
    public List<Task> tasks = Collections.synchronizedList(new ArrayList<Task>());

    public DataEncodeThread(File file, int bufferSize) throws FileNotFoundException {
        super("DataEncodeThread");
        // creates (or truncates) the output file
        FileOutputStream outStream = new FileOutputStream(file);
        try {
            outStream.close();
        } catch (IOException e) {
            // the file has already been created; nothing is written through this stream
        }
        // For example, a bufferSize of 3840 gives 7200 + 3840 * 2 * 1.25 = 16800.
        int mp3BufSize = (int) (7200 + (bufferSize * 2 * 1.25));
        filePath = file.getAbsolutePath();
        byte[] mp3Buffer = new byte[mp3BufSize];
    }

    @Override
    public synchronized void start() {
        super.start();
        // getLooper() blocks until the started thread has prepared its looper, so the handler can
        // only be built after super.start().
        handler = new StopHandler(getLooper(), this);
    }

    /**
     * add encodeTask
     * @param buffer pcm Data
     * @param readSize remind readSize
     */
    public void addTask(short[] buffer, int readSize) {
        tasks.add(new Task(buffer, readSize));
    }

    /**
     * Returns the removed chunk's read size, or 0 when the queue is empty, which is what ends the
     * draining loops in StopHandler.
     */
    public final int removeFirstTask() {
        if (tasks.size() > 0) {
            Task task = tasks.remove(0);
            short[] rawData = task.getData();
            int readSize = task.getReadSize();
            return readSize;
        }
        return 0;
    }

    public Handler getHandler() {
        checkHandler();
        return handler;
    }

    /**
     * Throws if start() has not yet created the handler.
     */
    public final void checkHandler() {
        if (handler == null) {
            throw new IllegalStateException();
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
        // Do nothing
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        // With a notification period of 160 frames, each notification removes one chunk.
        removeFirstTask();
    }

    /**
     * send stop message and thread quit
     */
    public void sendStopMessage() {
        checkHandler();
        handler.sendEmptyMessage(StopHandler.STOP);
    }

    public void sendErrorMessage() {
        checkHandler();
        handler.sendEmptyMessage(StopHandler.ERROR);
    }

    public final void flush() {
    }

    public static class StopHandler extends Handler {
        public static final int STOP = 1;
        public static final int ERROR = 2;
        public DataEncodeThread encoder;

        public StopHandler(Looper looper, DataEncodeThread encoder) {
            super(looper);
            this.encoder = encoder;
        }

        @Override
        public void handleMessage(Message msg) {
            // The error path drains like STOP, then also deletes the partly written output file.
            if (msg.what == ERROR) {
                while (encoder.removeFirstTask() > 0) {
                }
                // Drops any queued notifications or messages so nothing runs on this looper after
                // it quits.
                removeCallbacksAndMessages(null);
                encoder.flush();
                getLooper().quit();
                MP3Recorder.deleteFile(encoder.filePath);
            } else if (msg.what == STOP) {
                //transform all buffer data
                while (encoder.removeFirstTask() > 0) {
                }
                removeCallbacksAndMessages(null);
                encoder.flush();
                getLooper().quit();
            }
        }
    }

    public class Task {
        public short[] data;
        public int readSize;

        public Task(short[] rawData, int readSize) {
            // The copy lets the recording thread reuse its read buffer for the next read without
            // altering queued data.
            data = rawData.clone();
            this.readSize = readSize;
        }

        public short[] getData() {
            return data;
        }

        public int getReadSize() {
            return readSize;
        }
    }
}
