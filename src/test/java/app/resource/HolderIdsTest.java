/*
 * Resolves the literal ids held in StringIds, ViewIds, TextIds, DimenRes, TextAppearanceRes and
 * app.ui.StringIds against the app's resources. Checks that each id names a resource of the type
 * its callers expect.
 */
package app.resource;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.res.DimenRes;
import app.ui.res.TextAppearanceRes;

/** The literal ids in the holder classes name the resources their callers read (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class HolderIdsTest {

    @Test
    public void literalIdsResolveToTheResourcesTheirCallersRead() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // getString throws for an id with no resource. An id that points at a resource of another
        // type fails the getResourceTypeName comparisons below.
        assertEquals("Share", res.getString(StringIds.share));
        assertEquals("string", res.getResourceTypeName(StringIds.stringIdA));
        assertEquals("style", res.getResourceTypeName(TextAppearanceRes.titleResId));
        assertEquals("style", res.getResourceTypeName(app.ui.StringIds.fullScreenTheme));
        assertEquals("dimen", res.getResourceTypeName(ViewIds.statusBarHeight));
        assertEquals("dimen", res.getResourceTypeName(DimenRes.dimenResId));
        assertEquals("id", res.getResourceTypeName(TextIds.statusBarView));
    }
}
