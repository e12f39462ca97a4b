/*
 * Holds the event-name strings for the app's tracking calls. The keys sit in one interface,
 * grouped by screen or feature under banner comments. Every field is a String literal, so Java
 * makes it implicitly public, static and final and treats it as a compile-time constant. Most
 * values are the field name with the event_ prefix removed, written in lowercase snake case. The
 * interface has no methods and no state, so declaration order and grouping carry no runtime
 * meaning. A class that reads one of these fields gets a copy of the literal when it is compiled,
 * so changing a value only reaches classes that are recompiled.
 */
package com.cylerix.core.agent;

/**
 * Callers can write AgentConstant.event_x, or implement the interface and use the names
 * unqualified. Because each value is a compile-time constant String, it can also serve as a case
 * label in a switch on a String. Two constants with equal values could not both label the same
 * switch.
 */
public interface AgentConstant {
    /***************************   打开   *******************************/
    // 首页
    String event_home                       = "home";
    // 首页-合成
    String event_create                     = "create";
    // 个人中心
    String event_mine                       = "mine";
    // 订阅页
    String event_subscription               = "subscription";
    // 订阅页-订阅成功
    String event_subscription_buy_success   = "subscription_buy_success";
    // 订阅页-恢复
    String event_restore                    = "restore";
    // 设置项
    String event_storage                    = "storage";
    /**
     * The value has no screen prefix even though it is grouped with the opening-screen keys. The
     * keys vip_popup_vip and vip_popup_remove, declared near the end, share its vip_popup root.
     */
    String event_vip_popup                  = "vip_popup";

    /***************************   创建项目   *******************************/
    String event_new_subscription               = "new_subscription";
    /**
     * The buy_success key is declared before the buy key. Interface constants have no
     * initialization-order dependency, so the order can be changed without effect.
     */
    String event_new_subscription_buy_success   = "new_subscription_buy_success";
    String event_new_subscription_buy           = "new_subscription_buy";

    /**
     * These two keys differ only by the cut segment. A caller choosing between them decides
     * whether the local item was trimmed before use.
     */
    String event_local_use  = "local_use";
    String event_local_cut_use  = "local_cut_use";

    /* 添加素材 */
    String event_add                    = "add";
    /**
     * Most keys in this group extend the root value add with one more segment, for example
     * add_cancel and add_photo. That lets the whole material-adding step be matched by the add_
     * prefix.
     */
    String event_add_cancel             = "add_cancel";
    String event_add_google             = "add_google";
    /**
     * This key is the outcome that pairs with add_google above. The same action-then-success
     * pairing appears for add_videocut, and for add_photocut further down.
     */
    String event_add_google_success     = "add_google_success";
    String event_add_operate            = "add_operate";
    String event_add_photo              = "add_photo";
    String event_add_video              = "add_video";
    /**
     * The photo counterparts, add_photocut and add_photocut_success, are declared in the
     * photo-clip group near the end of the interface rather than here.
     */
    String event_add_videocut           = "add_videocut";
    String event_add_videocut_success   = "add_videocut_success";


    /***************************   功能点击 订阅前   *******************************/
    // 编辑
    String event_edit_use                   = "edit_use";
    // 时间线
    String event_time_limit                 = "time_limit";
    /**
     * Cancelling the time-limit screen gets its own key. The related time_limit_vip,
     * time_limit_vip_buy and time_limit_vip_success keys are declared further down among the SDK
     * initialization keys.
     */
    String event_time_limit_cancel          = "time_limit_cancel";

    // 剪切-结构
    String event_edit_videocut              = "edit_videocut";
    /**
     * The video crop keys use the suffixes portrait, landscape, scale_save and flipe. The photo
     * keys at the correction group reuse the same suffixes with photo in place of video, for
     * example crop_photoflipe.
     */
    String event_edit_videocut_save         = "edit_videocut_save";
    String event_crop_videoportrait         = "crop_videoportrait";
    String event_crop_videolandscape        = "crop_videolandscape";
    String event_crop_videoscale_save       = "crop_videoscale_save";
    String event_crop_videoflipe            = "crop_videoflipe";

    /* 更多 工具条 */
    String event_more               = "more";

    /* 截取 */
    String event_crop               = "crop";

    /* 裁剪 */
    String event_crop_ratio         = "crop_ratio";

    /* 变速 */
    String event_speedrate          = "speedrate";

    // 自适应
    String event_canvas             = "canvas";
    /**
     * Each canvas key appends a digit group to the root canvas, which keeps the five values
     * distinct. The digits are part of the string as written, so callers must pass exactly these
     * literals. The related keys canvas_use and home_canvas are declared elsewhere.
     */
    String event_canvas11           = "canvas11";
    String event_canvas34           = "canvas34";
    String event_canvas43           = "canvas43";
    String event_canvas169          = "canvas169";
    String event_canvas916          = "canvas916";

    /* 智能合成 */
    String event_intelligent_synthesis      = "intelligent_synthesis";
    /**
     * This is the cancel outcome for intelligent_synthesis. Other intelligent_ keys for
     * recommendation, sharing, download and export follow later in the interface.
     */
    String event_intelligent_synthesis_cancel = "intelligent_synthesis_cancel";

    /* 转场 */
    String event_transitions        = "transitions";
    /* 音频 */
    String event_audio              = "audio";
    String event_background         = "background";
    String event_bubble_download    = "bubble_download";
    /**
     * Failure keys in this interface use the spelling faild, as here. A caller or query matching
     * on failed would not hit these strings, because String comparison is exact.
     */
    String event_bubble_download_faild    = "bubble_download_faild";
    String event_bubble_download_success  = "bubble_download_success";

    String event_text               = "text";

    /**
     * These two corner keys stand alone, with no matching use, success or subscription variants
     * anywhere in the interface.
     */
    String event_lefttop            = "lefttop";
    String event_righttop           = "righttop";


    /**
     * The plural stickers root is used here and by the stickers_use keys. The singular sticker
     * root appears in a separate family further down, so stickers_use and sticker_use are
     * different strings.
     */
    String event_stickers           = "stickers";
    String event_stickers_store     = "stickers_store";

    /* 贴纸 */
    String event_stickers_use              = "stickers_use";
    /**
     * The stickers_use_diy_plus key further down extends this value. A prefix match on
     * stickers_use_diy therefore covers both keys.
     */
    String event_stickers_use_diy          = "stickers_use_diy";

    /* 表情贴纸 */
    String event_stickers_use_happy        = "stickers_use_happy";
    String event_stickers_use_page         = "stickers_use_page";
    String event_stickers_use_diy_plus     = "stickers_use_diy_plus";
    String event_stickers_use_gif          = "stickers_use_gif";

    /**
     * Other keys built on the ending root are ending_delete and the ending_subscription purchase
     * trio, declared further down.
     */
    String event_ending             = "ending";

    String event_template             = "template";
    /**
     * The root template is extended in many later groups, for example template_add,
     * template_export_success and template_dislike. Only this key and template_detail sit in the
     * pre-subscription click group.
     */
    String event_template_detail      = "template_detail";


    String event_filter             = "filter";
    /**
     * The value is effects_use, not filter_use; filter_use is declared separately with trim_use
     * and audio_use.
     */
    String event_effects_use        = "effects_use";





    /***************************   功能点击   *******************************/

    // 编辑工具点击
    String event_tools      = "tools";

    // 编辑工具点击
    String event_tools_edit = "tools_edit";

    // 操作
    String event_operate    = "operate";
    /**
     * A trailing digit is part of the value, so operate and operate1 are distinct keys. The same
     * trailing-1 pattern appears in gif1, template_consume1, easycut_save1, generate_close1 and
     * home_subscription1.
     */
    String event_operate1   = "operate1";
    /**
     * This key extends operate with an _add segment and sits beside the two operate keys above.
     */
    String event_operate_add = "operate_add";


    /***************************   功能点击 S   *******************************/

    // 音乐
    String event_music                  = "music";

    // 音乐 使用
    String event_music_use              = "music_use";

    // 裁剪-音乐
    String event_music_cut_use          = "music_cut_use";

    // 下载-下载开始
    String event_music_download         = "music_download";

    // 下载-下载成功
    String event_music_download_success = "music_download_success";

    // 本地音乐
    String event_music_local            = "music_local";

    /* 裁剪变速*/
    String event_crop_use               = "crop_use";
    String event_duration_use           = "duration_use";


    String event_crop_zoom              = "crop_zoom";
    String event_duration               = "duration";
    String event_split                  = "split";
    /**
     * The split_multiple key extends the split root with a second segment. A prefix match on split
     * therefore returns both.
     */
    String event_split_multiple         = "split_multiple";


    // 剪切
    String event_crop_save              = "crop_save";

    String event_crop_portrait          = "crop_portrait";

    /**
     * The value is crop_scape, which differs from the landscape wording of crop_videolandscape and
     * crop_photolandscape. A search on landscape will not find this key.
     */
    String event_crop_scape             = "crop_scape";
    // 裁剪
    String event_crop_flipe             = "crop_flipe";

    // 变速
    String event_speedrate_use          = "speedrate_use";

    /**
     * The effect_time and cutoff keys have no use, success or subscription variants in this
     * interface.
     */
    String event_effect_time            = "effect_time";

    String event_cutoff                 = "cutoff";



    // 文字
    String event_text_use               = "text_use";
    /**
     * The text store, manage and more keys extend text with one segment. The subscription keys
     * below add a three-step purchase chain of subscription, subscription_buy and
     * subscription_buy_success.
     */
    String event_text_store             = "text_store";
    String event_text_manage            = "text_manage";
    String event_text_more              = "text_more";
    String event_text_subscription      = "text_subscription";
    String event_text_subscription_buy  = "text_subscription_buy";
    String event_text_subscription_buy_success = "text_subscription_buy_success";


    // 花字
    String event_colourtext_subscription = "colourtext_subscription";
    String event_colourtext_subscription_buy = "colourtext_subscription_buy";
    String event_colourtext_subscription_buy_success = "colourtext_subscription_buy_success";


    // 编辑项
    String event_text_operate           = "text_operate";
    String event_text_import            = "text_import";
    /**
     * The text_operate, text_import and text_frame keys each add one segment to the text root. The
     * same root is reused by the text_font_ family below.
     */
    String event_text_frame             = "text_frame";

    String event_text_font_animation    = "text_font_animation";
    String event_text_picture           = "text_picture";
    /**
     * The cover_ keys pair a tool name with an optional use suffix, for example cover_text and
     * cover_text_use. The cover_video_save and cover_photo_save keys appear far below under their
     * own cover heading.
     */
    String event_cover                  = "cover";
    String event_cover_text             = "cover_text";
    String event_cover_text_use         = "cover_text_use";
    String event_cover_stickers         = "cover_stickers";
    String event_cover_stickers_use     = "cover_stickers_use";


    /* 读取图片的文字 */
    String event_text_picture_success   = "text_picture_success";

    /* 字体广场 */
    String event_text_font              = "text_font";

    /* 字体 */
    String event_font_detail                        = "font_detail";
    String event_font_detail_subscription           = "font_detail_subscription";
    String event_font_detail_subscription_buy       = "font_detail_subscription_buy";
    /**
     * The detail purchase keys end in _subscription_success, with no _buy segment before success.
     * This differs from text_subscription_buy_success. The same detail shape appears for
     * sticker_detail, background_detail and ads_detail, so the exact suffix must be copied per
     * family.
     */
    String event_font_detail_subscription_success   = "font_detail_subscription_success";
    String event_font_free                          = "font_free";
    String event_font_trial                         = "font_trial";
    /**
     * The font_free, font_trial and font_use keys share the font root with font_detail. The
     * font_store_use key is declared later beside the sticker keys.
     */
    String event_font_use                           = "font_use";

    /* 本地字体 */
    String event_local_scan             = "local_scan";
    String event_local_scan_cancel      = "local_scan_cancel";
    /**
     * The local font scan has a start key, local_scan, and two outcomes: local_scan_cancel and
     * local_scan_success.
     */
    String event_local_scan_success     = "local_scan_success";

    String event_text_shadow           = "text_shadow";

    String event_text_colour           = "text_colour";

    /**
     * The text_shadow, text_colour and text_background keys overlap in meaning with the text_font_
     * keys below, but the strings differ. For example, text_shadow is not text_font_shadow.
     */
    String event_text_background       = "text_background";

    /* 文字字体 */
    String event_text_font_Italic        = "text_font_Italic";
    String event_text_font_bold          = "text_font_bold";
    String event_text_font_bubble        = "text_font_bubble";
    String event_text_font_background    = "text_font_background";
    String event_text_font_shadow        = "text_font_shadow";
    String event_text_font_colour        = "text_font_colour";


    String event_more_edit               = "more_edit";
    String event_tutorials               = "tutorials";
    /**
     * The tutorials_detail key extends tutorials in the same way template_detail extends template.
     */
    String event_tutorials_detail        = "tutorials_detail";

    String event_adjust                  = "adjust";
    String event_trim                    = "trim";
    String event_reverse                 = "reverse";
    String event_reverse_cancel          = "reverse_cancel";
    /**
     * The reverse action has a start key, reverse, and two outcomes: reverse_cancel and
     * reverse_success. The success and cancel keys are distinct values, so a caller records
     * exactly one of them per run.
     */
    String event_reverse_success         = "reverse_success";
    String event_audio_volume            = "audio_volume";
    /**
     * The save key for volume extends audio_volume. The audio_voicechanger key declared later is a
     * sibling under the same audio root.
     */
    String event_audio_volume_save       = "audio_volume_save";

    String event_ending_delete           = "ending_delete";


    String event_intelligent_recommend  = "intelligent_recommend";
    String event_intelligent_recommend_edit  = "intelligent_recommend_edit";
    /**
     * The recommend_edit and recommend_export keys extend intelligent_recommend. The export
     * outcomes appear below under intelligent_export_.
     */
    String event_intelligent_recommend_export  = "intelligent_recommend_export";

    String event_intelligent_share      = "intelligent_share";


    String event_intelligent_download   = "intelligent_download";
    String event_intelligent_add        = "intelligent_add";

    String event_intelligent_export_success       = "intelligent_export_success";
    String event_intelligent_export_faild         = "intelligent_export_faild";
    /**
     * A storage failure has its own key, separate from the generic failure key. The same pair of a
     * plain faild key and a faild_storage key recurs for export, generate, macaron, template, gif,
     * easycut and auto.
     */
    String event_intelligent_export_faild_storage = "intelligent_export_faild_storage";


    String event_sort                   = "sort";
    /**
     * The sort root has a single save outcome, with no cancel key.
     */
    String event_sort_save              = "sort_save";


    String event_trim_use               = "trim_use";
    String event_filter_use             = "filter_use";
    /**
     * These use keys (trim_use, filter_use, audio_use) are grouped together, apart from the trim,
     * filter and audio click keys declared elsewhere.
     */
    String event_audio_use              = "audio_use";

    /*消耗*/
    String event_consume                = "consume";
    String event_consume_buy            = "consume_buy";
    /**
     * The consume chain runs consume, then consume_buy, then consume_buy_success. The template and
     * subtitle-recognition groups repeat it with their own prefixes.
     */
    String event_consume_buy_success    = "consume_buy_success";

    /*模板*/
    String event_template_consume_buy_success = "template_consume_buy_success";
    String event_template_consume_buy = "template_consume_buy";
    /**
     * The value template_consume1 differs from template_consume only by the trailing digit, so the
     * two are recorded as separate keys.
     */
    String event_template_consume1 = "template_consume1";

    String event_template_consume = "template_consume";

    // 导出
    String event_export                     = "export";

    /**
     * The draft_menu key belongs to the draft key set further down. It is declared here among the
     * export keys.
     */
    String event_draft_menu             = "draft_menu";

    String event_export_ing            = "export_ing";
    String event_export_success        = "export_success";
    String event_export_cancel         = "export_cancel";
    String event_export_close          = "export_close";
    String event_clarity_export        = "clarity_export";
    /**
     * The export_ing key marks the in-progress state. It is followed by success, cancel and close,
     * with failures declared in the later export group.
     */
    String event_save                  = "save";

    String event_generate              = "generate";

    String event_generate_ing          = "generate_ing";
    String event_generate_success      = "generate_success";
    String event_generate_faild        = "generate_faild";
    String event_generate_faild_storage = "generate_faild_storage";
    String event_generate_cancel       = "generate_cancel";
    String event_generate_close        = "generate_close";
    /**
     * The generate_close1 key is a second close variant for generation, distinct from
     * generate_close.
     */
    String event_generate_close1       = "generate_close1";

    String event_generate_home            = "generate_home";
    String event_generate_share           = "generate_share";
    String event_generate_play            = "generate_play";
    /**
     * A failure key can carry a reason segment. Here the reason is key, beside the storage reason
     * in generate_faild_storage.
     */
    String event_generate_faild_key       = "generate_faild_key";

    // 启动
    String event_launch                 = "launch";
    String event_loading                = "loading";


    /***************************  统计事件  *******************************/

    String event_index_create       = "index_create";
    /**
     * The index_ keys have no link to the home_ keys further down. For example, index_create and
     * home_config are unrelated strings.
     */
    String event_index_portfolio    = "index_portfolio";


    /**
     * These two names lack the event_ prefix used by the other fields in this interface. Their
     * values still equal their names.
     */
    String reward_1dayvip   = "reward_1dayvip";
    String reward_3dayvip   = "reward_3dayvip";



    //事件打开
    String event_deeplink           = "deeplink";
    /**
     * The share value is the bare root. The share_ keys at the end extend it with a target name,
     * and export_share, generate_share and others carry their own roots.
     */
    String event_share              = "share";

    //sdk初始化
    String event_initialize         = "initialize";
    String event_initialize_success         = "initialize_success";

    /**
     * SDK initialization has three keys: initialize for start, initialize_success and
     * initialize_faild.
     */
    String event_initialize_faild  = "initialize_faild";

    String event_user_subscription = "user_subscription";

    String event_user_subscription_buy = "user_subscription_buy";

    String event_user_subscription_buy_success = "user_subscription_buy_success";

    /**
     * The subscription_buy key completes the chain whose first and last steps are subscription and
     * subscription_buy_success, declared near the top.
     */
    String event_subscription_buy = "subscription_buy";

    String event_time_limit_vip_success = "time_limit_vip_success";

    String event_time_limit_vip_buy = "time_limit_vip_buy";

    String event_time_limit_vip = "time_limit_vip";

    String event_verification = "verification";

    String event_verification_success = "verification_success";

    /**
     * Verification follows the usual shape of a start key with success and faild outcomes.
     */
    String event_verification_faild = "verification_faild";

    String event_vip_tips = "vip_tips";

    //提取
    String event_extract                = "extract";
    String event_extract_start          = "extract_start";
    /**
     * The extract_start_vip key is a start variant that extends extract_start. A prefix match on
     * extract_start also returns it.
     */
    String event_extract_start_vip      = "extract_start_vip";
    String event_extract_cancel         = "extract_cancel";
    String event_extract_success        = "extract_success";
    String event_extract_faild          = "extract_faild";
    String event_extract_subscription        = "extract_subscription";
    String event_extract_subscription_buy    = "extract_subscription_buy";
    /**
     * The extract purchase chain follows the subscription, buy and buy_success pattern under the
     * extract_ prefix.
     */
    String event_extract_subscription_buy_success = "extract_subscription_buy_success";

    /* 提取 */
    String event_extract_extracting = "extract_extracting";

    /**
     * The extractext root has no underscore after extract. A match on the prefix extract covers
     * both this family and the extract_ keys, while a match on extract_ covers only the latter.
     */
    String event_extractext             = "extractext";
    String event_extractext_audio       = "extractext_audio";
    String event_extractext_audio_add   = "extractext_audio_add";
    String event_extractext_record      = "extractext_record";
    String event_extractext_record_add  = "extractext_record_add";
    String event_extractext_video       = "extractext_video";
    /**
     * Each source (audio, record, video) has a base key and an _add key.
     */
    String event_extractext_video_add   = "extractext_video_add";

    //专业版
    String  event_background_subscription    = "background_subscription";
    String  event_background_subscription_buy    = "background_subscription_buy";
    String  event_background_subscription_buy_success = "background_subscription_buy_success";
    String  event_transitions_subscription  = "transitions_subscription";
    String  event_transitions_subscription_buy = "transitions_subscription_buy";
    /**
     * These professional-feature chains use the background and transitions roots. The background1_
     * and transitions_ keys later in the interface use different strings.
     */
    String  event_transitions_subscription_buy_success = "transitions_subscription_buy_success";


    //模板状态
    String event_template_subscription_buy = "template_subscription_buy";
    String event_template_subscription_buy_success = "template_subscription_buy_success";
    String event_template_subscription = "template_subscription";
    /**
     * The template_usenow key stands beside the template purchase chain. The businesstemplate and
     * trendtemplate families later each have their own usenow key.
     */
    String event_template_usenow = "template_usenow";

    //模板列表广告
    String event_ads_subscription = "ads_subscription";
    String event_ads_subscription_buy = "ads_subscription_buy";
    /**
     * The ads group pairs ads_subscription_buy with ads_detail_subscription_success rather than
     * ads_subscription_buy_success, so the two ends of the purchase chain use different roots.
     */
    String event_ads_detail_subscription_success = "ads_detail_subscription_success";


    /*掉单修复*/
    String event_subscription_verify = "subscription_verify";
    String event_subscription_verify_faild = "subscription_verify_faild";
    String event_subscription_verify_success = "subscription_verify_success";
    String event_restore_verify = "restore_verify";
    String event_restore_verify_success = "restore_verify_success";
    /**
     * Purchase verification and restore verification each have a start key plus success and faild
     * outcomes. The faild key comes before success in the first trio and after it in the second.
     */
    String event_restore_verify_faild = "restore_verify_faild";



    // 导出
    String event_export_faild           = "export_faild";
    String event_export_faild_storage   = "export_faild_storage";
    String event_export_setting        = "export_setting";
    String event_export_setting_bitrate        = "export_setting_bitrate";
    /**
     * The bitrate and fps setting keys extend export_setting by one segment each.
     */
    String event_export_setting_fps        = "export_setting_fps";

    String event_audio_voicechanger        = "audio_voicechanger";


    //设置-存储退出
    String event_out_discard            = "out_discard";
    /**
     * The out_discard and out_save keys are two mutually exclusive outcomes of leaving the editor
     * from settings.
     */
    String event_out_save               = "out_save";

    //更多弹窗广告
    String event_publicity              = "publicity";
    String event_publicity_click        = "publicity_click";
    String event_publicity_subscription = "publicity_subscription";
    String event_publicity_subscription_buy  = "publicity_subscription_buy";
    /**
     * The publicity chain adds publicity_click before the usual subscription, buy and buy_success
     * steps.
     */
    String event_publicity_subscription_buy_success = "publicity_subscription_buy_success";



    //水印移除
    String event_watermark = "watermark";
    String event_watermark_subscription = "watermark_subscription";
    String event_watermark_subscription_buy_success= "watermark_subscription_buy_success";
    String event_watermark_subscription_buy= "watermark_subscription_buy";
    /**
     * The value is watermarkremove_tips, not watermark_tips. It therefore shares the
     * watermarkremove prefix of the keys below, although the field name follows the watermark
     * naming.
     */
    String event_watermark_tips= "watermarkremove_tips";
    String event_watermark_tips_vippopout = "watermark_tips_vippopout";
    String event_watermark_use = "watermark_use";
    String event_watermarkremove = "watermarkremove";
    String event_watermarkremove_subscription = "watermarkremove_subscription";
    String event_watermarkremove_subscription_buy = "watermarkremove_subscription_buy";
    String event_watermarkremove_subscription_buy_success = "watermarkremove_subscription_buy_success";
    /**
     * The watermarkremove family is a separate string root from watermark, even though both are
     * declared together. The two families' purchase chains are therefore recorded under different
     * keys.
     */
    String event_watermarkremove_vippopout = "watermarkremove_vippopout";


    /********************** 背景1 **********************/
    String event_background1_use = "background1_use";
    String event_background1_subscription = "background1_subscription";
    String event_background1_subscription_buy = "background1_subscription_buy";
    String event_background1_subscription_buy_success = "background1_subscription_buy_success";
    String event_background1_store_use = "background1_store_use";
    String event_background1_tips = "background1_tips";
    /**
     * The background1 family adds background1_store_use to the usual use, subscription chain, tips
     * and vippopout keys.
     */
    String event_background1_vippopout = "background1_vippopout";


    String event_watermark1_use = "watermark1_use";
    String event_watermark1_subscription = "watermark1_subscription";
    String event_watermark1_subscription_buy = "watermark1_subscription_buy";
    String event_watermark1_subscription_buy_success = "watermark1_subscription_buy_success";
    String event_watermark1_tips= "watermark1_tips";
    /**
     * The watermark1 keys repeat the background1 shape without a store key. The trailing digit
     * keeps them apart from the watermark keys above.
     */
    String event_watermark1_vippopout = "watermark1_vippopout";

    String event_filter_subscription = "filter_subscription";
    String event_filter_subscription_buy = "filter_subscription_buy";
    String event_filter_subscription_buy_success = "filter_subscription_buy_success";
    String event_filter_tips= "filter_tips";
    String event_filter_vippopout = "filter_vippopout";

    String event_filter1_subscription = "filter1_subscription";
    String event_filter1_subscription_buy = "filter1_subscription_buy";
    String event_filter1_subscription_buy_success = "filter1_subscription_buy_success";
    /**
     * The filter1 keys follow filter above with a digit added to the root.
     */
    String event_filter1_tips= "filter1_tips";


    String event_sticker1_subscription = "sticker1_subscription";
    String event_sticker1_subscription_buy = "sticker1_subscription_buy";
    String event_sticker1_subscription_buy_success = "sticker1_subscription_buy_success";
    String event_sticker1_tips= "sticker1_tips";
    String event_sticker1_vippopout = "sticker1_vippopout";

    String event_sticker2_subscription = "sticker2_subscription";
    String event_sticker2_subscription_buy = "sticker2_subscription_buy";
    String event_sticker2_subscription_buy_success = "sticker2_subscription_buy_success";
    String event_sticker2_tips= "sticker2_tips";
    /**
     * The sticker1 and sticker2 families have identical suffix sets. Only the digit in the root
     * tells them apart.
     */
    String event_sticker2_vippopout = "sticker2_vippopout";

    String event_font1_subscription = "font1_subscription";
    String event_font1_subscription_buy = "font1_subscription_buy";
    String event_font1_subscription_buy_success = "font1_subscription_buy_success";
    String event_font1_tips= "font1_tips";
    /**
     * The font1 family reuses the same tips and vippopout suffixes as the sticker families.
     */
    String event_font1_vippopout = "font1_vippopout";


    /* 素材库 */
    String event_stock = "stock";
    String event_stock_add = "stock_add";
    String event_stock_detail = "stock_detail";
    String event_stock_download = "stock_download";
    String event_stock_download_success = "stock_download_success";
    String event_stock_subscription = "stock_subscription";
    String event_stock_subscription_buy = "stock_subscription_buy";
    String event_stock_subscription_buy_success = "stock_subscription_buy_success";
    String event_stock_tips = "stock_tips";
    /**
     * The stock keys cover browsing (stock, stock_detail), adding, downloading with a success
     * outcome, and the subscription, tips and vippopout set.
     */
    String event_stock_vippopout = "stock_vippopout";

    String event_colourtext_tips = "colourtext_tips";
    String event_colourtext_vippopout = "colourtext_vippopout";

    String event_sticker_subscription = "sticker_subscription";
    String event_sticker_subscription_buy = "sticker_subscription_buy";
    String event_sticker_subscription_buy_success = "sticker_subscription_buy_success";
    String event_sticker_time = "sticker_time";
    String event_sticker_use = "sticker_use";
    String event_sticker_store_use = "sticker_store_use";
    String event_sticker_trial = "sticker_trial";
    /**
     * The trial and free keys mirror font_trial and font_free above. Here they are built on the
     * singular sticker root.
     */
    String event_sticker_free  = "sticker_free";
    String event_sticker_detail = "sticker_detail";
    String event_sticker_detail_subscription = "sticker_detail_subscription";
    String event_sticker_detail_subscription_buy = "sticker_detail_subscription_buy";
    /**
     * As with font_detail, this detail chain ends in _subscription_success with no _buy segment.
     */
    String event_sticker_detail_subscription_success = "sticker_detail_subscription_success";

    String event_font_store_use = "font_store_use";

    /**
     * The store_home_time value has no feature prefix, unlike sticker_time and background_time
     * nearby.
     */
    String event_store_home_time = "store_home_time";


    /**  转场 **/
    String event_transitions_tips = "transitions_tips";
    String event_transitions_vippopout = "transitions_vippopout";
    /**
     * The transitions tips, vippopout and use keys complete the transitions family. Its purchase
     * chain is declared in the professional-feature group above.
     */
    String event_transitions_use = "transitions_use";


    /********************** 美颜 **********************/
    String event_beauty = "beauty";
    String event_beauty_use = "beauty_use";
    String event_beauty_subscription = "beauty_subscription";
    String event_beauty_subscription_buy = "beauty_subscription_buy";
    String event_beauty_subscription_buy_success = "beauty_subscription_buy_success";
    String event_beauty_tips = "beauty_tips";
    /**
     * The beauty family has seven keys: the root, use, the three-step subscription chain, tips and
     * vippopout. The keyframe and specialeffects families below have the same seven-key shape.
     */
    String event_beauty_vippopout = "beauty_vippopout";


    /********************** 关键帧 **********************/
    String event_keyframe = "keyframe";
    String event_keyframe_use = "keyframe_use";
    String event_keyframe_subscription = "keyframe_subscription";
    String event_keyframe_subscription_buy = "keyframe_subscription_buy";
    String event_keyframe_subscription_buy_success = "keyframe_subscription_buy_success";
    String event_keyframe_tips = "keyframe_tips";
    /**
     * Same seven-key shape as beauty, on the keyframe root.
     */
    String event_keyframe_vippopout = "keyframe_vippopout";



    /********************** 特效 **********************/
    String event_specialeffects = "specialeffects";
    String event_specialeffects_use = "specialeffects_use";
    String event_specialeffects_subscription = "specialeffects_subscription";
    String event_specialeffects_subscription_buy = "specialeffects_subscription_buy";
    String event_specialeffects_subscription_buy_success = "specialeffects_subscription_buy_success";
    String event_specialeffects_tips = "specialeffects_tips";
    /**
     * Same seven-key shape as beauty, on the specialeffects root.
     */
    String event_specialeffects_vippopout = "specialeffects_vippopout";



    /********************** 片尾 **********************/
    String event_ending_subscription        = "ending_subscription";
    String event_ending_subscription_buy    ="ending_subscription_buy";
    /**
     * This purchase chain extends the ending root, which is also used by event_ending and
     * event_ending_delete.
     */
    String event_ending_subscription_buy_success    = "ending_subscription_buy_success";


    /********************** 涂鸦 **********************/
    String event_graffiti                      = "graffiti";
    String event_graffiti_use                  = "graffiti_use";
    String event_graffiti_subscription             = "graffiti_subscription";
    String event_graffiti_subscription_buy         = "graffiti_subscription_buy";
    String event_graffiti_subscription_buy_success = "graffiti_subscription_buy_success";
    /**
     * The graffiti family has use, the subscription chain and vippopout, but no tips key.
     */
    String event_graffiti_vippopout = "graffiti_vippopout";


    /********************** curve **********************/
    String event_curve_use                  = "curve_use";
    /**
     * The curve keys distinguish use of a curve from a custom curve.
     */
    String event_curve_custom               = "curve_custom";


    /********************** other **********************/
    String event_other_share      = "other_share";


    /********************** 马赛克 **********************/
    String event_mosaic                  = "mosaic";
    String event_mosaic_subscription     = "mosaic_subscription";
    String event_mosaic_subscription_buy = "mosaic_subscription_buy";
    String event_mosaic_subscription_buy_success = "mosaic_subscription_buy_success";
    String event_mosaic_tips = "mosaic_tips";
    String event_mosaic_vippopout = "mosaic_vippopout";
    String event_mosaic_type1 = "mosaic_type1";
    String event_mosaic_type2 = "mosaic_type2";
    /**
     * The mosaic_type keys append a digit 1 to 3. That keeps three per-type keys alongside the
     * mosaic subscription, tips and vippopout keys.
     */
    String event_mosaic_type3 = "mosaic_type3";


    /* 画幅*/
    String event_canvas_use                 = "canvas_use";


    /* 背景改版*/
    String event_background_store            = "background_store";
    String event_background_custom           = "background_custom";
    String event_background_free             = "background_free";
    String event_background_add              = "background_add";
    /**
     * These revamped background keys extend the plain background root with store, custom, free,
     * add and use. They do not use the background1 root.
     */
    String event_background_use              = "background_use";
    /* 背景改版*/
    String event_background_colour                  = "background_colour";
    String event_background_colour_save             = "background_colour_save";
    String event_background_gradient_save             = "background_gradient_save";
    String event_background_painting_save             = "background_painting_save";
    String event_background_blur                    = "background_blur";
    /**
     * Each background mode has its own _save key: colour, gradient, painting and blur. Colour and
     * blur also have a key without the save suffix.
     */
    String event_background_blur_save               = "background_blur_save";


    /* 背景2*/
    String event_background_custom_tips                    = "background_custom_tips";
    String event_background_custom_vippopout               = "background_custom_vippopout";
    String event_background_custom_subscription            = "background_custom_subscription";
    String event_background_custom_subscription_buy        = "background_custom_subscription_buy";
    String event_background_custom_subscription_buy_success= "background_custom_subscription_buy_success";
    String event_background_custom_change                   = "background_custom_change";
    /**
     * The custom background family adds change and addsuccess keys to the usual tips, vippopout
     * and subscription chain.
     */
    String event_background_custom_addsuccess              = "background_custom_addsuccess";


    /* 背景3 详情*/
    String event_background_detail_subscription              = "background_detail_subscription";
    String event_background_detail_subscription_buy          = "background_detail_subscription_buy";
    String event_background_detail_subscription_success          = "background_detail_subscription_success";
    /**
     * Again a detail chain ending in _subscription_success with no _buy segment, on the
     * background_detail root.
     */
    String event_background_detail                      = "background_detail";


    /* 背景2*/
    String event_background_time              = "background_time";

    /* 音乐改版*/
    String event_music_dilution                   = "music_dilution";
    String event_music_dilution_input_on          = "music_dilution_input_on";
    String event_music_dilution_input_off         = "music_dilution_input_off";
    String event_music_dilution_output_on         = "music_dilution_output_on";
    /**
     * Each of input and output has an on and an off key, giving four toggle keys under
     * music_dilution.
     */
    String event_music_dilution_output_off        = "music_dilution_output_off";

    /* 背景3 */
    String event_background_trial                      = "background_trial";
    /* 音效 */
    String event_audio_music                    = "audio_music";
    String event_audio_music_use                = "audio_music_use";

    String event_audio_record                   = "audio_record";
    String event_audio_record_use               = "audio_record_use";

    String event_audio_soundeffects             = "audio_soundeffects";
    String event_audio_soundeffects_use         = "audio_soundeffects_use";

    String event_audio_match                   = "audio_match";
    /**
     * The audio_ keys pair a source with an _use key, for example audio_record with
     * audio_record_use. Match is paired with _add instead.
     */
    String event_audio_match_add               = "audio_match_add";

    /* 音乐下载*/
    String event_music_downloaded_deletesuccess              = "music_downloaded_deletesuccess";
    String event_music_download_faild              = "music_download_faild";
    String event_music_download_cancel              = "music_download_cancel";
    /**
     * The music_waiting_cancel key is separate from music_download_cancel. The soundeffects group
     * below repeats both cancel forms.
     */
    String event_music_waiting_cancel              = "music_waiting_cancel";


    /* 音乐改版2 */
    String event_soundeffects_download                   = "soundeffects_download";
    String event_soundeffects_downloaded_deletesuccess   = "soundeffects_downloaded_deletesuccess";
    String event_soundeffects_download_cancel            = "soundeffects_download_cancel";
    String event_soundeffects_download_faild             = "soundeffects_download_faild";
    String event_soundeffects_download_success           = "soundeffects_download_success";
    String event_soundeffects_waiting_cancel             = "soundeffects_waiting_cancel";
    /**
     * The sound-effect download lifecycle mirrors music download: start, success, faild, two
     * cancel forms, and a deletesuccess key for removing a downloaded item.
     */
    String event_soundeffects_clickuse                   = "soundeffects_clickuse";

    /* 原声 */
    String event_soundtrack_open                         = "soundtrack_open";
    /**
     * Soundtrack has only an open key and a close key.
     */
    String event_soundtrack_close                        = "soundtrack_close";

    /* 变声 */
    String event_voicechanger_use                        = "voicechanger_use";
    String event_voicechanger_customize                  = "voicechanger_customize";
    String event_voicechanger_customize_save             = "voicechanger_customize_save";
    String event_voicechanger_arena_save                 = "voicechanger_arena_save";
    String event_voicechanger_cartoon_save               = "voicechanger_cartoon_save";
    String event_voicechanger_echo_save                  = "voicechanger_echo_save";
    String event_voicechanger_electrictone_save          = "voicechanger_electrictone_save";
    String event_voicechanger_factory_save               = "voicechanger_factory_save";
    String event_voicechanger_female_save                = "voicechanger_female_save";
    String event_voicechanger_ktv_save                   = "voicechanger_ktv_save";
    String event_voicechanger_male_save                  = "voicechanger_male_save";
    String event_voicechanger_monster_save               = "voicechanger_monster_save";
    String event_voicechanger_reverb_save                = "voicechanger_reverb_save";
    String event_voicechanger_room_save                  = "voicechanger_room_save";
    /**
     * Each voice preset has its own _save key. The customize_save key records a saved custom
     * setting, apart from the preset saves.
     */
    String event_voicechanger_stage_save                 = "voicechanger_stage_save";


    /* 抠像*/
    String event_chroma                         = "chroma";
    String event_chroma_use                     = "chroma_use";

    /* 蒙版*/
    String event_mask                           = "mask";
    /**
     * The chroma and mask keys each pair a root with an _use key.
     */
    String event_mask_use                       = "mask_use";


    /* 录音*/
    String event_record_delete                     = "record_delete";
    String event_record_end                     = "record_end";
    String event_record_save                     = "record_save";
    /**
     * Recording has four steps: start, end, save and delete, each recorded under its own key.
     */
    String event_record_start                     = "record_start";


    /* 收藏*/
    String event_collect                     = "collect";
    /**
     * Collect and collect_cancel are opposite actions on the same root.
     */
    String event_collect_cancel              = "collect_cancel";

    /* 拼图*/
    String event_macaron                     = "macaron";
    String event_macaron_add                 = "macaron_add";
    String event_macaron_export              = "macaron_export";
    String event_macaron_synthesis_crack     = "macaron_synthesis_crack";
    String event_macaron_subscription        = "macaron_subscription";
    String event_macaron_subscription_buy    ="macaron_subscription_buy";
    String event_macaron_subscription_buy_success = "macaron_subscription_buy_success";
    String event_macaron_vippopout = "macaron_vippopout";
    String event_macaron_process            = "macaron_process";
    String event_macaron_process_later      = "macaron_process_later";
    String event_macaron_process_waite      = "macaron_process_waite";
    String event_macaron_process_success      = "macaron_process_success";
    String event_macaron_process_errorfaild      = "macaron_process_errorfaild";
    String event_macaron_process_timefaild      = "macaron_process_timefaild";
    String event_macaron_export_success      = "macaron_export_success";
    String event_macaron_export_faild      = "macaron_export_faild";
    String event_macaron_export_faild_storage      = "macaron_export_faild_storage";
    /**
     * The macaron keys cover processing and export. Processing has later, waite, success and two
     * failure reasons, errorfaild and timefaild. Export has success, faild, faild_storage and
     * share.
     */
    String event_macaron_export_share      = "macaron_export_share";


    /* 变速改版*/
    String event_music_time                          = "music_time";


    /* 风格化*/
    String event_style                         = "style";
    String event_style_use                     = "style_use";
    String event_style_synthesis               = "style_synthesis";
    String event_style_synthesis_crack         = "style_synthesis_crack";
    String event_style_synthesis_success       = "style_synthesis_success";
    String event_style_synthesis_errorfaild    = "style_synthesis_errorfaild";
    /**
     * Style synthesis records two failure reasons, errorfaild and timefaild, as macaron processing
     * does. These are separate from style_synthesis_crack.
     */
    String event_style_synthesis_timefaild     = "style_synthesis_timefaild";
    String event_style_subscription            = "style_subscription";
    String event_style_subscription_buy        = "style_subscription_buy";
    String event_style_subscription_buy_success= "style_subscription_buy_success";
    String event_style_vippopout = "style_vippopout";


    /* 贴纸商城*/
    String event_stickers_add                       = "stickers_add";

    /* 素材 */
    String event_material                           = "material";
    String event_material_subscription              = "material_subscription";
    String event_material_subscription_buy          = "material_subscription_buy";
    /**
     * The material purchase chain uses the standard subscription, buy and buy_success suffixes.
     */
    String event_material_subscription_buy_success  = "material_subscription_buy_success";


    /**  模版3 按钮**/
    String event_template_add                     = "template_add";
    String event_template_download1               = "template_download1";
    String event_template_change                  = "template_change";
    String event_template_export                  = "template_export";
    String event_template_edit                            = "template_edit";
    String event_template_clarity_export                  = "template_clarity_export";
    String event_template_txt                             = "template_txt";
    String event_template_detail_share                    = "template_detail_share";
    String event_template_musicchange                     = "template_musicchange";
    String event_template_time                            = "template_time";
    String event_template_close                  = "template_close";
    String event_template_add_success            = "template_add_success";
    /**
     * This group of template keys is built on the template root. The vip_template,
     * businesstemplate, trendtemplate and free_template groups below repeat similar action
     * suffixes on their own roots.
     */
    String event_template_download_success       = "template_download_success";

    /**  模版3 结果**/
    String event_template_export_cancel            = "template_export_cancel";
    String event_template_export_success           = "template_export_success";
    String event_template_export_faild             = "template_export_faild";
    String event_template_export_faild_storage     = "template_export_faild_storage";
    String event_template_export_close             = "template_export_close";
    String event_template_export_home             = "template_export_home";
    /**
     * The template export outcomes are cancel, success, faild, faild_storage, close, home and
     * share.
     */
    String event_template_export_share             = "template_export_share";



    /**  模版3 按钮**/
    String event_vip_template_add                     = "vip_template_add";
    String event_vip_template_detail                  = "vip_template_detail";
    String event_vip_template_download                = "vip_template_download";
    String event_vip_template_change                  = "vip_template_change";
    String event_vip_template_export                  = "vip_template_export";
    String event_vip_template_edit                            = "vip_template_edit";
    String event_vip_template_clarity_export                  = "vip_template_clarity_export";
    String event_vip_template_txt                             = "vip_template_txt";
    String event_vip_template_musicchange                     = "vip_template_musicchange";
    String event_vip_template_close                  = "vip_template_close";
    String event_vip_template_add_success            = "vip_template_add_success";
    String event_vip_template_download_success       = "vip_template_download_success";

    /**  模版3 结果**/
    String event_vip_template_export_cancel            = "vip_template_export_cancel";
    String event_vip_template_export_success           = "vip_template_export_success";
    String event_vip_template_export_faild             = "vip_template_export_faild";
    String event_vip_template_faild_storage            = "vip_template_faild_storage";
    String event_vip_template_export_close             = "vip_template_export_close";
    String event_vip_template_export_home             = "vip_template_export_home";
    /**
     * The storage failure key here is vip_template_faild_storage, which has no export segment. The
     * template group above uses template_export_faild_storage.
     */
    String event_vip_template_export_share             = "vip_template_export_share";


    /**  模版改版 按钮**/
    String event_businesstemplate_detail                  = "businesstemplate_detail";
    String event_businesstemplate_download                = "businesstemplate_download";
    String event_businesstemplate_usenow                  = "businesstemplate_usenow";
    String event_businesstemplate_change                  = "businesstemplate_change";
    String event_businesstemplate_export                  = "businesstemplate_export";
    String event_businesstemplate_edit                     = "businesstemplate_edit";
    String event_businesstemplate_clarity_export                  = "businesstemplate_clarity_export";
    String event_businesstemplate_txt                             = "businesstemplate_txt";
    String event_businesstemplate_musicchange                     = "businesstemplate_musicchange";
    String event_businesstemplate_close                  = "businesstemplate_close";
    String event_businesstemplate_add_success            = "businesstemplate_add_success";
    String event_businesstemplate_download_success       = "businesstemplate_download_success";
    String event_businesstemplate_subscription                = "businesstemplate_subscription";
    String event_businesstemplate_subscription_buy            = "businesstemplate_subscription_buy";
    /**
     * The businesstemplate family adds usenow and a subscription chain to the template-style
     * action keys.
     */
    String event_businesstemplate_subscription_buy_success    = "businesstemplate_subscription_buy_success";

    /**  模版改版 结果**/
    String event_businesstemplate_export_cancel            = "businesstemplate_export_cancel";
    String event_businesstemplate_export_success           = "businesstemplate_export_success";
    String event_businesstemplate_export_faild             = "businesstemplate_export_faild";
    String event_businesstemplate_export_faild_storage     = "businesstemplate_export_faild_storage";
    String event_businesstemplate_export_close             = "businesstemplate_export_close";
    /**
     * The businesstemplate export outcomes have no home key, unlike the template and vip_template
     * groups.
     */
    String event_businesstemplate_export_share             = "businesstemplate_export_share";


    /**  流行模版 按钮**/
    String event_trendtemplate_detail                  = "trendtemplate_detail";
    String event_trendtemplate_download                = "trendtemplate_download";
    String event_trendtemplate_usenow                  = "trendtemplate_usenow";
    String event_trendtemplate_change                  = "trendtemplate_change";
    String event_trendtemplate_export                  = "trendtemplate_export";
    String event_trendtemplate_edit                    = "trendtemplate_edit";
    String event_trendtemplate_clarity_export          = "trendtemplate_clarity_export";
    String event_trendtemplate_txt                     = "trendtemplate_txt";
    String event_trendtemplate_musicchange             = "trendtemplate_musicchange";
    String event_trendtemplate_close                   = "trendtemplate_close";
    String event_trendtemplate_add_success             = "trendtemplate_add_success";
    String event_trendtemplate_download_success        = "trendtemplate_download_success";
    String event_trendtemplate_subscription            = "trendtemplate_subscription";
    String event_trendtemplate_subscription_buy        = "trendtemplate_subscription_buy";
    /**
     * The trendtemplate keys repeat the businesstemplate suffix set on a different root.
     */
    String event_trendtemplate_subscription_buy_success = "trendtemplate_subscription_buy_success";

    /**  流行模版 结果**/
    String event_trendtemplate_export_cancel            = "trendtemplate_export_cancel";
    String event_trendtemplate_export_success           = "trendtemplate_export_success";
    String event_trendtemplate_export_faild             = "trendtemplate_export_faild";
    String event_trendtemplate_export_faild_storage     = "trendtemplate_export_faild_storage";
    String event_trendtemplate_export_close             = "trendtemplate_export_close";
    /**
     * Same export outcome set as businesstemplate, on the trendtemplate root.
     */
    String event_trendtemplate_export_share             = "trendtemplate_export_share";



    /**  模版 按钮**/
    String event_templatebusiness      = "templatebusiness";

    /**  模版 收藏 **/
    String event_templatecollect             = "templatecollect";

    /**  模版 使用 **/
    String event_templateused             = "templateused";



    /**  模版 显示 **/
    String event_template_display             = "template_display";

    /**  模版 图标 **/
    String event_template_icon             = "template_icon";

    /**  模版 详情 **/
    String event_template_author                           = "template_author";
    String event_template_author_social                    = "template_author_social";
    String event_template_click                            = "template_click";

    /**  模版 举报 **/
    String event_template_dislike                            = "template_dislike";
    /**
     * The dislike_submit key follows the dislike key when the report is sent.
     */
    String event_template_dislike_submit                     = "template_dislike_submit";


    /** 模板下载*/
    String event_template_download             = "template_download";
    /**
     * The free_template_download key is declared here. The rest of the free_template family
     * follows in the next group.
     */
    String event_free_template_download             = "free_template_download";


    /**  模版自由版**/
    String event_free_template_detail                  = "free_template_detail";
    String event_free_template_add                     = "free_template_add";
    String event_free_template_change                  = "free_template_change";
    String event_free_template_export                  = "free_template_export";
    String event_free_template_edit                            = "free_template_edit";
    String event_free_template_clarity_export                  = "free_template_clarity_export";
    String event_free_template_txt                             = "free_template_txt";
    String event_free_template_musicchange                     = "free_template_musicchange";
    String event_free_template_close                  = "free_template_close";
    String event_free_template_add_success            = "free_template_add_success";
    String event_free_template_download_success       = "free_template_download_success";
    String event_free_template_faild_storage     = "free_template_faild_storage";
    String event_free_template_export_cancel     = "free_template_export_cancel";
    String event_free_template_export_success    = "free_template_export_success";
    String event_free_template_export_faild      = "free_template_export_faild";
    String event_free_template_export_close      = "free_template_export_close";
    String event_free_template_export_home       = "free_template_export_home";
    /**
     * The free_template storage failure key also has no export segment, like
     * vip_template_faild_storage.
     */
    String event_free_template_export_share      = "free_template_export_share";


    /**  导出清晰度 **/
    String event_480p = "480p";
    String event_480p_cancel = "480p_cancel";
    String event_480p_export_time = "480p_export_time";
    String event_480p_faild = "480p_faild";
    String event_480p_ing = "480p_ing";
    String event_480p_success = "480p_success";
    String event_480p_time = "480p_time";
    String event_720p = "720p";
    String event_720p_cancel = "720p_cancel";
    String event_720p_export_time = "720p_export_time";
    String event_720p_faild = "720p_faild";
    String event_720p_ing = "720p_ing";
    String event_720p_success = "720p_success";
    String event_720p_time = "720p_time";
    String event_1080p = "1080p";
    String event_1080p_cancel = "1080p_cancel";
    String event_1080p_export_time = "1080p_export_time";
    String event_1080p_faild = "1080p_faild";
    String event_1080p_ing = "1080p_ing";
    String event_1080p_success = "1080p_success";
    String event_1080p_time = "1080p_time";
    String event_2k = "2k";
    String event_2k_cancel = "2k_cancel";
    String event_2k_export_time = "2k_export_time";
    String event_2k_faild = "2k_faild";
    String event_2k_ing = "2k_ing";
    String event_2k_success = "2k_success";
    String event_2k_time = "2k_time";

    /**  模版 版本控制**/
    String event_1080P_subscription_buy = "1080P_subscription_buy";
    String event_1080P_detail_subscription_success = "1080P_detail_subscription_success";
    String event_1080P_subscription = "1080P_subscription";
    String event_2k_subscription_buy = "2k_subscription_buy";
    String event_2k_detail_subscription_success = "2k_detail_subscription_success";
    String event_2k_subscription = "2k_subscription";
    String event_720P_subscription_buy = "720P_subscription_buy";
    String event_720P_detail_subscription_success = "720P_detail_subscription_success";
    /**
     * These values use a capital P, as in 1080P_subscription, while the export keys above use a
     * lowercase p, as in 1080p. Exact matching keeps the two sets apart.
     */
    String event_720P_subscription = "720P_subscription";

    /**  模版家族 版本控制**/
    String event_trend1080P1_subscription_buy = "trend1080P1_subscription_buy";
    String event_trend1080P1_detail_subscription_success = "trend1080P1_detail_subscription_success";
    String event_trend1080P1_subscription = "trend1080P1_subscription";
    String event_trend2k1_subscription_buy = "trend2k1_subscription_buy";
    String event_trend2k1_detail_subscription_success = "trend2k1_detail_subscription_success";
    String event_trend2k1_subscription = "trend2k1_subscription";
    String event_trend720P1_subscription_buy = "trend720P1_subscription_buy";
    String event_trend720P1_detail_subscription_success = "trend720P1_detail_subscription_success";
    /**
     * The family variants insert a trend prefix and a trailing 1 before the purchase suffix, for
     * example trend1080P1_subscription. They are distinct from the plain 1080P_ keys.
     */
    String event_trend720P1_subscription = "trend720P1_subscription";

    /**  模版改版 版本控制**/
    String event_business1080P1_subscription_buy = "business1080P1_subscription_buy";
    String event_business1080P1_detail_subscription_success = "business1080P1_detail_subscription_success";
    String event_business1080P1_subscription = "business1080P1_subscription";
    String event_business2k1_subscription_buy = "business2k1_subscription_buy";
    String event_business2k1_detail_subscription_success = "business2k1_detail_subscription_success";
    String event_business2k1_subscription = "business2k1_subscription";
    String event_business720P1_subscription_buy = "business720P1_subscription_buy";
    String event_business720P1_detail_subscription_success = "business720P1_detail_subscription_success";
    /**
     * Same resolution purchase keys as the trend group, with a business prefix.
     */
    String event_business720P1_subscription = "business720P1_subscription";

    /**  模版自由版 版本控制**/
    String event_1080P1_subscription_buy = "1080P1_subscription_buy";
    String event_1080P1_detail_subscription_success = "1080P1_detail_subscription_success";
    String event_1080P1_subscription = "1080P1_subscription";
    String event_2k1_subscription_buy = "2k1_subscription_buy";
    String event_2k1_detail_subscription_success = "2k1_detail_subscription_success";
    String event_2k1_subscription = "2k1_subscription";
    String event_720P1_subscription_buy = "720P1_subscription_buy";
    String event_720P1_detail_subscription_success = "720P1_detail_subscription_success";
    /**
     * These keys have a trailing 1 but no group prefix, for example 1080P1_subscription. They
     * differ from 1080P_subscription by that digit only.
     */
    String event_720P1_subscription = "720P1_subscription";

    /**  自动创作 **/
    String event_auto_click_total="auto_click_total";
    String event_auto_home_show="auto_home_show";
    String event_auto_subscription="auto_subscription";
    String event_auto_subscription_buy="auto_subscription_buy";
    String event_auto_subscription_buy_success="auto_subscription_buy_success";
    String event_auto_sub_show="auto_sub_show";
    String event_auto_sub_buy="auto_sub_buy";
    String event_auto_sub_buy_success="auto_sub_buy_success";
    /**
     * The auto family has two purchase chains: auto_subscription with buy and buy_success, and the
     * shorter auto_sub_show with auto_sub_buy and auto_sub_buy_success.
     */
    String event_auto_vippopout="auto_vippopout";
    String event_auto_vippopout_more="auto_vippopout_more";
    String event_auto_video_add="auto_video_add";
    String event_auto_vioce_success="auto_vioce_success";
    String event_auto_perfectremind_show="auto_perfectremind_show";
    String event_auto_hide_click="auto_hide_click";
    String event_auto_hide_cancel="auto_hide_cancel";
    String event_auto_voice_click="auto_voice_click";
    String event_auto_faq_show="auto_faq_show";
    String event_auto_faq_click="auto_faq_click";
    String event_auto_cut_click="auto_cut_click";
    String event_auto_length_click="auto_length_click";
    String event_auto_length_success="auto_length_success";
    String event_auto_feather_click="auto_feather_click";
    String event_auto_feather_success="auto_feather_success";
    String event_auto_export_cancel="auto_export_cancel";
    String event_auto_export_clarity="auto_export_clarity";
    String event_auto_export_click="auto_export_click";
    /**
     * The auto_export_ keys include addmore, export and share. The auto_exportsuccess_addmore key
     * joins exportsuccess into a single segment, so it does not match the auto_export_ prefix.
     */
    String event_auto_export_dowanload="auto_export_dowanload";
    String event_auto_export_success="auto_export_success";
    String event_auto_export_addmore="auto_export_addmore";
    String event_auto_export_faild="auto_export_faild";
    String event_auto_export_faild_storage="auto_export_faild_storage";
    String event_auto_export_close="auto_export_close";
    String event_auto_export_share="auto_export_share";
    String event_auto_exportsuccess_addmore="auto_exportsuccess_addmore";
    String event_auto_export_export="auto_export_export";
    String event_identifytext_choose_all="identifytext_choose_all";
    String event_identifytext_choose_record="identifytext_choose_record";
    String event_identifytext_choose_video="identifytext_choose_video";
    /**
     * These identifytext_choose keys are declared inside the automatic-creation block. By value
     * they belong to the identifytext root used by the subtitle-recognition group below.
     */
    String event_identifytext_choose_audio="identifytext_choose_audio";

    //识别字幕
    String event_identifytext="identifytext";
    String event_identifytext_asynchronous="identifytext_asynchronous";
    String event_identifytext_synchronize="identifytext_synchronize";
    String event_identifytext_cancel="identifytext_cancel";
    String event_identifytext_cancel_success="identifytext_cancel_success";
    String event_identifytext_consume="identifytext_consume";
    String event_identifytext_consume1="identifytext_consume1";
    String event_identifytext_consume_buy="identifytext_consume_buy";
    String event_identifytext_consume_buy_success="identifytext_consume_buy_success";
    String event_identifytext_faild="identifytext_faild";
    String event_identifytext_language="identifytext_language";
    String event_identifytext_language_change="identifytext_language_change";
    String event_identifytext_photo="identifytext_photo";
    String event_identifytext_start="identifytext_start";
    String event_identifytext_subscription="identifytext_subscription";
    String event_identifytext_subscription_buy="identifytext_subscription_buy";
    String event_identifytext_subscription_buy_success="identifytext_subscription_buy_success";
    String event_identifytext_success="identifytext_success";
    /**
     * Subtitle recognition has asynchronous and synchronize modes, consume and subscription
     * chains, language keys, photo, start, success, faild, cancel with cancel_success, and
     * vippopout.
     */
    String event_identifytext_vippopout="identifytext_vippopout";

    //识别录音
    String event_identifyrecord="identifyrecord";
    String event_identifyrecord_asynchronous="identifyrecord_asynchronous";
    String event_identifyrecord_synchronize="identifyrecord_synchronize";
    String event_identifyrecord_cancel="identifyrecord_cancel";
    String event_identifyrecord_cancel_success="identifyrecord_cancel_success";
    String event_identifyrecord_consume="identifyrecord_consume";
    String event_identifyrecord_consume1="identifyrecord_consume1";
    String event_identifyrecord_consume_buy="identifyrecord_consume_buy";
    String event_identifyrecord_consume_buy_success="identifyrecord_consume_buy_success";
    String event_identifyrecord_faild="identifyrecord_faild";
    String event_identifyrecord_start="identifyrecord_start";
    String event_identifyrecord_subscription="identifyrecord_subscription";
    String event_identifyrecord_subscription_buy="identifyrecord_subscription_buy";
    String event_identifyrecord_subscription_buy_success="identifyrecord_subscription_buy_success";
    String event_identifyrecord_success="identifyrecord_success";
    /**
     * The identifyrecord keys repeat the identifytext set on a different root, without the
     * language and photo keys.
     */
    String event_identifyrecord_vippopout="identifyrecord_vippopout";

    //批量文字
    String event_batchtext="batchtext";
    String event_batchtext_add="batchtext_add";
    String event_batchtext_start="batchtext_start";
    String event_batchtext_end="batchtext_end";
    String event_batchtext_text_above="batchtext_text_above";
    String event_batchtext_text_below="batchtext_text_below";
    String event_batchtext_text_delete="batchtext_text_delete";
    String event_batchtext_text_ok="batchtext_text_ok";
    String event_batchtext_text_save="batchtext_text_save";
    /**
     * Batch text keys split into a start, add and end flow and a set of text_ actions: above,
     * below, delete, ok, save and split.
     */
    String event_batchtext_text_split="batchtext_text_split";

    //提词器
    String event_teleprompter="teleprompter";
    String event_teleprompter_change="teleprompter_change";
    String event_teleprompter_clip="teleprompter_clip";
    String event_teleprompter_consume="teleprompter_consume";
    String event_teleprompter_consume_buy="teleprompter_consume_buy";
    String event_teleprompter_consume_buy_success="teleprompter_consume_buy_success";
    String event_teleprompter_edit="teleprompter_edit";
    String event_teleprompter_edit_save="teleprompter_edit_save";
    String event_teleprompter_export="teleprompter_export";
    String event_teleprompter_export_create="teleprompter_export_create";
    String event_teleprompter_export_faild="teleprompter_export_faild";
    String event_teleprompter_export_success="teleprompter_export_success";
    String event_teleprompter_export_text="teleprompter_export_text";
    String event_teleprompter_font="teleprompter_font";
    String event_teleprompter_identify="teleprompter_identify";
    String event_teleprompter_identify_cancel="teleprompter_identify_cancel";
    String event_teleprompter_identify_faild="teleprompter_identify_faild";
    String event_teleprompter_identify_success="teleprompter_identify_success";
    String event_teleprompter_newrecord="teleprompter_newrecord";
    String event_teleprompter_record="teleprompter_record";
    String event_teleprompter_subscription="teleprompter_subscription";
    String event_teleprompter_subscription_buy="teleprompter_subscription_buy";
    String event_teleprompter_subscription_buy_success="teleprompter_subscription_buy_success";
    /**
     * The teleprompter family covers editing, export, identify with cancel, success and faild,
     * recording, and a consume and subscription chain under one root.
     */
    String event_teleprompter_vippopout="teleprompter_vippopout";

    //快剪
    String event_easycut="easycut";
    String event_easycut_add="easycut_add";
    String event_easycut_delete="easycut_delete";
    String event_easycut_discard="easycut_discard";
    String event_easycut_export="easycut_export";
    String event_easycut_export_batch="easycut_export_batch";
    String event_easycut_export_cancel="easycut_export_cancel";
    String event_easycut_export_faild="easycut_export_faild";
    String event_easycut_export_faild_storage="easycut_export_faild_storage";
    String event_easycut_export_merge="easycut_export_merge";
    String event_easycut_export_more="easycut_export_more";
    String event_easycut_export_share="easycut_export_share";
    String event_easycut_export_success="easycut_export_success";
    String event_easycut_remarks="easycut_remarks";
    String event_easycut_remarks_success="easycut_remarks_success";
    String event_easycut_save="easycut_save";
    String event_easycut_save1="easycut_save1";
    String event_easycut_shrink="easycut_shrink";
    String event_easycut_split="easycut_split";
    String event_easycut_subscription="easycut_subscription";
    String event_easycut_subscription_buy="easycut_subscription_buy";
    String event_easycut_subscription_buy_success="easycut_subscription_buy_success";
    String event_easycut_unfold="easycut_unfold";
    String event_easycut_vippopout="easycut_vippopout";
    /**
     * The easycut export keys cover batch, merge and more as export variants, and cancel, success,
     * faild, faild_storage and share as outcomes. The easycut_save1 key is distinct from
     * easycut_save.
     */
    String event_easycut_vippopout_more="easycut_vippopout_more";

    //GIF
    String event_gif="gif";
    String event_gif1="gif1";
    String event_gif_add="gif_add";
    String event_gif_detail="gif_detail";
    String event_gif_download="gif_download";
    String event_gif_download_success="gif_download_success";
    String event_gif_export="gif_export";
    String event_gif_export_cancel="gif_export_cancel";
    String event_gif_export_close="gif_export_close";
    String event_gif_export_faild="gif_export_faild";
    String event_gif_export_faild_storage="gif_export_faild_storage";
    String event_gif_export_share="gif_export_share";
    String event_gif_export_success="gif_export_success";
    String event_gif_ing="gif_ing";
    String event_gif_remove="gif_remove";
    String event_gif_subscription="gif_subscription";
    String event_gif_subscription_buy="gif_subscription_buy";
    /**
     * The gif family has export outcomes, an in-progress gif_ing key, and gif1 as a second root
     * key that differs only by its digit.
     */
    String event_gif_subscription_buy_success="gif_subscription_buy_success";

    //礼物
    String event_gift="gift";
    String event_gift_invite="gift_invite";
    String event_gift_invitecode="gift_invitecode";
    String event_gift_new="gift_new";
    String event_gift_share="gift_share";
    String event_gift_share_double="gift_share_double";
    String event_gift_signin="gift_signin";
    String event_gift_signin_double="gift_signin_double";
    String event_gift_video="gift_video";
    String event_homegift="homegift";
    /**
     * The homegift and minegift values join the screen name to gift without an underscore, so they
     * do not match the gift prefix followed by an underscore.
     */
    String event_minegift="minegift";


    //首页订阅打点更新
    String event_home_subscription="home_subscription";
    String event_home_subscription_buy="home_subscription_buy";
    String event_home_subscription_buy_success="home_subscription_buy_success";
    String event_home_subscription1="home_subscription1";
    String event_home_subscription_buy1="home_subscription_buy1";
    /**
     * The second home purchase chain puts the digit 1 after each key, for example
     * home_subscription_buy_success1, rather than after the root.
     */
    String event_home_subscription_buy_success1="home_subscription_buy_success1";

    //订阅周期
    String event_week_subscription="week_subscription";
    String event_week_subscription_buy="week_subscription_buy";
    String event_week_subscription_buy_success="week_subscription_buy_success";
    String event_halfyesr_subscription="halfyesr_subscription";
    String event_halfyesr_subscription_buy="halfyesr_subscription_buy";
    String event_halfyesr_subscription_buy_success="halfyesr_subscription_buy_success";
    String event_stay_subscription="stay_subscription";
    String event_stay_subscription_buy="stay_subscription_buy";
    /**
     * The half-year keys use the root halfyesr as written. Callers must pass it exactly, or the
     * keys will not match.
     */
    String event_stay_subscription_buy_success="stay_subscription_buy_success";



    //首页功能
    String event_home_config="home_config";
    String event_home_intelligent="home_intelligent";
    String event_home_library="home_library";
    String event_home_stickers="home_stickers";
    String event_home_text="home_text";
    String event_home_record="home_record";
    String event_home_music="home_music";
    String event_home_identifytext="home_identifytext";
    String event_home_extract="home_extract";
    String event_home_chroma="home_chroma";
    String event_home_crop="home_crop";
    String event_home_canvas="home_canvas";
    String event_home_match="home_match";
    String event_home_transitions="home_transitions";
    String event_home_more="home_more";
    String event_home_reverse="home_reverse";
    String event_home_speedrate="home_speedrate";
    String event_home_specialeffects="home_specialeffects";
    String event_home_trim="home_trim";
    String event_home_filter="home_filter";
    String event_home_adjust="home_adjust";
    String event_home_beauty="home_beauty";
    String event_home_mosaic="home_mosaic";
    String event_home_background="home_background";
    String event_home_watermark="home_watermark";
    String event_home_mask="home_mask";
    String event_home_overlapping="home_overlapping";
    String event_home_soundeffects="home_soundeffects";
    /**
     * Each home_ key names a feature entry on the home screen. Many mirror a feature root declared
     * earlier, for example home_mosaic and mosaic, but they are separate strings.
     */
    String event_home_voicechanger="home_voicechanger";

    //问卷
    String event_question_diy="question_diy";
    String event_question_skip="question_skip";
    /**
     * The three question keys are alternative choices on one questionnaire.
     */
    String event_question_template="question_template";

    //封面打点
    String event_cover_video_save="cover_video_save";
    String event_cover_photo_save="cover_photo_save";

    //多素材转场打点
    String event_overlapping="overlapping";
    String event_overlapping_add_success="overlapping_add_success";
    String event_overlapping_use="overlapping_use";
    String event_overlapping_up="overlapping_up";
    String event_overlapping_down="overlapping_down";
    /**
     * The overlapping keys add up and down actions, a chroma action and an add_success outcome to
     * the base overlapping and overlapping_use keys.
     */
    String event_overlapping_chroma="overlapping_chroma";

    //定格打点
    String event_adjust_use="adjust_use";
    String event_freeze="freeze";
    String event_freeze_tips="freeze_tips";
    String event_freeze_vippopout="freeze_vippopout";
    String event_freeze_subscription="freeze_subscription";
    String event_freeze_subscription_buy="freeze_subscription_buy";
    /**
     * The adjust_use key sits under the freeze heading but shares the adjust root. The freeze keys
     * follow the tips, vippopout and subscription-chain shape.
     */
    String event_freeze_subscription_buy_success="freeze_subscription_buy_success";

    //磁力吸附打点
    String event_autobeat="autobeat";
    String event_autobeat_addvideo="autobeat_addvideo";
    String event_autobeat_addvideo_success="autobeat_addvideo_success";
    String event_autobeat_addvideopoint="autobeat_addvideopoint";
    String event_autobeat_addvideopoint_success="autobeat_addvideopoint_success";
    String event_autobeat_addaudio="autobeat_addaudio";
    String event_autobeat_addaudio_success="autobeat_addaudio_success";
    String event_autobeat_addaudiopoint="autobeat_addaudiopoint";
    String event_autobeat_addaudiopoint_success="autobeat_addaudiopoint_success";
    String event_autobeat_confirm="autobeat_confirm";
    /**
     * Each autobeat add action has a matching _success key, for example autobeat_addaudio and
     * autobeat_addaudio_success. The chain ends with confirm and align.
     */
    String event_autobeat_align="autobeat_align";

    String event_copy="copy";
    /**
     * The copy and undo keys have no feature prefix.
     */
    String event_undo="undo";

    //矫正打点
    String event_crop_photolandscape="crop_photolandscape";
    String event_crop_photoportrait="crop_photoportrait";
    String event_crop_photoscale_save="crop_photoscale_save";
    /**
     * These photo correction keys reuse the suffixes of the crop_video keys near the top, with
     * photo in place of video.
     */
    String event_crop_photoflipe="crop_photoflipe";



    //照片剪辑打点
    String event_add_photocut_success="add_photocut_success";
    String event_add_photocut="add_photocut";
    String event_edit_photocut="edit_photocut";
    String event_edit_photocut_save="edit_photocut_save";
    String event_edit_photocut43_save="edit_photocut43_save";
    String event_edit_photocut11_save="edit_photocut11_save";
    String event_edit_photocut34_save="edit_photocut34_save";
    String event_edit_photocut169_save="edit_photocut169_save";
    String event_edit_photocut916_save="edit_photocut916_save";
    String event_edit_photocut_spin="edit_photocut_spin";
    String event_edit_photocut_horizontalflip="edit_photocut_horizontalflip";
    /**
     * The edit_photocut save keys append digit groups before _save, in the same way the canvas
     * keys near the top append them to canvas.
     */
    String event_edit_photocut_flipvertically="edit_photocut_flipvertically";

    //动图
    String event_movingimage_open="movingimage_open";
    /**
     * Moving image has only an open key and a close key.
     */
    String event_movingimage_close="movingimage_close";

    //draft打点
    String event_draft_operate="draft_operate";
    String event_draft_delete="draft_delete";
    String event_draft_rename="draft_rename";
    String event_draft_copy="draft_copy";
    String event_draft_manage="draft_manage";

    String event_draft_manage_delete="draft_manage_delete";
    String event_draft_delete_success="draft_delete_success";
    String event_draft_rename_success="draft_rename_success";
    String event_draft_save="draft_save";
    /**
     * Draft keys include the operate, manage and menu entries, actions with separate success keys
     * for delete and rename, and a draft_deleted key distinct from draft_delete_success.
     */
    String event_draft_deleted="draft_deleted";

    //视频匹配打点
    String event_video_match="video_match";
    String event_video_match_add="video_match_add";
    String event_video_match_align="video_match_align";

    //作品集打点
    String event_portfolio_save="portfolio_save";
    String event_portfolio_copy="portfolio_copy";
    String event_portfolio_delete="portfolio_delete";
    String event_portfolio_menu="portfolio_menu";
    String event_portfolio_rename="portfolio_rename";
    String event_portfolio_rename_success="portfolio_rename_success";
    String event_portfolio_manage="portfolio_manage";
    String event_portfolio_manage_delete="portfolio_manage_delete";
    String event_portfolio_delete_success="portfolio_delete_success";
    /**
     * The portfolio keys mirror the draft set: menu, manage, rename and delete with success keys,
     * copy, save and share.
     */
    String event_portfolio_share="portfolio_share";


    String event_pull="pull";
    /**
     * The export_share key is separate from the bare share key and from the per-target share_ keys
     * below.
     */
    String event_export_share="export_share";


    //素材库
    String event_library_use="library_use";
    String event_library_add="library_add";
    String event_library_add_success="library_add_success";
    String event_library_folder_choose="library_folder_choose";
    String event_library_folder_create="library_folder_create";
    String event_library_folder_create_success="library_folder_create_success";
    String event_library_menu="library_menu";
    String event_library_menu_delete="library_menu_delete";
    String event_library_menu_delete1="library_menu_delete1";
    String event_library_menu_move="library_menu_move";
    /**
     * The library menu has two delete keys, library_menu_delete and library_menu_delete1, which
     * differ only by the trailing digit.
     */
    String event_library_menu_rename="library_menu_rename";


    String event_export_click="export_click";
    /**
     * The export_click and home_audio keys stand outside any group.
     */
    String event_home_audio="home_audio";


    //分享
    String event_share_facebook="share_facebook";
    String event_share_facebook_success="share_facebook_success";
    String event_share_gmail="share_gmail";
    String event_share_instagram="share_instagram";
    String event_share_josh="share_josh";
    String event_share_moj="share_moj";
    String event_share_outlook="share_outlook";
    String event_share_qq="share_qq";
    String event_share_skype="share_skype";
    String event_share_snapchat="share_snapchat";
    String event_share_telegram="share_telegram";
    String event_share_tiktok="share_tiktok";
    String event_share_tiktok_success="share_tiktok_success";
    String event_share_truecaller="share_truecaller";
    String event_share_wechat="share_wechat";
    String event_share_whatsapp="share_whatsapp";
    String event_share_youtube="share_youtube";
    /**
     * There is one share_ key per target. Success keys exist only where a _success variant is
     * declared, which is for two of the targets.
     */
    String event_share_zoom="share_zoom";


    String event_vip_popup_vip="vip_popup_vip";
    /**
     * These extend vip_popup, declared near the top, with the outcomes vip and remove.
     */
    String event_vip_popup_remove="vip_popup_remove";


    String event_subscription_month="subscription_month";
    String event_subscription_year="subscription_year";
    String event_subscription_grace="subscription_grace";
    String event_subscription_grace_setting="subscription_grace_setting";
    String event_subscription_server="subscription_server";
    String event_subscription_grace_cancel="subscription_grace_cancel";
    String event_subscription_month_cancel="subscription_month_cancel";
    /**
     * The subscription state keys pair month and year with a cancel variant each. The grace key
     * has setting and cancel variants, and server is a separate key.
     */
    String event_subscription_year_cancel="subscription_year_cancel";


}
