/*
 * Holds an ordered list of AnimationObject entries and can deep-copy it. The companion turns
 * groups into EAnimationGroup values through AnimationObject.toEObjectList.
 */
package com.cylerix.core.models.annotation

import com.syvitia.video.premiere.api.model.EAnimationGroup

import java.util.ArrayList

class AnimationGroup {
    var animationObjects = ArrayList<AnimationObject>()
        private set

    constructor()

    /**
     * Keeps the caller's list itself, so later changes to that list show up here.
     */
    constructor(animationObjects: ArrayList<AnimationObject>) {
        this.animationObjects = animationObjects
    }

    /**
     * Copies each object with copy(), so edits to this group's entries leave the source group
     * unchanged.
     */
    constructor(animationGroup: AnimationGroup) {
        for (animationObject in animationGroup.animationObjects) {
            animationObjects.add(animationObject.copy())
        }
    }

    fun copy(): AnimationGroup {
        return AnimationGroup(this)
    }

    fun hasAnimationObjects(): Boolean {
        // The list is never null, so only emptiness decides the result.
        return !(animationObjects.isNullOrEmpty())
    }

    companion object {
        /**
         * Builds one EAnimationGroup per input group, in the same order; an empty input gives an
         * empty list.
         */
        fun toEAnimationGroupList(animationGroupList: List<AnimationGroup>): ArrayList<EAnimationGroup> {
            val eAnimationGroups: ArrayList<EAnimationGroup> = ArrayList<EAnimationGroup>()

            for (animationGroup in animationGroupList) {
                eAnimationGroups.add(
                    EAnimationGroup(
                        AnimationObject.toEObjectList(animationGroup.animationObjects)
                    )
                )
            }
            return eAnimationGroups
        }
    }
}
