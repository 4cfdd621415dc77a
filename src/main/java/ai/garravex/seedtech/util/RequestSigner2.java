package ai.garravex.seedtech.util;

/**
 * 辅助的加密方法
 * 
 */
public final class RequestSigner2 {

	public static final String convert(String src, String key) {

		org.a.a.a.a.c coder = new org.a.a.a.a.c();

		coder.a(false);
		return coder.a(src, key);
	}

}
