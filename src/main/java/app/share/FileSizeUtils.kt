package app.share

import java.io.File
import java.text.DecimalFormat

/**
 * Size of the file at a path as short text, e.g. "850 B", "12.4 KB", "3.2 MB"; a missing file
 * counts as 0 bytes.
 */
object FileSizeUtils {
    @JvmStatic
    fun formatFileSize(path: String?): String {
        var size = if (path == null) 0.0 else File(path).length().toDouble()
        val units = arrayOf("B", "KB", "MB", "GB")
        var unit = 0
        while (size >= 1024 && unit < units.size - 1) {
            size /= 1024
            unit++
        }
        return DecimalFormat("#0.#").format(size) + " " + units[unit]
    }
}
