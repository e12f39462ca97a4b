/*
 * Copies bytes from a stream, or from a file path, into a file at newPath in 2 KB chunks.
 */
package app.fileio

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileUtils2 {
    companion object {
        @Throws(IOException::class)
        fun copyStream(inputStream: InputStream?, newPath: String?) {
            // The nested finally blocks close the output, and also the input even when opening the
            // output throws.
            try {
                val outputStream = FileOutputStream(newPath)
                try {
                    val b = ByteArray(2048)
                    var read = 0
                    while (inputStream!!.read(b).also { read = it } != -1) {
                        outputStream.write(b, 0, read)
                    }
                    outputStream.flush()
                } finally {
                    outputStream.close()
                }
            } finally {
                inputStream?.close()
            }
        }

        @Throws(IOException::class)
        fun copyFile(
            sourcePath: String?, newPath: String
        ) {
            val file = File(sourcePath)
            // A missing source is skipped silently: no copy is made and no exception is thrown.
            if (file.exists()){
                copyStream(FileInputStream(sourcePath), newPath)
            }
        }
    }
}
