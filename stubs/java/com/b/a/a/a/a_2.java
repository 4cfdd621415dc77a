/*
 * Stand-in for the request digest of an outside library that no registry serves: the MD5 of the
 * parameter text (UTF-8), as 32 lower-case hex digits. Every request signs its parameters with it
 * before RequestSigner.encrypt.
 */
package com.b.a.a.a;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class a_2 {

	public static String a(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
