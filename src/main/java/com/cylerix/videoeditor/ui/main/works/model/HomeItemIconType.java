package com.cylerix.videoeditor.ui.main.works.model;

/**
 * How a home item's icon is supplied: bitmap, drawable resource or file path.
 */
public enum HomeItemIconType {
    //图片
    BITMAP,
    //本地资源
    DRAWABLE,
    //路径
    PATH,
}
