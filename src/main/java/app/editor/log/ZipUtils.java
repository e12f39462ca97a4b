/*
 * Builds a zip archive named after the source file or folder inside a target folder. The archive
 * is written by recursing through the source tree. zipFile opens one ZipOutputStream and passes it
 * down through addToZip. addToZip adds a folder entry and then recurses into each child of a
 * folder, or streams a file's bytes into an entry. Entry names are built from the path relative to
 * the source folder.
 */
package app.editor.log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * 压缩文件
     *
     * @param sourcePath 带压缩的文件或者文件夹
     * @param ZipPath    压缩结果文件夹
     * @throws Exception
     */
    public static void zipFile(String sourcePath, String ZipPath) throws Exception {

        File zipTarget = new File(sourcePath);
        File zipLocation = new File(ZipPath);

        // The output folder is created when it is missing, so the FileOutputStream below can open
        // the archive.
        if (!zipLocation.exists()) {
            zipLocation.mkdirs();
        }
        ZipOutputStream zos = null;

        String fullZipName = zipTarget.getName() + ".zip";

        // For example, a source at /x/logs gives the archive <ZipPath>/logs.zip.
        zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(
                new File(ZipPath, fullZipName))));

        try {
            // An empty starting path keeps the source folder's own name out of the entries. For
            // example, logs/a.txt and logs/sub/b.txt become "a.txt", "sub/" and "sub/b.txt".
            addToZip(zos, zipTarget, "");
        } finally {
            // Closing the stream writes the zip's central directory. It runs in finally, so the
            // file handle is released even when adding fails.
            zos.close();
        }
    }

    /**
     * @param zos       输出的压缩流
     * @param zipTarget 带压缩的文件或者文件夹
     * @param path      当前压缩文件在压缩文件包内的地址
     * @throws Exception
     */
    public static void addToZip(ZipOutputStream zos, File zipTarget, String path)
            throws Exception {

        if (zipTarget.isDirectory()) {
            File[] listFiles = zipTarget.listFiles();
            if (path.length() > 0) {
                // A folder below the root gets its own entry ending in "/", so empty subfolders
                // still appear in the archive.
                zos.putNextEntry(new ZipEntry(path + "/"));
            }
            path = path.length() == 0 ? "" : path + "/";

            for (int i = 0; i < listFiles.length; i++) {
                addToZip(zos, listFiles[i], path + listFiles[i].getName());
            }
        } else {
            FileInputStream fis = new FileInputStream(zipTarget);
            try {
                // putNextEntry closes any entry still open, so there is no explicit closeEntry
                // between files.
                zos.putNextEntry(new ZipEntry(path));
                byte[] buffer = new byte[1024];
                int count = 0;
                // The loop stops at -1 (end of file). The > 0 test also stops on a 0-byte read,
                // which does not happen with a non-empty buffer.
                while ((count = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, count);
                }
            } finally {
                fis.close();
            }
        }
    }
}
