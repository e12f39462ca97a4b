package com.cylerix.edit;

import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.videoeditor.R;
import com.cylerix.core.VirtualVideoTest;
import com.cylerix.media.MediaStartTest;
import com.cylerix.media.SelectMediaActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.ffmpeg.MediaEditorTest;

import static org.robolectric.Shadows.shadowOf;

/** The editor as a new user opens it: home's create button, the picker with the device's video and picture chosen. */
public abstract class EditorTestBase extends MediaStartTest {
    protected File video;
    protected File picture;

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
        SelectMediaActivity picker = openPicker(startToMain());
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
}
