/*
 * Holds duration, index, track, crop range, volume, label, proportion and three flags for one
 * item, and passes them between components as a Parcelable. writeToParcel writes a tag and a
 * version ahead of the fields. The private Parcel constructor uses these to read both that layout
 * and an older one that starts directly at the volume. copy builds a new item field by field,
 * while clone relies on Object.clone's shallow copy.
 */
package com.cylerix.edit.batch.mode

import android.os.Parcel
import android.os.Parcelable
import app.media.ScreenConfig
import com.cylerix.core.models.media.MediaObject

class BatchItem() : Parcelable, Cloneable {
    private val parcelTag = "20210604BathItem"
    private val version = 2
    var index = 0
    var duration = -1f
    var track = 0
    var cropStart = 0f
    var cropEnd = 0f
    var isSelected = false
    var isChecked = false
    var isEnabled = false
    var volume = ScreenConfig.defaultVolume
    var label: String? = null
    var proportion = -1f

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun copy(): BatchItem {
        val item = BatchItem()
        item.isSelected = isSelected
        item.isChecked = isChecked
        item.isEnabled = isEnabled
        item.track = track
        item.cropStart = cropStart
        item.cropEnd = cropEnd
        item.label = label
        item.proportion = proportion
        item.duration = duration
        item.volume = volume
        item.index = index
        return item
    }

    /**
     * Only the crop range comes from the media; a null media leaves the item unchanged.
     */
    fun updateFromMedia(media: MediaObject?) {
        if (media == null) {
            return
        }
        cropStart = media.trimStart
        cropEnd = media.trimEnd
    }

    fun reset() {
        isSelected = false
        isChecked = false
        isEnabled = false
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of writes here must match the constructor's reads exactly. The tag and version go
     * first so the reader can tell which layout it has.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(parcelTag)
        dest.writeInt(version)
        dest.writeFloat(duration)
        dest.writeInt(index)
        dest.writeFloat(volume)
        dest.writeInt(track)
        dest.writeByte((if (isSelected) 1 else 0).toByte())
        dest.writeByte((if (isChecked) 1 else 0).toByte())
        dest.writeByte((if (isEnabled) 1 else 0).toByte())
        dest.writeString(label)
    }

    private constructor(`in`: Parcel) : this() {
        // The start position is saved so that, if the first string is not the tag, reading can
        // rewind and treat the data as the untagged layout.
        val tmp = `in`.dataPosition()
        val tag = `in`.readString()
        if (parcelTag == tag) {
            val ver = `in`.readInt()
            // The version decides which extra fields follow. Version 2 data carries both duration
            // and index, version 1 carries only index, and the current writer always produces
            // version 2.
            if (ver >= 2) {
                duration = `in`.readFloat()
            }
            if (ver >= 1) {
                index = `in`.readInt()
            }
        } else {
            // Parcels without the tag start directly with the volume
            `in`.setDataPosition(tmp)
        }
        volume = `in`.readFloat()
        track = `in`.readInt()
        isSelected = `in`.readByte().toInt() != 0
        isChecked = `in`.readByte().toInt() != 0
        isEnabled = `in`.readByte().toInt() != 0
        label = `in`.readString()
    }

    class Creator : Parcelable.Creator<BatchItem?> {
        override fun createFromParcel(`in`: Parcel): BatchItem {
            return BatchItem(`in`)
        }

        override fun newArray(size: Int): Array<BatchItem?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
