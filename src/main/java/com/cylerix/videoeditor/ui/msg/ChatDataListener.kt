/*
 * Applies ChatPresenter results to ChatActivity by updating its adapter, scrolling the list, and
 * switching between list, empty and error views. Methods that touch the list skip that work while
 * the adapter is still null.
 */
package com.cylerix.videoeditor.ui.msg

import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.msg.bean.ChatMsg
import app.log.logCode
import app.editor.common.msg.mvp.presenter.ChatPresenter
import kotlinx.android.synthetic.main.activity_msg_chat_layout1.*

internal class ChatDataListener(val activity: ChatActivity) : ChatPresenter.Callback {
    override fun onItemUpdated(data: ChatMsg.MsgItem) {
        val adapter = activity.adapter
        if (adapter != null) {
            val index = adapter.updateItem(data)
            // The scroll is posted so it runs after the adapter change, and it targets the index
            // returned by updateItem.
            activity.rv_chat_list.post(ScrollToPositionTask(index, this, data))
        }
    }

    override fun onHistoryLoaded(data: List<ChatMsg.MsgItem>) {
        activity.hideLoading()
        val adapter = activity.adapter
        if (adapter != null) {
            val total = adapter.itemCount
            adapter.addData(0, data)
            // Only the first load jumps to the bottom. With 0 items before and 20 loaded, it
            // scrolls to 19; a refresh that adds 10 older items above 20 does not scroll.
            if (total == 0) {
                activity.scrollChatToPosition(adapter.itemCount - 1)
            }
            if (adapter.itemCount == 0) {
                activity.showEmptyFailure()
            } else {
                activity.showRefreshLayout()
            }
        }
        // Ends the refresh indicator whether or not the adapter exists.
        activity.refresh_layout.finishRefresh(0)
    }

    override fun onSendFailed(data: ChatMsg.MsgItem) {
        val adapter = activity.adapter
        if (adapter != null) {
            // The posted task removes the failed item and then scrolls to where that item was.
            activity.rv_chat_list.post(ScrollToItemTask(adapter, this, data))
        }
        logCode(R.string.index_txt_tips18)
    }

    override fun onItemReceived(msgItem: ChatMsg.MsgItem) {
        val adapter = activity.adapter
        if (adapter != null) {
            adapter.addData(msgItem)
            activity.scrollChatToPosition(adapter.itemCount - 1)
        }
    }

    override fun onError(msg: ChatMsg?) {
        activity.refresh_layout.finishRefresh(0)
        activity.hideLoading()
        activity.showEmptyContent()
        logCode(R.string.index_txt_tips18)
    }
}
