/*
 * Voice and ambience filters for audio, each converted to the EMusicFilterType constant of the
 * same name. valueOf(Int) rebuilds a filter from a stored ordinal, so the declaration order of the
 * constants is part of the stored format and must not change.
 */
package com.cylerix.core.models.type

import com.syvitia.video.premiere.api.model.type.EMusicFilterType

enum class MusicFilterType {
    MUSIC_FILTER_NORMAL,
    MUSIC_FILTER_BOY,
    MUSIC_FILTER_GIRL,
    MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON,
    MUSIC_FILTER_REVERB,
    MUSIC_FILTER_ECHO,
    MUSIC_FILTER_ROOM,
    MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV,
    MUSIC_FILTER_FACTORY,
    MUSIC_FILTER_ARENA,
    MUSIC_FILTER_ELECTRI,
    MUSIC_FILTER_CUSTOM;

    companion object {
        @JvmStatic
        fun toEType(type: MusicFilterType): EMusicFilterType {
            // Every constant has its own branch, so the else branch only catches values this enum
            // does not declare, and they become MUSIC_FILTER_NORMAL.
            return when (type) {
                MusicFilterType.MUSIC_FILTER_NORMAL -> EMusicFilterType.MUSIC_FILTER_NORMAL
                MusicFilterType.MUSIC_FILTER_BOY -> EMusicFilterType.MUSIC_FILTER_BOY
                MusicFilterType.MUSIC_FILTER_GIRL -> EMusicFilterType.MUSIC_FILTER_GIRL
                MusicFilterType.MUSIC_FILTER_MONSTER -> EMusicFilterType.MUSIC_FILTER_MONSTER
                MusicFilterType.MUSIC_FILTER_CARTOON -> EMusicFilterType.MUSIC_FILTER_CARTOON
                MusicFilterType.MUSIC_FILTER_REVERB -> EMusicFilterType.MUSIC_FILTER_REVERB
                MusicFilterType.MUSIC_FILTER_ECHO -> EMusicFilterType.MUSIC_FILTER_ECHO
                MusicFilterType.MUSIC_FILTER_ROOM -> EMusicFilterType.MUSIC_FILTER_ROOM
                MusicFilterType.MUSIC_FILTER_DANCE -> EMusicFilterType.MUSIC_FILTER_DANCE
                MusicFilterType.MUSIC_FILTER_KTV -> EMusicFilterType.MUSIC_FILTER_KTV
                MusicFilterType.MUSIC_FILTER_FACTORY -> EMusicFilterType.MUSIC_FILTER_FACTORY
                MusicFilterType.MUSIC_FILTER_ARENA -> EMusicFilterType.MUSIC_FILTER_ARENA
                MusicFilterType.MUSIC_FILTER_ELECTRI -> EMusicFilterType.MUSIC_FILTER_ELECTRI
                MusicFilterType.MUSIC_FILTER_CUSTOM -> EMusicFilterType.MUSIC_FILTER_CUSTOM
                else -> EMusicFilterType.MUSIC_FILTER_NORMAL
            }
        }

        @JvmStatic
        fun valueOf(value: Int): MusicFilterType {
            return if (value in values().indices) {
                values()[value]
            } else {
                MUSIC_FILTER_NORMAL
            }
        }
    }
}
