package ai.garravex.seedtech.util;

public class PunctuationChecker {
	/**
	 * 
	 * @param para
	 * @return 字符串中是否含有标点符
	 */
	public static boolean hasSpecialChars(String para) {
		// %,？,*

		para = "start" + para + "end";
		String[] array = para.split("%");
		int n1 = array.length;

		String[] array2 = para.split("\\?");
		int n2 = array2.length;

		String[] array3 = para.split("\\*");
		int n3 = array3.length;

		return n1 + n2 + n3 != 3;

	}
}
