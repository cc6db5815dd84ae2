/*
 * Reads and writes a 32-bit int at a byte offset in big- or little-endian order; peekInt and
 * pokeInt undo each other when given the same order.
 */
package cn.solvodor.indroidsync;

import java.nio.ByteOrder;

public class CoreUtils {
    public static int peekInt(byte[] src, int offset, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            // Example: bytes 12 34 56 78 (hex) read as 0x12345678 big-endian and as 0x78563412 in
            // the other branch. The 0xff mask stops sign extension, so byte 0x80 counts as 128,
            // not -128.
            return ((src[offset++] & 0xff) << 24) 
                    | ((src[offset++] & 0xff) << 16)
                    | ((src[offset++] & 0xff) << 8) 
                    | ((src[offset++] & 0xff) << 0);
        }
        else {
            // Any order other than BIG_ENDIAN, including null, is read as little-endian.
            return ((src[offset++] & 0xff) << 0) 
                    | ((src[offset++] & 0xff) << 8)
                    | ((src[offset++] & 0xff) << 16)
                    | ((src[offset++] & 0xff) << 24);
        }
    }

    /**
     * offset through offset+3 must lie inside dst; otherwise an ArrayIndexOutOfBoundsException is
     * thrown.
     */
    public static void pokeInt(byte[] dst, int offset, int value, ByteOrder order) {
        if (order == ByteOrder.BIG_ENDIAN) {
            dst[offset++] = (byte) ((value >> 24) & 0xff);
            dst[offset++] = (byte) ((value >> 16) & 0xff);
            dst[offset++] = (byte) ((value >> 8) & 0xff);
            dst[offset++] = (byte) ((value >> 0) & 0xff);
        }
        else {
            // Lowest byte first: 0x12345678 is written as 78 56 34 12.
            dst[offset++] = (byte) ((value >> 0) & 0xff);
            dst[offset++] = (byte) ((value >> 8) & 0xff);
            dst[offset++] = (byte) ((value >> 16) & 0xff);
            dst[offset++] = (byte) ((value >> 24) & 0xff);
        }
    }
}
