/*
 * Describes one self-served ad: its poster and game ids, link, texts, icon and media, its
 * effective time window, and placement fields for apps and games. Most fields have a plain getter
 * and setter. The transient fields (splash theme, extra params, channel) are filled at runtime by
 * the code that shows the ad, and Java serialization and Gson's default settings skip them.
 * initBannerAdListItem picks the media_list entry whose size matches a banner AdSize and keeps it
 * as bannerItem. getMediaType and isWideScreen derive layout choices from the video URL and the
 * media size.
 */
package com.syvitia.android.ad.model;

import com.google.android.gms.ads.AdSize;

import java.util.List;
import java.util.Map;

public class SelfAdInfo {
    private String poster_id;
    private String category;
    private int duration;
    private String and_url;
    private String imageUrl;
    private String videoUrl;
    private String videoUrlMp4;
    private String icon;
    private String thumb;
    private String game_id;
    /**
     * unitId is an int here, while AdUnitItem holds its unitId as a String.
     */
    private int unitId;
    private int sub_type;
    /**
     * The start and end of the effective window. No method in this class compares them with the
     * clock or fixes their unit.
     */
    private long effective_end_time;
    private long effective_start_time;
    /**
     * A theme holds Drawables and a View, so it lives only in memory and is never part of a
     * serialized ad. It is null until setSplashTheme runs or a caller assigns the public field.
     */
    public transient SplashTheme splashTheme;
    private String title;
    private String content;
    private String button_content;
    private List<SelfAdImage> imageList;
    /**
     * bannerItem starts as null and changes only through setBannerItem, either directly or via
     * initBannerAdListItem when a size matches.
     */
    private SelfAdImage bannerItem;
    private int type;
    private List<SelfAdImage> media_list;
    private int splash_show_time;
    private int lang_id;
    private String lang;

    private String game_ad_position;
    private String game_cp_ad_position;
    /**
     * app_ad_position is public while the fields around it are private, so callers can read or
     * write it without going through the accessor.
     */
    public String app_ad_position;
    private String name;
    private String ad_feature;
    private long online_time;
    private long remaining_time;
    private long last_req_time;

    public String getAd_feature() {
        return ad_feature;
    }

    public String getAnd_url() {
        return and_url;
    }

    public String getApp_ad_position() {
        return app_ad_position;
    }

    public SelfAdImage getBannerItem() {
        return bannerItem;
    }

    public String getButton_content() {
        return button_content;
    }

    public String getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public int getDuration() {
        return duration;
    }

    public long getEffective_end_time() {
        return effective_end_time;
    }

    public long getEffective_start_time() {
        return effective_start_time;
    }

    public String getGame_ad_position() {
        return game_ad_position;
    }

    public String getGame_cp_ad_position() {
        return game_cp_ad_position;
    }

    public String getGame_id() {
        return game_id;
    }

    public String getIcon() {
        return icon;
    }

    public List<SelfAdImage> getImageList() {
        return imageList;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLang() {
        return lang;
    }

    public int getLang_id() {
        return lang_id;
    }

    public long getLast_req_time() {
        return last_req_time;
    }

    public List<SelfAdImage> getMedia_list() {
        return media_list;
    }

    public String getName() {
        return name;
    }

    public long getOnline_time() {
        return online_time;
    }

    public String getPoster_id() {
        return poster_id;
    }

    public long getRemaining_time() {
        return remaining_time;
    }

    public SplashTheme getSplashTheme() {
        return splashTheme;
    }

    public int getSplash_show_time() {
        return splash_show_time;
    }

    public int getSub_type() {
        return sub_type;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoUrlMp4() {
        return videoUrlMp4;
    }

    /**
     * Walks media_list, and for each entry whose spec names one of six banner sizes, stores that
     * entry as bannerItem when bannerType is the matching AdSize constant. For example, with
     * AdSize.BANNER and specs [300x250, 320x50], only the 320x50 entry is stored. If several
     * entries match, the last one wins. If none match, bannerItem keeps its earlier value. A null
     * media_list throws NullPointerException.
     */
    public void initBannerAdListItem(AdSize bannerType){
        for (SelfAdImage image: getMedia_list()) {
            // The spec text must match exactly, with a lowercase x, so "320X50" or " 320x50" match
            // nothing. bannerType is compared by identity, so only the AdSize constants themselves
            // match; a new AdSize(320, 50) matches nothing.
            if ("300x250".equals(image.getSpec())) {
                if (bannerType == AdSize.MEDIUM_RECTANGLE) {
                    setBannerItem(image);
                }
            } else if ("320x100".equals(image.getSpec())) {
                if (bannerType == AdSize.LARGE_BANNER) {
                    setBannerItem(image);
                }
            } else if ("320x50".equals(image.getSpec())) {
                if (bannerType == AdSize.BANNER) {
                    setBannerItem(image);
                }
            } else if ("468x60".equals(image.getSpec())) {
                if (bannerType == AdSize.FULL_BANNER) {
                    setBannerItem(image);
                }
            } else if ("728x90".equals(image.getSpec())) {
                if (bannerType == AdSize.LEADERBOARD) {
                    setBannerItem(image);
                }
            } else if ("160x600".equals(image.getSpec())) {
                if (bannerType == AdSize.WIDE_SKYSCRAPER) {
                    setBannerItem(image);
                }
            }
        }
    }

    public void setAd_feature(String ad_feature) {
        this.ad_feature = ad_feature;
    }

    public void setAnd_url(String and_url) {
        this.and_url = and_url;
    }

    public void setApp_ad_position(String app_ad_position) {
        this.app_ad_position = app_ad_position;
    }

    public void setBannerItem(SelfAdImage bannerItem) {
        this.bannerItem = bannerItem;
    }

    public void setButton_content(String button_content) {
        this.button_content = button_content;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEffective_end_time(long effective_end_time) {
        this.effective_end_time = effective_end_time;
    }

    public void setEffective_start_time(long effective_start_time) {
        this.effective_start_time = effective_start_time;
    }

    public void setGame_ad_position(String game_ad_position) {
        this.game_ad_position = game_ad_position;
    }

    public void setGame_cp_ad_position(String game_cp_ad_position) {
        this.game_cp_ad_position = game_cp_ad_position;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImageList(List<SelfAdImage> imageList) {
        this.imageList = imageList;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLang_id(int lang_id) {
        this.lang_id = lang_id;
    }

    public void setLast_req_time(long last_req_time) {
        this.last_req_time = last_req_time;
    }

    public void setMedia_list(List<SelfAdImage> media_list) {
        this.media_list = media_list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline_time(long online_time) {
        this.online_time = online_time;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public void setRemaining_time(long remaining_time) {
        this.remaining_time = remaining_time;
    }

    public void setSplashTheme(SplashTheme splashTheme) {
        this.splashTheme = splashTheme;
    }

    public void setSplash_show_time(int splash_show_time) {
        this.splash_show_time = splash_show_time;
    }

    public void setSub_type(int sub_type) {
        this.sub_type = sub_type;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoUrlMp4(String videoUrlMp4) {
        this.videoUrlMp4 = videoUrlMp4;
    }

    /**
     * Transient and null until a caller assigns it; nothing in this class reads it.
     */
    public transient Map<String, Object> extendParams;

    /** The channel the ad is shown for; set by whoever shows it. */
    public transient AdChannel adChannel;

    /**
     * count_down has only a getter, and media_width and media_height have only setters, so the two
     * sizes can be read only through isWideScreen.
     */
    private int count_down;
    private int media_width;
    private int media_height;

    public int getCount_down() {
        return count_down;
    }

    public void setMedia_width(int media_width) {
        this.media_width = media_width;
    }

    public void setMedia_height(int media_height) {
        this.media_height = media_height;
    }

    /** 2 when the ad has a video, 1 when it shows images. */
    public int getMediaType() {
        // A null or empty videoUrl gives 1, even when media_list holds a video entry. videoUrlMp4
        // is not checked.
        return videoUrl != null && !videoUrl.isEmpty() ? 2 : 1;
    }

    public boolean isWideScreen() {
        // True only when the media is strictly wider than tall. For example, 1280x720 gives true,
        // while a square such as 500x500 or the unset 0x0 gives false.
        return media_width > media_height;
    }
}
