/*
 * Reads at most the first 8 KB of a file and names its charset from that sample. Byte-order marks
 * are checked first, then isUtf8 scans the sample for well-formed UTF-8 sequences, and GBK is the
 * answer whenever neither decides.
 */
package com.caldelor.android.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Guesses the charset of a book file. The names returned are the ones BookPageFactory tests:
 * "UTF-16LE", "UTF-16BE", "UTF-8", or its default "GBK".
 */
public final class EncodingDetector {
    private static final int SAMPLE_SIZE = 8192;

    private EncodingDetector() {
    }

    /**
     * A byte-order mark decides first. Otherwise the file is UTF-8 when its first 8 KB hold at least
     * one multi-byte UTF-8 sequence and no invalid one. Everything else, a missing or empty file
     * and plain ASCII included, is GBK (ASCII reads the same in GBK, and the app writes GBK).
     */
    public static String detectEncoding(String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            return "GBK";
        }
        byte[] buf = new byte[SAMPLE_SIZE];
        int len = 0;
        FileInputStream in = new FileInputStream(file);
        try {
            int n;
            // read may return fewer bytes than asked, so the loop keeps filling until 8192 bytes
            // or end of file; a short file leaves len below SAMPLE_SIZE.
            while (len < buf.length && (n = in.read(buf, len, buf.length - len)) > 0) {
                len += n;
            }
        } finally {
            in.close();
        }
        if (len >= 2 && (buf[0] & 0xff) == 0xff && (buf[1] & 0xff) == 0xfe) {
            return "UTF-16LE";
        }
        if (len >= 2 && (buf[0] & 0xff) == 0xfe && (buf[1] & 0xff) == 0xff) {
            return "UTF-16BE";
        }
        if (len >= 3 && (buf[0] & 0xff) == 0xef && (buf[1] & 0xff) == 0xbb && (buf[2] & 0xff) == 0xbf) {
            return "UTF-8";
        }
        return isUtf8(buf, len) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] buf, int len) {
        boolean multiByte = false;
        int i = 0;
        // Lead bytes C2–DF, E0–EF and F0–F4 announce 1, 2 or 3 continuation bytes, each of which
        // must match 10xxxxxx; any other byte of 0x80 or above rejects UTF-8. For example, C3 A9
        // 41 passes: C3 needs one follower, A9 & 0xC0 is 0x80, so multiByte turns true and i jumps
        // to 2 for the ASCII 41.
        while (i < len) {
            int b = buf[i] & 0xff;
            int follow;
            if (b < 0x80) {
                i++;
                continue;
            } else if (b >= 0xc2 && b <= 0xdf) {
                follow = 1;
            } else if (b >= 0xe0 && b <= 0xef) {
                follow = 2;
            } else if (b >= 0xf0 && b <= 0xf4) {
                follow = 3;
            } else {
                return false;
            }
            // For example, an E4 lead at index 8190 of a full sample would need indices 8191 and
            // 8192, so the scan stops with the result found so far.
            if (i + follow >= len) {
                // A sequence cut by the end of the sample does not count against UTF-8.
                return multiByte;
            }
            for (int k = 1; k <= follow; k++) {
                if ((buf[i + k] & 0xc0) != 0x80) {
                    return false;
                }
            }
            multiByte = true;
            i += follow + 1;
        }
        // A pure ASCII sample ends here with false, so it is read as GBK.
        return multiByte;
    }
}
