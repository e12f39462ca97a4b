package analytics;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.agent.UpdateVersionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest extends CoreServerTest {

    @Test
    public void eventIsSignedAndPostedToTheReportEndpoint() {
        UpdateVersionEvent.onEvent();
        waitFor(() -> !server.events().isEmpty());
        assertEquals("updateVersion", server.events().get(0).get("event").getAsString());
    }
}
