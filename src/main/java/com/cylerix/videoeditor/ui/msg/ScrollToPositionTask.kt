/*
 * Runnable that scrolls the chat to a position fixed at creation; item is accepted but not stored.
 */
package com.cylerix.videoeditor.ui.msg

import com.cylerix.core.module.msg.bean.ChatMsg

internal class ScrollToPositionTask(
    private val position: Int,
    private val listener: ChatDataListener,
    item: ChatMsg.MsgItem
) : Runnable {
    override fun run() {
        listener.activity.scrollChatToPosition(position)
    }
}
