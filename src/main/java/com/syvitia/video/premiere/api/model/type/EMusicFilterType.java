package com.syvitia.video.premiere.api.model.type;

/**
 * MUSIC_FILTER_CUSTOM is declared first and so holds ordinal zero; keep it there if ordinals are
 * stored anywhere.
 */
public enum EMusicFilterType {
    MUSIC_FILTER_CUSTOM/*自定义*/,
    MUSIC_FILTER_NORMAL/*正常*/,
    MUSIC_FILTER_BOY/*小男孩*/,
    MUSIC_FILTER_GIRL/*小女孩*/,
    MUSIC_FILTER_MONSTER/*怪兽*/,
    MUSIC_FILTER_CARTOON/*卡通@*/,
    MUSIC_FILTER_REVERB/*混响*/,
    MUSIC_FILTER_ECHO/*回音*/,
    MUSIC_FILTER_ROOM/*房间*/,
    MUSIC_FILTER_DANCE/*舞曲*/,
    MUSIC_FILTER_KTV/*KTV*/,
    MUSIC_FILTER_FACTORY/*工厂*/,
    MUSIC_FILTER_ARENA/*体育馆*/,
    MUSIC_FILTER_ELECTRI/*电音*/
}
