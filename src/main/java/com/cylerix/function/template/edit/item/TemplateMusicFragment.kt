/*
 * Music panel for a template: shows the current music name, a set-default control that is enabled
 * only for non-default music, and two volume seek bars. The name, the default flag and both
 * volumes live in fields, so values set or dragged earlier are applied again whenever a new view
 * is created. Tapping tvReplace calls onDismiss on the MediaCallback, and tapping tvSetDefault
 * calls onCancel. Only user drags change the volumes; each drag updates the matching field and is
 * passed to the matching TemplateMusicVolumeListener.
 */
package com.cylerix.function.template.edit.item

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView

import com.cylerix.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.common.widget.MarqueeTextView
import com.cylerix.view.ExtSeekBar2

import app.ui.lifecycle.LifecycleListener
import app.media.callback.MediaCallback

class TemplateMusicFragment(private var listener: MediaCallback) : BaseFragment<LifecycleListener>(), SeekBar.OnSeekBarChangeListener {

    companion object {
        @JvmStatic
        fun newInstance(listener: MediaCallback): TemplateMusicFragment {
            val bundle = Bundle()
            val fragment = TemplateMusicFragment(listener)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_template_edit_music, null)
    }

    /**
     * Has the same shape as SeekBar's progress callback, so one bar's change is passed on
     * unchanged.
     */
    interface TemplateMusicVolumeListener{

        fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean)
    }

    /**
     * Starts at 100 for music and 0 for video; these are the bars' initial positions in
     * onViewCreated and change only through user drags.
     */
    private var musicVolume = 100
    private var musicVolumeListener: TemplateMusicVolumeListener? = null
    private var videoVolumeListener: TemplateMusicVolumeListener? = null
    private var videoVolume = 0

    private var musicName: String? = null
    private var musicIsDefault = true

    /**
     * Fields are stored before the view check, so a call made before the view exists still shows
     * up in onViewCreated.
     */
    fun showMusicName(name: String, isDefault: Boolean){
        this.musicName = name
        this.musicIsDefault = isDefault
        if (view?.findViewById<TextView>(R.id.tvMusicName) == null){
            return
        }
        requireView().findViewById<MarqueeTextView>(R.id.tvMusicName).text = name
        // isDefault true disables the control; non-default music enables it.
        requireView().findViewById<TextView>(R.id.tvSetDefault).isEnabled = !isDefault
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvReplace).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onDismiss()
            }
        })
        requireView().findViewById<TextView>(R.id.tvSetDefault).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                listener?.onCancel()
            }
        })

        // The progress is set before the listener is registered, and such a change would also fail
        // the fromUser check, so restoring values never calls the volume listeners.
        requireView().findViewById<ExtSeekBar2>(R.id.seekMusicVolume).setProgress(musicVolume)
        requireView().findViewById<ExtSeekBar2>(R.id.seekMusicVolume).setOnSeekBarChangeListener(this)
        requireView().findViewById<ExtSeekBar2>(R.id.videoVolume).setProgress(videoVolume)
        requireView().findViewById<ExtSeekBar2>(R.id.videoVolume).setOnSeekBarChangeListener(this)

        requireView().findViewById<MarqueeTextView>(R.id.tvMusicName).text = musicName
        requireView().findViewById<TextView>(R.id.tvSetDefault).isEnabled = !musicIsDefault
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Changes made in code, with fromUser false, update neither the fields nor the listeners. Any
     * bar other than seekMusicVolume is treated as the video bar.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser){
            if (seekBar == requireView().findViewById<ExtSeekBar2>(R.id.seekMusicVolume)){
                musicVolume = progress
                musicVolumeListener?.onProgressChanged(seekBar, progress, fromUser)
            }else{
                videoVolume = progress
                videoVolumeListener?.onProgressChanged(seekBar, progress, fromUser)

            }
        }
    }

    /**
     * Returns the last dragged value, or the default, even when no view exists.
     */
    fun getMusicVolume(): Int {
        return musicVolume
    }

    fun getVideoVolume(): Int {
        return videoVolume
    }

    fun setMusicVolumeListener(listener: TemplateMusicVolumeListener?){
        this.musicVolumeListener = listener
    }

    fun setVideoVolumeListener(listener: TemplateMusicVolumeListener?){
        this.videoVolumeListener = listener
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getListener(): MediaCallback {
        return listener
    }
}
