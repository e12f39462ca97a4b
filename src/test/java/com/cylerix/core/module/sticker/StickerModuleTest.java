/*
 * Exercises the sticker module against the local test server. The first test lists a sticker sort,
 * downloads one sticker's file, records it in the sticker database and reads it back. The second
 * test checks a search that answers in the Giphy response shape. The download runs asynchronously,
 * so the test polls until the destination file has bytes, then compares them with the server's
 * stub file. The search test calls no init() first.
 */
package com.cylerix.core.module.sticker;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.core.api.entities.GiphyBaseData;
import com.cylerix.core.api.entities.GiphySearchEntities;
import com.cylerix.core.api.entities.StickerEntities;
import com.cylerix.core.dao.model.StickerDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.tools.ToolsModule$6;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.download.OkHttpToolkit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StickerModuleTest extends CoreServerTest {

    @Test
    public void storeListAndDownloadOfOneSticker() throws Exception {
        assertEquals(0, init());
        StickerModule stickers = CoreService.getInstance().getStickerModule();
        // Lists sort "11", page 1; the stub server returns "Heart" as the first sticker.
        List<StickerEntities.Entities> list = stickers.fetchStickerList("11", 1).blockingFirst().getDatasets().list;
        assertEquals("Heart", list.get(0).name);

        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        File dest = new File(cache, "heart.zip");
        OkHttpToolkit.DownloadRequest<Object> request = new OkHttpToolkit.DownloadRequest<>();
        request.url = list.get(0).url;
        // The request writes to heart.tmp while the listener is given heart.zip as downloadPath.
        // The test waits on and reads heart.zip, so the bytes checked are the ones that ended up
        // at downloadPath.
        request.target = new File(cache, "heart.tmp");
        ToolsModule$6 listener = new ToolsModule$6();
        listener.downloadPath = dest.getPath();
        OkHttpToolkit.download(request, listener);
        // The download finishes on another thread, and polling until the file is non-empty keeps
        // the byte comparison from running early.
        waitFor(() -> dest.length() > 0);
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/sticker_heart.zip").toPath()), Files.readAllBytes(dest.toPath()));

        StickerDBInfo info = new StickerDBInfo();
        info.setSortId("11");
        info.setName(list.get(0).name);
        info.setUrl(list.get(0).url);
        info.setLocalPath(dest.getPath());
        info.setIsDownLoaded(true);
        info.setIsDel(0);
        ArrayList<StickerDBInfo> saved = new ArrayList<>();
        saved.add(info);
        // The sticker is saved under the same sort id it was listed under. Reading the downloaded
        // stickers back shows that the local path survives the database round trip.
        stickers.saveStickers("11", saved);
        assertEquals(dest.getPath(), stickers.getDownloadedStickers().get(0).getLocalPath());
    }

    @Test
    public void stickerSearchAnswersInTheGiphyForm() {
        GiphyBaseData<List<GiphySearchEntities>> found = CoreService.getInstance().getStickerModule().getStickerList("cat", 0).blockingFirst();
        assertTrue(found.isSuccess());
        assertEquals("happy cat", found.getDatasets().get(0).title);
        // The stub search answers "cat" with exactly one result.
        assertEquals(1, found.getDatasets().size());
    }
}
