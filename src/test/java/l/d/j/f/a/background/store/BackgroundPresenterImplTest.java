/*
 * Checks BackgroundPresenterImpl against the CoreServerTest server. After init() returns 0,
 * loading category 41, page 1, must hand the view a list whose first item is named "Dusk". It must
 * also store two entries, which the shopping module reads back for "41". Only showBackgrounds
 * records anything, and the other view callbacks do nothing.
 */
package l.d.j.f.a.background.store;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.module.CoreService;
import com.cylerix.model.IStyle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import l.d.j.f.a.background.BackgroundPresenter;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPresenterImplTest extends CoreServerTest {

    @Test
    public void backgroundListIsShownAndCachedInTheDatabase() {
        assertEquals(0, init());
        // The AtomicReference carries the list from the view callback to the test. waitFor(shown)
        // returns it once it has been set.
        AtomicReference<List<? extends BackGroundDBInfo>> shown = new AtomicReference<>();
        BackgroundPresenterImpl presenter = new BackgroundPresenterImpl(new BackgroundPresenter.BackgroundView() {
            public void showBackgrounds(List<? extends BackGroundDBInfo> list, boolean isNew) {
                shown.set(list);
            }

            public void showStyles(List<? extends IStyle> styles, boolean isNew, int categoryId, ArrayList<BackGroundDBInfo> list) {
            }

            public void showError(int code) {
            }

            public void showCategoryStyles(List<? extends BackgroundEntitises.Entities> lists, boolean b, boolean isNew, boolean isEnd, int nextPage) {
            }
        });
        // Category 41, page 1.
        presenter.loadBackgroundList(41, 1, true);
        assertEquals("Dusk", waitFor(shown).get(0).getName());
        // The stored list is read back with the category as the string "41". Two entries show that
        // the list was written to the database.
        assertEquals(2, CoreService.getInstance().getShoppingModule().getBackgroundList2("41").size());
    }
}
