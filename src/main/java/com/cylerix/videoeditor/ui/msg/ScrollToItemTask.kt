/*
 * Runnable that, when run, removes a failed message from the adapter and scrolls the chat to the
 * position that removeItem returns.
 */
package com.cylerix.videoeditor.ui.msg

import com.cylerix.core.module.msg.bean.ChatMsg
import com.cylerix.videoeditor.ui.msg.adapter.ChatMultiAdapter
import com.tencent.lib.multi.core.MultiViewHolder

internal class ScrollToItemTask(
    private val adapter: ChatMultiAdapter<ChatMsg.MsgItem, MultiViewHolder>,
    private val listener: ChatDataListener,
    private val item: ChatMsg.MsgItem
) : Runnable {
    override fun run() {
        val position = adapter.removeItem(item)
        listener.activity.scrollChatToPosition(position)
    }
}
