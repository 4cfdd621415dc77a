/*
 * Checks email and mobile number strings against two precompiled patterns. Null always fails, and
 * the whole string must match.
 */
package ai.garravex.seedtech.util;

import java.util.regex.Pattern;

/**
 * 邮箱与手机号格式校验
 */
public class EmailValidator {

	// 用户名@域名，域名至少两段，最后一段为字母
	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 大陆手机号：以1开头的11位数字
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 邮箱格式是否正确，null 和空串不算正确
	 */
	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * 是否为11位手机号，不去掉首尾空格
	 */
	public static boolean isValidPhone(String phone) {
		// Example: "12345678901" passes, but the same digits with a leading space fail.
		return phone != null && PHONE.matcher(phone).matches();
	}
}
