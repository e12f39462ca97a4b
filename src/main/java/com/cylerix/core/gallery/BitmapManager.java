/*
 * Decodes bitmaps and media thumbnails while keeping decode state for each thread in one
 * process-wide singleton. Each calling thread gets a State in a weak map keyed by the Thread, so
 * an entry goes away once its thread object is collected. Before decoding, canDecode checks that
 * the thread's mode is not CANCEL. decodeDescriptor stores the options in the State for the length
 * of the decode and then clears them. loadThumbnail marks the State as decoding and notifies any
 * waiters on it when it finishes.
 */
package com.cylerix.core.gallery;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.WeakHashMap;

public class BitmapManager {
    public static BitmapManager instance;
    public final WeakHashMap<Thread, State> states = new WeakHashMap<Thread, State>();

    public enum BitmapEnum {
        CANCEL, ALLOW
    }

    public static class State {
        public BitmapFactory.Options options;
        public boolean decoding;
        public BitmapEnum mode = BitmapEnum.ALLOW;

        @Override
        public String toString() {
            String modeName;
            if(mode == BitmapEnum.CANCEL) {
                modeName = "Cancel";
            } else if(mode == BitmapEnum.ALLOW) {
                modeName = "Allow";
            } else {
                modeName = "?";
            }
            return "thread state = " + modeName + ", options = " + options;
        }

        private State() {
        }
    }

    /**
     * Creates the singleton lazily; the method is synchronized on the class, so concurrent first
     * calls all get the same instance.
     */
    public static synchronized BitmapManager getInstance() {
        if(instance == null) {
            instance = new BitmapManager();
        }
        return instance;
    }

    private BitmapManager() {
    }

    /**
     * Creates and stores a State on the first request, so later calls for the same thread return
     * the same State object.
     */
    public final synchronized State getState(Thread thread) {
        State state = states.get(thread);
        if(state == null) {
            state = new State();
            states.put(thread, state);
        }
        return state;
    }

    /**
     * Expects an entry for the thread to exist already, as setOptions creates one; if none exists,
     * state is null and the assignment throws.
     */
    public synchronized void clearOptions(Thread thread) {
        State state = states.get(thread);
        state.options = null;
    }

    public final synchronized void setOptions(Thread thread, BitmapFactory.Options options) {
        State state = getState(thread);
        state.options = options;
    }

    /**
     * Returns false if decoding has been cancelled for the given thread.
     */
    public synchronized boolean canDecode(Thread thread) {
        // A thread with no State has never been cancelled, so decoding is allowed.
        State state = states.get(thread);
        if(state == null) {
            return true;
        }
        return state.mode != BitmapEnum.CANCEL;
    }

    public Bitmap decodeDescriptor(FileDescriptor fd, BitmapFactory.Options options) {
        // A request already cancelled through its options returns null without touching the
        // decoder.
        if(options.mCancel) {
            return null;
        }

        Thread thread = Thread.currentThread();
        if(!canDecode(thread)) {
            Log.d("BitmapManager", "Thread " + thread + " is not allowed to decode.");
            return null;
        }

        // The options are recorded in the thread's State only for the span of this decode and are
        // removed right after it.
        setOptions(thread, options);
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
        clearOptions(thread);
        return bitmap;
    }

    public Bitmap loadThumbnail(Uri uri, String path, ContentResolver contentResolver, long origId, int kind, BitmapFactory.Options options, boolean isVideo) {
        int sdkInt = Build.VERSION.SDK_INT;

        Thread thread = Thread.currentThread();
        // getState runs before canDecode so that a State exists to be locked and flagged below.
        State state = getState(thread);
        if(!canDecode(thread)) {
            return null;
        }

        try {
            Bitmap bitmap = null;
            // The decoding flag is changed under the State's monitor, matching the notifyAll in
            // the finally block.
            synchronized(state) {
                state.decoding = true;
            }
            if (isVideo) {
                // On API 29 and later, the resolver's own 250x250 thumbnail is tried first; an
                // IOException is only logged and leaves bitmap null for the fallback.
                if (sdkInt >= 29) {
                    try {
                        bitmap = contentResolver.loadThumbnail(uri,new Size(250,250),null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bitmap == null) {
                    // Falls back to the MediaStore video thumbnail and passes the thread id as the
                    // group id.
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(contentResolver, origId, thread.getId(), kind, options);
                }
            }else{
                //其他
                if (sdkInt >= 29){
                    try {
                        bitmap = contentResolver.loadThumbnail(uri,new Size(250,250),null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (bitmap == null) {
                        bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, origId, thread.getId(), kind, options);
                    }
                }else{
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, origId, thread.getId(), kind, options);

                }
                // For images only, a last fallback decodes the file itself. It first reads only
                // the bounds, then decodes with a sample size based on each side divided by 250.
                if (bitmap == null){
                    if (uri != null){
                        try (ParcelFileDescriptor fileDescriptor = contentResolver.openFileDescriptor(uri, "r")) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
                            // For example, 4000x3000 gives min(16, 12) = 12. BitmapFactory treats
                            // values of 1 or less as 1, so an image under 250 pixels on a side
                            // decodes at full size.
                            opts.inSampleSize = Math.min(opts.outWidth / 250, opts.outHeight / 250);
                            opts.inJustDecodeBounds = false;
                            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, opts);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bitmap;
        } finally {
            // Runs even when a decode throws, so the flag is cleared and any threads waiting on
            // the State are woken.
            synchronized (state) {
                state.decoding = false;
                state.notifyAll();
            }
        }
    }

}
