/*
 * Registers fonts from the given paths, then copies each returned font's file into the font
 * directory and stores it as downloaded, logging each destination path.
 */
package editor.impl

import android.util.Log
import app.editor.log.FileUtils2
import app.media.PathUtils
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import java.io.File
import java.util.concurrent.Callable

class FontImportLoggedTask(private val fontPaths: ArrayList<String>): Callable<Any> {
    override fun call(): Any {
        val fontList: List<TextFontNewDBInfo> = CoreService.getInstance().textModule.addFontsFromPaths(fontPaths)
        if (fontList.isEmpty().not()) {
            for (info in fontList) {
                val url = info.url
                val localPath =
                    "${PathUtils.getFontDirPath()}${File.separator}${url.hashCode()}${FileUtil.getFileExtension(url)}"
                Log.e("inputTextFontList:", "copy:$localPath")
                FileUtils2.copyPath(url, localPath)
                info.localPath = localPath
                info.isDownLoaded = true
                CoreService.getInstance().textModule.insertFont(info)
            }
        }
        // The value is not a result flag; the presenter's continuation ignores it.
        return false
    }

}
