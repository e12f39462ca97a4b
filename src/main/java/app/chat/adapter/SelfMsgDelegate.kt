/*
 * Renders chat messages whose fromUserType is 1 into the user-message row, switching between a
 * sending state and a sent state based on isIdEmpty(). The progress bar and the time label are
 * never visible together.
 */
package app.chat.adapter

import android.view.View
import android.widget.TextView
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.msg.bean.ChatMsg
import com.tencent.lib.multi.core.MultiViewHolder
import lib.multi.delegate.ItemDelegate

class SelfMsgDelegate : ItemDelegate<ChatMsg.MsgItem>() {
    override fun isForViewType(item: ChatMsg.MsgItem?, position: Int): Boolean {
        return item?.fromUserType == 1
    }

    override fun convert(holder: MultiViewHolder, bean: ChatMsg.MsgItem, position: Int) {
        // isIdEmpty() is checked for each of the three views, so the progress bar, time label and
        // text always agree within one bind.
        holder.getView<View>(R.id.pb_chat_me_sending).visibility = if (bean.isIdEmpty()) View.VISIBLE else View.GONE
        holder.getView<TextView>(R.id.tv_chat_me_item_time).visibility = if (bean.isIdEmpty()) View.GONE else View.VISIBLE
        // Blank placeholder text while the message is still sending
        holder.getView<TextView>(R.id.tv_chat_item_me_container).text = if (bean.isIdEmpty()) "            " else bean.content
        holder.getView<TextView>(R.id.tv_chat_me_item_time).text = bean.formatCreateTime()
    }

    override fun getLayoutId() = R.layout.item_chat_user_msg_layout
}
