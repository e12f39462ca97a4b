package com.cylerix.core.listener;

import com.cylerix.core.template.model.TemplateInfo;

/**
 * The interface Template load listener.
 */
public interface TemplateLoadListener {
    /**
     * On loaded.
     *
     * @param template the template
     */
    void onLoaded(TemplateInfo template);

    /**
     * On load failed.
     *
     * @param errorCode the error code
     * @param errorDes  the error description
     */
    void onLoadFailed(int errorCode, String errorDes);
}
