/*
 * Opens five screens straight from hand-built intents under Robolectric and checks what each shows
 * or hands back. Each test first makes its own input: a video or picture written to the app's
 * files folder, a draft saved through DraftStore, a template whose URL points at the test server,
 * or a photo added to a test media provider. Robolectric shadows then report the result code and
 * intent a screen set, the path given to the video view and the last permission request.
 */
package com.pelvovik;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.core.VirtualVideoTest;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.function.template.model.AETemplateInfo;
import com.cylerix.media.MediaStartTest;
import com.cylerix.videoeditor.ui.Walk;
import com.cylerix.videoeditor.AppStartTest;
import com.pelvovik.activity.PreviewActivity;
import com.pelvovik.activity.RecorderConfigActivity;
import com.pelvovik.activity.SelectMediaActivity2;
import com.pelvovik.activity.VideoPreviewActivity;
import com.pelvovik.template.edit.TemplateDownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.ffmpeg.MediaEditorTest;
import draft.cache.DraftStore;
import lib.core.utils.ActivityHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The other version's screens that the program builds though nothing in it starts them: each opened from an
 * intent with the extras its onCreate reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class OtherVersionScreensTest extends AppStartTest {

    /** The recorder settings: a size chosen and the screen left keeps that size and its bitrate. */
    @Test
    public void recorderConfigSavesTheChosenSize() throws Exception {
        // Every test here calls startApp() before it builds its input or opens a screen.
        startApp();
        RecorderConfigActivity config = open(RecorderConfigActivity.class, new Intent());
        shot(config);
        // A fresh screen starts on rbSize_0, so choosing rbSize_2 below is a real change.
        assertEquals(R.id.rbSize_0, ((RadioGroup) config.findViewById(R.id.recordSizeRG)).getCheckedRadioButtonId());
        click(config.findViewById(R.id.rbSize_2));
        // The result and the stored values are read only after leaving with back, the step that
        // ends the screen here.
        config.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        // Size button 2 is stored as index 2, with 1800 as its bitrate.
        assertEquals(2, ActivityHelper.getRecorderSizeIndex());
        assertEquals(1800, ActivityHelper.getRecorderBitrate());

        // A second, new instance must start on rbSize_2 and not on the default rbSize_0, so the
        // choice outlives the first screen.
        RecorderConfigActivity again = open(RecorderConfigActivity.class, new Intent());
        assertEquals(R.id.rbSize_2, ((RadioGroup) again.findViewById(R.id.recordSizeRG)).getCheckedRadioButtonId());
    }

    /** The video preview plays the file named by "action_path" and shows its length once it is ready. */
    @Test
    public void videoPreviewPlaysThePath() throws Exception {
        startApp();
        String path = MediaEditorTest.makeVideo(RuntimeEnvironment.getApplication().getFilesDir()).getPath();
        VideoPreviewActivity preview = open(VideoPreviewActivity.class, new Intent().putExtra("action_path", path));
        VideoView video = preview.findViewById(R.id.vvPriview);
        // The shadow keeps the path given to the view, so this shows the "action_path" extra
        // reached the player unchanged.
        assertEquals(path, shadowOf(video).getVideoPath());

        // The Robolectric MediaPlayer plays nothing real. Registering this path with a 2000 ms
        // length lets prepare() succeed and getDuration() return 2000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        // The prepared listener the screen set on the view is called by hand with this player, and
        // that call is where the screen reads the length.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        shot(preview);
        // 2000 ms shows as two whole seconds, "00:02". The seek bar's maximum is the length in
        // milliseconds, 2000.
        assertEquals("00:02", ((TextView) preview.findViewById(R.id.tvEditorDuration)).getText().toString());
        assertEquals(2000, ((SeekBar) preview.findViewById(R.id.sbEditor)).getMax());
        assertTrue(video.isPlaying());
        // A tap on rlPreview toggles playback, so the playing video stops.
        click(preview.findViewById(R.id.rlPreview));
        assertFalse(video.isPlaying());
    }

    /** The draft preview: a saved draft's picture and video scenes put into the player, which plays them. */
    @Test
    public void previewPlaysADraftsScenes() throws Exception {
        startApp();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // The draft holds two scenes, a picture and then a video, each imported with its media
        // type.
        Scene picture = new Scene();
        picture.importMedia(VirtualVideoTest.makePicture(dir).getPath(), MediaType.MEDIA_IMAGE_TYPE);
        Scene video = new Scene();
        video.importMedia(MediaEditorTest.makeVideo(dir).getPath(), MediaType.MEDIA_VIDEO_TYPE);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 0f);
        draft.setScenes(new ArrayList<>(Arrays.asList(picture, video)));
        // DraftStore is set up with the application before the insert. The returned id is the only
        // thing the screen receives.
        DraftStore.getInstance().init(RuntimeEnvironment.getApplication());
        int id = DraftStore.getInstance().insertAndGetId(draft);
        // Storage is granted before the screen opens. The next test covers the screen asking for
        // it first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewActivity preview = open(PreviewActivity.class, new Intent().putExtra("intent_extra_short_id", id));
        shot(preview);
        assertFalse(preview.isFinishing());
        assertEquals(2, preview.sceneList.size());
        // The player's total length must equal the two scenes' lengths added, within 0.1 s, so
        // both scenes are in it.
        assertEquals(picture.getDuration() + video.getDuration(), preview.editorVideo.getDurationSeconds(), 0.1f);
        click(preview.findViewById(R.id.btn_full_play));
        assertTrue(preview.isPlaying());
    }

    /** The draft preview opened before storage is granted: the permission dialog pauses it, and the answer loads the draft. */
    @Test
    public void previewAskingForStorageLoadsTheDraftOnTheAnswer() throws Exception {
        startApp();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Scene picture = new Scene();
        picture.importMedia(VirtualVideoTest.makePicture(dir).getPath(), MediaType.MEDIA_IMAGE_TYPE);
        Scene video = new Scene();
        video.importMedia(MediaEditorTest.makeVideo(dir).getPath(), MediaType.MEDIA_VIDEO_TYPE);
        ShortVideoInfoImp draft = new ShortVideoInfoImp(System.currentTimeMillis(), 0f);
        draft.setScenes(new ArrayList<>(Arrays.asList(picture, video)));
        DraftStore.getInstance().init(RuntimeEnvironment.getApplication());
        int id = DraftStore.getInstance().insertAndGetId(draft);
        // Built through a controller rather than open() so the test can pause and resume the
        // screen around the permission answer. setup() creates, starts and resumes it.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewActivity.class).putExtra("intent_extra_short_id", id)).setup();
        PreviewActivity preview = controller.get();
        idle();
        // Nothing is granted yet, so the screen asks. The first permission it asks for must be
        // storage.
        String[] asked = shadowOf(preview).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        controller.pause(); // the permission dialog comes over the screen
        // The grant is recorded on the application before the answer is delivered, so a check made
        // inside the callback sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The answer comes by hand with request code 1 and one granted result for the permission
        // asked.
        preview.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        idle();
        shot(preview);
        assertFalse(preview.isFinishing());
        // Both scenes load only after the answer, and the screen stays open.
        assertEquals(2, preview.sceneList.size());
    }

    /** The template download: the template's zip fetched from the server, handed back with the media. */
    @Test
    public void templateDownloadReturnsTheDownloadedTemplate() throws Exception {
        startApp();
        AETemplateInfo template = new AETemplateInfo();
        template.setName("Birthday");
        template.setServiceId("101");
        // The zip is served by the test server, so the download needs no outside network.
        template.setUrl(server.baseUrl() + "files/template_birthday.zip");
        File picture = VirtualVideoTest.makePicture(RuntimeEnvironment.getApplication().getFilesDir());
        ArrayList<MediaObject> media = new ArrayList<>();
        media.add(new MediaObject(picture.getPath(), MediaType.MEDIA_IMAGE_TYPE));
        // Template and media go in under extra_ae_info and extra_media_list, and the result uses
        // the same keys.
        TemplateDownloadActivity download = open(TemplateDownloadActivity.class,
                new Intent().putExtra("extra_ae_info", template).putParcelableArrayListExtra("extra_media_list", media));
        shot(download);
        // The screen finishes itself when the download ends, so the test polls isFinishing.
        waitFor(download::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(download).getResultCode());
        Intent result = shadowOf(download).getResultIntent();
        AETemplateInfo ready = result.getParcelableExtra("extra_ae_info");
        // The returned template points at a zip on disk that is not empty.
        assertTrue(new File(ready.getZipFile()).length() > 0);
        // The one picture passed in comes back, so the list holds 1.
        assertEquals(1, result.getParcelableArrayListExtra("extra_media_list").size());
    }

    /** The one-file picker: a photo's folder, the photo, and the photo handed back made into a video. */
    @Test
    public void selectMedia2ReturnsAPhotoAsAVideo() throws Exception {
        startApp();
        // The media queries go to this test provider under the "media" authority, so they see only
        // what is added here.
        Robolectric.setupContentProvider(MediaStartTest.MediaStore.class, "media");
        File camera = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        camera.mkdirs();
        // A single PNG in DCIM/Camera gives exactly one folder to list.
        MediaStartTest.addToStore(Images.Media.EXTERNAL_CONTENT_URI, VirtualVideoTest.makePicture(camera), "image/png", 0);
        SelectMediaActivity2 picker = open(SelectMediaActivity2.class, new Intent().putExtra("media_type", false));
        RecyclerView dirs = picker.findViewById(R.id.recyclerViewDir);
        // The folder list fills asynchronously. The test waits until it holds exactly one row.
        waitFor(() -> dirs.getAdapter().getItemCount() == 1);
        idle();
        shot(picker);
        // Tapping the only folder shows the media list for it.
        Walk.row(dirs, 0).performClick();
        RecyclerView media = picker.findViewById(R.id.recyclerViewMedia);
        assertEquals(View.VISIBLE, media.getVisibility());
        idle();
        shot(picker, "SelectMediaActivity2-folder");
        // Tapping the photo ends the picker at once, with no further step.
        Walk.row(media, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result is one path string, not a list. It must name a non-empty .mp4, the photo made
        // into a video.
        String path = shadowOf(picker).getResultIntent().getStringExtra("extra_media_list");
        assertTrue(path, path.endsWith(".mp4") && new File(path).length() > 0);
    }
}
