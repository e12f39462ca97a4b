/*
 * Static helpers for files and folders that report failure through booleans, null or empty results
 * rather than by throwing. Copying walks folders with copyFileOrDir, copyDirectory and copyFile.
 * Deleting goes deleteFileOrDir, then deleteDirectory, clearDirectory and deleteFile. The sync
 * flag passed through the delete calls makes deleteFile rename an entry before removing it.
 * prepareFile is the common step before writing. It removes a folder that sits where the file
 * should go and creates the parent folders, so copyFile, canCreateFile and writeStringIfPrepared
 * can open an output stream without a missing-parent failure.
 */
package app.editor.log;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils2 {

    /**
     * 安静地关闭流，关闭时的异常只打印不抛出
     *
     * @param closeable 需要关闭的对象
     */
    public static final void closeQuietly(Closeable closeable) {
        // A null argument is ignored, so callers can close streams that were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param srcFile    源文件或则文件夹
     * @param targetFile 目标文件夹或文件
     * @return 是否拷贝成功
     * @brief 拷贝有可能修改文件时间戳　返回值需要关注
     */
    public static boolean copyFileOrDir(File srcFile, File targetFile) {
        if (srcFile != null && targetFile != null) {
            // A source that is neither a folder nor a regular file, for example a missing path,
            // gives false without touching the target.
            return srcFile.isDirectory() ? copyDirectory(srcFile, targetFile) : (!srcFile.isFile() ? false : copyFile(srcFile, targetFile));
        } else {
            return false;
        }
    }

    public static boolean copyPath(String srcPath, String targetPath) {
        // An empty or null path on either side gives false before any File is built.
        return TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(targetPath) ? false : copyFileOrDir(new File(srcPath), new File(targetPath));
    }

    /**
     * 拷贝文件，拷贝过程中出错时删除目标文件
     *
     * @param sourceFile 源文件
     * @param desFile    目标文件
     * @return 是否操作成功
     * @brief 拷贝有可能修改文件时间戳　返回值需要关注
     */
    public static boolean copyFile(File sourceFile, File desFile) {
        if (sourceFile == null || desFile == null) {
            return false;
        }

        FileOutputStream fo = null;
        FileInputStream fi = null;

        try {
            // With bMustCreateFile false and a non-null desFile, prepareFile deletes a folder that
            // stands at desFile and creates its parent folders.
            if (!sourceFile.exists() || prepareFile(desFile, false, false) == null) {
                return false;
            }

            fi = new FileInputStream(sourceFile);
            fo = new FileOutputStream(desFile);
            // Data moves in 4096-byte chunks, and write uses only the count actually read, so the
            // last partial chunk is written correctly.
            byte[] bt = new byte[4096];

            while (true) {
                int read = fi.read(bt);
                if (read == -1) {
                    break;
                }

                fo.write(bt, 0, read);
            }
            fo.flush();
        } catch (Exception e) {
            // The output stream is closed before the delete so the partial target can be removed.
            // Closing it again in finally is harmless because closeQuietly swallows any error.
            closeQuietly(fo);
            deleteFileOrDir(desFile);
            return false;
        } finally {
            closeQuietly(fi);
            closeQuietly(fo);
        }

        return true;
    }

    /**
     * 文件复制
     *
     * @param sourceFile   源文件夹
     * @param targetFolder 目标文件夹
     * @return 收否操作成功
     * @brief 拷贝有可能修改文件时间戳　返回值需要关注
     */
    public static boolean copyDirectory(File sourceFile, File targetFolder) {
        try {

            // True means every child entry was copied and no exception escaped.
            targetFolder.mkdirs();
            // With no entries, or when listFiles returns null, nothing is copied and true is
            // returned.
            boolean allCopied = true;

            File[] fileList = sourceFile.listFiles();
            if (fileList != null) {

                for (File file : fileList) {
                    // The copy call comes before && allCopied, so short-circuiting never skips
                    // later entries after a failure. Each child is still attempted, and the result
                    // only remembers that something failed.
                    allCopied = copyFileOrDir(file, new File(targetFolder, file.getName())) && allCopied;
                }
            }

            return allCopied;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 创建文件夹
     *
     * @param path 文件夹路径
     */
    public static void createDirs(File path) {
        createDirsReplacingFile(path, false);
    }


    /**
     * 递归创建文件夹
     *
     * @param path             文件夹路径
     * @param syncDeleteIfFile 当节点存在file时是否强制删除
     * @brief 文夹递归创建
     */
    public static void createDirsReplacingFile(File path, boolean syncDeleteIfFile) {
        if (path == null) {
            return;
        }

        // 已经有个文件存在就先删除
        if (path.exists() && !path.isDirectory()) {
            // The message is logged only once StartupFlags.initialized is set. The delete happens
            // either way.
            if (StartupFlags.initialized) {
                UiLogger.logError("createDirs: has file: " + path.getAbsolutePath());
            }

            // A regular file at this path would block mkdirs, so it is deleted first. The result
            // of mkdirs is not checked.
            deleteFile(path, syncDeleteIfFile);
        }

        path.mkdirs();
    }

    public static void createDirsForPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        createDirs(new File(path));
    }

    /**
     * @brief can create file
     */
    public static boolean canCreateFile(File file) {
        // This returns false only when file is null or createNewFile throws IOException. An
        // existing file counts as creatable.
        return prepareFile(file, true, false) != null;
    }


    /**
     * 递归删除文件夹中的内容和本身
     *
     * @param path 文件或者文件夹的路径
     * @return 操作是否成功
     */
    public static boolean deleteFileOrDir(File path) {
        return deleteFileOrDirWithRename(path, false);
    }

    public static boolean deleteFileOrDirWithRename(File path, boolean sync) {
        // A null or missing path gives false. Folders are removed recursively, and the sync flag
        // is passed through.
        return path != null && path.exists() ? (path.isDirectory() ? deleteDirectory(path, sync) : deleteFile(path, sync)) : false;
    }

    /**
     * 根据路径删除文件或者文件夹
     *
     * @param path 文件夹路径
     * @return 操作是否成功
     */
    public static boolean deletePath(String path) {
        // An empty path means there is nothing to delete, so it is reported as success.
        return TextUtils.isEmpty(path) ? true : deleteFileOrDir(new File(path));
    }

    /**
     * 删除文件
     */
    public static boolean deleteFile(File file, boolean sync) {
        if (file != null && file.exists()) {

            // 先重命名再删除，失败时再直接删除
            if (sync) {
                try {
                    // With sync, the entry is first renamed to its absolute path plus "-" and the
                    // current millis, then deleted under that new name.
                    File newFile = new File(file.getAbsolutePath() + "-" + System.currentTimeMillis());
                    if (file.renameTo(newFile) && newFile.delete()) {
                        return true;
                    }
                } catch (Throwable e) {
                }
            }

            // This is reached when sync is off or the rename-then-delete failed. If the rename
            // worked but the delete did not, the original name no longer exists and this returns
            // false.
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * 清空文件夹
     */
    public static boolean clearDirectory(File directory, boolean sync) {
        if (directory.exists() && directory.isDirectory()) {

            // The result is true only when every entry was deleted. An empty directory returns true.
            boolean flag = true;

            File[] files = directory.listFiles();
            if (files == null) {
                // An unreadable folder, where listFiles gives null, is reported as failure.
                return false;
            }
            for (File file : files) {

                if (file.isFile()) {
                    // deleteFile runs before && flag, so every entry is still attempted after an
                    // earlier failure. Entries that are neither file nor folder are skipped and do
                    // not change the result.
                    flag = deleteFile(file, sync) && flag;
                } else if (file.isDirectory()) {
                    flag = deleteDirectory(file, sync) && flag;
                }
            }

            return flag;
        } else {
            return false;
        }
    }

    /**
     * 递归删除文件及其子文件
     */
    public static boolean deleteDirectory(File directory, boolean sync) {
        try {

            // The result of clearDirectory is ignored. If any child survives, deleting the
            // non-empty folder below fails and false is returned.
            clearDirectory(directory, sync);
            return deleteFile(directory, sync);

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /*获取SDCard可用容量 */
    public static long getAvailableSdcardSize() {

        long size = 0;
        String dir = Environment.getExternalStorageDirectory().toString();
        try {
            StatFs sf = new StatFs(dir);
            // The cast to long comes before the multiplication, so large cards do not overflow
            // int. For example, 1,000,000 blocks × 4096 bytes = 4,096,000,000, which is above
            // int's 2,147,483,647. If StatFs throws, 0 is returned.
            size = (long) sf.getAvailableBlocks() * sf.getBlockSize();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        }

        return size;
    }

    /**
     * 获取文件的大小
     *
     * @param file 目标文件
     * @return 文件大小
     */
    public static long getFileSize(File file) {
        // A null or missing file counts as size 0. writeToFile relies on this, so a log file that
        // is not there yet takes the append branch.
        return file != null && file.exists() ? file.length() : 0L;
    }

    /**
     * 指定文件是否存在
     *
     * @param file 目标文件或者文件夹
     * @return 是否存在
     */
    public static boolean fileExists(File file) {

        boolean flag = false;

        try {
            // Any exception from exists(), such as a permission check, is printed and reported as
            // not existing.
            if (file != null && file.exists()) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }

    public static boolean pathExists(String path) {
        return TextUtils.isEmpty(path) ? false : fileExists(new File(path));
    }

    /**
     * 读取文件的内容
     *
     * @param file 目标文件
     * @return 文件内容
     */
    public static String readFileToString(File file) {

        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try {

            bos = null;
            String content;

            try {
                fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];

                while (true) {
                    int numBytesRead = fis.read(buf);
                    if (numBytesRead == -1) {
                        // The bytes are decoded with the platform default charset.
                        content = bos.toString();
                        break;
                    }

                    bos.write(buf, 0, numBytesRead);
                }
            } catch (Throwable e) {
                // Any failure, including a null or unreadable file, gives an empty string, not
                // null. The partial content is dropped.
                return "";
            }

            return content;
        } finally {
            closeQuietly(fis);
            closeQuietly(bos);
        }
    }

    public static File getFileIfReady(File file) {
        // This prepares the path like prepareFile but never creates the file, so it returns null
        // only for a null argument.
        return prepareFile(file, false, false);
    }

    /**
     * 检测文件所在文件夹是否存在 如果存在的是文件夹直接删除掉当前的同名文件夹
     *
     * @param file            目标文件
     * @param bMustCreateFile 是否必须创建文件
     * @param syncDel         删除时是否先重命名
     * @return null 表示创建文件失败
     */
    public static File prepareFile(File file, boolean bMustCreateFile, boolean syncDel) {
        if (file != null) {

            if (file.exists()) {

                if (!file.isDirectory()) {
                    // An existing regular file is returned as it is, with its content kept and no
                    // parent check.
                    return file;
                }

                if (StartupFlags.initialized) {
                    UiLogger.logError("prepareFile: has Dir: " + file.getAbsolutePath());
                }

                deleteDirectory(file, syncDel);
            }

            // The parent folder chain is created, and a regular file standing in any parent
            // position is deleted.
            createDirsReplacingFile(file.getParentFile(), syncDel);

            if (bMustCreateFile) {
                try {
                    // If createNewFile returns false because the file now exists, the file is
                    // still returned. Only an IOException turns the result into null.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    file = null;
                }
            }

            return file;
        } else {
            return file;
        }
    }

    /**
     * 将字符串写入文件
     *
     * @param content  字符串内容
     * @param file     目标文件
     * @param isAppend 是否是追加
     * @return 操作是否成功
     */
    public static boolean writeStringToFile(String content, File file, boolean isAppend) {

        boolean isSuccess = true;

        FileOutputStream out = null;

        try {
            // With isAppend false, an existing file is truncated before writing.
            out = new FileOutputStream(file, isAppend);
            // Parents are not created here. A null content or a null file ends in the catch and
            // returns false.
            out.write(content.getBytes());
            out.flush();
        } catch (Throwable e) {
            isSuccess = false;
        } finally {
            closeQuietly(out);
        }

        return isSuccess;
    }

    /**
     * 在文件后追加字符串  文件不存在时会先创建
     *
     * @param file 目标文件
     * @param content 字符串内容
     */
    public static void appendStringToFile(File file, String content) {
        writeStringIfPrepared(file, content, true);
    }

    /**
     * 写字符串到文件中  文件不存在时会先创建，创建失败则不写入
     *
     * @param file     目标文件
     * @param content  字符串内容
     * @param isAppend 是否是追加
     */
    public static void writeStringIfPrepared(File file, String content, boolean isAppend) {
        // A null file or empty content returns at once, so writing "" never creates or truncates
        // the target.
        if (file == null || TextUtils.isEmpty(content)) {
            return;
        }

        FileOutputStream out = null;
        try {
            // The file is created along with its parents first. If that fails, nothing is written,
            // and the caller gets no signal because errors are only printed.
            if (canCreateFile(file)) {
                out = new FileOutputStream(file, isAppend);
                out.write(content.getBytes());
                out.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }
}
