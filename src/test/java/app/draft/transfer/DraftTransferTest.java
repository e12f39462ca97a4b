package app.draft.transfer;

import android.Manifest;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Parcel;

import androidx.fragment.app.FragmentActivity;

import com.cylerix.core.module.CoreService;
import com.cylerix.videoeditor.AppStartTest;
import com.cylerix.videoeditor.ui.loading.LoadingActivity;
import com.cylerix.videoeditor.ui.main.MainActivity;
import com.pelvovik.transfer.data.TShortVideoInfoImp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;

import app.media.ParcelUtils;
import draft.cache.DraftStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A draft that the old version left in its table is moved into the drafts at the next start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class DraftTransferTest extends AppStartTest {

    @Test
    public void anOldDraftIsMigratedAtTheNextStart() throws Exception {
        FragmentActivity first = startToMain();
        first.finish();
        assertTrue(CoreService.getInstance().getLoginModule().isLoggedIn()); // signed in by the app's own start

        // the old version's draft (its parcel: file path, no scenes, id, creation time, duration)
        Parcel parcel = Parcel.obtain();
        parcel.writeString(null);
        parcel.writeTypedList(new ArrayList<com.alvaza.models.Scene>());
        parcel.writeInt(0);
        parcel.writeLong(1500000000000L);
        parcel.writeFloat(3f);
        parcel.setDataPosition(0);
        TShortVideoInfoImp old = TShortVideoInfoImp.CREATOR.createFromParcel(parcel);
        SQLiteDatabase db = new DraftDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("_ctime", 1500000000000L);
        row.put("_ver", 1);
        row.put("_data", ParcelUtils.marshallToBase64(old));
        db.insert("draftInfo", null, row);
        db.close();
        DraftStore.getInstance().init(RuntimeEnvironment.getApplication());
        int drafts = DraftStore.getInstance().getAll().size();
        // storage allowed as the user allowed it in the first run
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // the user opens the app again
        launcher = Robolectric.buildActivity(LoadingActivity.class, launcher.getIntent()).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        follow(launcher, MainActivity.class);
        assertEquals(drafts + 1, DraftStore.getInstance().getAll().size());
        assertEquals(3f, DraftStore.getInstance().getAll().get(0).getDuration(), 0.01);
        assertTrue(DraftTransfer.getInstance().loadDrafts().isEmpty());
    }
}
