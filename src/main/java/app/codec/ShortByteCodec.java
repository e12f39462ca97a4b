/*
 * Converts between byte arrays and short arrays in little-endian order, two bytes per short, and
 * returns null for null input.
 */
package app.codec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ShortByteCodec {

  /**
   * byte数组转short数组（小端序）
   */
  public static short[] toShortArray(byte[] src) {
    if (src == null) {
      return null;
    }
    // Integer halving drops an odd trailing byte: a 5-byte input gives 2 shorts, and bytes {0x34,
    // 0x12} give 0x1234.
    int count = src.length >> 1;
    short[] dest = new short[count];
    ByteBuffer.wrap(src).order(ByteOrder.LITTLE_ENDIAN)
        .asShortBuffer().get(dest);
    return dest;
  }

  /**
   * short数组转byte数组（小端序）
   */
  public static byte[] toByteArray(short[] src) {
    if (src == null) {
      return null;
    }
    byte[] dest = new byte[src.length << 1];

    ByteBuffer.wrap(dest).order(ByteOrder.LITTLE_ENDIAN)
        .asShortBuffer().put(src);

    return dest;
  }
}
