package app.editor.common.msg.mvp.presenter.impl

import android.content.Context
import app.editor.common.msg.mvp.presenter.ChatPresenter
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.core.api.core.listener.ApiCallback
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.msg.bean.ChatMsg
import com.cylerix.core.module.msg.bean.SendMsgResponse
import app.prefs2.PrefsUtils

class ChatPresenterImpl(val callback: ChatPresenter.Callback) : DisposableLifecycleDelegate(), ChatPresenter {
    // "0" asks the server for the whole thread; later loads ask for what follows the last id.
    private var lastId = "0"
    // Ids of messages sent here: they are shown already, so a later load leaves them out.
    private val sentIds = java.util.Collections.synchronizedSet(HashSet<String>())

    override fun loadMessages(context: Context) {
        CoreService.getInstance().messageModule.pullChatMsg(object : ApiCallback<ChatMsg>(apiRecycler) {
            override fun onResult(code: Int, result: ChatMsg?) {
                val list = result?.msgList
                if (code != 0 || list == null) {
                    callback.onError(result)
                    return
                }
                if (list.isNotEmpty()) {
                    lastId = result.lastId
                }
                callback.onHistoryLoaded(list.filter { ChatMsg.MsgItem.idOf(it) !in sentIds })
            }
        }, lastId, context)
    }

    override fun sendMessage(message: String, context: Context) {
        // The item shows at once with an empty id (sending); the answer gives it its id and time.
        val item = ChatMsg.MsgItem.createFromContent(message)
        callback.onItemReceived(item)
        CoreService.getInstance().messageModule.sendChatMsg2(object : ApiCallback<SendMsgResponse>(apiRecycler) {
            override fun onResult(code: Int, result: SendMsgResponse?) {
                if (code != 0 || result == null) {
                    callback.onSendFailed(item)
                    return
                }
                item.setMsgId(result.msgId)
                sentIds.add(result.msgId)
                item.setCreateTime(result.createTime)
                callback.onItemUpdated(item)
            }
        }, message, context)
    }

    override fun shouldShowRemainHint(context: Context): Boolean {
        return PrefsUtils.getBoolean(context, "SHARED_KEY_MESSAGE_MODULE_MSG_IS_HINT_OPEN", true)
    }

    override fun dismissRemainHint(context: Context) {
        CoreService.getInstance().messageModule.closeMsgHint(context)
    }
}
