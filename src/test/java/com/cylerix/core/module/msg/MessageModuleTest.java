/*
 * Sends a feedback message through the tools module, then reads it back through the message module
 * from the local test server. The thread is pulled with id "0" after a successful send. Its first
 * message must carry the sent text, and its last id must equal the message id the send returned.
 */
package com.cylerix.core.module.msg;

import com.cylerix.core.CoreServerTest;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.module.msg.bean.ChatMsg;
import com.cylerix.core.module.msg.bean.SendMsgResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MessageModuleTest extends CoreServerTest {

    @Test
    public void sentMessageIsReadBackInItsThread() {
        assertEquals(0, init());
        Result<SendMsgResponse> sent = new Result<>();
        ConfigService.getInstance().getToolsModule().sendMessage("Export stops at 90%", "", "", 0, sent, RuntimeEnvironment.getApplication());
        assertEquals(0, sent.await());

        Result<ChatMsg> thread = new Result<>();
        CoreService.getInstance().getMessageModule().pullChatMsg(thread, "0", RuntimeEnvironment.getApplication());
        assertEquals(0, thread.await());
        assertEquals("Export stops at 90%", thread.value.getMsgList().get(0).getContent());
        // Matching ids ties the thread's last entry to this send and not to any other message.
        assertEquals(sent.value.getMsgId(), thread.value.getLastId());
    }
}
