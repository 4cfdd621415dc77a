/*
 * Checks the rules every request depends on. encrypt must give AES/CBC/PKCS5 output in Base64 that
 * the local decrypt helper can undo, broken into 76-character lines once it is long. sign must
 * ignore a key parameter and the order of parameters. PunctuationChecker must flag %, ? and *.
 */
package ai.garravex.seedtech.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 每个请求都依赖的加密与签名规则 */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

	/**
	 * Undoes encrypt with the same key and IV strings. The MIME decoder skips the line breaks that
	 * long output contains.
	 */
	private static String decrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), "AES"),
				new IvParameterSpec("0392039203920300".getBytes()));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	@Test
	public void encryptIsAesThenBase64AndDecryptsBack() throws Exception {
		String enc = RequestSigner.getInstance().encrypt("密码123");
		// The basic decoder rejects line breaks, and re-encoding gives back the same text, so
		// short output is plain single-line Base64.
		assertEquals(Base64.getEncoder().encodeToString(Base64.getDecoder().decode(enc)), enc);
		assertEquals("密码123", decrypt(enc));
	}

	@Test
	public void encryptBreaksLinesEvery76Characters() throws Exception {
		StringBuilder sb = new StringBuilder();
		// 40 × 8 = 320 bytes pad to 336 bytes of ciphertext, which is 448 Base64 characters: five
		// lines of 76 and a last line of 68.
		for (int i = 0; i < 40; i++) {
			sb.append("abcdefgh");
		}
		String enc = RequestSigner.getInstance().encrypt(sb.toString());
		String[] lines = enc.split("\n");
		assertTrue(lines.length > 1);
		assertEquals(76, lines[0].length());
		assertTrue(lines[lines.length - 1].length() <= 76);
		assertEquals(sb.toString(), decrypt(enc));
	}

	@Test
	public void signDropsKeyAndSortsParameters() {
		RequestSigner signer = RequestSigner.getInstance();
		// Dropping key=xyz and sorting a and b makes both inputs sign alike, while a changed value
		// changes the signature.
		assertEquals(signer.sign("a=1&b=2"), signer.sign("b=2&key=xyz&a=1"));
		assertNotEquals(signer.sign("a=1&b=2"), signer.sign("a=1&b=3"));
		// The signature is 32 characters long.
		assertEquals(32, signer.sign("item.id=3").length());
	}

	@Test
	public void punctuationCheckerFindsPercentQuestionMarkAndStar() {
		assertTrue(PunctuationChecker.hasSpecialChars("50%"));
		assertTrue(PunctuationChecker.hasSpecialChars("玉米?"));
		assertTrue(PunctuationChecker.hasSpecialChars("*"));
		// Spaces and hyphens are not counted as special, so an ordinary product name passes.
		assertEquals(false, PunctuationChecker.hasSpecialChars("玉米 种子-1"));
	}
}
