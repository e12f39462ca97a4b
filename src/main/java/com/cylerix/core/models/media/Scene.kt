/*
 * Models one editing scene as a Parcelable: an ordered list of media objects, an optional
 * background (black by default), an optional transition and a free-form tag. The scene's length is
 * the sum of its media durations. writeToParcel writes the media list, transition, background, the
 * tag's class name and then the tag, and the Parcel constructor reads them back in that same
 * order, so the two must change together. The copy constructor calls copy() on each media object,
 * the transition and the background, but keeps the same tag reference.
 */
package com.cylerix.core.models.media

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.editor.log.FileUtils2
import com.cylerix.core.exception.InvalidArgumentException
import com.cylerix.core.models.shader.TransitionObject
import com.cylerix.core.models.type.MediaType

class Scene() : Parcelable {

    /**
     * Written in place of a class name when the tag is not Parcelable; on reading, this marker or
     * an empty name turns back into a null tag.
     */
    private val emptyTag = "empty"
    var mediaObjects: ArrayList<MediaObject?> = ArrayList()
    // The same list under the name the timeline and batch screens read.
    val allMedia: ArrayList<MediaObject?> get() = mediaObjects

    var background: BackgroundObject? = BackgroundObject(Color.BLACK)
    var transition: TransitionObject? = null

    /**
     * Only a Parcelable tag survives parceling; any other value comes back as null.
     */
    var tag: Any? = null

    constructor(parcel: Parcel) : this() {
        mediaObjects = parcel.createTypedArrayList(MediaObject.CREATOR)!!
        transition = parcel.readParcelable(TransitionObject::class.java.classLoader)
        background = parcel.readParcelable(BackgroundObject::class.java.classLoader)
        // The tag's class name selects the class loader used to read it back
        val className = parcel.readString()
        tag = if (className == emptyTag || TextUtils.isEmpty(className)) {
            null
        } else {
            // Class.forName throws if the written class name cannot be resolved when reading.
            parcel.readParcelable(Class.forName(className).classLoader)
        }
    }

    constructor(scene: Scene) : this() {
        scene.mediaObjects.forEach {
            // Null entries stay null, so positions in the list are kept.
            mediaObjects.add(it?.copy())
        }
        tag = scene.tag
        transition = scene.transition?.copy()
        background = scene.background?.copy()
    }

    companion object CREATOR : Parcelable.Creator<Scene>{
        override fun createFromParcel(parcel: Parcel): Scene {
            return Scene(parcel)
        }

        override fun newArray(size: Int): Array<Scene?> {
            return arrayOfNulls(size)
        }
    }

    fun copy(): Scene {
        return Scene(this)
    }

    val duration: Float
        get() {
            if (mediaObjects.size == 0) {
                return 0f
            }
            // Null entries add zero, e.g. durations 2.5, null and 1.0 give 3.5.
            var duration = 0f
            for (mediaObject in mediaObjects) {
                duration += mediaObject?.duration ?: 0f
            }
            return duration
        }

    fun getDurationMillis(): Long {
        // Fractional milliseconds are truncated: 3.5 gives 3500, 1.2345 gives 1234.
        return (duration * 1000L).toLong()
    }

    fun firstMediaObject(): MediaObject? {
        if (mediaObjects.size == 0) {
            return null
        }
        return mediaObjects[0]
    }

    /**
     * The path is checked before clearing, so a missing file throws and leaves the list unchanged;
     * on success the scene holds just the new object.
     */
    fun importMedia(mediaPath: String, type: MediaType?): MediaObject {
        if (FileUtils2.pathExists(mediaPath).not()) {
            throw InvalidArgumentException("invalid video or image")
        }
        mediaObjects.clear()
        val mediaObject = MediaObject(mediaPath, type)
        mediaObjects.add(mediaObject)
        return mediaObject
    }

    /**
     * Accepts null, which leaves one null entry; returns this so calls can be chained.
     */
    fun replaceMediaObject(mediaObject: MediaObject?): Scene {
        mediaObjects.clear()
        mediaObjects.add(mediaObject)
        return this
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(mediaObjects)
        parcel.writeParcelable(transition, flags)
        parcel.writeParcelable(background, flags)
        // The name is written even for a non-Parcelable tag, so the reader always has a string to
        // check before deciding whether a tag follows.
        parcel.writeString((tag as? Parcelable)?.javaClass?.name ?: emptyTag)
        if (tag is Parcelable) {
            parcel.writeParcelable(tag as Parcelable, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
