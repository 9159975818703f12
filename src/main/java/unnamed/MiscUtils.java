/*
 * Stateless text, number and image helpers. The text helpers measure, split, percent-encode and
 * decode strings. Microdegree integers are formatted as trimmed decimal strings with a hemisphere
 * letter. Images are rescaled by copying pixels one row at a time through int buffers. Nothing is
 * shared between calls apart from the constant byte and hex-digit tables.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MiscUtils {
	private MiscUtils() {
	}

	/**
	 * Stops at '\n', '\r' or end of stream without keeping the terminator, so CRLF input yields an
	 * empty string on the following call, and end of stream also gives an empty string.
	 */
	public static String readLine(InputStream is) throws IOException {
		StringBuffer sb = new StringBuffer();
		for (int r; (r = is.read()) != -1 && r != '\n' && r != '\r'; sb.append((char) r))
			;
		return sb.toString();
	}

	/**
	 * decodeUtf8 drops these three bytes when the input starts with them.
	 */
	private final static byte utf8Bom[] = { (byte) 0xEF, (byte) 0xBB,
			(byte) 0xBF };

	/**
	 * Prefixes zeros up to width, e.g. ("5", 3) gives "005"; a value already that long is returned
	 * unchanged.
	 */
	private static String padLeft(String value, int width) {
		StringBuffer result = new StringBuffer();

		for (int i = value.length(); i < width; i++) {
			result.append('0');
		}

		result.append(value);

		return result.toString();
	}

	/**
	 * Treats value as fixed-point with decimals implied places and trims trailing fraction zeros
	 * but keeps one digit. For example, 12500000 with 6 gives "12.5" and 3000000 gives "3.0".
	 */
	private static String formatDecimal(long value, int decimals) {
		int divisor = 1;
		for (int i = 0; i < decimals; i++) {
			divisor = divisor * 10;
		}

		long whole, fraction;

		whole = Math.abs(value / divisor);
		fraction = Math.abs(value % divisor);

		StringBuffer result = new StringBuffer();

		// The sign is added separately because value / divisor is 0 for small negatives: -500000 at 6
		// places gives "-0.5".
		if (value < 0) {
			result.append('-');
		}

		result.append(whole).append('.');

		int cutoff = 1;

		// Each stripped zero raises cutoff, and the rest is padded back to decimals-cutoff+1
		// digits to restore leading zeros. For example, fraction 50000 at 6 places becomes 5 with
		// cutoff 5, padded to "05" for "x.05".
		while (((fraction % 10) == 0) && (cutoff < decimals)) {
			fraction /= 10;

			cutoff += 1;
		}

		result.append(padLeft(Long.toString(fraction), decimals - cutoff + 1));

		return result.toString();
	}

	/**
	 * @param item
	 * @param font
	 * @param maxWidth
	 * @return array of lines
	 */
	public static String[] wrapText(String item, Font font, int maxWidth,
			int flags) {

		// Breaks at every '\n'. Otherwise, once the text since startIndex measures wider than
		// maxWidth at a non-space char, it breaks at the last space seen, which is dropped.
		Vector stringVector = new Vector();

		int startIndex = 0;
		int lastBreakIndex = 0;
		boolean skip = false;

		for (int i = 0; i < item.length(); i++) {
			// A newline always ends a line, even an empty one, and resets skip.
			if ((item.charAt(i) == '\n')) {
				stringVector.addElement(item.substring(startIndex, i));
				startIndex = i + 1;
				lastBreakIndex = i;
				skip = false;
			} else if ((item.charAt(i) == ' ')) {
				// Spaces are not measured; width is checked only at non-space chars, so trailing
				// spaces can run past maxWidth.
				lastBreakIndex = i;
			} else {
				int width = font.substringWidth(item, startIndex, i
						- startIndex + 1);

				if (((startIndex == 0) && (width > maxWidth))
						|| ((startIndex != 0) && (width > maxWidth))) {
					if ((startIndex < lastBreakIndex)
							|| ((startIndex == lastBreakIndex) && (!skip))) {
						stringVector.addElement(item.substring(startIndex,
								lastBreakIndex));
					}

					// With no space after startIndex the word is not split: skip is set and the
					// line keeps growing until the next space or newline.
					if (startIndex < lastBreakIndex) {
						startIndex = lastBreakIndex + 1;
						skip = false;
					} else {
						skip = true;
					}
				}
			}
		}

		// The remainder is always added, so the result has at least one element; empty input gives
		// [""].
		stringVector.addElement(item.substring(startIndex));

		String[] lines = new String[stringVector.size()];
		stringVector.copyInto(lines);

		return lines;
	}
	/**
	 * Split string on "=" character.
	 * 
	 * @param item
	 * @param separatorchar
	 * @param ignoremultiple
	 * @param maxcount
	 * @return array of lines
	 */
	public static String[] splitOnEquals(String item, char separatorchar,
			boolean ignoremultiple, int maxcount) {
		// Splits at the first '=' only: "a=b=c" gives ["a", "b=c"], and text without '=' gives a
		// single element holding the whole string.
		Vector stringVector = new Vector();

		int startIndex = 0;
		int lastIndex = 0;
		int count = 0;

		do {
			lastIndex = item.indexOf('=', 0);
			if (lastIndex < 0) {
				stringVector.addElement(item.substring(0));
				count++;
				break;
			}

			stringVector.addElement(item.substring(0, lastIndex));
			startIndex = lastIndex + 1;
			count++;
		} while (count != 1);
		if (lastIndex >= 0) {
			stringVector.addElement(item.substring(startIndex));
			count++;
		}
		String[] parts = new String[count];
		stringVector.copyInto(parts);

		return parts;
	}

	/**
	 * Format coordinate value with its hemisphere letter.
	 * 
	 * @param value
	 *            coordinate value in microdegrees
	 * @param latOrLong
	 *            true for latitude, false for longitude
	 * @param locale
	 * @return formatted coordinate string.
	 */
	public static String formatCoordinate(int value, boolean latOrLong,
			boolean locale) {

		// The sign goes only into the hemisphere letter, with zero counting as N or E; e.g.
		// -33500000 as latitude gives "33.5S".
		int absolutevalue = java.lang.Math.abs(value);
		char hemisphere;
		if (latOrLong) {
			hemisphere = (value >= 0) ? 'N' : 'S';
		} else {
			hemisphere = (value >= 0) ? 'E' : 'W';
		}

		StringBuffer result = new StringBuffer();
		result.append(formatDecimal(absolutevalue, 6)).append(hemisphere);

		return result.toString();
	}

	/**
	 * Shrinks by a power of two, keeping every 2^scale-th pixel of every 2^scale-th row; scale 1
	 * turns 100x60 into 50x30 from the even rows and columns.
	 */
	public static Image downscale(Image img, int scale) {
		int w, h, cw, ch;

		w = img.getWidth();
		h = img.getHeight();
		cw = (w >> scale);
		ch = (h >> scale);
		// If either side shifts down to 0, a new 1x1 image is returned instead.
		if (cw == 0 || ch == 0)
			return Image.createImage(1, 1);
		Image oimg = Image.createImage(cw, ch);
		Graphics graphics = oimg.getGraphics();
		int[] row = new int[w];
		int[] mask = new int[cw];
		// mask[0] stays 0 and row[0] already holds source pixel 0, so the copies start at 1.
		for (int i = 1; i < cw; i++) {
			mask[i] = i << scale;
		}
		for (int y = 0; y < ch; y++) {
			img.getRGB(row, 0, w, 0, y << scale, w, 1);
			for (int i = 1; i < cw; i++) {
				// Copying in place works because mask[i] is at least i and i rises, so
				// row[mask[i]] has not yet been overwritten.
				row[i] = row[mask[i]];
			}
			graphics.drawRGB(row, 0, cw, 0, y, cw, 1, false);
		}
		return oimg;
	}

	/**
	 * Enlarges the central part of the image back to full size by repeating each source pixel
	 * 2^scale times across and down. For example, w 100 at scale 1 takes columns 25..74, and rows
	 * likewise.
	 */
	public static Image centerZoom(Image img, int scale) {
		int w, h, cw, ch;

		w = img.getWidth();
		h = img.getHeight();
		cw = w >> scale;
		ch = h >> scale;
		if (cw < 1)
			cw = 1;
		if (ch < 1)
			ch = 1;
		int minx = (w - cw) >> 1;
		int miny = (h - ch) >> 1;

		Image oimg = Image.createImage(w, h);
		Graphics graphics = oimg.getGraphics();
		int[] row = new int[w];
		int[] mask = new int[w];
		// A separate output row is needed because mask[i] can be below i (mask[60] is 55 in the
		// example), so an in-place copy would read replaced pixels.
		int[] orow = new int[w];
		for (int i = 0; i < w; i++) {
			mask[i] = minx + (i >> scale);
		}
		for (int y = 0; y < h; y++) {
			img.getRGB(row, 0, w, 0, miny + (y >> scale), w, 1);
			for (int i = 0; i < w; i++) {
				orow[i] = row[mask[i]];
			}
			graphics.drawRGB(orow, 0, w, 0, y, w, 1, false);
		}
		return oimg;
	}

	private final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

	/**
	 * Percent-encodes every byte of the encoded form except ASCII letters and digits, so '-', '.'
	 * and a space become %2D, %2E and %20.
	 */
	public static String urlEncode(String url) {
		if (url == null)
			return null;
		byte[] raw;
		// If "utf-8" is rejected it tries "UTF8", then the platform default.
		try {
			raw = url.getBytes("utf-8");
		} catch (Exception e1) {
			try {
				raw = url.getBytes("UTF8");
			} catch (Exception e2) {
				raw = url.getBytes(); 
			}
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < raw.length; i++) {
			if ((raw[i] >= 'A') && (raw[i] <= 'Z')) {
				buf.append((char) raw[i]);
			} else if ((raw[i] >= 'a') && (raw[i] <= 'z')) {
				buf.append((char) raw[i]);
			} else if ((raw[i] >= '0') && (raw[i] <= '9')) {
				buf.append((char) raw[i]);
			} else {
				buf.append('%');
				// Adding 256 brings a negative byte into 0..255 before the shift; byte -61 gives
				// 195, written "C3".
				buf.append(hexDigits[((raw[i] + 256) >> 4) & 0x0F]);
				buf.append(hexDigits[(raw[i]) & 0x0F]);
			}
		}
		return buf.toString();
	}

	/**
	 * Maps -128..-1 to 128..255 and leaves 0..127 as is, e.g. -1 gives 255.
	 */
	public static int toUnsigned(byte x) {
		if (x < 0) {
			return x + 256;
		} else {
			return x;
		}
	}

	/*
	 * Returns UTF-8 or System default encoding string from raw bytes
	 */
	public static String decodeUtf8(byte[] raw) {
		// When the three leading bytes match, they are dropped before decoding. If the charset is
		// rejected, the whole array, those bytes included, is decoded with the platform default.
		String result = null;
		boolean is_utf8 = false;
		try {
			if (raw.length >= 3 && raw[0] == utf8Bom[0] && raw[1] == utf8Bom[1]
					&& raw[2] == utf8Bom[2])
				is_utf8 = true;
			if (is_utf8) {
				result = new String(raw, 3, (raw.length - 3), "utf-8");
			} else {
				result = new String(raw, "utf-8");
			}
		} catch (Exception e) {
			result = new String(raw);
		}
		return result;
	}

}
