/*
 * Holds the editor's UI switches, limits, folders and service settings and carries them as a
 * Parcel. writeToParcel emits a tagged header with version 14, then blocks the constructor reads
 * only when the parcel's version is high enough, then cloud authorization info, then a fixed body
 * of limits, interaction and appearance flags, show switches, folders and service values. Many
 * booleans are stored inverted, a zero byte meaning true, so reader and writer must agree flag by
 * flag. A parcel without the tag is rewound and read as body alone, and Builder reads an empty
 * parcel to produce defaults.
 */
package com.cylerix.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.model.CloudAuthorizationInfo;

/**
 * @brief UI配置类 - 控制编辑器界面的显示和交互行为
 *
 * 此类用于配置编辑器UI的各种显示选项和交互行为，
 * 包括编辑和导出模块的启用状态、工具栏显示、文件夹路径等。
 *
 * @note 该类实现了 Parcelable 接口，可用于Activity间传递
 */
public class UIConfiguration implements Parcelable {

    /**
     * @brief 编辑和导出模块枚举
     *
     * 定义可用的编辑和导出处理模式：
     * - MUSIC_MANY: 多音乐处理模式
     * - FILTER: 滤镜效果处理模式
     * - TITLING: 字幕/标题编辑模式
     * - SPECIAL_EFFECTS: 特效处理模式
     * - EFFECTS: 普通特效处理模式
     */
    public enum EditAndExportModules {
        SOUNDTRACK,  ///< 配乐
        DUBBING,     ///< 配音
        SOUND,       ///< 音效
        MUSIC_MANY,  ///< 多音乐处理
        VOLUME,      ///< 音量
        FILTER,      ///< 滤镜
        TITLING,     ///< 字幕编辑
        SPECIAL_EFFECTS, ///< 特效
        EFFECTS,     ///< 普通特效
        SORT,        ///< 排序
        CLIP_EDITING     ///< 片段编辑
    }

    /**
     * @brief 片段编辑模块枚举
     *
     * 定义可用的片段编辑操作：
     * - ALL: 全部编辑功能
     * - TRIM: 裁剪
     * - SPLIT: 分割
     * - COPY: 复制
     * - TEXT: 文字编辑
     * - REVERSE: 反向播放
     * - TRANSITION: 转场效果
     * - EDIT: 通用编辑
     * - SORT: 排序编辑
     * - PROPORTION: 比例调整
     * - VIDEO_SPEED_CONTROL: 视频速度控制
     * - IMAGE_DURATION_CONTROL: 图片时长控制
     * - VOLUME: 音量调节
     * - ROTATE/FLIPVERTICAL/FLIPHORIZONTAL: 旋转翻转操作
     */
    public enum ClipEditingModules {
        ALL,             ///< 全部
        VIDEO_SPEED_CONTROL, ///< 视频速度控制
        IMAGE_DURATION_CONTROL, ///< 图片时长控制
        COPY,            ///< 复制
        EDIT,            ///< 编辑
        PROPORTION,      ///< 比例
        SORT,            ///< 排序
        TRIM,            ///< 裁剪
        SPLIT,           ///< 分割
        TEXT,            ///< 文字
        REVERSE,         ///< 反向播放
        TRANSITION,      ///< 转场效果
        VOLUME,          ///< 音量
        ROTATE,          ///< 旋转
        FLIPVERTICAL,    ///< 垂直翻转
        FLIPHORIZONTAL   ///< 水平翻转
    }

    // ========== 核心功能开关 ==========

    /**
     * @brief 是否显示时间轴区域
     */
    public boolean showTimeline = false;

    /**
     * @brief 是否显示工具栏
     */
    public boolean showToolbar = false;


    // ========== Timeline时间轴配置 ==========

    /**
     * @brief 是否显示标尺刻度 (默认false，无刻度)
     */
    public boolean showRuler = false;

    /**
     * @brief 是否显示预览播放界面 (默认false，不添加)
     */
    public boolean showPreview = false;

    /**
     * @brief 是否显示轨道头部（隐藏锁定/音量控制）(默认false，不显示)
     */
    public boolean showTrackHeader = false;

    /**
     * @brief 是否显示时间轴缩放控件 (默认false，不显示)
     */
    public boolean showZoomControl = false;

    // ========== Toolbar工具栏配置 ==========

    /**
     * @brief 是否显示撤销按钮 (默认false，不显示)
     */
    public boolean showUndoButton = false;

    /**
     * @brief 是否显示导出按钮 (默认false，不显示)
     */
    public boolean showExportButton = false;

    /**
     * @brief 是否显示全屏按钮 (默认false，不显示)
     */
    public boolean showFullscreenButton = false;

    /**
     * @brief 是否显示帮助按钮 (默认false，不显示)
     */
    public boolean showHelpButton = false;

    /**
     * @brief 是否显示菜单按钮 (默认false，不显示)
     */
    public boolean showMenu = false;

    // ========== 编辑功能配置 ==========

    /**
     * @brief 是否启用吸附对齐功能 (默认false，不启用，置反使用)
     */
    public boolean enableSnapping = false;

    /**
     * @brief 是否启用自动保存 (默认false，不启用，置反使用)
     */
    public boolean enableAutoSave = false;

    /**
     * @brief 是否启用云备份 (默认false，不启用，置反使用)
     */
    public boolean enableCloudBackup = false;

    /**
     * @brief 是否启用教程引导 (默认false，不启用，置反使用)
     */
    public boolean enableTutorial = false;

    // ========== 样式美化配置 ==========

    /**
     * @brief 是否显示状态栏 (默认false，不显示，置反使用)
     */
    public boolean showStatusBar = false;

    /**
     * @brief 是否显示提示提示 (默认false，不显示，置反使用)
     */
    public boolean showTip = false;

    /**
     * @brief 是否显示广告横幅 (默认false，不显示)
     */
    public boolean showAdBanner = false;

    // ========== 高级功能配置 ==========

    /**
     * @brief 是否启用云端登录功能 (默认false，不启用)
     */
    public boolean enableCloudLogin = false;

    /**
     * @brief 是否启用分享功能 (默认false，不启用)
     */
    public boolean enableShare = false;

    /**
     * @brief 是否启用旋转功能 (默认false，不启用，置反使用)
     */
    public boolean enableRotate = false;

    // ========== 编辑面板配置 ==========

    /**
     * @brief 是否显示音乐面板 (默认false，不显示，置反使用)
     */
    public boolean showMusicPanel = false;

    /**
     * @brief 是否显示贴纸面板 (默认false，不显示)
     */
    public boolean showStickerPanel = false;

    /**
     * @brief 是否显示滤镜面板 (默认false，不显示)
     */
    public boolean showFilterPanel = false;

    /**
     * @brief 是否显示特效面板 (默认false，不显示)
     */
    public boolean showEffectPanel = false;

    // ========== 功能开关配置 ==========

    /**
     * @brief 是否启用自动字幕功能 (默认false，不启用)
     */
    public boolean enableAutoSubtitle = false;

    /**
     * @brief 是否启用精彩片段功能 (默认false，不启用)
     */
    public boolean enableHighlight = false;

    /**
     * @brief 是否启用配音功能 (默认false，不启用)
     */
    public boolean enableVoiceover = false;

    /**
     * Parcelled from version 9 with a 1 byte for true, unlike the inverted flags around it.
     */
    public boolean enableMultiTrack = false;

    public boolean enableTransitionPanel = false;

    /**
     * @brief 是否显示导出模块 (默认true)
     */
    @Deprecated
    public boolean legacyExportMode = true;

    /**
     * @brief 是否启用视频/图片代理功能 (默认false，不启用)
     */
    public boolean enableProxy = false;

    /**
     * @brief 是否显示编辑器操作提示 (默认true，显示)
     *
     * 控制编辑器界面的操作提示文本显示：
     * - true: 显示编辑器操作提示
     * - false: 隐藏操作提示
     */
    public boolean showEditorHint = true;

    /**
     * @brief 是否显示底部升级横幅
     */
    public boolean showUpgradeBanner = false;


    /**
     * @brief 意见反馈链接地址
     */
    public final String feedbackUrl;

    /**
     * @brief 隐私政策链接地址
     */
    public final String privacyPolicyUrl;

    /**
     * @brief 用户协议链接地址
     */
    public final String termsUrl;

    /**
     * @brief 云上传配置
     */
    public final String cloudUploadUrl;     ///< 资源上传URL
    /**
     * Read alongside cloudUploadUrl from version 10; older and untagged parcels get an empty
     * string so the final field is set on every path.
     */
    public final String cloudDownloadUrl;
    /**
     * Only parcels of version 5 or later set this; otherwise it stays null.
     */
    public String languageCode;

    /**
     * @brief 云授权信息对象
     */
    public final CloudAuthorizationInfo cloudAuthInfo;

    // ========== 导出配置 ==========

    /**
     * @brief 最大轨道条数
     */
    public final int maxTrackCount;

    /**
     * Album limits and text display, not parcelled: 0 media means no limit, format 0 every
     * format.
     */
    public int mediaCountLimit;
    public int albumSupportFormatType;
    public boolean isHideText;
    /**
     * Like the two fields above, these are not parcelled, so a restored copy has false and 0.
     */
    public boolean enableTitlingAndSpecialEffectOuter;
    public boolean enableWizard;
    public int videoProportion;

    /**
     * Plain accessor; enableWizard is not parcelled, so after a round trip it reads false.
     */
    public boolean isEnableWizard() {
        return enableWizard;
    }

    /**
     * Builds the default configuration: every field takes the value of an empty untagged parcel.
     */
    public static class Builder {
        public UIConfiguration get() {
            // An empty parcel holds no tag, so the constructor takes the untagged branch; finally
            // recycles the parcel even if construction throws.
            Parcel blank = Parcel.obtain();
            try {
                return new UIConfiguration(blank);
            } finally {
                blank.recycle();
            }
        }
    }

    /**
     * @brief 每一条轨道最大片段个数
     */
    public final int maxClipCount;

    /**
     * @brief 缩略图源宽度
     */
    public final int thumbnailWidth;

    /**
     * @brief 缩略图源高度
     */
    public final int thumbnailHeight;

    /**
     * @brief 时间线高度配置
     */
    public final int timelineHeight;

    // ========== 交互体验配置 ==========

    /**
     * @brief 是否启用拖拽功能
     */
    public final boolean enableDragDrop;

    /**
     * @brief 是否启用键盘快捷键
     */
    public final boolean enableKeyboardShortcuts;

    /**
     * @brief 是否启用手势缩放
     */
    public final boolean enableGestureZoom;

    /**
     * @brief 是否启用滑动删除
     */
    public final boolean enableSwipeDelete;

    /**
     * @brief 是否启用长按预览
     */
    public final boolean enableLongPress;

    /**
     * @brief 是否启用动画效果
     */
    public final boolean enableAnimation;

    // ========== 界面外观配置 ==========

    /**
     * @brief UI字体名称
     */
    public final String fontName;

    /**
     * @brief 是否启用触觉反馈
     */
    public final boolean enableHaptic;

    /**
     * @brief 预设主题名称
     */
    public final String themeName;

    /**
     * @brief 预设语言代码 (如 "zh", "en", "ja", "ko")
     */
    public final String localeTag;

    /**
     * @brief 是否启用深色模式
     */
    public final boolean enableDarkMode;

    // ========== SDK配置 ==========

    /**
     * @brief 音频素材在SD卡中的存储跟路径
     */
    public final String musicFolder;

    /**
     * @brief 导出文件在SD卡中的存储跟路径
     */
    public final String exportFolder;

    /**
     * @brief 日志文件路径
     */
    public final String logFolder;

    /**
     * @brief 编辑时产生的缓存文件存放路径
     */
    public final String cacheFolder;

    /**
     * @brief 编辑时自定义资源文件的存储路径
     */
    public final String resourceFolder;

    /**
     * @brief 自定义字体的存放路径
     */
    public final String fontFolder;

    /**
     * @brief 视频读取临时缩略图目录
     */
    public final String tempFolder;

    // ========== 输入设置 ==========


    /**
     * @brief 服务令牌，用于鉴权
     */
    public final String serviceToken;

    /**
     * @brief 是否启用调试日志
     */
    public final boolean enableDebugLog;

    /**
     * @brief API接口地址
     */
    public final String apiEndpoint;


    /**
     * @brief 从Parcel创建对象的构造函数
     *
     * @param in Parcel对象，包含序列化的数据
     *
     * 用于Parcelable接口的实现，从Parcel中读取数据重建对象。
     */
    public UIConfiguration(Parcel in) {
        // Saved so the untagged branch can rewind, since in such a parcel the bytes consumed by
        // the next read belong to the body.
        int beginPosition = in.dataPosition();
        String thisClassName = in.readString();
        boolean newHeaderSuccess = "181127uiconfig".equals(thisClassName);
        // Only parcels written by writeToParcel start with this tag; a body-only parcel fails the
        // test.
        if (newHeaderSuccess) {
            int version = in.readInt();
            // Version blocks run from newest to oldest, each read only when the parcel is recent
            // enough; e.g. a version 10 parcel skips the 14, 13, 12 and 11 blocks and starts at
            // the cloud login flag. writeToParcel must emit them in this same order.
            if (version >= 14) {
                // Inverted: the writer puts 0 for true, so a zero byte reads back as enabled.
                enableSnapping = in.readByte() == 0;
                enableAutoSave = in.readByte() == 0;
                enableCloudBackup = in.readByte() == 0;
                enableTutorial = in.readByte() == 0;
            }
            else {
                enableSnapping = false;
                enableAutoSave = false;
                enableCloudBackup = false;
                enableTutorial = false;
            }
            if (version >= 13) {
                feedbackUrl = in.readString();
            }
            else {
                // Final fields need a value on every path, so each version gate on one has an else
                // branch; non-final flags without one keep their initializers.
                feedbackUrl = "";
            }
            if (version >= 12) {
                privacyPolicyUrl = in.readString();
                termsUrl = in.readString();
            }
            else {
                privacyPolicyUrl = "";
                termsUrl = "";
            }
            // No else branch: below version 11 enableRotate keeps its false initializer.
            if (version >= 11) {
                enableRotate = in.readByte() == 0;
            }
            if (version >= 10) {
                enableCloudLogin = in.readByte() == 0;
                enableShare = in.readByte() == 0;
                cloudUploadUrl = in.readString();
                cloudDownloadUrl = in.readString();
            }
            else {
                cloudUploadUrl = "";
                cloudDownloadUrl = "";
            }
            if (version >= 9) {
                // These, and the flags down to showEditorHint, use 1 for true rather than the
                // inverted form.
                enableMultiTrack = in.readByte() == 1;
                enableTransitionPanel = in.readByte() == 1;
            }

            if (version >= 8) {
                enableVoiceover = in.readByte() == 1;
            }

            if (version >= 7) {
                enableProxy = in.readByte() == 1;
                // Its initializer is true, so parcels older than version 7 or without the tag
                // leave it true.
                legacyExportMode = in.readByte() == 1;
            }
            if (version >= 6) {
                enableHighlight = in.readByte() == 1;
            }
            if (version >= 5) {
                languageCode = in.readString();
            }
            if (version >= 4) {
                enableAutoSubtitle = in.readByte() == 1;
            }
            // The version-2 block precedes the version-3 one, and the writer follows the same
            // order; swapping either side would misread both bytes.
            if (version >= 2) {
                showEditorHint = in.readByte() == 1;
            }
            if (version >= 3) {
                // Inverted: zero means shown.
                showStickerPanel = in.readByte() == 0;
            }
            // Tagged parcels of any version carry this; untagged ones set it to null.
            cloudAuthInfo = in.readParcelable(CloudAuthorizationInfo.class.getClassLoader());
        }
        else {
            feedbackUrl = "";
            privacyPolicyUrl = "";
            termsUrl = "";
            cloudUploadUrl = "";
            cloudDownloadUrl = "";
            cloudAuthInfo = null;
            // Rewind after assigning the finals so the body below starts at the first byte; flags
            // set only inside version gates keep their initializers.
            in.setDataPosition(beginPosition);
        }
        // Body shared by tagged and untagged parcels, read in the exact order writeToParcel writes
        // it.
        maxTrackCount = in.readInt();
        maxClipCount = in.readInt();
        thumbnailWidth = in.readInt();
        thumbnailHeight = in.readInt();
        timelineHeight = in.readInt();
        // These interaction flags use the ordinary encoding, nonzero meaning true.
        enableDragDrop = in.readByte() != 0;
        enableKeyboardShortcuts = in.readByte() != 0;
        enableGestureZoom = in.readByte() != 0;
        enableSwipeDelete = in.readByte() != 0;
        enableLongPress = in.readByte() != 0;
        enableAnimation = in.readByte() != 0;
        fontName = in.readString();
        enableHaptic = in.readByte() != 0;
        themeName = in.readString();

        localeTag = in.readString();
        enableDarkMode = in.readByte() != 0;

        // 读取内联布尔字段
        showTimeline = in.readByte() == 0;
        // From showTimeline on the line above through showEffectPanel every flag is inverted: the
        // writer emits 0 for true.
        showToolbar = in.readByte() == 0;
        showRuler = in.readByte() == 0;
        showPreview = in.readByte() == 0;
        showTrackHeader = in.readByte() == 0;
        showZoomControl = in.readByte() == 0;
        showUndoButton = in.readByte() == 0;
        showExportButton = in.readByte() == 0;
        showFullscreenButton = in.readByte() == 0;
        showHelpButton = in.readByte() == 0;
        showMenu = in.readByte() == 0;
        showStatusBar = in.readByte() == 0;
        showTip = in.readByte() == 0;
        showAdBanner = in.readByte() == 0;
        showMusicPanel = in.readByte() == 0;
        showFilterPanel = in.readByte() == 0;
        showEffectPanel = in.readByte() == 0;

        // Back to ordinary encoding: nonzero means shown.
        showUpgradeBanner = in.readByte() != 0;

        musicFolder = in.readString();
        exportFolder = in.readString();
        logFolder = in.readString();
        cacheFolder = in.readString();
        resourceFolder = in.readString();
        fontFolder = in.readString();
        tempFolder = in.readString();
        enableDebugLog = in.readByte() != 0;
        apiEndpoint = in.readString();
        // Read after apiEndpoint, the order the writer uses, not the order the fields are
        // declared.
        serviceToken = in.readString();

    }

    /**
     * Rebuilds instances by running the Parcel constructor, so both tagged and untagged parcels
     * are accepted.
     */
    public static final Creator<UIConfiguration> CREATOR = new Creator<UIConfiguration>() {
        @Override
        public UIConfiguration createFromParcel(Parcel in) {
            return new UIConfiguration(in);
        }

        @Override
        public UIConfiguration[] newArray(int size) {
            return new UIConfiguration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("181127uiconfig");
        // Always version 14, so this class's reader takes every gated block; a new header field
        // needs a higher number here and a new gate at the top of the constructor's chain, or
        // older parcels would be misread.
        dest.writeInt(14);

        // Inverted to match the constructor: true is written as 0.
        dest.writeByte((byte) (enableSnapping ? 0 : 1));
        dest.writeByte((byte) (enableAutoSave ? 0 : 1));
        dest.writeByte((byte) (enableCloudBackup ? 0 : 1));
        dest.writeByte((byte) (enableTutorial ? 0 : 1));

        // The version-13 field; the version-12 pair follows.
        dest.writeString(feedbackUrl);

        dest.writeString(privacyPolicyUrl);
        dest.writeString(termsUrl);
        dest.writeByte((byte) (enableRotate ? 0 : 1));


        dest.writeByte((byte) (enableCloudLogin ? 0 : 1));
        dest.writeByte((byte) (enableShare ? 0 : 1));

        dest.writeString(cloudUploadUrl);
        dest.writeString(cloudDownloadUrl);
        // From here to showEditorHint a 1 means true; showStickerPanel below switches back to the
        // inverted form.
        dest.writeByte((byte) (enableMultiTrack ? 1 : 0));
        dest.writeByte((byte) (enableTransitionPanel ? 1 : 0));
        dest.writeByte((byte) (enableVoiceover ? 1 : 0));
        dest.writeByte((byte) (enableProxy ? 1 : 0));
        dest.writeByte((byte) (legacyExportMode ? 1 : 0));
        dest.writeByte((byte) (enableHighlight ? 1 : 0));
        dest.writeString(languageCode);
        dest.writeByte((byte) (enableAutoSubtitle ? 1 : 0));
        dest.writeByte((byte) (showEditorHint ? 1 : 0));
        dest.writeByte((byte) (showStickerPanel ? 0 : 1));

        
        // writeParcelable records the class name first, so a null cloudAuthInfo is written as null
        // and reads back as null.
        dest.writeParcelable(cloudAuthInfo, flags);


        // Body layout begins; it matches what an untagged parcel holds, which is why the
        // constructor can rewind and read it directly.
        dest.writeInt(maxTrackCount);
        dest.writeInt(maxClipCount);
        dest.writeInt(thumbnailWidth);
        dest.writeInt(thumbnailHeight);
        dest.writeInt(timelineHeight);
        dest.writeByte((byte) (enableDragDrop ? 1 : 0));
        dest.writeByte((byte) (enableKeyboardShortcuts ? 1 : 0));
        dest.writeByte((byte) (enableGestureZoom ? 1 : 0));
        dest.writeByte((byte) (enableSwipeDelete ? 1 : 0));
        dest.writeByte((byte) (enableLongPress ? 1 : 0));
        dest.writeByte((byte) (enableAnimation ? 1 : 0));
        dest.writeString(fontName);
        dest.writeByte((byte) (enableHaptic ? 1 : 0));
        dest.writeString(themeName);
        dest.writeString(localeTag);
        dest.writeByte((byte) (enableDarkMode ? 1 : 0));

        // Inverted show switches, in the constructor's order; showUpgradeBanner after them is not
        // inverted.
        dest.writeByte((byte) (showTimeline ? 0 : 1));
        dest.writeByte((byte) (showToolbar ? 0 : 1));
        dest.writeByte((byte) (showRuler ? 0 : 1));
        dest.writeByte((byte) (showPreview ? 0 : 1));
        dest.writeByte((byte) (showTrackHeader ? 0 : 1));
        dest.writeByte((byte) (showZoomControl ? 0 : 1));
        dest.writeByte((byte) (showUndoButton ? 0 : 1));
        dest.writeByte((byte) (showExportButton ? 0 : 1));
        dest.writeByte((byte) (showFullscreenButton ? 0 : 1));
        dest.writeByte((byte) (showHelpButton ? 0 : 1));
        dest.writeByte((byte) (showMenu ? 0 : 1));
        dest.writeByte((byte) (showStatusBar ? 0 : 1));
        dest.writeByte((byte) (showTip ? 0 : 1));
        dest.writeByte((byte) (showAdBanner ? 0 : 1));
        dest.writeByte((byte) (showMusicPanel ? 0 : 1));

        dest.writeByte((byte) (showFilterPanel ? 0 : 1));
        dest.writeByte((byte) (showEffectPanel ? 0 : 1));

        dest.writeByte((byte) (showUpgradeBanner ? 1 : 0));

        dest.writeString(musicFolder);
        dest.writeString(exportFolder);
        dest.writeString(logFolder);
        dest.writeString(cacheFolder);
        dest.writeString(resourceFolder);
        dest.writeString(fontFolder);
        dest.writeString(tempFolder);
        dest.writeByte((byte) (enableDebugLog ? 1 : 0));
        dest.writeString(apiEndpoint);
        // Last value written; a new body field appended here must be read after serviceToken in
        // the constructor.
        dest.writeString(serviceToken);

    }

}
