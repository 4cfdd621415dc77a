/*
 * A single shared instance that provides two request helpers. encrypt applies AES/CBC with PKCS5
 * padding using a built-in key and IV. sign builds an MD5 hex signature over the request
 * parameters, excluding any key pair and sorted.
 */
package ai.garravex.seedtech.util;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 签名帮助类
 * 
 */
public class RequestSigner {

	/**
	 * Created by the first getInstance call and returned unchanged on later calls.
	 */
	private static RequestSigner signer;
	// 对称秘钥
	private String key = "AES_KEY_16_BYTES";
	// 向量
	private String iv = "0392039203920300";

	private RequestSigner() {

	}

	public static RequestSigner getInstance() {

		if (signer == null) {
			signer = new RequestSigner();
			return signer;
		} else {
			return signer;
		}

	}

	/**
	 * 加密动作
	 * 
	 * @param sSrc
	 *            原字符串
	 * @return
	 * @throws Exception
	 */
	public String encrypt(String sSrc) throws Exception {
		/*
		 * 此处使用AES-128-CBC加密模式，key需要为16位。
		 */
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The key and IV bytes come from getBytes() in the platform charset. The key must be 16,
		// 24 or 32 bytes and the IV 16 bytes, or init throws.
		byte[] raw = key.getBytes();
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());// 使用CBC模式，需要一个向量iv
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
		byte[] encrypted = cipher.doFinal(sSrc.getBytes("utf-8"));

		// The ciphertext is returned in whatever form ByteEncoder.encode produces.
		return new ByteEncoder().encode(encrypted);
	}

	/**
	 * 签名
	 * 
	 * @param params
	 *            请求参数
	 * @return
	 */
	public String sign(String params) {

		// Any pair containing "key=" anywhere is dropped, so a name such as apikey is removed too.
		// For example, "b=2&key=k&a=1" keeps a=1 and b=2, sorts them, and hashes "a=1&b=2" to 32
		// lowercase hex digits. If every pair is dropped, substring(1) on the empty buffer throws
		// StringIndexOutOfBoundsException.
		String[] pairs = params.split("&");
		List<String> list = new ArrayList<String>();
		// 去掉key参数
		for (String pair : pairs) {

			if (!pair.contains("key=")) {
				list.add(pair);
			}
		}
		Collections.sort(list);
		StringBuffer sorted = new StringBuffer();
		for (String pair : list) {
			sorted.append("&");
			sorted.append(pair);

		}
		Log.i("TAG", "dasdasd==" + sorted.substring(1));
		String sortedParams = null;
		try {
			sortedParams = new String(sorted.substring(1).getBytes(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return DigestUtils.md5Hex(sortedParams);
	}

}
