/*
 * Parses resource packs built inside the test: a caption style folder holding a config.json, and a
 * sticker zip holding an APNG made by ffmpeg, which must be on the PATH. Each test checks values
 * the parser derives from the config, such as bounds as fractions and frames with their times.
 */
package com.cylerix.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.core.parser.models.StickerParserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PackParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void captionStylePackGivesBoundsAroundTheAnchorAndItsText() throws Exception {
        File dir = tmp.newFolder("style1");
        // Around the centre (0.5, 0.25) the asserts expect a half-width of 0.25 and a half-height
        // of 0.125, so left 0.25, right 0.75 and top 0.125.
        Files.write(new File(dir, "config.json").toPath(), ("{\"type\":1,\"name\":\"bg\",\"centerX\":0.5,"
                + "\"centerY\":0.25,\"width\":320,\"height\":160,\"textContent\":\"Hello\"}").getBytes(StandardCharsets.UTF_8));
        CaptionStyleInfo info = new CaptionStyleInfo();
        assertTrue(CaptionStyleUtils.loadFromDir(dir, info));
        assertEquals(0.25f, info.bounds.left, 1e-4);
        assertEquals(0.75f, info.bounds.right, 1e-4);
        assertEquals(0.125f, info.bounds.top, 1e-4);
        assertEquals("Hello", info.label);
        // The text image is named after "name" plus index 0, which gives bg0.png.
        assertTrue(info.text.endsWith("/bg0.png"));
    }

    @Test
    public void animatedStickerZipIsSplitIntoItsFrames() throws Exception {
        File apng = new File(tmp.getRoot(), "star.apng");
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                "testsrc=duration=0.3:size=32x32:rate=10", "-plays", "0", "-f", "apng", apng.getPath()).inheritIO().start();
        assertEquals(0, p.waitFor());
        File zip = new File(tmp.getRoot(), "star.zip");
        // Try-with-resources closes the zip stream, which completes the file before loadFromZip
        // reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("config.json"));
            out.write(("{\"apng\":1,\"name\":\"star\",\"centerX\":0.5,\"centerY\":0.5,\"width\":64,\"height\":64}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("star.apng"));
            out.write(Files.readAllBytes(apng.toPath()));
        }
        StickerParserInfo info = StickerParserUtils.loadFromZip(zip.getPath(), tmp.newFolder("out").getPath());
        assertNotNull(info);
        assertEquals(3, info.frames.size());
        assertEquals(100, info.frames.get(1).time);
        assertEquals(32, info.width, 0);
        assertTrue(new File(info.frames.get(2).path).length() > 0);
    }
}
