/*
 * Path-string helpers that split a path into name and extension, treating both '/' and '\' as
 * separators, plus text readers that accept a local file path or an asset path beginning with
 * "asset:/". Asset paths are resolved only when a Context is passed; the overloads without one
 * treat every path as a local file. Both kinds of read end in readStream, which closes the stream
 * it is given.
 */
package com.cylerix.core.base.lib.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import app.editor.log.FileUtils2;

public class FileUtils {

	/**
	 * A dot before the last separator is not an extension: "a/b.txt" gives "txt", "dir.v2/file"
	 * gives an empty string, and a name with no dot also gives an empty string.
	 */
	public static String getFileExtension(String filePath) {
		if (filePath == null) {
			return null;
		}
		int extensionPos = findExtensionDotIndex(filePath);
		int lastUnixPos = findLastSeparatorIndex(filePath);
		return (lastUnixPos >= extensionPos ? "" : filePath.substring(extensionPos + 1));
	}

	public static String getFileName(String summaryFilePath) {
		return summaryFilePath == null ? null : summaryFilePath.substring(findLastSeparatorIndex(summaryFilePath) + 1);
	}

	public static String getFileNameWithoutExtension(String filePath) {
		return removeExtension(getFileName(filePath));
	}

	/**
	 * Decodes as UTF-8, rejoins lines with "\n" and trims, so line endings are normalized and
	 * outer whitespace is lost; an empty stream gives "", a failure gives null. Both the reader
	 * and the caller's stream are closed.
	 */
	public static String readStream(InputStream is){
		if(is==null)
			return null;
		String text = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			text = sb.toString().trim();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileUtils2.closeQuietly(reader);
			FileUtils2.closeQuietly(is);
		}
		return text;
	}

	public static int findExtensionDotIndex(String filename) {
		if (filename == null) {
			return -1;
		}
		int extensionPos = filename.lastIndexOf('.');
		int lastSeparatorPos = findLastSeparatorIndex(filename);
		return lastSeparatorPos > extensionPos ? -1 : extensionPos;
	}

	/**
	 * Returns -1 when there is no separator, which makes getFileName return the whole string.
	 */
	public static int findLastSeparatorIndex(String filename) {
		if (filename == null) {
			return -1;
		}
		return Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	}

	/**
	 * asset路径或者本地file路径有效性
	 */
	public static boolean isFileAvailable(Context context,String filePath){
		if(!TextUtils.isEmpty(filePath)){
			if(filePath.startsWith("asset:/")&&context!=null){
				InputStream in = null;
				try {
					String filePathTemp = filePath.replaceFirst("asset:///", "");
					filePathTemp = filePathTemp.replaceFirst("asset://", "");
					in = context.getAssets().open(filePathTemp);
					return in != null;
				} catch (Exception e){
					return false;
				} finally {
					FileUtils2.closeQuietly(in);
				}
			} else {
				File file = new File(filePath);
				return isFileNonEmpty(file);
			}
		}
		return false;
	}

	/**
	 * Side effect: an existing zero-length file is deleted before false is returned.
	 */
	public static boolean isFileNonEmpty(File file) {
		if (file != null && file.exists()) {
			if (file.length() > 0) {
				return true;
			} else {
				file.delete();
				return false;
			}
		} else {
			return false;
		}
	}

	public static boolean isFileAvailable(String filePath){
        return isFileAvailable(null,filePath);
	}
	public static String readTextFile(Context context,String filePath) {
		if(TextUtils.isEmpty(filePath))
			return null;
		if(context!=null&&filePath.startsWith("asset:/")){
			String text = null;
			try {
				String filePathTemp = filePath.replaceFirst("asset:///", "");
				filePathTemp = filePathTemp.replaceFirst("asset://", "");
				text = readStream(context.getAssets().open(filePathTemp));
			} catch (IOException e) {
				e.printStackTrace();
			}
			return text;
		} else {
			File file = new File(filePath);
			return readTextFile(file);
		}
	}

	/**
	 * Returns null for a missing or empty file; readStream closes the FileInputStream.
	 */
	public static String readTextFile(File file) {
	    if (file == null || !file.exists() || file.length() == 0) {
	        return null;
	    }
		String text = null;
		try {
			InputStream is = new FileInputStream(file);
            text = readStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return text;
	}

	public static String readTextFile(String filePath) {
		return readTextFile(null,filePath);
	}

	/**
	 * Only a dot after the last separator is removed: "a/b.txt" becomes "a/b", while "a.b/c" is
	 * returned unchanged.
	 */
	public static String removeExtension(String filename) {
		if (filename == null) {
			return null;
		}
		int index = findExtensionDotIndex(filename);
		if(index != -1){
			return filename.substring(0,index);
		}
		return filename;
	}
}
