package com.cylerix.core.utils;

/**
 * 视频工具集
 */
public class VideoUtils {
}
