package com.cylerix.edit;

import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.view.edit.ThumbNailLineGroup;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import app.ffmpeg.MediaEditorTest;

import static org.robolectric.Shadows.shadowOf;

/** The editor as a new user opens it: home's create button, the picker with the device's video and picture chosen. */
public abstract class EditorTestBase extends MediaStartTest {
    protected File video;
    protected File picture;
    protected FragmentActivity main;

    /** A 2 s video with sound and a picture, made by the host's ffmpeg and put into the device's store. */
    protected void addMedia() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        video = VirtualVideoTest.hostVideo(MediaEditorTest.makeVideo(dcim), 0, 500000, 1000000, 1500000);
        picture = VirtualVideoTest.makePicture(dcim);
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 2000);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, picture, "image/png", 0);
    }

    /** From the start: the picker with every listed medium chosen and imported, the editor that it opens. */
    protected EditActivity openEditor() throws Exception {
        addMedia();
        SelectMediaActivity picker = openPicker(main = startToMain());
        RecyclerView grid = picker.getVideoPhotoSelectFragment().recyclerView;
        waitFor(() -> grid.getAdapter().getItemCount() >= 3);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getItemViewType() == 2) {
                click(holder.itemView.findViewById(R.id.tvSelect));
            }
        }
        click(picker.findViewById(R.id.importBtn));
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        EditActivity editor = follow(picker, EditActivity.class);
        shot(editor);
        return editor;
    }

    /** A tap on the editor's button, after the menu's 200 ms between taps. */
    protected static void click(EditActivity editor, int id) throws InterruptedException {
        Thread.sleep(250);
        click(editor.findViewById(id));
    }

    /** A tap on the clip at that index of the editor's timeline. */
    protected static void tapClip(EditActivity editor, int index) {
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        RectF clip = timeline.itemRects.get(index);
        tap(timeline, clip.centerX(), clip.centerY());
    }

    /** A finger's tap on the view at (x, y), confirmed once the double-tap time has passed. */
    protected static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
