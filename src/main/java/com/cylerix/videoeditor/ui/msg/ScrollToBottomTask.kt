/*
 * Runnable that scrolls the chat to its last item, reading itemCount when it runs rather than when
 * it is posted.
 */
package com.cylerix.videoeditor.ui.msg

import com.cylerix.core.module.msg.bean.ChatMsg
import com.cylerix.videoeditor.ui.msg.adapter.ChatMultiAdapter
import com.tencent.lib.multi.core.MultiViewHolder

internal class ScrollToBottomTask(
    private val adapter: ChatMultiAdapter<ChatMsg.MsgItem, MultiViewHolder>,
    private val activity: ChatActivity
) : Runnable {
    override fun run() {
        activity.scrollChatToPosition(adapter.itemCount - 1)
    }
}
