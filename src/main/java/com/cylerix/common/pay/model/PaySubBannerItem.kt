package com.cylerix.common.pay.model

class PaySubBannerItem {
    var playType = 0 //类型
    var iconPath: String? = "" //图标URI
    var showName = "" //显示名称
    var playUrl: String? = "" //播放地址
    /**
     * Starts at -1; the other fields start at 0 or empty strings.
     */
    var showIcon = -1 //显示tag
}
