/*
 * Checks EncodingDetector.detectEncoding against files written to a temporary folder. Each case
 * writes an optional byte-order mark followed by text in a given charset, then compares the
 * charset name that comes back. The marks select UTF-16LE, UTF-16BE or UTF-8, and unmarked UTF-8
 * text is still recognised as UTF-8. GBK is the answer for GBK text, pure ASCII, an empty file and
 * a path that does not exist.
 */
package com.caldelor.android.service;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodingDetectorTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Writes head and then body into a new file from the rule, so the mark always comes before the
     * encoded text and no case sees another case's bytes.
     */
    private String detect(byte[] head, String text, String charset) throws Exception {
        File f = dir.newFile();
        byte[] body = text.getBytes(charset);
        byte[] all = new byte[head.length + body.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(body, 0, all, head.length, body.length);
        Files.write(f.toPath(), all);
        return EncodingDetector.detectEncoding(f.getPath());
    }

    @Test
    public void namesTheCharsetsTheReaderReads() throws Exception {
        String zh = "第一章 山门\n雪落无声。\n";
        assertEquals("UTF-16LE", detect(new byte[] {(byte) 0xff, (byte) 0xfe}, zh, "UTF-16LE"));
        assertEquals("UTF-16BE", detect(new byte[] {(byte) 0xfe, (byte) 0xff}, zh, "UTF-16BE"));
        assertEquals("UTF-8", detect(new byte[] {(byte) 0xef, (byte) 0xbb, (byte) 0xbf}, zh, "UTF-8"));
        assertEquals("UTF-8", detect(new byte[0], zh, "UTF-8"));
        assertEquals("GBK", detect(new byte[0], zh, "GBK"));
        // ASCII, an empty body and a missing path all give GBK, so a missing file yields a name
        // rather than an exception or null.
        assertEquals("GBK", detect(new byte[0], "plain ascii\n", "US-ASCII"));
        assertEquals("GBK", detect(new byte[0], "", "GBK"));
        assertEquals("GBK", EncodingDetector.detectEncoding(new File(dir.getRoot(), "missing.txt").getPath()));
    }
}
