/*
 * Holds an annotated object's state at one time: rectangle, rotation, alpha, four corner points,
 * scale and an untyped tag. Instances can be copied, written to and read from a Parcel, and
 * converted by the companion into EAnimationObject values. The setters for time, rectangle and
 * rotation return this, so calls can be chained.
 */
package com.cylerix.core.models.annotation

import android.graphics.PointF
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable

import com.syvitia.video.premiere.api.model.EAnimationObject

import java.util.ArrayList

class AnimationObject() : Parcelable {
    var atTime = 0f
        private set
    var rectPosition: RectF? = null
        private set
    var rotate = 0
        private set
    var alpha = 1f
    var lt: PointF? = PointF(0f, 0f)
    var rt: PointF? = PointF(0f, 0f)
    var lb: PointF? = PointF(0f, 0f)
    var rb: PointF? = PointF(0f, 0f)
    var scale= 1f
    var tag: Any? = null


    constructor(animationObject: AnimationObject) : this() {
        atTime = animationObject.atTime
        // The rectangle is copied into a new RectF, so the two objects never share it.
        rectPosition = RectF(animationObject.rectPosition)
        rotate = animationObject.rotate
        alpha = animationObject.alpha
        // Corner points and tag are shared by reference, so changing a PointF in the copy also
        // changes the source.
        lt = animationObject.lt
        rt = animationObject.rt
        lb = animationObject.lb
        rb = animationObject.rb
        tag = animationObject.tag
        scale = animationObject.scale
    }

    fun copy(): AnimationObject {
        return AnimationObject(this)
    }

    fun setAtTime(atTime: Float): AnimationObject {
        this.atTime = atTime
        return this
    }


    fun setRectPosition(rect: RectF): AnimationObject {
        // Stores a copy, so later edits to the caller's rect do not affect this object.
        rectPosition = RectF(rect)
        return this
    }

    fun setRotate(rotate: Int): AnimationObject {
        this.rotate = rotate
        return this
    }

    // Corner points: left-top, right-top, left-bottom, right-bottom
    fun setCorners(lt: PointF, rt: PointF, lb: PointF, rb: PointF) {
        // Unlike the other setters, this one returns nothing, and it keeps the given PointF
        // instances rather than copies.
        this.lt = lt
        this.rt = rt
        this.lb = lb
        this.rb = rb
    }

    /**
     * The write order must match the Parcel constructor's read order; tag is not written, so it is
     * null after a round trip.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(atTime)
        parcel.writeParcelable(rectPosition, flags)
        parcel.writeInt(rotate)
        parcel.writeFloat(alpha)
        parcel.writeParcelable(lt, flags)
        parcel.writeParcelable(rt, flags)
        parcel.writeParcelable(lb, flags)
        parcel.writeParcelable(rb, flags)
        parcel.writeFloat(scale)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnimationObject> {
        override fun createFromParcel(parcel: Parcel): AnimationObject {
            return AnimationObject(parcel)
        }

        override fun newArray(size: Int): Array<AnimationObject?> {
            return arrayOfNulls(size)
        }

        /**
         * A null input gives null. The time is passed to the constructor and set again, the
         * rectangle is set only when present, and the corner points are handed over by reference.
         */
        private fun toEObject(animationObject: AnimationObject?): EAnimationObject? {
            if (animationObject == null) {
                return null
            }
            val eAnimationObject = EAnimationObject(animationObject.atTime)
            eAnimationObject.setAtTime(animationObject.atTime)
            if (animationObject.rectPosition != null) {
                eAnimationObject.setRectPosition(RectF(animationObject.rectPosition))
            }
            eAnimationObject.setRotate(animationObject.rotate)
            eAnimationObject.alpha = animationObject.alpha
            eAnimationObject.lt = animationObject.lt
            eAnimationObject.rt = animationObject.rt
            eAnimationObject.lb = animationObject.lb
            eAnimationObject.rb = animationObject.rb
            eAnimationObject.scale = animationObject.scale
            return eAnimationObject
        }

        @JvmStatic
        fun toEObjectList(list: List<AnimationObject>?): List<EAnimationObject?>? {
            if (list == null) {
                return null
            }
            val eAnimationObjects: MutableList<EAnimationObject?> = ArrayList()
            for (annotationObject in list) {
                val obj: EAnimationObject? = AnimationObject.CREATOR.toEObject(annotationObject)
                if (obj != null) {
                    eAnimationObjects.add(obj)
                }
            }
            return eAnimationObjects
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; tag keeps its null default.
     */
    constructor(parcel: Parcel) : this() {
        atTime = parcel.readFloat()
        rectPosition = parcel.readParcelable(RectF::class.java.classLoader)
        rotate = parcel.readInt()
        alpha = parcel.readFloat()
        lt = parcel.readParcelable(PointF::class.java.classLoader)
        rt = parcel.readParcelable(PointF::class.java.classLoader)
        lb = parcel.readParcelable(PointF::class.java.classLoader)
        rb = parcel.readParcelable(PointF::class.java.classLoader)
        scale = parcel.readFloat()
    }

    /**
     * All other fields keep their defaults: alpha 1, scale 1, corners at (0, 0) and no rectangle.
     */
    constructor(atTime: Float) : this() {
        this.atTime = atTime
    }
}
