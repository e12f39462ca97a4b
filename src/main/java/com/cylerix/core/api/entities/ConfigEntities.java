/*
 * Gson model of the app configuration reply. It holds the site, policy and terms addresses, the
 * home ordering, guide and route addresses, the free-language list, the feature switches and four
 * give_sound_text strings.
 */
package com.cylerix.core.api.entities;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ConfigEntities {
    //官网地址
    @SerializedName("official_website")
    public String officialWebsite;
    /**
     * The module_json object is read as a map from switch name to an Integer, so every value in
     * that object must be a JSON number.
     */
    @SerializedName("module_json")
    public HashMap<String,Integer> functionSwitch;
    //隐私政策
    @SerializedName("privacy_policy")
    public String privacyPolicy;
    //用户条款
    @SerializedName("terms_service")
    public String termsService;
    //首页素材顺序
    @SerializedName("first_page_sort")
    public String firstPageSort;
    //自动剪辑引导图地址
    @SerializedName("auto_edit_guide")
    public String autoEditGuide;
    //收藏跳转地址
    @SerializedName("collect_route")
    public String collectRoute;
    //免费使用所有功能的语言
    @SerializedName("all_func_free")
    public String freeLanguages;

    @SerializedName("give_sound_text_half_year")
    public String giveSoundTextHalfYear;
    @SerializedName("give_sound_text_month")
    public String giveSoundTextMonth;
    @SerializedName("give_sound_text_week")
    public String giveSoundTextWeek;
    @SerializedName("give_sound_text_year")
    public String giveSoundTextYear;
}
