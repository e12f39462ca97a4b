/*
 * Shows a selectable file list with an Add button and two other buttons, and forwards each press
 * to an ActionListener that is taken from the host context on attach. Once the view is created,
 * initListeners wires the buttons, starts Add disabled and gives the list a vertical layout. The
 * host then installs a FileSelectListAdapter through one of the two setAdapter methods. One method
 * preselects the first item and the other clears the selection, and each sets Add to match. The
 * adapter's selected-id set is the shared state these methods reset.
 */
package com.cylerix.media

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor.host.ActionListener
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.framework.widget.MaxHeightRecyclerView
import com.cylerix.media.adapter.FileSelectListAdapter

/**
 * 文件选择fragment
 */
class FileSelectFragment : BaseFragment<LifecycleListener>() {
    /**
     * Set in onAttach only when the host context implements ActionListener; otherwise it stays
     * null and button presses do nothing.
     */
    var listener: ActionListener? = null
    var adapter: FileSelectListAdapter? = null

    fun setAddEnabled(enabled: Boolean) {
        view?.findViewById<TextView>(R.id.tvAdd)?.isEnabled = enabled
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ActionListener) {
            this.listener = context
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_file_selecte, null)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        initListeners()
    }

    /**
     * 初始化各种事件监听
     *
     */
    fun initListeners() {
        // Setting a listener makes the container clickable, so taps on its empty area are consumed
        // instead of reaching views beneath it.
        view!!.findViewById<RelativeLayout>(R.id.rlFileSelect).setOnClickListener(NoOpClickListener)
        // Add starts disabled and is enabled only when an adapter with a selection is installed.
        view?.findViewById<TextView>(R.id.tvAdd)?.isEnabled = false
        view?.findViewById<TextView>(R.id.tvAdd)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onAdd()
            }
        })
        view!!.findViewById<AppCompatImageView>(R.id.ivSelectFileClose).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onClose()
            }
        })
        view!!.findViewById<AppCompatImageView>(R.id.ivCreateFile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onDismiss()
            }
        })
        view!!.findViewById<MaxHeightRecyclerView>(R.id.rvSelect).layoutManager =
            LinearLayoutManager(safeActivity, RecyclerView.VERTICAL, false)
    }

    fun setAdapterAndSelectFirst(adapter: FileSelectListAdapter) {
        this.adapter = adapter
        // Calling this before onViewCreated throws, because view!! is null then.
        view!!.findViewById<MaxHeightRecyclerView>(R.id.rvSelect).adapter = this.adapter
        this.adapter?.let {
            if (!it.data.isNullOrEmpty()) {
                // Selection is keyed by durationMs, so the first item's value becomes the only
                // selected id.
                this.adapter!!.getSelectedIds().clear()
                this.adapter?.getSelectedIds()?.add(this.adapter?.data?.get(0)?.durationMs!!)
                this.adapter!!.notifyDataSetChanged()
                view?.findViewById<TextView>(R.id.tvAdd)?.isEnabled = true
            }
        }
    }

    fun setAdapterAndClearSelection(adapter: FileSelectListAdapter) {
        this.adapter = adapter
        view!!.findViewById<MaxHeightRecyclerView>(R.id.rvSelect).adapter = this.adapter
        this.adapter?.let {
            // With null or empty data nothing is cleared, and Add keeps whatever state it had
            // before.
            if (!it.data.isNullOrEmpty()) {
                this.adapter!!.getSelectedIds().clear()
                this.adapter!!.notifyDataSetChanged()
                view?.findViewById<TextView>(R.id.tvAdd)?.isEnabled = false
            }
        }
    }

    fun setAddText(name: String) {
        view!!.findViewById<TextView>(R.id.tvAdd).text = name

    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
