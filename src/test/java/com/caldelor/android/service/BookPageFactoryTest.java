/*
 * Writes text into a temporary file in a given charset and pages through it with BookPageFactory
 * at a 320 by 470 page. It checks that every page begins on a whole source line, that begin
 * positions are byte offsets into the file, and that paging forward and back agree. factory opens
 * the file at offset 0 and draws once onto a bitmap canvas before returning, so getFirstLine can
 * be read right away.
 */
package com.caldelor.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Real text measuring (native graphics), so lines break by width as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BookPageFactoryTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private File book(String text, String charset) throws Exception {
        File f = dir.newFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            if (charset.startsWith("UTF-16")) {
                // String.getBytes with an explicit LE or BE charset writes no byte order mark, so
                // one is written by hand: FF FE for little endian, FE FF otherwise. File offsets
                // in UTF-16 files therefore start at 2.
                out.write(charset.endsWith("LE") ? new byte[] {(byte) 0xff, (byte) 0xfe} : new byte[] {(byte) 0xfe, (byte) 0xff});
            }
            out.write(text.getBytes(charset));
        }
        return f;
    }

    private static BookPageFactory factory(File f, String charset) throws Exception {
        BookPageFactory pages = new BookPageFactory(320, 470, 18, 8, charset);
        pages.open(f.getPath(), 0);
        pages.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(320, 470,
                android.graphics.Bitmap.Config.ARGB_8888)));
        return pages;
    }

    @Test
    public void everyPageStartsOnAWholeLineForwardAndBackInEachEncoding() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            // Every third line ends in CRLF, so the reader must handle mixed line ends; the split
            // regex accepts both.
            sb.append("第").append(i).append("行，中文与ASCII混排。").append(i % 3 == 0 ? "\r\n" : "\n");
        }
        List<String> lines = Arrays.asList(sb.toString().split("\r?\n"));
        for (String cs : new String[] {"GBK", "UTF-8", "UTF-16LE", "UTF-16BE"}) {
            BookPageFactory pages = factory(book(sb.toString(), cs), cs);
            // A decoded byte order mark can leave U+FEFF at the start of the first line, so it is
            // removed before comparing.
            assertEquals(cs, "第0行，中文与ASCII混排。", pages.getFirstLine().replace("\uFEFF", ""));
            int count = 1;
            long last = 0;
            while (true) {
                pages.nextPage();
                if (pages.isAtEnd()) {
                    break;
                }
                assertTrue(cs + " " + pages.getFirstLine(), lines.contains(pages.getFirstLine()));
                // Begin positions must rise strictly, so no forward turn repeats or goes back.
                assertTrue(cs, pages.getBeginPosition() > last);
                last = pages.getBeginPosition();
                count++;
            }
            assertTrue(cs, count > 5);
            // Paging back is bounded at twice the forward page count and stops once pauseAtStart
            // reports the start.
            for (int i = 0; i < count * 2 && !pages.pauseAtStart(); i++) {
                pages.prevPage();
                assertTrue(cs + " " + pages.getFirstLine(), pages.getBeginPosition() < last || pages.pauseAtStart());
                assertTrue(cs + " " + pages.getFirstLine(), lines.contains(pages.getFirstLine().replace("\uFEFF", "")));
                last = pages.getBeginPosition();
            }
            // Position 0 is the very start of the file, before any byte order mark.
            assertEquals(cs, 0, pages.getBeginPosition());
        }
    }

    @Test
    public void paragraphLongerThanAPageGoesOnAtTheNextPageWithoutLosingText() throws Exception {
        char[] para = new char[6000];
        for (int i = 0; i < para.length; i++) {
            // The 8-character pattern repeats to 6000 characters, one paragraph far longer than a
            // page.
            para[i] = "长段落文字abc".charAt(i % 8);
        }
        String text = new String(para) + "\n下一段。\n";
        for (String cs : new String[] {"GBK", "UTF-16LE"}) {
            File f = book(text, cs);
            BookPageFactory pages = factory(f, cs);
            pages.nextPage();
            byte[] bytes = Files.readAllBytes(f.toPath());
            int begin = (int) pages.getBeginPosition();
            int bom = cs.equals("GBK") ? 0 : 2;
            // Decoding the bytes before the page (after the mark) and from it onward must rebuild
            // the text exactly, so the page break cut no character in half and dropped none.
            String before = new String(bytes, bom, begin - bom, cs);
            String after = new String(bytes, begin, bytes.length - begin, cs);
            assertEquals(cs, text, before + after);
            assertTrue(cs, before.length() > 0 && after.startsWith(pages.getFirstLine()));
            assertTrue(cs, pages.getFirstLine().length() > 0);
        }
    }

    /** Paging back drops the lines past a page, line breaks and all: the page begins where its first line is. */
    @Test
    public void pagingBackBeginsThePageWhereItsFirstLineIs() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            sb.append("第").append(i).append("行文字。\n");
        }
        // A paragraph long enough to wrap onto a second line at this width.
        sb.append("两行长的段落文字两行长的段落文字两行长。\n");
        for (String cs : new String[] {"GBK", "UTF-16LE"}) {
            File f = book(sb + "末行。\n", cs);
            byte[] bytes = Files.readAllBytes(f.toPath());
            int bom = cs.equals("GBK") ? 0 : 2;
            BookPageFactory pages = new BookPageFactory(320, 470, 18, 8, cs);
            // The offset is the byte length of everything before the last line, plus 2 in UTF-16LE
            // for the mark, so prevPage goes back from the start of that line.
            pages.open(f.getPath(), bom + sb.toString().getBytes(cs).length);
            pages.prevPage();
            int begin = (int) pages.getBeginPosition();
            String after = new String(bytes, begin, bytes.length - begin, cs);
            // The page must begin after the mark and on its first line; it must not start on a
            // dropped line or mid-paragraph at a leftover line break.
            assertTrue(cs + " " + begin, begin > bom && after.startsWith(pages.getFirstLine()));
        }
    }
}
