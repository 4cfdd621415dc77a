/*
 * Encodes bytes as Base64 by giving the inherited BaseEncoder an atom size, a line size and a
 * per-atom encoding. encode just hands the bytes on to the inherited encodeToString.
 */
package ai.garravex.seedtech.util;

import java.io.IOException;
import java.io.OutputStream;

import codec.BaseEncoder;

/**
 * Base64 编码：每 3 个字节编成 4 个字符，每行 57 个字节（76 个字符），不足 3 个字节的尾部用 '=' 补齐
 */
public class ByteEncoder extends BaseEncoder {

	private static final char[] TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

	@Override
	protected int getBytesPerAtom() {
		return 3;
	}

	@Override
	protected int getBytesPerLine() {
		return 57;
	}

	@Override
	protected void encodeAtom(OutputStream outputStream, byte[] buffer, int offset, int len) throws IOException {
		// Masking with 0xff turns a signed byte such as -1 into 255. Without it, the shift would
		// give a negative table index.
		int a = buffer[offset] & 0xff;
		// Missing bytes in a short final atom count as 0. len must be at least 1, because the
		// first byte is always read.
		int b = len > 1 ? buffer[offset + 1] & 0xff : 0;
		int c = len > 2 ? buffer[offset + 2] & 0xff : 0;
		outputStream.write(TABLE[a >>> 2]);
		outputStream.write(TABLE[((a << 4) | (b >>> 4)) & 0x3f]);
		// Example: the single byte 0xFF gives table indices 63 and 48, followed by two '=' pads.
		outputStream.write(len > 1 ? TABLE[((b << 2) | (c >>> 6)) & 0x3f] : '=');
		outputStream.write(len > 2 ? TABLE[c & 0x3f] : '=');
	}

	public String encode(byte[] bytes) {
		return encodeToString(bytes);
	}
}
