/*
 * Computes an HMAC-MD5 of src keyed by key and returns it as 32 lowercase hex characters.
 */
package ai.garravex.seedtech.util;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

/**
 * 辅助的加密方法
 * 
 */
public final class RequestSigner2 {

	public static final String convert(String src, String key) {

		return new HmacUtils(HmacAlgorithms.HMAC_MD5, key).hmacHex(src);
	}

}
