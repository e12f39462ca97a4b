package com.cylerix.edit;

import android.app.Activity;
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

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ffmpeg.MediaEditorTest;

import static org.robolectric.Shadows.shadowOf;

/** The editor as a new user opens it: home's create button, the picker with the device's video and picture chosen. */
public abstract class EditorTestBase extends MediaStartTest {
    protected File video;
    protected File picture;
    protected FragmentActivity main;
    private final List<EditActivity> editors = new ArrayList<>();

    @Override
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        T activity = super.follow(from, expected);
        if (activity instanceof EditActivity) editors.add((EditActivity) activity);
        return activity;
    }

    /** The editors of this test end with it, as with the app's process: none loads into the next test. */
    @After
    public void destroyEditors() throws InterruptedException {
        drainMainThread(); // what the editors still post (a fling's last steps) runs while they live
        for (EditActivity editor : editors) {
            if (!editor.isDestroyed()) ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(editor);
            if (editor.getWindow().getDecorView().isAttachedToWindow()) {
                editor.getWindowManager().removeViewImmediate(editor.getWindow().getDecorView());
            }
        }
    }

    /** A 2 s video with sound and a picture, made by the host's ffmpeg and put into the device's store. */
    protected void addMedia() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        video = MediaEditorTest.makeVideo(dcim);
        picture = VirtualVideoTest.makePicture(dcim);
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 2000);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, picture, "image/png", 0);
    }

    /** From the start: the picker with every listed medium chosen and imported, the editor that it opens, once it shows its loaded timeline. */
    protected EditActivity openEditor() throws Exception {
        addMedia();
        EditActivity editor = importAll(openPicker(main = startToMain()), 2, EditActivity.class);
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        try {
            runUntil(() -> timeline.isShown() && timeline.getChildCount() > 0 && timeline.getChildAt(0).getWidth() > 0);
        } catch (AssertionError e) {
            throw new AssertionError("the editor shows no loaded timeline", e);
        }
        shot(editor);
        return editor;
    }

    /** The picker's media (that many) chosen and imported, and the screen that the import opens. */
    protected <T extends Activity> T importAll(SelectMediaActivity picker, int media, Class<T> next) {
        RecyclerView grid = picker.getVideoPhotoSelectFragment().recyclerView;
        waitFor(() -> grid.getAdapter().getItemCount() > media);
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.getItemViewType() == 2) {
                click(holder.itemView.findViewById(R.id.tvSelect));
            }
        }
        click(picker.findViewById(R.id.importBtn));
        waitFor(() -> shadowOf(picker).peekNextStartedActivity() != null);
        return follow(picker, next);
    }

    /** A tap on the editor's button, after the menu's 200 ms between taps. */
    protected static void click(EditActivity editor, int id) throws InterruptedException {
        Thread.sleep(250);
        click(editor.findViewById(id));
    }

    /** A tap on the clip at that index of the editor's timeline, and the clip menu's slide in. */
    protected static void tapClip(EditActivity editor, int index) {
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        RectF clip = timeline.itemRects.get(index);
        tap(timeline, clip.centerX(), clip.centerY());
        frames(timeline, 500);
    }

    /** A finger's tap on the view at (x, y), confirmed once the double-tap time has passed. */
    protected static void tap(View view, float x, float y) {
        press(view, x, y, 0, x);
    }

    /** A finger down on the view at (x, y), held for that many ms, moved to toX and lifted. */
    protected static void press(View view, float x, float y, int holdMillis, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(view, now, 0, MotionEvent.ACTION_DOWN, x, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        if (toX != x) {
            view.dispatchTouchEvent(event(view, now, holdMillis + 20, MotionEvent.ACTION_MOVE, toX, y));
        }
        view.dispatchTouchEvent(event(view, now, holdMillis + 50, MotionEvent.ACTION_UP, toX, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** A touch at (x, y) of the view, its raw coordinates on the screen. */
    protected static MotionEvent event(View view, long down, int after, int action, float x, float y) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        MotionEvent event = MotionEvent.obtain(down, down + after, action, at[0] + x, at[1] + y, 0);
        event.setLocation(x, y);
        return event;
    }
}
