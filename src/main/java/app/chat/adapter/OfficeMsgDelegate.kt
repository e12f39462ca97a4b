/*
 * Renders a chat message whose fromUserType is 0 into the office-message row, filling in its
 * content and formatted creation time; the multi-type list picks this delegate through
 * isForViewType.
 */
package app.chat.adapter

import android.widget.TextView
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.msg.bean.ChatMsg
import com.tencent.lib.multi.core.MultiViewHolder
import lib.multi.delegate.ItemDelegate

class OfficeMsgDelegate : ItemDelegate<ChatMsg.MsgItem>() {
    /**
     * A null item gives null == 0, which is false, so null rows never match this delegate.
     */
    override fun isForViewType(item: ChatMsg.MsgItem?, position: Int): Boolean {
        return item?.fromUserType == 0
    }

    override fun convert(holder: MultiViewHolder, bean: ChatMsg.MsgItem, position: Int) {
        holder.getView<TextView>(R.id.tv_chat_item_office_container).text = bean.content
        holder.getView<TextView>(R.id.tv_chat_office_item_time).text = bean.formatCreateTime()
    }

    override fun getLayoutId() = R.layout.item_chat_office_msg_layout
}
