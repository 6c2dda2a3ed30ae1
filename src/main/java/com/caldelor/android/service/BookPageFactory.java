/*
 * Lays out a text file as screen pages for reading. open() maps the whole file into fileBuffer,
 * and from then on beginPosition and currentPosition are byte offsets into that map that bracket
 * the page held in lines. buildNextPage reads forward from currentPosition, decodes and wraps text
 * to textWidth, and pulls currentPosition back over any text that did not fit. buildPrevPage walks
 * backward from beginPosition to find where the previous page starts. nextPage, prevPage and
 * refresh replace lines; draw paints them with a progress percentage and the clock. open must run
 * before any paging, because every read goes through fileBuffer.
 */
package com.caldelor.android.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.caldelor.android.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class BookPageFactory {
	/**
	 * Set to true by prevPage and by buildNextPage when not paused, and cleared by buildPrevPage;
	 * nothing in this class reads it.
	 */
	public boolean refreshing;
	/**
	 * Set when nextPage or prevPage refuses to move because the page is already at the end or at
	 * the start of the file.
	 */
	private boolean atEnd, atStart;
	ProgressListener progressListener;

	private File file = null;
	private int backgroundColor = 0xffff9e85;
	private Bitmap background = null;

	/**
	 * Screen lines of the current page, in order; an empty string is a blank spacer line between
	 * paragraphs.
	 */
	private Vector lines = new Vector();

	private int screenWidth = 0;
	private int screenHeight = 0;

	public MappedByteBuffer fileBuffer = null;

	/**
	 * Byte offset of the first byte shown on the current page; prevPage searches backward from
	 * here.
	 */
	private long beginPosition = 0;

	/**
	 * Byte offset just past the last byte shown; nextPage continues from here and draw turns it
	 * into the progress fraction.
	 */
	private long currentPosition = 0;
	private long fileLength = 0;

	private Paint paint;

	/**
	 * Chooses how newlines are found: UTF-16LE and UTF-16BE look for two-byte newline pairs, and
	 * every other charset looks for a single 0x0A byte.
	 */
	private String charset = "GBK";
	private int textColor = Color.BLACK;
	private float textWidth;
	private float textAreaHeight;
	private int marginTop = 22;
	private int marginLeft = 22;
	private int linesPerPage;
	private int fontSize;
	private int lineSpacing;
	public boolean paused = false;
	private DecimalFormat percentFormat;
	private SimpleDateFormat timeFormat;

	public BookPageFactory(int width, int height, int fontSize, int lineSpacing,
			String charset) {
		screenWidth = width;
		screenHeight = height;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		percentFormat = new DecimalFormat("#0.00");
		timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
		paint.setTextAlign(Paint.Align.LEFT);
		this.fontSize = fontSize;
		this.lineSpacing = lineSpacing;
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		textWidth = screenWidth - 2 * marginLeft;
		textAreaHeight = screenHeight - 2 * marginTop;
		// One line fewer than the text area can hold, e.g. height 800 gives textAreaHeight 756;
		// with font 24 and spacing 6 that is 756/30 = 25.2, truncated to 25, minus 1 = 24 lines.
		linesPerPage = (int) (textAreaHeight / (fontSize + lineSpacing)) - 1;
		this.charset = charset;
	}

	public void open(String strFilePath, long position) throws IOException {
		file = new File(strFilePath);
		long longLen = file.length();
		fileLength = (int) longLen;
		RandomAccessFile randomFile = new RandomAccessFile(file, "r");
		MappedByteBuffer buf;
		try {
			buf = randomFile.getChannel().map(
					FileChannel.MapMode.READ_ONLY, 0, longLen);
		} finally {
			// Closing the file here is fine because a MappedByteBuffer stays valid after its
			// channel is closed.
			randomFile.close();
		}
		fileBuffer = buf;
		LogUtil.info("BookPageFactory", "total lenth：" + fileLength);
		// A negative position leaves both offsets where they were.
		if (position >= 0) {
			beginPosition = position;
			currentPosition = position;
		}
	}

	/**
	 * Returns the bytes of the line that ends at currentPosition, including its terminator. A
	 * newline directly before currentPosition is that line's own terminator and is skipped, so the
	 * scan stops at the newline before it. Example with single bytes "ab\ncd\n" and position 6:
	 * index 5 is skipped, index 2 matches, begin is 3 and "cd\n" (3 bytes) is returned.
	 */
	protected byte[] readPrevLine(int currentPosition) {
		int begin = - 1;
		int end = currentPosition;
		int i = end;
		if (charset.equals("UTF-16LE")) {
			// 判断\n字节
			for (i = end - 2; i > 0; --i) {
				byte first = fileBuffer.get(i);
				byte second = fileBuffer.get(i + 1);
				if (first == 0x0A && second == 0x00) {
					if (currentPosition - 2 == i) {
						continue;
					}
					begin = i + 2;
					break;
				}
			}

		} else if (charset.equals("UTF-16BE")) {

			// 判断\n字节
			for (i = end - 2; i > 0; --i) {
				byte first = fileBuffer.get(i);
				byte second = fileBuffer.get(i + 1);
				if (first == 0x00 && second == 0x0A) {
					if (currentPosition - 2 == i) {
						continue;
					}
					begin = i + 2;
					break;
				}
			}

		} else {
			for (i = end - 1; i > 0; --i) {
				if (fileBuffer.get(i) == 0x0A) {
					if (currentPosition - 1 == i) {
						continue;
					}
					begin = i + 1;
					break;
				}
			}
		}
        // No earlier newline was found, so the line starts at the beginning of the file.
        if (begin < 0){
        	begin= 0;
        }
		byte[] bytes = new byte[end - begin];
		for(int j=0;j<bytes.length;j++){
			bytes[j] = fileBuffer.get(begin+j);
		}
		return bytes;
	}

	/**
	 * Returns the bytes from currentPosition up to and including the next newline. Example with
	 * "ab\ncd": from 0 it returns "ab\n" (end 3); from 3 no newline is found, so it returns "cd".
	 * The UTF-16 loops read one byte pair per pass and step two bytes each time.
	 */
	protected byte[] readNextLine(int currentPosition) {
		int begin = currentPosition;
		int end = - 1;
		int i = begin;
		if (charset.equals("UTF-16LE")) {

			// 判断\n字节
			for (i = begin; i < fileLength - 1; i++) {
				byte first = fileBuffer.get(i++);
				byte second = fileBuffer.get(i);
				if (first == 0x0A && second == 0x00) {

					end = i + 1;
					break;
				}
			}

		} else if (charset.equals("UTF-16BE")) {
			// 判断\n字节
			for (i = begin; i < fileLength - 1; i++) {
				byte first = fileBuffer.get(i++);
				byte second = fileBuffer.get(i);
				if (first == 0x00 && second == 0x0A) {
					end = i + 1;
					break;
				}
			}

		} else {
			for (i = begin; i < fileLength; i++) {
				if (fileBuffer.get(i) == 0x0A) {
					end = i + 1;
					break;
				}
			}
		}
		// 未找到换行符时读到扫描结束的位置
		if (end < 0) {
			end = i;
		}

		byte[] bytes = new byte[end - begin];
		for(int j=0;j<bytes.length;j++){
			bytes[j] = fileBuffer.get(begin+j);
		}
		LogUtil.log("");
		return bytes;
	}

	protected Vector buildNextPage() {
		// setFontSize and setTextColor only change fields, so the paint picks up the new values
		// here.
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		if (!paused)
			refreshing = true;
		Vector<String> strList = new Vector<String>();
		// currentPosition moves forward by every whole line read; the rewind below gives back
		// whatever did not fit on the page.
		while (strList.size() < linesPerPage && currentPosition < fileLength) {
			byte[] bytes = readNextLine((int) currentPosition);
			currentPosition += bytes.length;
			String strParagraph = "";
			try {
				strParagraph = new String(bytes, charset);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtil.error("BookPageFactory", "pageDown->转换编码失败");
				throw new RuntimeException(e.getMessage());
			}
			String strReturn = "";
			// A line that is only whitespace gives no screen line and no blank spacer.
			if (strParagraph.trim().length() == 0) {
				strParagraph = "";
			} else if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("<p>") != -1) {
				strParagraph = strParagraph.replaceAll("<p>", "   ");
				strList.add("");
			} else if (strParagraph.indexOf("\r") != -1) {
				strParagraph = strParagraph.replaceAll("\r", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("\n") != -1) {
				strParagraph = strParagraph.replaceAll("\n", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("<br>") != -1) {
				strParagraph = strParagraph.replaceAll("<br>", "    ");
				if (strList.size() != 0) {
					strList.add("");
				}
			}
			if (strParagraph.indexOf("\t") != -1) {
				strParagraph = strParagraph.replaceAll("\t", " ");
			}
			while (strParagraph.length() > 0) {
				paint.measureText(strParagraph);
				// breakText returns how many characters fit within textWidth, so each pass cuts
				// off one screen line.
				int nSize = paint.breakText(strParagraph, true, textWidth,
						null);
				strList.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
				if (strList.size() >= linesPerPage) {
					break;
				}
			}
			// The page filled in the middle of a paragraph. The rest of the text, plus its
			// terminator, is re-encoded and subtracted so the next page starts at the first
			// character not shown. For example, 12 leftover two-byte characters plus a one-byte
			// newline move currentPosition back 25 bytes.
			if (strParagraph.length() != 0) {
				try {
					currentPosition -= (strParagraph + strReturn)
							.getBytes(charset).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					LogUtil.error("BookPageFactory", "pageDown->记录结束点位置失败");
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		return strList;
	}

	/**
	 * 向前计算上一页的起始位置
	 */
	protected void buildPrevPage() {
		// Reads whole lines backward, prepending each wrapped paragraph to strList until at least
		// linesPerPage lines are collected or the file start is reached. It then trims the excess
		// from the front, shown below, and sets currentPosition so that prevPage's following
		// buildNextPage lays the page out forward from the new start.
		if (beginPosition < 0)
			beginPosition = 0;
		if (refreshing)
			refreshing = false;
		Vector<String> strList = new Vector<String>();
		Vector<String> strPageList = new Vector<String>();
		String strReturn = "";
		while (strList.size() < linesPerPage && beginPosition> 0) {
			strPageList.clear();
			strReturn = "";
			// 读取一行
			byte[] bytes = readPrevLine((int) beginPosition);
			// beginPosition moves back over the whole line; the trim loop moves it forward again
			// over any lines dropped.
			beginPosition -= bytes.length;
			String strParagraph = "";
			try {
				strParagraph = new String(bytes, charset);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				LogUtil.error("BookPageFactory", "pageUp->转换编码失败");
				throw new RuntimeException(e1.getMessage());
			}
			// 根据换行符切分行
			if (strParagraph.trim().length() == 0) {
				strParagraph = "";
			} else if (strParagraph.indexOf("\r\n") != -1) {
				strReturn = "\r\n";
				strParagraph = strParagraph.replaceAll("\r\n", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("\n") != -1) {
				strReturn = "\n";
				strParagraph = strParagraph.replaceAll("\n", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("<p>") != -1) {
				strParagraph = strParagraph.replaceAll("<p>", "   ");
				strList.add("");
			} else if (strParagraph.indexOf("\r") != -1) {
				strParagraph = strParagraph.replaceAll("\r", "");
				if (strList.size() != 0) {
					strList.add("");
				}
			} else if (strParagraph.indexOf("<br>") != -1) {
				strParagraph = strParagraph.replaceAll("<br>", "    ");
				if (strList.size() != 0) {
					strList.add("");
				}
			}
			if (strParagraph.indexOf("\t") != -1) {
				strParagraph = strParagraph.replaceAll("\t", " ");
			}
			while (strParagraph.length() > 0) {
				int nSize = paint.breakText(strParagraph, true, textWidth, null);
				strPageList.add(strParagraph.substring(0, nSize));
				strParagraph = strParagraph.substring(nSize);
			}
			// 每一标记行内容加入到总列表strList中
			strList.addAll(0, strPageList);
		}
		// 抛掉前strList.size()-linesPerPage行（都属最后读入的段落），抛掉其末行时连同换行符
		while (strList.size() > linesPerPage) {
			try {
				beginPosition += strList.get(0).getBytes(charset).length;
				strPageList.remove(0);
				if (strPageList.isEmpty())
					beginPosition += strReturn.getBytes(charset).length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				LogUtil.error("BookPageFactory", "pageUp->记录起始点位置失败");
				throw new RuntimeException(e.getMessage());
			}
			strList.remove(0);
		}
		// buildNextPage reads from currentPosition, so this makes the rebuilt page start at the
		// computed beginning.
		currentPosition = beginPosition;
	}

	/**
	 * At the end, lines is left as it is and only atEnd changes; otherwise the new page begins
	 * where the old one ended.
	 */
	public void nextPage() throws IOException {
		paused = false;
		if (currentPosition >= fileLength) {
			atEnd = true;
			return;
		} else {
			atEnd = false;
		}
		lines.clear();
		beginPosition = currentPosition;
		lines = buildNextPage();
	}

	/**
	 * Builds a page from currentPosition and leaves beginPosition unchanged.
	 */
	public void refresh() throws IOException {
	    lines.clear();
		lines = buildNextPage();
	}

	/**
	 * paused keeps the buildNextPage call below from setting refreshing, and buildPrevPage clears
	 * the true set here, so refreshing ends up false after a backward turn.
	 */
	public void prevPage() throws IOException {
		paused = true;
		if (beginPosition <= 0) {
			beginPosition = 0;
			atStart = true;
			return;
		} else {
			refreshing = true;
			atStart = false;
		}
		lines.clear();
		buildPrevPage();
		lines = buildNextPage();
	}

	/**
	 * Builds a page first if lines is empty. The background is painted only when there are lines.
	 * The first baseline sits one line height below marginTop. Progress is
	 * currentPosition/fileLength, e.g. 1500/6000 gives 0.25, drawn and returned as "25.00%".
	 */
	public String draw(Canvas c) {
		paint.setTextSize(fontSize);
		paint.setColor(textColor);
		if (lines.size() == 0)
			lines = buildNextPage();

		if (lines.size() > 0) {
			if (background == null)
				c.drawColor(backgroundColor);
			else
				c.drawBitmap(background, 0, 0, null);
			int y = marginTop;
			for (Iterator iter = lines.iterator(); iter.hasNext();) {
				String strLine = (String) iter.next();
				y += (fontSize + lineSpacing);
				c.drawText(strLine, marginLeft, y, paint);
			}
		}
		float percent = (float) (currentPosition * 1.0 / fileLength);
		if (progressListener != null) {
			progressListener.onProgress(percent);
		}
		String strPercent = percentFormat.format(percent * 100) + "%";
		// Space kept at the right edge for the clock, sized from a fixed sample string plus one
		// pixel.
		int nPercentWidth = (int) paint.measureText("999.9%") + 1;
		c.drawText(strPercent, 20, screenHeight - 5, paint);
		c.drawText(timeFormat.format(System.currentTimeMillis()), screenWidth
				- nPercentWidth, screenHeight - 5, paint);
		return strPercent;
	}

	/**
	 * Called on every draw with the fraction currentPosition/fileLength.
	 */
	public static interface ProgressListener {
		void onProgress(float progress);
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * Marks the factory paused and reports whether the last prevPage stopped at the start of the
	 * file.
	 */
	public boolean pauseAtStart() {
		paused = true;
		return atStart;
	}

	public boolean isAtEnd() {
		return atEnd;
	}

	public void setBackground(Bitmap background) {
		this.background = background;
	}

	/**
	 * Recomputes the page capacity with the same formula as the constructor; lines already built
	 * keep their old wrapping until the next build.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
		int lineHeight = lineSpacing + fontSize;
		linesPerPage = (int) (textAreaHeight / lineHeight) - 1;
	}

	/**
	 * Neither setter rebuilds lines; they take effect at the next page build.
	 */
	public void setBeginPosition(long beginPosition) {
		this.beginPosition = beginPosition;
	}

	public void setCurrentPosition(long currentPosition) {
		this.currentPosition = currentPosition;
	}

	public long getBeginPosition() {
		return beginPosition;
	}

	public String getFirstLine() {
		return lines.size() > 0 ? (String) lines.get(0) : "";
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getCurrentPosition() {
		return currentPosition;
	}

}
