/*
 * Extracts zip archives into a directory, either from an app asset or from a file on disk. Both
 * methods check each entry's target with ensureInside before creating it, so an entry that
 * resolves outside the destination stops extraction with an IOException. unzipFile can also delete
 * the source archive afterwards. It returns the single top-level folder when the output holds
 * exactly one directory.
 */
package com.cylerix.core.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class Unzip {
    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator
     * added to the prefix stops "/out/data2" from matching the base "/out/data", while the base
     * itself is still accepted.
     */
    private static void ensureInside(String baseDir, File target) throws IOException {
        String base = new File(baseDir + File.separator).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + target.getPath());
        }
    }

    /**
     * Reads entries one after another from the asset stream. Each file's bytes are read right
     * after getNextEntry positions the stream on that entry, and existing files are overwritten.
     */
    public static void unzipAsset(Context context, String zipFile, String destination) throws Exception {
        ZipInputStream inZip = new ZipInputStream(context.getAssets().open(zipFile));
        ZipEntry zipEntry;
        String szName = "";
        while ((zipEntry = inZip.getNextEntry()) != null){
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()){
                //获取部件的文件夹名
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(destination + File.separator + szName);
                ensureInside(destination, folder);
                folder.mkdirs();
            }else{
                Log.e("Unzip", destination + File.separator + szName);
                File file = new File(destination + File.separator + szName);
                ensureInside(destination, file);
                if (!file.exists()){
                    Log.e("Unzip", "Create the file:" + destination + File.separator + szName);
                    // Creates the parents here because a file entry can appear before, or without,
                    // its directory entry.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                FileOutputStream out = new FileOutputStream(file);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = inZip.read(buffer)) != -1){
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }


    public static String unzipFile(File file, String outputDir,boolean deleteFile)
            throws IOException {
        ZipFile zipFile = new ZipFile(file);
        try {
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) entries.nextElement();
            if (entry.isDirectory()) {
                //创建文件夹
                String entryName = entry.getName();
                // The joined path is encoded as ISO-8859-1 bytes and read back as GB2312.
                // outputDir goes through the same conversion before ensureInside, so both sides of
                // the check use the same encoding.
                String dirPath = new String((outputDir + File.separator + entryName).getBytes("8859_1"), "GB2312");
                File dirFile = new File(dirPath);
                ensureInside(new String(outputDir.getBytes("8859_1"), "GB2312"), dirFile);
                dirFile.mkdirs();
            } else {
                InputStream inputStream = zipFile.getInputStream(entry);
                String name = outputDir + File.separator + entry.getName();
                String distPath = new String(name.getBytes("8859_1"), "GB2312");
                File distFile = new File(distPath);
                try {
                    ensureInside(new String(outputDir.getBytes("8859_1"), "GB2312"), distFile);
                } catch (IOException e) {
                    // Closes the entry stream before rethrowing, because the finally block only
                    // closes the ZipFile.
                    inputStream.close();
                    throw e;
                }
                if (!distFile.exists()) {
                    File parentFile = distFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    distFile.createNewFile();
                }
                OutputStream outputStream = new FileOutputStream(distFile);
                int len = 0;
                // Uses a 1 MiB buffer, and the loop ends when read returns 0 or less.
                byte buf[] = new byte[1024 * 1024];
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }
                inputStream.close();
                outputStream.close();
            }
        }
        } finally {
            // Runs even when extraction fails, so the deletion and the listing below only happen
            // after every entry was written.
            zipFile.close();
        }

        if (deleteFile) {
            //这里删除源文件
            file.delete();
        }
        File dir = new File(outputDir);
        //判断解压出来的是否为文件夹
        if (dir.listFiles().length == 1) {
            if (dir.listFiles()[0].isDirectory()) {
                return dir.listFiles()[0].getAbsolutePath();
            }
        }


        return outputDir;
    }
}
