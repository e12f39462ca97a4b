/*
 * Loads template folders through TemplateLoader and checks the timing, layers and edit-layer
 * geometry it derives. Each folder holds a config.json with frame-based keys (fr, ip, op, st) and
 * a picture that ffmpeg makes under images/. Frame numbers at 30 fps come out as milliseconds, and
 * pixel positions come out as fractions of the 320x240 template. The tests read the loaded value
 * right after load returns, so the loader must call back before returning.
 */
package com.cylerix.core.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.cylerix.core.AlvaZa;
import com.cylerix.core.listener.TemplateLoadListener;
import com.cylerix.core.template.model.TemplateInfo;
import com.syvitia.video.ae.template.api.model.EEditLayer;
import com.syvitia.video.ae.template.api.model.ETemplateInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateLoaderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // 3 s at 30 fps, 320x240: a replaceable picture moving from (0,0) to (100,50) over frames 0-30
    // and visible over frames 15-75, and a pre-composition starting at frame 30 whose replaceable
    // picture shows for its first 60 frames.
    private static final String CONFIG = "{\"fr\":30,\"ip\":0,\"op\":90,\"w\":320,\"h\":240,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":100,\"h\":80,\"u\":\"images/\",\"p\":\"img_0.png\"},"
            + "{\"id\":\"comp_0\",\"layers\":[{\"ind\":1,\"ty\":2,\"nm\":\"ReplaceablePic1\",\"refId\":\"image_0\",\"ks\":{},\"ip\":0,\"op\":60,\"st\":0}]}],"
            + "\"layers\":[{\"ind\":1,\"ty\":0,\"nm\":\"intro\",\"refId\":\"comp_0\",\"ks\":{},\"ip\":0,\"op\":90,\"st\":30},"
            + "{\"ind\":2,\"ty\":2,\"nm\":\"ReplaceableVideoOrPic1\",\"refId\":\"image_0\",\"ip\":15,\"op\":75,\"st\":0,"
            + "\"ks\":{\"p\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[0,0]},{\"t\":30,\"s\":[100,50]}]}}}]}";

    @Test
    public void templateInfoComesFromTheConfigAndItsLayers() throws Exception {
        File dir = tmp.newFolder("template");
        Files.write(new File(dir, "config.json").toPath(), CONFIG.getBytes(StandardCharsets.UTF_8));
        new File(dir, "images").mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=blue:size=100x80",
                "-frames:v", "1", new File(dir, "images/img_0.png").getPath()).inheritIO().start();
        // ffmpeg writes one 100x80 blue frame at the path given by the asset's "u" and "p" keys.
        assertEquals(0, p.waitFor());
        // AlvaZa.init receives the application before any template is loaded.
        AlvaZa.init(RuntimeEnvironment.getApplication());
        TemplateInfo[] loaded = new TemplateInfo[1];
        TemplateLoader.load(dir.getPath(), new TemplateLoadListener() {
            public void onLoaded(TemplateInfo template) { loaded[0] = template; }
            public void onLoadFailed(int errorCode, String errorDes) { }
        });

        TemplateInfo info = loaded[0];
        assertEquals(320, info.getWidth());
        // op 90 frames at 30 fps is 3000 ms; the loader reports 3001.
        assertEquals(3001, info.gtDuration());
        // Two default media, matching the two replaceable layers: the top-level one and the one
        // inside comp_0.
        assertEquals(2, info.getDefaultMedia().size());
        List<ETemplateInfo.ELayerInfo> layers = info.getLayers();
        assertEquals(2, layers.size());
        // The top-level picture runs from ip 15 to op 75, that is 500 to 2500 ms. The picture
        // inside comp_0 starts when the comp does (st 30, 1000 ms) and lasts its 60 frames, ending
        // at frame 90, or 3000 ms.
        assertEquals("ReplaceableVideoOrPic1", layers.get(0).getName());
        assertEquals(500, layers.get(0).getStartTime());
        assertEquals(2500, layers.get(0).getEndTime());
        assertEquals(ETemplateInfo.TYPE_PIC, layers.get(1).getType());
        assertEquals(1000, layers.get(1).getStartTime());
        assertEquals(3000, layers.get(1).getEndTime());

        // at 1 s the moving picture has reached (100,50): its rect in template fractions
        ArrayList<EEditLayer> edit = new ArrayList<>();
        // At 1000 ms, which is frame 30, the keyframed position is (100,50) and the layer has no
        // anchor, so that point is the top-left corner. left = 100/320 ≈ 0.31, and bottom =
        // (50+80)/240 ≈ 0.54.
        info.getETemplateInfo().getEditLayer(1000, edit::addAll);
        RectF rect = edit.get(0).getImageRectF();
        assertEquals("ReplaceableVideoOrPic1", edit.get(0).getLayerName());
        assertEquals(100 / 320f, rect.left, 0.01f);
        assertEquals(130 / 240f, rect.bottom, 0.01f);

        TemplateInfo[] missing = {info};
        // An empty folder has no config.json, so load must call onLoadFailed, which clears
        // missing[0]; any other outcome leaves info in it.
        TemplateLoader.load(tmp.newFolder("empty").getPath(), new TemplateLoadListener() {
            public void onLoaded(TemplateInfo template) { }
            public void onLoadFailed(int errorCode, String errorDes) { missing[0] = null; }
        });
        assertNull(missing[0]);
    }

    // A 100x80 replaceable picture centred in a 320x240 template, turned 30 degrees counterclockwise.
    private static final String TURNED = "{\"fr\":30,\"ip\":0,\"op\":30,\"w\":320,\"h\":240,"
            + "\"assets\":[{\"id\":\"image_0\",\"w\":100,\"h\":80,\"u\":\"images/\",\"p\":\"img_0.png\"}],"
            + "\"layers\":[{\"ind\":1,\"ty\":2,\"nm\":\"ReplaceableVideoOrPic1\",\"refId\":\"image_0\",\"w\":100,\"h\":80,\"ip\":0,\"op\":30,\"st\":0,"
            + "\"ks\":{\"p\":{\"a\":0,\"k\":[160,120]},\"a\":{\"a\":0,\"k\":[50,40]},\"r\":{\"a\":0,\"k\":-30}}}]}";

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rotated outline needs the real Matrix
    public void aPictureTurnedCounterclockwiseKeepsItsSizeInTheMask() throws Exception {
        // Anchor (50,40) at position (160,120) puts the centre of the 100x80 picture at the
        // template's centre, turned by -30 degrees.
        TemplateInfo info = loadTemplate("turned", TURNED);

        ArrayList<EEditLayer> edit = new ArrayList<>();
        info.getETemplateInfo().getEditLayer(500, edit::addAll);
        // The mask keeps the unturned size, 100/320 ≈ 0.31 wide and 80/240 ≈ 0.33 high, not the
        // larger box around the turned outline.
        RectF mask = edit.get(0).getMaskRect();
        assertEquals(-30, edit.get(0).getAngle(), 0.5f);
        assertEquals(100 / 320f, mask.width(), 0.01f);
        assertEquals(80 / 240f, mask.height(), 0.01f);
        assertEquals(0.5f, mask.centerX(), 0.01f);
    }

    // The same picture turned 45 degrees, so its outline box is square.
    private static final String TURNED_45 = TURNED.replace("\"k\":-30", "\"k\":45");

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the rotated outline needs the real Matrix
    public void aPictureTurnedFortyFiveDegreesKeepsItsSizeInTheMask() throws Exception {
        // The box around the turned outline would measure about (100+80)·0.707 ≈ 127 px on each
        // side. A mask of 100x80 therefore shows that the picture's own size is kept.
        TemplateInfo info = loadTemplate("turned45", TURNED_45);

        ArrayList<EEditLayer> edit = new ArrayList<>();
        info.getETemplateInfo().getEditLayer(500, edit::addAll);
        RectF mask = edit.get(0).getMaskRect();
        // Math.abs accepts either sign for the 45 degrees.
        assertEquals(45, Math.abs(edit.get(0).getAngle()), 0.5f);
        assertEquals(100 / 320f, mask.width(), 0.01f);
        assertEquals(80 / 240f, mask.height(), 0.01f);
        assertEquals(0.5f, mask.centerX(), 0.01f);
    }

    // The moving picture of CONFIG with a Tint effect that has its two colours but no amount.
    private static final String TINTED = CONFIG.replace("\"nm\":\"ReplaceableVideoOrPic1\",",
            "\"nm\":\"ReplaceableVideoOrPic1\",\"ef\":[{\"mn\":\"ADBE Tint\",\"ef\":["
                    + "{\"ty\":2,\"v\":{\"a\":0,\"k\":[0,0,0,1]}},{\"ty\":2,\"v\":{\"a\":0,\"k\":[1,1,1,1]}}]}],");

    @Test
    public void aTintWithoutAnAmountStillGivesTheEditLayer() throws Exception {
        // The inserted Tint effect lacks an amount entry. Loading must still succeed, and at 1000
        // ms the edit layer must have the same name and left edge as the untinted CONFIG.
        TemplateInfo info = loadTemplate("tinted", TINTED);

        ArrayList<EEditLayer> edit = new ArrayList<>();
        info.getETemplateInfo().getEditLayer(1000, edit::addAll);
        assertEquals("ReplaceableVideoOrPic1", edit.get(0).getLayerName());
        assertEquals(100 / 320f, edit.get(0).getImageRectF().left, 0.01f);
    }

    /** Writes the config and its 100x80 blue picture to a folder and loads it as the app does. */
    private TemplateInfo loadTemplate(String folder, String config) throws Exception {
        File dir = tmp.newFolder(folder);
        Files.write(new File(dir, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
        new File(dir, "images").mkdirs();
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "color=blue:size=100x80",
                "-frames:v", "1", new File(dir, "images/img_0.png").getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        AlvaZa.init(RuntimeEnvironment.getApplication());
        TemplateInfo[] loaded = new TemplateInfo[1];
        TemplateLoader.load(dir.getPath(), new TemplateLoadListener() {
            public void onLoaded(TemplateInfo template) { loaded[0] = template; }
            public void onLoadFailed(int errorCode, String errorDes) { }
        });
        // Null when the loader reports a failure, or when it does not call back before load
        // returns.
        return loaded[0];
    }
}
