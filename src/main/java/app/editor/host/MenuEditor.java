/*
 * Declares the callbacks an edit menu fires at its editor. Most methods are abstract button
 * handlers with no arguments, a few pass a value (the mute flag, a progress, a confirmed flag),
 * and some are queries the implementer answers. Each implementing class must supply every abstract
 * method. The methods from getMenuMode down have default bodies that do nothing, return 0 or
 * return false, so an implementer overrides only the ones it serves.
 */
package app.editor.host;

import com.cylerix.model.CollageInfo;

/**
 * The edit menu's buttons, handed to EditMenuFragment.setEditor; EditorPanelController implements it.
 * Buttons whose handler the editor does not have do nothing.
 */
public interface MenuEditor {
    void onMatchCut();
    void onFreeze();
    void onTextEdit();
    void onNewText();
    void onSticker();
    void onVideoInfo();
    void onToning();
    void onMatchCutVoice();
    void onChroma();
    void onReset();
    void onCopy();
    void onCutout();
    /**
     * getCurrentIndex and getItemCount, like the other non-void methods above, have no default
     * body, so each implementer must return its own values.
     */
    int getCurrentIndex();
    void onMuteChanged(boolean mute);
    int getItemCount();
    void onCopyScene();
    boolean isSelectable();
    void onCrop();
    void onAdjust(boolean confirmed);
    void onSplit();
    void onTextPicture();
    void onDoodle();
    void onMosaic();
    void onVipAction();
    void onStop();
    void onExtractMusic();
    void onSoundEffects();
    void onAnimGroup();
    void onMask();
    void onFilter();
    void onAudioDilute();
    /**
     * The interface sets no rule on this value, so a caller gets whatever the implementer returns,
     * null included.
     */
    CollageInfo getCurrentCollage();
    void onAlpha();
    void onMusic();
    void onPipUp();
    void onRecordAudio();
    void onNewFilter();
    void onTransition();
    void onMusicEdit();
    void onEffect();
    boolean canIdentifyText();
    void onVolume();
    void onStyle();
    void onDelete();
    void onEdit();
    void onVoiceChange();
    void onMixMode();
    void onMosaicErase();
    void onTextStyle();
    void onSubtitleAnimation();
    void onSubtitleStyleAlt();
    void onBeauty();
    /**
     * isSelectable, canIdentifyText and canEdit must be answered by every implementer, even one
     * that keeps no such state.
     */
    boolean canEdit();
    void onWatermark();
    void onProgress(int progress);
    void onPipAnim();
    void onPlay();
    void onPipDown();
    void onNewAdjust();
    void onTextMenu();
    void onPause();
    void onSpeed();
    void onReplace();
    void onAudioEdit();
    void onPaste();
    void onCutoutEnd();
    void onProportion();
    void onBackground();
    void onRotate();
    void onMirrorHorizontal();
    void onReverse();
    void onAudioReplace();
    void onFade();
    void onExport();
    void onBack();

    default int getMenuMode() { return 0; }
    default boolean isStickerRedShown() { return false; }
    default void onAddWatermark() {}
    default void onAnimIn() {}
    default void onAnimOut() {}
    default void onBatchText() {}
    default void onBeatPoint() {}
    default void onCancelLevelFour() {}
    default void onCancelLevelThree() {}
    default void onCurveSpeed() {}
    default void onIdentifyLyrics() {}
    default void onIdentifySubtitles() {}
    default void onKeyframe() {}
    default void onMirrorVertical() {}
    default void onMosaicCopy() {}
    default void onNewWatermark() {}
    default void onPipLevel() {}
    default void onPipSwitch() {}
    /**
     * The default body also ignores type, so a recognize request of any type is dropped unless it
     * is overridden.
     */
    default void onRecognizeText(int type) {}
    default void onSwitchToPip() {}
    default void onTextAlign() {}
    default void onTextColor() {}
    default void onTextFont() {}
    default void onTime() {}
    /**
     * The default discards shown, so an implementer that keeps this state has to override it.
     */
    default void setWatermarkRedShown(boolean shown) {}
}
