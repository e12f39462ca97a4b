package com.cylerix.function;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cylerix.android.videoeditor.R;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditorTestBase;
import com.cylerix.function.cutout.CutPicActivity;
import com.cylerix.media.SelectMediaActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.model.SoundInfo;
import com.cylerix.model.timedata.TimeDataInfo;
import com.cylerix.music.MusicActivity;
import com.cylerix.music.MusicSubActivity;
import com.cylerix.view.edit.DataGroupView;
import com.cylerix.view.edit.ThumbNailLineGroup;
import com.dordavia.edit.music.fragment.MusicChoiceFragment;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** The editor opened from the start, one clip tapped on its timeline, and the finger's moves a panel needs. */
public abstract class PanelTestBase extends EditorTestBase {

    /** Taps the clip at the given index on the editor's timeline, as a finger does, and opens its menu. */
    protected EditActivity openClip(int index) throws Exception {
        EditActivity editor = openEditor();
        ThumbNailLineGroup timeline = editor.findViewById(R.id.thumbnail);
        runUntil(() -> timeline.itemRects.size() > index);
        RectF rect = timeline.itemRects.get(index);
        tap(timeline, rect.centerX(), rect.centerY());
        runUntil(() -> editor.findViewById(R.id.btn_edit).isShown());
        return editor;
    }

    /** The clip menu's cutout: the album's picture chosen, keyed in CutPicActivity and added to the project as an overlay (pip). */
    protected void cutPicture(EditActivity editor) throws Exception {
        click(shown(editor, R.id.btn_cutout));
        Intent pick = shadowOf(editor).peekNextStartedActivity();
        SelectMediaActivity picker = follow(editor, SelectMediaActivity.class);
        choose(grid(picker.getVideoPhotoSelectFragment()), 1);
        runUntil(() -> picker.isFinishing());
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        Intent started = shadowOf(editor).peekNextStartedActivity();
        CutPicActivity cut = follow(editor, CutPicActivity.class);
        shot(cut);
        click(cut.findViewById(R.id.ivSure));
        runUntil(() -> cut.isFinishing());
        shadowOf(editor).receiveResult(started, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        idle();
    }

    /** A pip as the unpaid account adds one (the cutout; the new-pip button asks for VIP), tapped on the effects tab's track: its menu. */
    protected EditActivity openPip() throws Exception {
        EditActivity editor = openClip(0);
        cutPicture(editor);
        click(editor, R.id.btn_menu_effect);
        DataGroupView track = editor.getDataGroupView();
        for (TimeDataInfo data : track.dataList) {
            if (data.getType() == 5) {
                EditorTestBase.tap(track, data.getShowRectF().centerX(), data.getShowRectF().centerY() - track.startYOffset);
            }
        }
        runUntil(() -> EditActivity.getEditMenuFragment(editor).getMenuType() == 60);
        return editor;
    }

    /** The server's first track of its first music category used from the editor's audio menu, as the music screens hand it back; the editor's new music. */
    protected SoundInfo addMusic(EditActivity editor) throws Exception {
        click(editor, R.id.btn_menu_audio);
        click(editor, R.id.btn_music);
        Intent started = shadowOf(editor).peekNextStartedActivity();
        MusicActivity music = follow(editor, MusicActivity.class);
        RecyclerView list = null;
        for (androidx.fragment.app.Fragment f : music.getSupportFragmentManager().getFragments()) {
            if (f instanceof MusicChoiceFragment) list = f.requireView().findViewById(R.id.mRvCommonList);
        }
        RecyclerView choice = list;
        runUntil(() -> choice.findViewHolderForAdapterPosition(0) != null
                && choice.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvMusicHead) != null);
        RecyclerView categories = choice.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rvMusicHead);
        runUntil(() -> categories.findViewHolderForAdapterPosition(1) != null);
        click(categories.findViewHolderForAdapterPosition(1).itemView);
        MusicSubActivity sub = follow(music, MusicSubActivity.class);
        RecyclerView tracks = sub.findViewById(R.id.mRvCommonList);
        runUntil(() -> tracks.findViewHolderForAdapterPosition(0) != null);
        click(tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.llMain));
        runUntil(() -> tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse).isShown());
        click(tracks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvUse));
        shadowOf(editor).receiveResult(started, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        ArrayList<SoundInfo> all = editor.editDataManager.getTrimmedMusic();
        return all.get(all.size() - 1);
    }

    /** A tap on the editor's first audio item on its data track, which selects it (unless it is selected). */
    protected static void selectMusic(EditActivity editor) {
        DataGroupView group = editor.findViewById(R.id.data_group);
        runUntil(() -> group.isShown() && !group.dataList.isEmpty());
        if (group.getCurrentData() != null) return;
        TimeDataInfo<?> item = group.dataList.get(0);
        tap(group, item.getShowRectF().centerX(), item.getShowRectF().centerY() - group.startYOffset);
    }

    /** The caption panel, once open, with the words typed and confirmed. */
    protected static void write(EditActivity editor, String words) throws InterruptedException {
        EditText text = shown(editor, R.id.subtitle_et);
        ViewPager pages = editor.findViewById(R.id.viewpager);
        runUntil(() -> pages.getAdapter() != null && pages.getChildCount() > 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        text.setText(words);
        click(editor.findViewById(R.id.ivSure));
        frames(text, 1000); // the panel slides away
    }

    /** A tap on the data track beside its first item, which lets the chosen item go. */
    protected static void letGo(EditActivity editor) {
        DataGroupView track = editor.getDataGroupView();
        RectF item = track.dataList.get(0).getShowRectF();
        tap(track, Math.min(track.getWidth() - 5, item.right + 40), item.centerY() - track.startYOffset);
    }

    /** The editor's view with the given id once a panel has shown it. */
    protected static <T extends View> T shown(EditActivity editor, int id) {
        runUntil(() -> editor.findViewById(id) != null && editor.findViewById(id).isShown());
        return editor.findViewById(id);
    }

    /** The last shown dialog of the given class. */
    protected static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(shown)) {
                found = type.cast(shown);
            }
        }
        return found;
    }

    /** A finger's tap (down, up) at x, y of the view, and the time that confirms it as a single tap. */
    protected static void tap(View view, float x, float y) {
        drag(view, x, y, x);
    }

    /** A finger's press at x, its move to toX and its lift, on the view, and the main thread settled after it. */
    protected static void drag(View view, float x, float y, float toX) {
        fling(view, x, y, toX);
        runUntil(() -> true);
        runUntil(() -> true);
        runUntil(() -> true);
        runUntil(() -> true);
    }

    /** A finger's press at x, its move to toX within 50 ms and its lift, on the view; the main thread not yet settled. */
    protected static void fling(View view, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (toX != x) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }
}
