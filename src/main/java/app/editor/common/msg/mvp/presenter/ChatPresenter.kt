package app.editor.common.msg.mvp.presenter

import android.content.Context
import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.module.msg.bean.ChatMsg

/**
 * The message thread of ChatActivity: loads the history, sends a message and keeps the
 * remaining-messages hint switch.
 */
interface ChatPresenter : LifecycleListener {
    fun loadMessages(context: Context)
    fun sendMessage(message: String, context: Context)
    fun shouldShowRemainHint(context: Context): Boolean
    fun dismissRemainHint(context: Context)

    interface Callback {
        fun onItemUpdated(data: ChatMsg.MsgItem)
        fun onHistoryLoaded(data: List<ChatMsg.MsgItem>)
        fun onSendFailed(data: ChatMsg.MsgItem)
        fun onItemReceived(msgItem: ChatMsg.MsgItem)
        fun onError(msg: ChatMsg?)
    }
}
