/*
 * Shows a chat screen: a message list fed by ChatPresenter, whose results come back through
 * ChatDataListener, plus an input box and a send button. onCreate builds the adapter with self and
 * office message delegates, asks the presenter to load messages, and makes pull-to-refresh load
 * them again. SoftInputPopup reports keyboard height changes to onSoftInputChanged, which keeps
 * the newest message in view. It is listened to only between onResume and onPause, and it is
 * released in onDestroy. Touching or dragging the list hides the keyboard.
 */
package com.cylerix.videoeditor.ui.msg

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.module.msg.bean.ChatMsg
import com.cylerix.videoeditor.ui.msg.adapter.ChatMultiAdapter
import com.tencent.lib.multi.core.MultiViewHolder
import app.log.logMessage
import app.chat.adapter.OfficeMsgDelegate
import app.chat.adapter.SelfMsgDelegate
import app.ui.keyboard.SoftInputListener
import app.ui.keyboard.SoftInputPopup
import app.editor.common.msg.mvp.presenter.ChatPresenter
import app.editor.common.msg.mvp.presenter.impl.ChatPresenterImpl
import app.editor.log.KeyboardUtils
import kotlinx.android.synthetic.main.activity_msg_chat_layout1.*

/**
 * 对话
 */
class ChatActivity : BaseActivity<ChatPresenter>(), SoftInputListener {

    // Internal so that ChatDataListener and the scroll tasks can reach it. It stays null until
    // onCreate, so readers check it for null first.
    internal var adapter: ChatMultiAdapter<ChatMsg.MsgItem, MultiViewHolder>? = null
    private var remainHintHidden = false
    // Keyboard watcher that calls onSoftInputChanged. It is created in onCreate and is null before
    // that.
    private var chatPresenter: SoftInputPopup? = null

    override fun createPresenter(): ChatPresenter {
        return ChatPresenterImpl(ChatDataListener(this))
    }

    override fun onSoftInputChanged(height: Int, keyboardHeight: Int) {
        Log.i("ChatActivity", "onKeyboardHeightChanged: $height")
        // Only a keyboard with a height above zero causes a scroll. During a pull-to-refresh, the
        // refresh is ended first and the scroll is posted, so it runs after that change is
        // handled. With 5 items, the target is position 4.
        if (height > 0 && adapter != null) {
            if (refresh_layout.isRefreshing) {
                refresh_layout.finishRefresh()
                refresh_layout.post(ScrollToBottomTask(adapter!!, this))
            } else {
                scrollChatToPosition(adapter!!.itemCount - 1)
            }
        }
    }

    private fun hideKeyboardIfNeeded() {
        if (KeyboardUtils.isSoftInputVisible(rv_chat_list)) {
            KeyboardUtils.hideSoftInput(edt_chat_input)
        }
    }

    private fun setupListeners() {
        //发送
        ibtn_chat_send.setOnClickListener {
            val message = edt_chat_input.text.toString().trim()
            // Input made only of spaces trims to empty, so nothing is sent and a hint is logged
            // instead.
            if (TextUtils.isEmpty(message)) {
                logMessage(getString(R.string.text_txt_enter1))
                return@setOnClickListener
            }
            // Clearing the box fires the TextWatcher below, which disables the send button until
            // new text is typed.
            edt_chat_input.text.clear()
            // Makes the list visible, replacing the empty view, before the presenter answers.
            showRefreshLayout()
            getPresenter().sendMessage(message, applicationContext)
        }

        //关闭
        iv_back.setOnClickListener { finish() }
        edt_chat_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                updateSendButtons(editable.toString())
            }
        })

        // The result may be null; == true treats null as no hint. The close listener is attached
        // only when the hint is shown.
        if (getPresenter().shouldShowRemainHint(applicationContext) == true) {
            fl_chat_remain_hint.visibility = View.VISIBLE
            iv_chat_remain_close.setOnClickListener {
                remainHintHidden = false
                fl_chat_remain_hint.visibility = View.GONE
                fl_chat_remain_hint.requestLayout()
                getPresenter().dismissRemainHint(applicationContext)
            }
        }

        refresh_layout.setOnClickListener { rv_chat_list.clearFocus() }
        rv_chat_list.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    hideKeyboardIfNeeded()
                    rv_chat_list.clearFocus()
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles item touches.
                return false
            }

        })
        rv_chat_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) { //正在滚动 0，表示手指停止滑动 1，手指开始滑动
                    hideKeyboardIfNeeded()
                }
            }
        })
    }

    private fun updateSendButtons(message: String?) {
        // The button is enabled only when the trimmed text is non-empty, and the icon copies its
        // state. For example, "  " disables both.
        ibtn_chat_send.isEnabled = !TextUtils.isEmpty(message.toString().trim())
        iv_chat_send_icon.isEnabled = ibtn_chat_send.isEnabled
    }

    internal fun showRefreshLayout() {
        // Acts only on the first switch to visible, hiding the empty view at the same time; later
        // calls do nothing.
        if (refresh_layout.visibility != View.VISIBLE) {
            refresh_layout.visibility = View.VISIBLE
            setEmptyVisible(false)
        }
    }

    internal fun scrollChatToPosition(position: Int) {
        if (adapter != null) {
            // Skipping an empty adapter avoids scrolling to -1, which callers pass as itemCount -
            // 1 when there are no items.
            if (adapter!!.itemCount != 0) {
                rv_chat_list.scrollToPosition(position)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_msg_chat_layout1)
        getPresenter().loadMessages(applicationContext)
        applyDefaultStatusBar()
        adapter = ChatMultiAdapter()
        if (adapter != null) {
            // Registers the self and office message delegates with the multi-type adapter.
            adapter!!.withDelegate(SelfMsgDelegate())
            adapter!!.withDelegate(OfficeMsgDelegate())
        }
        rv_chat_list.adapter = adapter
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this) {

        }
        rv_chat_list.layoutManager = layoutManager
        refresh_layout.setEnableLoadMore(false)
        // Pull-to-refresh calls loadMessages again, and ChatDataListener.onHistoryLoaded inserts
        // the result at index 0, above the existing items.
        refresh_layout.setOnRefreshListener { getPresenter().loadMessages(applicationContext) }
        // Starts with the send button disabled, since the box is empty.
        updateSendButtons("")
        setupListeners()
        chatPresenter = SoftInputPopup(this)
        // Shown through post, so it runs once the view hierarchy is attached and laid out.
        refresh_layout.post { chatPresenter?.showAtAnchor() }
    }

    override fun onDestroy() {
        // Releases the popup before the activity is torn down.
        chatPresenter?.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Stops keyboard callbacks while the activity is in the background; onResume sets the
        // listener again.
        chatPresenter?.setListener(null)
    }

    //回到前台后触发
    override public fun onResume() {
        super.onResume()
        // Gives focus to tv_chat_focus rather than the input field each time the activity returns
        // to the foreground.
        tv_chat_focus.requestFocus()
        chatPresenter?.setListener(this)
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    companion object Launcher {
        /**
         * Copies only the extras of the given intent into a new intent aimed at ChatActivity. With
         * null, no extras are added.
         */
        fun start(context: Context, intent: Intent? = null) {
            val launchIntent = Intent(context, ChatActivity::class.java).apply {
                if (intent != null) {
                    putExtras(intent)
                }
            }
            context.startActivity(launchIntent)
        }
    }
}
