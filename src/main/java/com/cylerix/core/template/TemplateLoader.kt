/*
 * Exposes template text parsing, text replacement and template loading as static calls that Java
 * can reach. Parsing and replacement go to TemplateParserUtils. Loading first parses the template
 * info from the path and then runs an ETemplateLoader with the app context. Its engine result is
 * attached to the parsed info before the listener is told.
 */
package com.cylerix.core.template

import com.cylerix.core.AlvaZa
import com.cylerix.core.listener.TemplateLoadListener
import com.cylerix.core.template.model.AETextInfo
import com.syvitia.video.ae.template.api.ETemplateLoader
import com.syvitia.video.ae.template.api.listener.ETemplateLoadListener
import com.syvitia.video.ae.template.api.model.ETemplateInfo
import java.io.File

class TemplateLoader {

    companion object {

        /**
         * 解析文字内容
         */
        @JvmStatic
        fun parse(key: String, file: File): String {
            return TemplateParserUtils.parseText(key, file)
        }

        /**
         * 替换文字内容
         */
        @JvmStatic
        fun replaceText(aeTextInfo: AETextInfo?, compPath: String?, customContent: String?, content: String?): String? {
            // The return value is the content argument as passed in, so the outcome of this call
            // does not reach the caller.
            TemplateParserUtils.replaceText(aeTextInfo, compPath, customContent, content)
            return content
        }

        /**
         * 加载模板文件
         */
        @JvmStatic
        fun load(path: String, listener: TemplateLoadListener) {
            // When parsing returns null, the listener gets code -1 with an empty message and no
            // ETemplateLoader is created.
            val templateInfo = TemplateParserUtils.parseTemplateInfo(path) ?: run {
                listener.onLoadFailed(-1, "")
                return
            }
            val templateLoader = ETemplateLoader(path)
            templateLoader.load(AlvaZa.getContext(), object : ETemplateLoadListener {
                override fun onLoadComplete(templateInfo2: ETemplateInfo) {
                    // The engine info is stored on the parsed info before onLoaded, so the
                    // listener receives both in one object.
                    templateInfo.eTemplateInfo = templateInfo2
                    listener.onLoaded(templateInfo)
                }

                override fun onLoadFailed(errorCode: Int, errorMsg: String) {
                    listener.onLoadFailed(errorCode, errorMsg)
                }
            })
        }

    }
}
