/*
 * Mixes 16-bit little-endian PCM buffers by averaging the samples at each index, returning null
 * for a null or empty list. Volume scaling is delegated to VolumeProcessor.
 */
package vdeg.framework;

import java.util.ArrayList;
import java.util.List;

public class PcmUtils {
    public static byte[] averageBuffers(List<byte[]> byteArrays) {
        if (byteArrays == null || byteArrays.isEmpty()) {
            return null;
        }

        // 找到最长的 byte[] 长度
        int maxLength = 0;
        for (byte[] array : byteArrays) {
            if (array.length > maxLength) {
                maxLength = array.length;
            }
        }

        // 每两个字节组成一个 short 数值
        int maxShorts = maxLength / 2;
        byte[] avgBuffer = new byte[maxLength];

        // 对每两个字节（short）计算平均值
        for (int i = 0; i < maxShorts; i++) {
            List<Short> shortsAtIndex = new ArrayList<>();

            // 收集每个 byte[] 对应索引（i）的 short
            for (int j = 0; j < byteArrays.size(); j++) {
                byte[] currentArray = byteArrays.get(j);

                // 如果当前的 byte[] 长度足够，取对应的 short 值
                if (currentArray.length > 2 * i + 1) {
                    // Low byte first: the bytes 0x10, 0xFF give 0xFF10, which is -240 as a signed
                    // short.
                    short value = (short) ((currentArray[2 * i] & 0xFF) | ((currentArray[2 * i + 1] & 0xFF) << 8));
                    shortsAtIndex.add(value);
                }
            }

            // 平均计算
            int avg = 0;
            for (int k = 0; k < shortsAtIndex.size(); k++) {
                avg += shortsAtIndex.get(k);
            }
            // Integer division truncates toward zero, so -3 and 0 average to -1. The list is never
            // empty here, because the longest buffer always contributes.
            avg = avg / shortsAtIndex.size();
            short finalValue = (short) avg;

            // 将平均值存入 avgBuffer 中
            avgBuffer[i * 2] = (byte) (finalValue & 0xFF);
            avgBuffer[i * 2 + 1] = (byte) ((finalValue & 0xFF00) >> 8);
        }
        return avgBuffer;
    }


    public static byte[] adjustVolume(byte[] data, float volume) {
        return VolumeProcessor.Companion.scaleBytes(data, volume);
    }
}
