/*
 * Asks the tools module for WelraRel data and hands the result to the callback given to the
 * constructor; the same callback is also passed to PayPresenter.
 */
package app.welrarel.impl;

import com.cylerix.core.api.core.listener.ApiCallback;
import com.cylerix.core.api.entities.WelraRelEntities;
import com.cylerix.core.module.ConfigService;

import app.welrarel.WelraRelListView;
import app.pay.presenter.PayPresenter;

/**
 * Loads the pay guide for a list screen and reports the result to a WelraRelListCallback.
 */
public class WelraRelListPresenter extends PayPresenter implements WelraRelListView {
    public WelraRelListCallback view6;


    public WelraRelListPresenter(WelraRelListCallback cb) {
        super(cb);
        view6 = cb;
    }

    public void loadWelraRel() {
        // The request's ApiCallback is built with PayPresenter's getApiRecycler().
        ConfigService.getInstance().getToolsModule().getWelraRel2(new ApiCallback<WelraRelEntities>(getApiRecycler()) {
            @Override
            public void onResult(int code, WelraRelEntities data) {
                // Only code 0 counts as success. A success with null data still calls onSuccess
                // with a null list, so the callback must handle null.
                if (code == 0) {
                    view6.onSuccess(data != null ? data.list : null);
                } else {
                    view6.onError(code);
                }
            }
        });
    }

}
