/*
 * Base64 with the '+' and '/' alphabet and '=' padding, built on two lookup tables that the static
 * initializer fills once. encode maps each 3 bytes to 4 characters and pads a tail of 1 or 2
 * bytes. decode first strips spaces, CR, LF and tabs, then reverses the mapping. Both return null
 * for null input.
 */
package app.codec;

public abstract class Base642 {

	static public final char[] encodeTable = new char[64];
	/**
	 * Covers ASCII only; -1 marks characters outside the alphabet, '=' among them.
	 */
	static public final byte[] decodeTable = new byte[128];

	static {
		for (int i = 0; i < 128; i++) {
			decodeTable[i] = -1;
		}

		for (int i = 'Z'; i >= 'A'; i--) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (int i = 'z'; i >= 'a'; i --) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}

		for (int i = '9'; i >= '0'; i--) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;

		for (int i = 0; i <= 25; i++) {
			encodeTable[i] = (char) ('A' + i);
		}

		for (int i = 26, k = 0; i <= 51; i++, k++) {
			encodeTable[i] = (char) ('a' + k);
		}

		for (int i = 52, k = 0; i <= 61; i++, k++) {
			encodeTable[i] = (char) ('0' + k);
		}

		encodeTable[62] = '+';
		encodeTable[63] = '/';
	}

	public static String encode(byte[] raw) {
		if (raw == null) {
			return null;
		}

		// Counted in bits: each full 24-bit group becomes 4 characters, and a leftover 8 or 16
		// bits becomes one padded group. For example, 5 bytes are 40 bits, one group plus 16, so 8
		// characters.
		int length = 8 * raw.length;

		if (length == 0) {
			return "";
		}

		int rem = length % 24;
		int iterations = length / 24;

		char[] base64 = new char[4 * (rem != 0 ? iterations + 1 : iterations)];

		int i = 0;
		int k = 0;

		for (int n = 0; n < iterations; n++) {
			byte byte1 = raw[k++];
			byte byte2 = raw[k++];
			byte byte3 = raw[k++];

			// v0 and v1 are the low bits of byte1 and byte2, which join the next byte's high bits
			// in the middle characters.
			byte v1 = (byte)(byte2 & 0x0F);
			byte v0 = (byte)(byte1 & 0b00000011);

			// 负数右移后去掉符号扩展出的高位
			int high1 = byte1 >> 2;
			// e.g. byte1 = -1: -1 >> 2 is -1, and after the XOR the byte cast leaves 0x3F, index
			// 63.
			if ((byte1 & 0x80) != 0) {
				high1 ^= 0b11000000;
			}

			int high2 = byte2 >> 4;
			if ((byte2 & 0x80) != 0) {
				high2 ^= 0xF0;
			}

			int high3 = byte3 >> 6;
			if ((byte3 & 0x80) != 0) {
				high3 ^= 0xFC;
			}

			base64[i++] = encodeTable[(byte) high1];
			base64[i++] = encodeTable[(byte) high2 | v0 << 4];
			base64[i++] = encodeTable[v1 << 2 | (byte) high3];
			base64[i++] = encodeTable[byte3 & 0x3F];
		}

		// One leftover byte gives two characters and "==", e.g. {0x4D} gives indexes 19 and 16, so
		// "TQ==".
		if (rem == 8) {
			byte byte1 = raw[k];
			byte v0 = (byte)(byte1 & 0b00000011);

			int high1 = byte1 >> 2;
			if ((byte1 & 0x80) != 0) {
				high1 ^= 0b11000000;
			}

			base64[i++] = encodeTable[(byte) high1];
			base64[i++] = encodeTable[v0 << 4];
			base64[i++] = '=';
			base64[i] = '=';
		} else if (rem == 16) {
			byte byte1 = raw[k++];
			byte byte2 = raw[k];

			byte v1 = (byte)(byte2 & 0x0F);
			byte v0 = (byte)(byte1 & 0b00000011);

			int high1 = byte1 >> 2;
			if ((byte1 & 0x80) != 0) {
				high1 ^= 0b11000000;
			}

			int high2 = byte2 >> 4;
			if ((byte2 & 0x80) != 0) {
				high2 ^= 0xF0;
			}

			base64[i++] = encodeTable[(byte) high1];
			base64[i++] = encodeTable[(byte) high2 | v0 << 4];
			base64[i++] = encodeTable[v1 << 2];
			base64[i] = '=';
		}

		return new String(base64);
	}

	public static boolean isBase64Char(char c) {
		return c < 128 && decodeTable[c] != -1;
	}

	/**
	 * Returns null when, after whitespace removal, the length isn't a multiple of 4, a character
	 * is outside the alphabet, or the padding is wrong; an empty or all-whitespace string gives an
	 * empty array.
	 */
	public static byte[] decode(String base64) {
		if (base64 == null) {
			return null;
		}

		char[] chars = base64.toCharArray();
		int length = 0;

		// 就地去掉空白字符
		if (chars != null) {
			for (char c : chars) {
				if (c != ' '
						&& c != '\r'
						&& c != '\n'
						&& c != '\t') {
					chars[length++] = c;
				}
			}
		}

		if (length % 4 != 0) {
			return null;
		}

		int maxIterations = length / 4;

		if (maxIterations == 0) {
			return new byte[0];
		}

		byte[] raw = new byte[3 * maxIterations];
		int iterations = 0;
		int i = 0;
		int k = 0;

		// Every quad but the last decodes directly; the last may carry padding and is handled
		// after the loop.
		while (iterations < maxIterations - 1) {
			char c0 = chars[i++];
			char c1 = chars[i++];
			char c2 = chars[i++];
			char c3 = chars[i++];

			if (!isBase64Char(c0)
					|| !isBase64Char(c1)
					|| !isBase64Char(c2)
					|| !isBase64Char(c3)) {
				return null;
			}

			byte b0 = decodeTable[c0];
			byte b1 = decodeTable[c1];
			byte b2 = decodeTable[c2];
			byte b3 = decodeTable[c3];

			raw[k++] = (byte)(b0 << 2 | b1 >> 4);
			raw[k++] = (byte)((b1 & 0x0F) << 4 | (b2 >> 2) & 0x0F);
			raw[k++] = (byte)((b2 << 6) | b3);
			iterations++;
		}

		char c0 = chars[i++];
		char c1 = chars[i++];

		if (!isBase64Char(c0)
				|| !isBase64Char(c1)) {
			return null;
		}

		byte b0 = decodeTable[c0];
		byte b1 = decodeTable[c1];

		char c2 = chars[i++];
		char c3 = chars[i++];

		if (!isBase64Char(c2)
				|| !isBase64Char(c3)) {
			// "==" means one byte, and b1's low 4 bits must be zero; e.g. "TQ==" gives 19 and 16,
			// so byte 77.
			if (c2 == '=' && c3 == '=') {
				if ((b1 & 0x0F) != 0) {
					return null;
				}
				byte[] temp = new byte[iterations * 3 + 1];
				System.arraycopy(raw, 0, temp, 0, iterations * 3);
				temp[k] = (byte)(b0 << 2 | b1 >> 4);
				return temp;
			} else if (isBase64Char(c2) && c3 == '=') {
				byte b2 = decodeTable[c2];
				if ((b2 & 0x03) != 0) {
					return null;
				}
				byte[] temp = new byte['\002' + iterations * 3];
				System.arraycopy(raw, 0, temp, 0, iterations * '\003');
				temp[k] = (byte)(b0 << 2 | b1 >> 4);
				temp[k + 1] = (byte)((b2 >> 2 & 0x0F) | (b1 & 0xF) << 4);
				return temp;
			} else return null;
		}
		// No padding: the last quad fills the final 3 bytes of raw, which already has exactly that
		// size.
		byte b2 = decodeTable[c2];
		byte b3 = decodeTable[c3];
		raw[k++] = (byte)(b0 << 2 | b1 >> 4);
		raw[k++] = (byte)((b1 & 0x0F) << 4 | (b2 >> 2) & 0x0F);
		raw[k] = (byte)(b3 | b2 << 6);
		return raw;
	}
}
