/*
 * Checks the template module against the local test server. One test lists template sorts and a
 * category, saves one template to the cache, and finds it again after the in-memory map is
 * emptied. The other test stops the server and checks the error code and empty value a request
 * then yields.
 */
package com.cylerix.core.module.template;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.api.entities.RecommendTemplateEntities;
import com.cylerix.core.api.entities.TemplateEntities;
import com.cylerix.core.dao.model.TemplateCache;
import com.cylerix.core.module.CoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TemplateModuleTest extends CoreServerTest {

    @Test
    public void templateListIsCachedInTheDatabase() {
        assertEquals(0, init());
        TemplateModule templates = CoreService.getInstance().getTemplateModule();
        // The stub server lists two sorts, and two templates in category "1".
        assertEquals(2, templates.loadTemplateSorts(1, 1).blockingFirst().getDatasets().list.size());
        List<TemplateEntities.Entities> list = templates.loadTemplatesByCategory("1", 1, 1).blockingFirst().getDatasets().list;
        assertEquals(2, list.size());
        TemplateCache cache = new TemplateCache();
        cache.setId((long) list.get(0).id);
        cache.setName(list.get(0).name);
        cache.setUrl(list.get(0).url);
        templates.saveCache(cache);

        // Emptying the in-memory cacheMap means containsCache and the history query must find the
        // saved entry outside that map.
        templates.cacheMap.clear();
        assertTrue(templates.containsCache(list.get(0).id));
        assertEquals("Birthday", templates.queryCachedTemplates(TemplateModule.TYPE_HISTORY).get(0).getName());
    }

    @Test
    public void stoppedServerGivesTheNetworkErrorCode() {
        server.stop();
        Result<RecommendTemplateEntities> result = new Result<>();
        CoreService.getInstance().getTemplateModule().loadRecommendTemplates(result);
        // With the server stopped, the request reports -65534 and leaves value null instead of a
        // partial answer.
        assertEquals(-65534, result.await());
        assertNull(result.value);
    }
}
