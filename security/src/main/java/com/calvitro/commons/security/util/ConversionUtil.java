package com.calvitro.commons.security.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Utility class for conversions.
 */
public class ConversionUtil {

	/**
	 * Get UTF-16 byte array from char array. The given array stays as it is; only the copies made
	 * here are wiped.
	 *
	 * @param data
	 * @return
	 */
	public static byte[] getBytes(final char[] data) {
		final CharBuffer charBuffer = CharBuffer.wrap(data.clone());
		final ByteBuffer byteBuffer = Charset.forName("UTF-16").encode(charBuffer);
		final byte[] byteData = new byte[byteBuffer.limit()];
		byteBuffer.get(byteData);
		Arrays.fill(charBuffer.array(), '\u0000');
		Arrays.fill(byteBuffer.array(), (byte) 0);
		return byteData;
	}

	/**
	 * Get char array from UTF-16 byte array.
	 *
	 * @param data
	 * @return
	 */
	public static char[] getChars(final byte[] data) {
		final ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		final CharBuffer charBuffer = Charset.forName("UTF-16").decode(byteBuffer);
		final char[] charData = new char[charBuffer.limit()];
		charBuffer.get(charData);
		Arrays.fill(charBuffer.array(), '\u0000');
		Arrays.fill(byteBuffer.array(), (byte) 0);
		return charData;
	}

	/**
	 * checks if the char array contains at least one non-whitespace character.
	 *
	 * @param chars
	 * @return boolean
	 */
	public static boolean hasText(final char[] chars) {
		if (chars == null || chars.length <= 0) {
			return false;
		}
		for (int i = chars.length - 1; i >= 0; i--) {
			if (!Character.isWhitespace(chars[i])) {
				return true;
			}
		}
		return false;
	}

}
