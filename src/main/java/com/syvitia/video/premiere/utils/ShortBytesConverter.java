package com.syvitia.video.premiere.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * short和bytes 转化方法的类
 * Class for converting short and bytes
 */
public class ShortBytesConverter {

    /**
     * 按照小端序的顺序转
     * to short bytes little endian
     *
     * @param src 需要转的short数据
     *            the short array needed to be converted
     * @return 得到的结果
     * the result
     */
    public static byte[] shortsToBytesLittleEndian(short[] src) {
        // Null returns null; an empty array returns an empty array.
        if (src == null) {
            return null;
        }
        // Two bytes per short; in little-endian order 0x1234 becomes {0x34, 0x12}.
        byte[] result = new byte[src.length * 2];
        // The short view writes straight into result, so nothing needs to be copied back.
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(src);
        return result;
    }


    /**
     * 按照小端序的顺序转
     * to short bytes little endian
     *
     * @param src 需要转的bytes数据
     *            the bytes needed to be converted
     * @return 得到的结果
     * the result
     */
    public static short[] bytesToShortsLittleEndian(byte[] src) {
        if (src == null) {
            return null;
        }
        // An odd trailing byte is ignored; 5 bytes give 2 shorts.
        short[] result = new short[src.length / 2];
        ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(result);
        return result;
    }

    /**
     * 按照大端序的顺序转
     * to short bytes big endian
     *
     * @param src 需要转的short数据
     *            the short array needed to be converted
     * @return 得到的结果
     * the result
     */
    public static byte[] shortsToBytesBigEndian(short[] src) {
        if (src == null) {
            return null;
        }
        byte[] result = new byte[src.length * 2];
        // ByteBuffer is big-endian by default, so no order() call is needed; 0x1234 becomes {0x12,
        // 0x34}.
        ByteBuffer.wrap(result).asShortBuffer().put(src);
        return result;
    }

    /**
     * 按照大端序的顺序转
     * to short bytes big endian
     *
     * @param src 需要转的bytes数据
     *            the bytes needed to be converted
     * @return 得到的结果
     * the result
     */
    public static short[] bytesToShortsBigEndian(byte[] src) {
        if (src == null) {
            return null;
        }
        short[] result = new short[src.length / 2];
        ByteBuffer.wrap(src).asShortBuffer().get(result);
        return result;
    }

}
