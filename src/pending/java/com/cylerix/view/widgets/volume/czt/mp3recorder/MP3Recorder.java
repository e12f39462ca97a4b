/*
 * Records 44.1 kHz mono PCM from the microphone on a background thread and turns it into volume
 * data for a wave view. Each chunk that is read is queued on a DataEncodeThread, passed to
 * processChunk, and split into windows of waveSpeed samples. Each window yields a peak value
 * stamped with a 100 ms time slot, stored in volumeModels. When a window from a later slot
 * arrives, appendData moves the previous slot's peaks into dataList as exactly 12 values and
 * refreshes the view. stop() clears the recording flag, and the loop then releases the AudioRecord
 * and tells the encode thread to stop or to handle the error.
 */
package com.cylerix.view.widgets.volume.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.cylerix.view.edit.RecordVolumeNailLineGroup;
import com.cylerix.view.widgets.volume.BaseRecorder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import app.editor.log.UiLogger;

/**
 * Records pcm audio from the microphone and collects volume samples for the wave view.
 */
public class MP3Recorder extends BaseRecorder {
    public static final int ERROR_TYPE = 22;
    public final static PCMFormat pcmFormat = PCMFormat.PCM_16BIT;
    /**
     * Number of values appended to dataList for each 100 ms slot.
     */
    public static final int PER_RAT_COUNT = (int) 12;
    public AudioRecord audioRecord = null;
    public int bufferSize;
    public short[] buffer;
    public ArrayList<Short> dataList = new ArrayList<>();
    public boolean errorOccurred;
    public Handler errorHandler;
    public DataEncodeThread encodeThread;
    public Vector<VolumeModel> volumeModels = new Vector<>();

    /**
     * These flags are volatile because the caller's thread writes them while the recording thread
     * reads them on every loop pass.
     */
    public volatile boolean recording = false;
    public File file;
    public long startTime = 0;
    /**
     * Number of samples per volume window.
     */
    public int waveSpeed = 300;
    public volatile boolean paused;
    /**
     * Length of one time slot in milliseconds.
     */
    public static final int RATE_INTERVAL = 100;

    public RecordVolumeNailLineGroup volumeNailLineGroup = null;

    /**
     * Creates a new MP3 Recorder
     */
    public MP3Recorder(File file) {
        this.file = file;
    }


    /**
     * Starts recording from the MIC.
     *
     * @throws IOException initRecorder throws
     */
    public void start(final RecordVolumeNailLineGroup volumeNailLineGroup) throws IOException {
        if (recording) {
            return;
        }
        // Set before anything else because computeVolumes records nothing while startTime is 0.
        startTime = System.currentTimeMillis();
        recording = true;
        this.volumeNailLineGroup = volumeNailLineGroup;
        try {
            initRecorder();
        } catch (IOException | RuntimeException e) {
            // Clearing the flag lets a later start() try again instead of returning early.
            recording = false;
            throw e;
        }
        try {
            audioRecord.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            public boolean hasError = false;

            @Override
            public void run() {
                //set priority
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                while (recording) {
                    int readSize = audioRecord.read(buffer, 0, bufferSize);
                    // A negative error code stops the loop. Through errorOccurred, only the first
                    // error posts ERROR_TYPE.
                    if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize == AudioRecord.ERROR_BAD_VALUE) {
                        if (errorHandler != null && !errorOccurred) {
                            errorOccurred = true;
                            errorHandler.sendEmptyMessage(ERROR_TYPE);
                        }
                        recording = false;
                        hasError = true;
                    } else if (readSize > 0) {
                        // While paused, chunks are still read, which keeps the AudioRecord
                        // drained, but they are thrown away.
                        if (paused) {
                            continue;
                        }
                        encodeThread.addTask(buffer, readSize);
                        processChunk(buffer, readSize);
                        computeVolumes(buffer, readSize);
                    } else {
                        if (errorHandler != null && !errorOccurred) {
                            errorOccurred = true;
                            errorHandler.sendEmptyMessage(ERROR_TYPE);
                        }
                        recording = false;
                        hasError = true;
                    }
                }
                // release and finalize audioRecord
                try {
                    audioRecord.stop();
                    audioRecord.release();
                    audioRecord = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // tell the encoding thread to drain its queue and quit
                if (hasError) {
                    encodeThread.sendErrorMessage();
                } else {
                    encodeThread.sendStopMessage();
                }
            }
        }.start();
    }

    /**
     * Initializes the recorder.
     *
     * @throws FileNotFoundException When file not found
     */
    public final void initRecorder() throws IOException {
        // This is the minimum buffer size in bytes for these settings.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO,
                pcmFormat.getAudioFormat());

        final int bytesPerFrame = pcmFormat.getBytesPerFrame();
        final int frameSize = bufferSize / bytesPerFrame;
        // Rounds the frame count up to a multiple of 160 to match the notification period. For
        // example, 1764 frames leaves a remainder of 4, so it becomes 1764 + 156 = 1920 frames.
        if (frameSize % 160 != 0) {
            bufferSize =
                    (frameSize + (160 - frameSize % 160)) * bytesPerFrame;
        }
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
                AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat(), bufferSize);

        // The short buffer has as many elements as the byte count, and read() asks for bufferSize
        // shorts.
        buffer = new short[bufferSize];

        encodeThread = new DataEncodeThread(file, bufferSize);
        encodeThread.start();
        // Notifications are delivered on the encode thread's handler, so encodeThread.start() must
        // come first.
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        audioRecord.setPositionNotificationPeriod(160);
    }

    @Override
    public int getRealVolume() {
        return realVolume;
    }

    /**
     * Stops recording; the recording thread then releases the AudioRecord.
     */
    public void stop() {
        // Clearing paused ensures the next start() does not begin in a paused state.
        paused = false;
        recording = false;
    }

    public int getMaxVolume() {
        return 2000;
    }

    public int getVolume() {
        if (realVolume >= 2000) {
            return 2000;
        }
        return realVolume;
    }

    public void setDataList(ArrayList<Short> dataList, int duringTime) {
        this.dataList = dataList;
    }

    /**
     * set errorHandler
     */
    public void setErrorHandler(Handler errorHandler) {
        this.errorHandler = errorHandler;
    }

    public boolean isRecording() {
        return recording;
    }

    public void setPause(boolean paused) {
        this.paused = paused;
    }

    public boolean isPause() {
        return paused;
    }

    public int getWaveSpeed() {
        return waveSpeed;
    }

    public void setWaveSpeed(int waveSpeed) {
        // Non-positive values are ignored, which also keeps computeVolumes from dividing by zero.
        if (waveSpeed <= 0) {
            return;
        }
        this.waveSpeed = waveSpeed;
    }

    /**
     * delete file
     *
     * @param fileName
     */
    public static void deleteFile(String fileName) {
        // Directories are emptied recursively before they are deleted, because File.delete fails
        // on a non-empty directory.
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else {
                //if is directory ,recursive
                String[] files = file.list();
                for (String file_path : files) {
                    deleteFile(fileName + File.separator + file_path);
                }
                file.delete();
            }
        }
    }

    /**
     * compute audio amplitude volumes
     */
    public final void computeVolumes(short[] lin, int length) {
        if (null == dataList) {
            return;
        }

        //initVolumes
        int step = length / waveSpeed;
        short res = 0;
        short peak = 0;
        for (short i = 0; i < step; i++) {
            short min = 1000;
            short max = 0;
            for (short i1 = res; i1 < res + waveSpeed; i1++) {
                if (lin[i1] > max) {
                    max = lin[i1];
                    peak = max;
                } else if (lin[i1] < min) {
                    min = lin[i1];
                }
            }

            if (startTime != 0) {
                // For example, 1250 ms after start gives slot 12.
                long nowT = (System.currentTimeMillis() - startTime) / RATE_INTERVAL;
                VolumeModel volumeModel = new VolumeModel(nowT, peak);
                volumeModels.add(volumeModel);

                appendData(nowT);
            }
            res += waveSpeed;
        }
    }

    public final void appendData(long durTime) {
        // Slot 0 has no earlier slot to flush.
        if (durTime < 1) {
            return;
        }

        if (null == volumeModels) {
            return;
        }

        // Collects the peaks of the slot before durTime, which is complete once a window stamped
        // durTime appears.
        long prevTime = durTime - 1;

        ArrayList<Short> arrayList = new ArrayList<>();
        for (VolumeModel volumeModel : volumeModels) {
            if (null != volumeModel) {
                if (volumeModel.time == prevTime) {
                    arrayList.add(volumeModel.mShort);
                }
            }
        }

        if (arrayList.size() <= 0) {
            return;
        }

        // Each slot contributes exactly 12 values. For example, 15 peaks are cut to the first 12,
        // and 9 peaks get 3 zeros appended.
        if (arrayList.size() >= PER_RAT_COUNT) {
            for (int i = 0; i < PER_RAT_COUNT; i++) {
                dataList.add(arrayList.get(i));
            }
        } else {
            dataList.addAll(arrayList);
            for (int i = 0; i < PER_RAT_COUNT - arrayList.size(); i++) {
                dataList.add(Short.valueOf("0"));
            }
        }

        //remove extra
        for (int i = volumeModels.size() - 1; i >= 0; i--) {
            if (null == volumeModels.get(i)) {
                continue;
            }
            if (volumeModels.get(i).time == prevTime) {
                volumeModels.remove(i);
            }
        }

        if (null != volumeNailLineGroup) {
            volumeNailLineGroup.refreshView();
        }

        UiLogger.logDebug("sendData", "sendData: dataList.size:" + dataList.size() + " durTime:" + durTime + " " + arrayList.size());
    }
}
