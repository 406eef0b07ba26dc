/*
 * Copies a raw PCM file into a new file behind a 44-byte WAV header built from fixed format fields
 * and the input's size. The samples are streamed through a 4 KB buffer, so the recording is not
 * held in memory at once.
 */
package com.daltetec.com.xichuangzhu.utils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Wraps raw PCM recorded by the speech recogniser (16 kHz, mono, 16 bit) in a WAV header, so that
 * players can read it.
 */
public class PcmToWavUtil {
    private final int sampleRate = 16000;
    private final int channels = 1;
    private final int bitsPerSample = 16;

    /** Returns false when the input cannot be read or the output written. */
    public boolean pcmToWav(String inFilename, String outFilename) {
        try (FileInputStream in = new FileInputStream(inFilename);
             FileOutputStream out = new FileOutputStream(outFilename)) {
            // The header needs the data size before any samples are written, so it is taken from
            // the channel rather than counted while copying.
            long dataLength = in.getChannel().size();
            out.write(header(dataLength));
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            L.i("pcmToWav failed: " + e);
            return false;
        }
    }

    private byte[] header(long dataLength) {
        // 16000 × 1 × 16 / 8 = 32000 bytes per second.
        long byteRate = (long) sampleRate * channels * bitsPerSample / 8;
        byte[] h = new byte[44];
        writeString(h, 0, "RIFF");
        // The RIFF size counts all bytes after its own 8: the remaining 36 header bytes plus the
        // data.
        writeInt(h, 4, dataLength + 36);
        writeString(h, 8, "WAVE");
        writeString(h, 12, "fmt ");
        // 16 is the fmt chunk length for PCM, and format code 1 below means uncompressed PCM.
        writeInt(h, 16, 16);
        writeShort(h, 20, 1);
        writeShort(h, 22, channels);
        writeInt(h, 24, sampleRate);
        writeInt(h, 28, byteRate);
        // Block align, the bytes in one sample frame: 1 × 16 / 8 = 2.
        writeShort(h, 32, channels * bitsPerSample / 8);
        writeShort(h, 34, bitsPerSample);
        writeString(h, 36, "data");
        writeInt(h, 40, dataLength);
        return h;
    }

    /**
     * Writes exactly four characters, each cut to its low byte, so every tag must be four ASCII
     * characters.
     */
    private static void writeString(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) s.charAt(i);
    }

    /**
     * Little-endian, lowest byte first; only the low 32 bits of v are kept, so sizes of 2^32 or
     * more wrap.
     */
    private static void writeInt(byte[] h, int at, long v) {
        for (int i = 0; i < 4; i++) h[at + i] = (byte) (v >> (8 * i));
    }

    private static void writeShort(byte[] h, int at, int v) {
        h[at] = (byte) v;
        h[at + 1] = (byte) (v >> 8);
    }
}
