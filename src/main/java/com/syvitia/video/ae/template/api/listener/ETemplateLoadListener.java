/*
 * Receives a loaded template's info, or an error code and message on failure.
 */
package com.syvitia.video.ae.template.api.listener;

import com.syvitia.video.ae.template.api.model.ETemplateInfo;

public interface ETemplateLoadListener {

    void onLoadComplete(final ETemplateInfo templateInfo);

    void onLoadFailed(int error, String msg);
}
