package edu.gallavan.cs.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Turns plaintext objects into the byte arrays the schemes encrypt.
 */
public class CommonUtils {

	/** The UTF-8 bytes of the object's text. */
	public static byte[] objectToStringByteArray(Object plaintext) {
		return plaintext.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The two's-complement bytes of the object read as a whole number. */
	public static byte[] objectToNumericByteArray(Object plaintext) {
		if (plaintext instanceof BigInteger)
			return ((BigInteger) plaintext).toByteArray();
		return new BigInteger(plaintext.toString()).toByteArray();
	}
}
