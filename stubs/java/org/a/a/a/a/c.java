/*
 * Stand-in for the keyed converter of an outside library that no registry serves (used through
 * RequestSigner2.convert): an HMAC-MD5 of the text under the key, in hex; a(true) asks for
 * upper-case digits, a(false) for lower-case.
 */
package org.a.a.a.a;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class c {

	private boolean upperCase;

	public c a(boolean upperCase) {
		this.upperCase = upperCase;
		return this;
	}

	public String a(String src, String key) {
		try {
			Mac mac = Mac.getInstance("HmacMD5");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
			StringBuilder sb = new StringBuilder();
			for (byte b : mac.doFinal(src.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format(upperCase ? "%02X" : "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
