/*
 * Background function that picks one shader at construction: a colour overlay, a blurred transform
 * of the media itself, or a texture overlay loaded from a media path. getShaders wraps that shader
 * in a fresh list on each call, and update pushes the current blur value into it.
 */
package com.syvitia.video.premiere.api.function.impl.shader;

import com.syvitia.video.framework.api.shader.FCommonShader;
import com.syvitia.video.premiere.api.function.IShaderFunction;
import com.syvitia.video.premiere.api.model.EBackgroundObject;
import com.syvitia.video.premiere.api.model.EMediaObject;

import java.util.ArrayList;

import vdeg.filter.ColorOverlayFilter;
import vdeg.filter.TextureOverlayFilter;
import vdeg.filter.TransformShader;

public class EBackground implements IShaderFunction {
    private EMediaObject mediaObject;
    private EBackgroundObject backgroundObject;
    private FCommonShader shader;

    /**
     * Colour wins first: with isUseColorBackground false and isSameScene true, the media and blur
     * value build a TransformShader; with both false, the background's media path is loaded
     * instead.
     */
    public EBackground(EBackgroundObject background, EMediaObject media) {
        backgroundObject = background;
        mediaObject = media;
        //先检测是否使用颜色提取背景
        if (background.isUseColorBackground()) {
            shader = new ColorOverlayFilter(background.getColor());
        } else {
            //判断是否采用场景背景
            if (background.isSameScene()) {
                shader = new TransformShader(media, background.getBlurValue());
            } else {
                shader = new TextureOverlayFilter(false, background.getMediaPath(), background.getBlurValue());
            }
        }
    }

    public EBackgroundObject getBackgroundObject() {
        return backgroundObject;
    }

    @Override
    public int getFunctionId() {
        return shader.getId();
    }

    public EMediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public ArrayList<FCommonShader> getShaders() {
        ArrayList<FCommonShader> ret = new ArrayList<>();
        ret.add(this.shader);
        return ret;
    }

    public void update() {
        // Shader kind is fixed at construction, so switching colour or scene settings needs a new
        // EBackground; a colour overlay is left untouched here.
        if (shader instanceof TransformShader) {
            ((TransformShader) shader).setStrength(backgroundObject.getBlurValue());
        } else if (shader instanceof TextureOverlayFilter) {
            ((TextureOverlayFilter) shader).setStrength(backgroundObject.getBlurValue());
        }
    }
}
