/*
 * Fixed groups of home item types: a default group holding only background, and three groups for
 * trimming, effects, and text with music. Each is a mutable list held by the companion, so every
 * caller shares and can alter the same instance.
 */
package com.cylerix.videoeditor.ui.main.shopping.model

import com.cylerix.videoeditor.ui.main.works.model.HomeItemType

class HomeItemConfig {
    companion object {
        // 默认时，显示背景素材
        val defaultItems = listOf(HomeItemType.background).toMutableList()

        // 截取
        val trimLevelItems = listOf(HomeItemType.background, HomeItemType.tailor, HomeItemType.matchCut, HomeItemType.speed, HomeItemType.beauty, HomeItemType.transformVoice, HomeItemType.upend, HomeItemType.mask, HomeItemType.filter, HomeItemType.adjust).toMutableList()

        // 特效
        val effectLevelItems = listOf(HomeItemType.cutTo, HomeItemType.cutout, HomeItemType.mosaic, HomeItemType.watermark, HomeItemType.effect).toMutableList()

        // 文字与音乐
        val textmusicLevelItems = listOf(HomeItemType.caption, HomeItemType.addStickers, HomeItemType.addAudio, HomeItemType.addRecording, HomeItemType.addSound).toMutableList()
    }
}
