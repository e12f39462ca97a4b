package com.cylerix.function.canvas

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.editor.log.UiLogger
import app.player.callback.PlaybackControl
import app.player.callback.SeekCallback
import app.share.SafeParser
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.agent.AgentEvent
import kotlinx.android.synthetic.main.fragment_proportion_sub.*
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class SubProportionFragment: BaseFragment<LifecycleListener>(), SeekCallback,
    View.OnClickListener {
    private var listener: PlaybackControl? = null
    private var selectedId: Int = R.id.rbProportionOri
    private var aspectRatio = -1f

    private var selectedView:View? = null

    companion object {
        @JvmStatic
        fun newInstance(): SubProportionFragment {
            return SubProportionFragment()
        }
    }

    override fun onValueUpdated(aspectRatio: Int, current: Any?) {
        setAspectRatio(SafeParser.toFloat(current))
    }

    fun initView() {
        rbProportionOri.setOnClickListener(this)
        rbProportion1x1.setOnClickListener(this)
        rbProportion45.setOnClickListener(this)
        rbProportion916.setOnClickListener(this)
        rbProportion169.setOnClickListener(this)
        rbProportion34.setOnClickListener(this)
        rbProportion43.setOnClickListener(this)
        if (aspectRatio != -1f) {
            updateSelection()
        }
    }

    override fun onClick(view: View){
        view.isEnabled = false
        view.isSelected = true
        view.setBackgroundResource(R.drawable.shape_common_select_select)
        selectedView?.setBackgroundResource(R.drawable.shape_common_select_normal)
        selectedView?.isEnabled = true
        selectedView?.isSelected = false
        reportProportion(view.id)
        selectedView = view
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRoot = inflater.inflate(R.layout.fragment_proportion_sub, container, false)
        return mRoot
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AgentEvent.report("canvas")
        initView()
    }

    fun updateSelection() {
        rbProportionOri.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion1x1.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion45.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion916.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion169.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion34.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportion43.setBackgroundResource(R.drawable.shape_common_select_normal)
        rbProportionOri.isEnabled = true
        rbProportion1x1.isEnabled = true
        rbProportion45.isEnabled = true
        rbProportion916.isEnabled = true
        rbProportion169.isEnabled = true
        rbProportion34.isEnabled = true
        rbProportion43.isEnabled = true
        rbProportionOri.isSelected = false
        rbProportion1x1.isSelected = false
        rbProportion45.isSelected = false
        rbProportion916.isSelected = false
        rbProportion169.isSelected = false
        rbProportion34.isSelected = false
        rbProportion43.isSelected = false
        // 默认为原始比例
        val info = listener?.getController()?.shortVideoInfo
        if(info == null && aspectRatio == -1f || info != null && !info.isCanvasChanged()) {
            UiLogger.logLink("initPro 1 ${info == null}")
            selectedId = R.id.rbProportionOri
        } else {
            val df = DecimalFormat("#.00", DecimalFormatSymbols(Locale.US))
            val aspect = SafeParser.toFloat(df.format(aspectRatio))
            if (aspect != 0f) {
                selectedId = if (aspect == SafeParser.toFloat(df.format(1f))) {
                    R.id.rbProportion1x1
                } else if (aspect == SafeParser.toFloat(df.format((16f / 9f)))) {
                    R.id.rbProportion169
                } else if (aspect == SafeParser.toFloat(df.format((4f / 5f)))) {
                    R.id.rbProportion45
                } else if (aspect == SafeParser.toFloat(df.format(9f / 16f))) {
                    R.id.rbProportion916
                } else if (aspect == SafeParser.toFloat(df.format((3f / 4f)))) {
                    R.id.rbProportion34
                } else if (aspect == SafeParser.toFloat(df.format((4f / 3f)))) {
                    R.id.rbProportion43
                } else {
                    R.id.rbProportionOri
                }
            } else {
                selectedId = R.id.rbProportionOri
            }
        }
        selectedView = `$`(selectedId)
        selectedView?.setBackgroundResource(R.drawable.shape_common_select_select)
        selectedView?.isSelected = true
        selectedView?.isEnabled = false
    }

    fun setAspectRatio(aspect: Float) {
        aspectRatio = aspect
        if(null != mRoot){
            UiLogger.logLink("setAsp:$aspect")
            updateSelection()
        }
    }

    fun setListener(listener: PlaybackControl) {
        this.listener = listener
    }

    fun reportProportion(id: Int) {
        val aspect:Float? = when (id) {
            R.id.rbProportionOri -> {
                0f
            }
            R.id.rbProportion1x1 -> {
                1f
            }
            R.id.rbProportion169 -> {
                (16f / 9f)
            }
            R.id.rbProportion45 -> {
                (4f / 5f)
            }
            R.id.rbProportion916 -> {
                    (9f / 16f)
            }
            R.id.rbProportion34 -> {
                    (3f / 4f)
            }
            R.id.rbProportion43 -> {
                    (4f / 3f)
            }
            else -> {
                null
            }
        }
        listener?.setSpeedAt(id, aspect)
    }

    override fun onIndexChanged(index: Int) {
    }

    override fun onStateChanged(index: Int, state: Boolean) {
    }

    override fun onItemRemoved(index: Int) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
