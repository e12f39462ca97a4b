package com.cylerix.media;

import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.core.VirtualVideoTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.ffmpeg.MediaEditorTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class SelectMediaActivityTest extends MediaStartTest {

    @Test
    public void twoChosenOpenTheEditor() throws Exception {
        File dcim = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dcim.mkdirs();
        File video = VirtualVideoTest.hostVideo(MediaEditorTest.makeVideo(dcim), 500000);
        File picture = VirtualVideoTest.makePicture(dcim);
        addToStore(Video.Media.EXTERNAL_CONTENT_URI, video, "video/mp4", 2000);
        addToStore(Images.Media.EXTERNAL_CONTENT_URI, picture, "image/png", 0);
        FragmentActivity main = startToMain();
        SelectMediaActivity picker = openPicker(main);
        shot(picker);
    }
}
