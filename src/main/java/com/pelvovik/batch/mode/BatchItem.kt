/*
 * Holds one batch item's settings and carries it through a Parcel in a versioned layout. The
 * writer puts a tag string and a version number ahead of the fields. The reader checks the tag
 * and, if it is absent, rewinds and reads the older untagged layout from the start. copy makes a
 * field-by-field duplicate, and toEditItem maps the values onto the edit-module BatchItem.
 */
package com.pelvovik.batch.mode

import android.os.Parcel
import android.os.Parcelable

import app.media.ScreenConfig

/**
 * Item data
 */
class BatchItem : Parcelable, Cloneable {
    /**
     * The marker that separates tagged parcels from untagged ones. Changing it would make earlier
     * tagged data be read as untagged.
     */
    private val formatTag: String = "20210604BathItem"
    /**
     * Written after the tag. The reader reads speed only when the version is at least 2, and index
     * only when it is at least 1.
     */
    private val version = 2

    var startTime = 0f


    var duration = 0f

    /**
     * Volume
     */
    var volume: Float = ScreenConfig.defaultVolume

    /**
     * Playback speed
     */
    var speed: Float = -1f

    /**
     * Index
     */
    var index = 0

    var type = 0

    var isEnabled = false

    var isVisible = false

    /**
     * Is it muted
     */
    var isMuted = false

    var path: String? = null

    constructor()

    /**
     * Object.clone returns a shallow copy holding every field, including volume and index.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * volume and index are not assigned here, so the copy has ScreenConfig.defaultVolume and index
     * 0.
     */
    fun copy(): BatchItem {
        val item = BatchItem()
        item.isEnabled = isEnabled
        item.isVisible = isVisible
        item.isMuted = isMuted
        item.type = type
        item.startTime = startTime
        item.duration = duration
        item.path = path
        item.speed = speed
        return item
    }

    /**
     * Each field maps to one edit property: isEnabled to isSelected, isVisible to isChecked,
     * isMuted to isEnabled, type to track, startTime to cropStart, duration to cropEnd, path to
     * label and speed to duration.
     */
    fun toEditItem(): com.cylerix.edit.batch.mode.BatchItem {
        return com.cylerix.edit.batch.mode.BatchItem().apply {
            isSelected = this@BatchItem.isEnabled
            isChecked = this@BatchItem.isVisible
            isEnabled = this@BatchItem.isMuted
            track = this@BatchItem.type
            cropStart = this@BatchItem.startTime
            cropEnd = this@BatchItem.duration
            label = this@BatchItem.path
            duration = this@BatchItem.speed
        }
    }

    /**
     * Creates BatchItem instances from a parcel.
     */
    class ParcelCreator : Parcelable.Creator<BatchItem> {
        override fun newArray(size: Int): Array<BatchItem?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(source: Parcel): BatchItem {
            return BatchItem(source)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads the item from a parcel; data written without the format tag is read from the start.
     */
    constructor(`in`: Parcel) {
        // The start position is saved so that an untagged parcel can be rewound after readString
        // has consumed its first bytes.
        val dataPosition = `in`.dataPosition()
        val tag: String? = `in`.readString()
        if (formatTag == tag) {
            val version = `in`.readInt()
            // speed is read before index, which matches the order in writeToParcel.
            if (version >= 2) {
                speed = `in`.readFloat()
            }
            if (version >= 1) {
                index = `in`.readInt()
            }
        } else {
            `in`.setDataPosition(dataPosition)
        }
        // The shared tail that both layouts hold: volume, type, three flags stored as bytes
        // (nonzero means true), then path.
        volume = `in`.readFloat()
        type = `in`.readInt()
        isEnabled = `in`.readByte().toInt() != 0
        isVisible = `in`.readByte().toInt() != 0
        isMuted = `in`.readByte().toInt() != 0
        path = `in`.readString()
    }

    /**
     * Write object data into the parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order must match the parcel constructor exactly: tag, version, speed, index, volume,
        // type, three flag bytes, then path.
        dest.writeString(formatTag)
        dest.writeInt(version)
        dest.writeFloat(speed)
        dest.writeInt(index)
        dest.writeFloat(volume)
        dest.writeInt(type)
        dest.writeByte((if (isEnabled) 1 else 0).toByte())
        dest.writeByte((if (isVisible) 1 else 0).toByte())
        dest.writeByte((if (isMuted) 1 else 0).toByte())
        dest.writeString(path)
    }

    companion object {
        /**
         * The creator required by Parcelable, referred to as "CREATOR".
         */
        @JvmField
        val CREATOR = ParcelCreator()
    }
}
