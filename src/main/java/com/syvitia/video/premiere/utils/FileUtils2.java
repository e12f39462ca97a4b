package com.syvitia.video.premiere.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作的工具类
 * Tool class for file operation
 */
public class FileUtils2 {
    /**
     * 读取raw资源文件中的内容
     * Read the content of raw resource file
     *
     * @param context  上下文
     *                 context
     * @param resource raw资源文件中的R.raw.xxx
     *                 R.raw.xxx in raw resource file
     * @return raw资源文件中的内容
     * the content of raw resource file
     */
    public static String readRawResource(Context context, int resource) {
        // Lines are joined with '\n', so "\r\n" endings come back as '\n'. Bytes are decoded with
        // the default charset.
        StringBuilder body = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream inputStream = context.getResources().openRawResource(resource);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String nextLine;
            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append('\n');
            }
            // Drops the '\n' the loop adds after the last line, so files ending with or without a
            // newline give the same text.
            if (body.length() > 0) {
                return body.substring(0, body.length() - 1);
            }
            return body.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the resource stream beneath it.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Reached only after an exception, so it returns whatever was read before the failure,
        // possibly "".
        return body.toString();
    }

    /**
     * 读取assets文件夹中的资源文件内容
     * Read the content of the resource file in the assets folder
     */
    public static String readAssetFile(Context context, String path) {
        AssetManager assets = context.getResources().getAssets();
        BufferedReader bufferedReader = null;
        StringBuilder buffer = new StringBuilder();
        String line = "";
        try {
            InputStream is = assets.open(path);
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            while ((line = bufferedReader.readLine()) != null) {
                buffer.append(line);
                buffer.append('\n');
            }
            // Drops the '\n' the loop adds after the last line, as readRawResource does.
            if (buffer.length() > 0) {
                return buffer.substring(0, buffer.length() - 1);
            }
            return buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception, for example a missing asset; it returns the partial
        // text, possibly "".
        return String.valueOf(buffer);
    }

    /**
     * Gets the name without extension of a file.
     *
     * @param filePath the filePath, null returns null
     * @return the file name without extension
     */
    public static String getFileNameWithoutExtension(String filePath) {
        // "/a/b/c.tar.gz" gives "c.tar"; only the last extension is removed.
        return removeExtension(getFileName(filePath));
    }

    /**
     * Gets the extension of a filePath.
     * <p>
     * This method returns the textual part of the file name after the last dot.
     * There must be no directory separator after the dot.
     * <pre>
     * foo.txt      --> "txt"
     * a/b/c.jpg    --> "jpg"
     * a/b.txt/c    --> ""
     * a/b/c        --> ""
     * </pre>
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filePath the filePath to retrieve the extension of.
     * @return the extension of the file or an empty string if none exists or {@code null}
     * if the file path is null.
     */
    public static String getFileExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = getExtensionSeparatorIndex(filePath);
        if (index == -1) {
            return "";
        } else {
            // A trailing dot gives an empty extension; "a/b." gives "".
            return filePath.substring(index + 1);
        }
    }

    public static String getFileName(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = getLastSeparatorIndex(filePath);
        // With no separator the index is -1, so the whole string is returned. "a/b/" gives "".
        return filePath.substring(index + 1);
    }

    /**
     * Returns the index of the last extension separator character, which is a dot.
     * <p>
     * This method also checks that there is no directory separator after the last dot.
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filePath the filePath to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there
     * is no such character
     */
    public static int getExtensionSeparatorIndex(String filePath) {
        if (filePath == null) {
            return -1;
        }
        int extensionPos = filePath.lastIndexOf('.');
        int lastSeparator = getLastSeparatorIndex(filePath);
        // A dot before the last separator belongs to a directory. In "a/b.txt/c" the dot is at 3
        // and the separator at 7, so the result is -1.
        return lastSeparator > extensionPos ? -1 : extensionPos;
    }

    /**
     * Returns the index of the last directory separator character.
     * <p>
     * This method will handle a file in either Unix or Windows format.
     * <p>
     * The output will be the same irrespective of the machine that the code is running on.
     *
     * @param filePath the filePath to find the last path separator in, null returns -1
     * @return the index of the last separator character, or -1 if there
     * is no such character
     */
    public static int getLastSeparatorIndex(String filePath) {
        if (filePath == null) {
            return -1;
        }
        int lastUnixPos = filePath.lastIndexOf('/');
        int lastWindowsPos = filePath.lastIndexOf('\\');
        // Takes the later of either separator, so mixed paths work; "a\\b/c" gives 3.
        return Math.max(lastUnixPos, lastWindowsPos);
    }

    /**
     * Strips only the final extension, and only from the file-name part; "x.tar.gz" gives "x.tar".
     */
    public static String removeExtension(String path) {
        if (path == null) {
            return null;
        }
        int index = getExtensionSeparatorIndex(path);
        if (index != -1) {
            return path.substring(0, index);
        } else {
            return path;
        }
    }

    /**
     * 读取文件内容
     * Read file content
     */
    public static String readFileContent(String path) {
        // Unlike the readers above, this keeps a '\n' after every line, including the last. If the
        // file cannot be opened, it returns "".
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
            String s;
            while ((s = br.readLine()) != null) {
                result.append(s).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result.toString();
    }
}
