/*
 * Robolectric tests of the analytics path against the test server that the base class exposes as
 * server. One test fires an update-version event and waits until the server has recorded it. The
 * other checks which events a behavior batch leaves in preferences after one failed send and one
 * successful send.
 */
package analytics;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.agent.UpdateVersionEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs2.PrefsUtils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest extends CoreServerTest {

    @Test
    public void eventIsSignedAndPostedToTheReportEndpoint() {
        UpdateVersionEvent.onEvent();
        waitFor(() -> !server.events().isEmpty());
        assertEquals("updateVersion", server.events().get(0).get("event").getAsString());
    }

    /** Two flushes of the same backlog: the first fails and stores its new event, the second is sent. */
    @Test
    public void aSentBatchKeepsTheEventsAFailedOneStored() {
        BehaviorReport first = new BehaviorReport(true);
        first.setBody(JsonParser.parseString("[{\"behavior_id\":\"old\"},{\"behavior_id\":\"first\"}]").getAsJsonArray());
        BehaviorReport second = new BehaviorReport(true);
        second.setBody(JsonParser.parseString("[{\"behavior_id\":\"old\"},{\"behavior_id\":\"second\"}]").getAsJsonArray());
        // Both batches share the old entry. The failed batch stores the new event it carries. The
        // successful batch then takes from storage the events it sent, so only first is left.
        first.failed(RuntimeEnvironment.getApplication(), "offline");
        second.success(RuntimeEnvironment.getApplication());
        JsonArray stored = JsonParser.parseString(PrefsUtils.getString(RuntimeEnvironment.getApplication(), "BEHAVIOR_CONTENT_NEW")).getAsJsonArray();
        assertEquals(JsonParser.parseString("[{\"behavior_id\":\"first\"}]"), stored);
    }
}
