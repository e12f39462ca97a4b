/*
 * Backs a WelraRel screen. It copies a template's fields into a TemplateCache and saves it through
 * the template module, opens a URL in BrowseWebActivity, reads the "score_pop_up" function flag,
 * and loads WelraRel data. The constructor's callback is kept by PayPresenter and also in view4,
 * which receives the load results.
 */
package app.welrarel.impl;

import android.content.Context;

import com.cylerix.common.browse.BrowseWebActivity;
import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.dao.model.TemplateCache;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.function.template.model.AETemplateInfo;

import app.welrarel.WelraRelView;
import app.pay.presenter.PayPresenter;
import app.share.SafeParser;

public class WelraRelPresenter extends PayPresenter implements WelraRelView {
    public WelraRelViewCallback view4;

    public WelraRelPresenter(WelraRelViewCallback cb) {
        super(cb);
        view4 = cb;
    }

    /**
     * Each cache field is taken from the matching AETemplateInfo getter. The string service id
     * becomes the numeric cache id through SafeParser.toLong. The filled cache is handed to the
     * template module's saveCache.
     */
    public void cacheTemplate(AETemplateInfo mainInfo) {
        TemplateCache cache = new TemplateCache();
        cache.setUrl(mainInfo.getUrl());
        cache.setCoverUrl(mainInfo.getIconPath());
        cache.setName(mainInfo.getName());
        cache.setWidth(mainInfo.getCoverWidth());
        cache.setHeight(mainInfo.getCoverHeight());
        cache.setVideoUrl(mainInfo.getVideoUrl());
        cache.setPictureCount(mainInfo.getPicNum());
        cache.setVideoCount(mainInfo.getVideoNum());
        cache.setTextCount(mainInfo.getTextNum());
        cache.setPayStatus(mainInfo.getPayStatus());
        cache.setSortId(mainInfo.getSortId());
        cache.setId(SafeParser.toLong(mainInfo.getServiceId()));
        cache.setJumpUrl(mainInfo.getJumpUrl());
        cache.setGifCoverUrl(mainInfo.getGifUrl());
        cache.setSortId(mainInfo.getSortId());
        cache.setAuthorJson(mainInfo.getAuthorInfoJson());
        cache.setAiFlag(mainInfo.getAiFlag());
        cache.setAiNumber(mainInfo.getAiNumber());
        CoreService.getInstance().getTemplateModule().saveCache(cache);
    }

    public void openTemplate(String url, Context context) {
        BrowseWebActivity.startWithUrl(context, url);
    }

    /**
     * Returns whatever the tools module reports for the function named "score_pop_up".
     */
    public boolean shouldShowScorePopup() {
       return ConfigService.getInstance().getToolsModule().isFunctionEnabled("score_pop_up");
    }

    public void loadWelraRel() {
        ConfigService.getInstance().getToolsModule().getWelraRel2(new ApiCallback<WelraRelEntities>(getApiRecycler()) {
            @Override
            public void onResult(int code, WelraRelEntities data) {
                // Code 0 calls onSuccess, passing null when data is null; any other code is passed
                // unchanged to onError.
                if (code == 0) {
                    view4.onSuccess(data != null ? data.list : null);
                } else {
                    view4.onError(code);
                }
            }

        });
    }



}
