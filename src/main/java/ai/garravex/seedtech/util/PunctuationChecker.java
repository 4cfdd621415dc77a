/*
 * Reports whether text contains at least one of the characters %, ? or *.
 */
package ai.garravex.seedtech.util;

public class PunctuationChecker {
	/**
	 * 
	 * @param text
	 * @return 字符串中是否含有标点符
	 */
	public static boolean hasSpecialChars(String text) {
		// %,？,*

		text = "start" + text + "end";
		// The "start"/"end" wrapper keeps a character at either edge from being lost by split.
		// With none present, the part counts sum to 3; "a%b" gives 2 for % and returns true.
		int percentParts = text.split("%").length;

		int questionMarkParts = text.split("\\?").length;

		int starParts = text.split("\\*").length;

		return percentParts + questionMarkParts + starParts != 3;

	}
}
