/*
 * Splits an animated PNG into separate still PNG files. readChunks reads the file chunk by chunk
 * up to IEND, and getFrameCount takes the frame count from acTL. extract groups each fcTL with the
 * IDAT or fdAT data after it. Through writeFrame and writeChunk, it writes each group as a
 * standalone PNG with a rebuilt IHDR, the shared PLTE and tRNS chunks, and fresh CRCs. Each
 * frame's delay, in seconds, is collected alongside the file paths.
 */
package com.cylerix.core.utils.apng;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Reads the frames of an animated PNG (acTL/fcTL/fdAT chunks) and writes each one as a plain PNG.
 */
public class ApngExtractFrames {

    /**
     * The standard 8-byte PNG signature: readChunks checks it and writeFrame writes it at the
     * start of every frame file.
     */
    private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

    /**
     * Keeps only the chunk's type and payload; the length and CRC are not stored, and writeChunk
     * recomputes them.
     */
    static class Chunk {
        String type;
        byte[] data;
    }

    static List<Chunk> readChunks(File file) throws IOException {
        List<Chunk> chunks = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] sig = new byte[8];
            in.readFully(sig);
            // A file that does not start with the PNG signature gives an empty list. extract then
            // writes no frames and getFrameCount returns 0.
            if (!Arrays.equals(sig, SIGNATURE)) {
                return chunks;
            }
            while (true) {
                Chunk chunk = new Chunk();
                // DataInputStream reads big-endian, the byte order PNG uses for chunk lengths.
                int length = in.readInt();
                byte[] type = new byte[4];
                in.readFully(type);
                chunk.type = new String(type, StandardCharsets.US_ASCII);
                chunk.data = new byte[length];
                in.readFully(chunk.data);
                // Skips the 4-byte CRC after the payload to reach the next chunk.
                in.readInt();
                chunks.add(chunk);
                // Stops at IEND. If the file ends before IEND, readInt or readFully throws
                // EOFException, an IOException.
                if ("IEND".equals(chunk.type)) {
                    break;
                }
            }
        }
        return chunks;
    }

    /**
     * Big-endian 32-bit read from a payload. For example, the bytes 00 00 01 00 give 256.
     */
    static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    /**
     * Frame count from the acTL chunk; 0 for a still PNG or an unreadable file.
     */
    public static int getFrameCount(File file) {
        try {
            for (Chunk chunk : readChunks(file)) {
                // The APNG format requires acTL before the first IDAT, so the search ends at IDAT
                // and a still PNG gives 0.
                if ("acTL".equals(chunk.type)) {
                    // The first 4 bytes of acTL hold the number of frames.
                    return readInt(chunk.data, 0);
                }
                if ("IDAT".equals(chunk.type)) {
                    break;
                }
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        // The chunk length is the payload size only, written big-endian.
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        out.write(typeBytes);
        out.write(data);
        // The PNG CRC covers the type and data but not the length field.
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        long crcValue = crc.getValue();
        out.write(new byte[]{(byte) (crcValue >>> 24), (byte) (crcValue >>> 16), (byte) (crcValue >>> 8), (byte) crcValue});
    }

    /**
     * Writes frame i to dir/name + i + ".png"; returns the paths and fills delays (seconds each).
     */
    public static List<String> extract(File file, File dir, String name, List<Float> delays) throws IOException {
        List<Chunk> chunks = readChunks(file);
        Chunk ihdr = null;
        List<Chunk> header = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        byte[] fctl = null;
        ByteArrayOutputStream data = null;
        for (Chunk chunk : chunks) {
            switch (chunk.type) {
                case "IHDR":
                    ihdr = chunk;
                    break;
                case "PLTE":
                case "tRNS":
                    header.add(chunk);
                    break;
                case "fcTL":
                    // A new fcTL closes the previous frame, which is written only if data was
                    // collected for it.
                    if (fctl != null && data != null) {
                        // paths.size() is the index, so output files are numbered 0, 1, 2 … with
                        // no gaps, even when an fcTL had no data.
                        paths.add(writeFrame(dir, name, paths.size(), ihdr, header, fctl, data.toByteArray()));
                    }
                    fctl = chunk.data;
                    data = null;
                    // In fcTL, bytes 20-21 hold the delay numerator and bytes 22-23 the
                    // denominator, both big-endian.
                    int num = ((fctl[20] & 0xff) << 8) | (fctl[21] & 0xff);
                    int den = ((fctl[22] & 0xff) << 8) | (fctl[23] & 0xff);
                    // A denominator of 0 means hundredths of a second. For example, num 3 and den
                    // 30 give 0.1 s, and num 5 and den 0 give 0.05 s. A delay is added for every
                    // fcTL, so delays can hold more entries than paths.
                    delays.add(num / (float) (den == 0 ? 100 : den));
                    break;
                case "IDAT":
                case "fdAT":
                    // IDAT that comes before any fcTL is a default image outside the animation and
                    // is skipped.
                    if (fctl != null) {
                        if (data == null) {
                            data = new ByteArrayOutputStream();
                        }
                        // fdAT starts with a 4-byte sequence number; the rest is image data in the
                        // same form as IDAT.
                        int skip = "fdAT".equals(chunk.type) ? 4 : 0;
                        data.write(chunk.data, skip, chunk.data.length - skip);
                    }
                    break;
                default:
                    break;
            }
        }
        // The last frame has no following fcTL to close it, so it is written here.
        if (fctl != null && data != null) {
            paths.add(writeFrame(dir, name, paths.size(), ihdr, header, fctl, data.toByteArray()));
        }
        return paths;
    }

    private static String writeFrame(File dir, String name, int index, Chunk ihdr, List<Chunk> header,
                                     byte[] fctl, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(SIGNATURE);
        // The IHDR is cloned so that frame sizes do not overwrite the shared header used for later
        // frames.
        byte[] head = ihdr.data.clone();
        // fcTL bytes 4-11 hold the frame's width and height, which replace IHDR bytes 0-7, so each
        // file has the size of its region.
        System.arraycopy(fctl, 4, head, 0, 8);
        writeChunk(out, "IHDR", head);
        for (Chunk chunk : header) {
            writeChunk(out, chunk.type, chunk.data);
        }
        writeChunk(out, "IDAT", data);
        writeChunk(out, "IEND", new byte[0]);
        // For example, name "f" and index 2 give f2.png in dir; an existing file with that name is
        // overwritten.
        File frame = new File(dir, name + index + ".png");
        try (FileOutputStream fos = new FileOutputStream(frame)) {
            out.writeTo(fos);
        }
        return frame.getAbsolutePath();
    }
}
