package com.ralmevio.eobject.backend.core.tools.helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Hex;

/**
 * Checks downloaded data against an MD5 sum.
 */
public final class MD5Helper {

	private MD5Helper() {
	}

	/**
	 * @param data
	 *            the downloaded bytes
	 * @param md5Text
	 *            content of the md5 file: the hexadecimal sum, possibly followed by a file name
	 * @return true when the sum of data is the one given
	 */
	public static boolean check(final byte[] data, final String md5Text) throws NoSuchAlgorithmException {
		// Only the first token is kept, so "ab12  file.bin" gives "ab12". Blank text never
		// matches.
		String expected = md5Text.trim().split("\\s+")[0];
		String actual = Hex.encodeHexString(MessageDigest.getInstance("MD5").digest(data));
		// Hex is lower case here, so the comparison ignores case to accept upper-case sums.
		return actual.equalsIgnoreCase(expected);
	}
}
