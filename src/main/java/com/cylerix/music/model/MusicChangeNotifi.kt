/*
 * Holds one change message about music lists. It carries an integer kind code taken from the
 * companion constants, plus optional payload fields: a music id, one audio entry and a list of web
 * entries. Every field is mutable and starts empty, so a sender sets type and whichever payload
 * that kind needs.
 */
package com.cylerix.music.model

import com.cylerix.model.AudioMusicInfo
import com.cylerix.model.WebMusicInfo

class MusicChangeNotifi {
    /**
     * Defaults to 0, which matches none of the constants 1 to 13, so an unset message has no
     * defined kind.
     */
    var type = 0
    var mMusicId: Long = 0
    var mTempWebMusic: AudioMusicInfo? = null
    /**
     * Starts as an empty, mutable list rather than null, so readers can iterate it without a null
     * check.
     */
    var mDelList = ArrayList<WebMusicInfo>()
    companion object {
        /**
         * 刷新歌单的再次请求云端列表后，上移本地列表
         */
        const val TYPE_MUSIC_YUN = 1
        /**
         * 显示本地列表
         */
        const val TYPE_MUSIC_LOCAL = 2
        /**
         * 添加音乐的时候刷新本地列表
         */
        const val TYPE_MUSIC_ADD = 3
        /**
         * 删除所有本地歌曲成功之后
         */
        const val TYPE_MUSIC_CLEAR_LOCAL = 4
        /**
         * 本地音乐扫描完毕之后刷新UI
         */
        const val TYPE_MUSIC_REF_LOCAL = 5
        /**
         * 添加音效制作的时候刷新本地列表
         */
        const val TYPE_SOUND_ADD = 6
        /**
         * 删除指定的已经被标记为删除的音乐
         */
        const val TYPE_MUSIC_DEL = 7
        /**
         * 删除指定的音效
         */
        const val TYPE_SOUND_DEL = 8
        /**
         * 已经被标记为删除的音乐下载完毕
         */
        const val TYPE_DOWNLOAD_OVER = 9
        /**
         * 删除本地音乐或者音效
         */
        const val TYPE_DEL_LOCAL = 10
        /**
         * 音乐进度条
         */
        const val TYPE_MUSIC_PROGRESS = 11
        /**
         * 音乐播放完成，需要重置
         */
        const val TYPE_MUSIC_FINISH = 12

        /**
         * 音乐播放失败
         */
        const val TYPE_MUSIC_CANCEL = 13
    }
}
