/*
 * Encodes bytes to the standard Base64 alphabet with '=' padding and decodes such text back, using
 * two lookup tables built once in the static block. encode reads the input three bytes at a time,
 * writes four characters per group, and pads a final remainder of one or two bytes. decode first
 * compacts out spaces, tabs, CR and LF, then requires a multiple of four characters. It decodes
 * every quartet but the last strictly and handles the last one separately, so padding is accepted
 * only there. Invalid input returns null rather than throwing.
 */
package com.valsaro.minebex.utils;

public final class Base64Utils {
	// Constants for the Base64 decode algorithm
	private static final int BITS_PER_GROUP_128 = 128;
	private static final int ENCODED_GROUP_SIZE = 64;
	private static final int BITS_PER_CHUNK = 24;
	private static final int BITS_PER_BYTE = 8;
	private static final int BITS_TWO_BYTES = 16;
	private static final int BITS_PER_NIBBLE = 4;
	private static final int HIGH_BIT_MASK = -128;

	private static char PAD_CHAR = '=';

	// Lookup tables between ASCII and 6 bit values
	@SuppressWarnings("WeakerAccess")
	private static byte[] DECODE_TABLE = new byte[128];
	/**
	 * Maps each 6-bit value 0..63 to its character. DECODE_TABLE is the inverse, indexed by
	 * character code, with 255 marking characters outside the alphabet.
	 */
	@SuppressWarnings("WeakerAccess")
	private static char[] ENCODE_TABLE = new char[64];

	static {
		// Initialize the decode table
		for (int i = 0; i < 128; ++i)
			DECODE_TABLE[i] = (byte) 255;
		for (int i = 90; i >= 65; --i)
			DECODE_TABLE[i] = (byte) (i - 65);
		for (int i = 122; i >= 97; --i)
			DECODE_TABLE[i] = (byte) (i - 97 + 26);
		for (int i = 57; i >= 48; --i)
			DECODE_TABLE[i] = (byte) (i - 48 + 52);
		DECODE_TABLE[43] = 62;
		DECODE_TABLE[47] = 63;

		// Initialize the encode table
		for (int i = 0; i <= 25; i++)
			ENCODE_TABLE[i] = (char) ('A' + i);
		for (int i = 26, j = 0; i <= 51; i++, j++)
			ENCODE_TABLE[i] = (char) ('a' + j);
		for (int i = 52, j = 0; i <= 61; i++, j++)
			ENCODE_TABLE[i] = (char) ('0' + j);
		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}

	private static boolean isWhitespace(char octect) {
		return (octect == 0x20 || octect == 0xd || octect == 0xa || octect == 0x9);
	}

	private static boolean isPadChar(char octect) {
		return (octect == PAD_CHAR);
	}

	private static boolean isValidBase64Char(char octect) {
		// The < 128 test keeps the index inside the 128-entry DECODE_TABLE. A char is unsigned, so
		// no negative check is needed.
		return ((octect < 128) && (DECODE_TABLE[octect] != (byte) 255));
	}

	private static int removeWhitespace(char[] data) {
		if (data == null)
			return 0;

		// Compact non-whitespace characters to the front and count them
		int newSize = 0;
		int len = data.length;
		// Compacts in place by writing each kept char back at newSize. The returned count marks
		// the valid prefix, and the chars after it are stale.
		for (int i = 0; i < len; i++)
			if (!isWhitespace(data[i]))
				data[newSize++] = data[i];

		return newSize;
	}

	@SuppressWarnings("WeakerAccess")
	public static String encode(byte[] binaryData) {
		if (binaryData == null)
			return null;

		int lengthDataBits = binaryData.length * BITS_PER_BYTE;
		if (lengthDataBits == 0)
			return "";

		// Example: 4 bytes give 32 bits, which is one full triplet plus 8 leftover bits, so two
		// quartets are needed and the output has 8 chars.
		int fewerThan24bits = lengthDataBits % BITS_PER_CHUNK;
		int numberTriplets = lengthDataBits / BITS_PER_CHUNK;
		int numberQuartet = fewerThan24bits != 0 ? numberTriplets + 1 : numberTriplets;
		char encodedData[] = null;

		encodedData = new char[numberQuartet * 4];

		byte k = 0, l = 0, b1 = 0, b2 = 0, b3 = 0;

		int encodedIndex = 0;
		int dataIndex = 0;

		for (int i = 0; i < numberTriplets; i++) {
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			b3 = binaryData[dataIndex++];

			l = (byte) (b2 & 0x0f);
			k = (byte) (b1 & 0x03);

			// Java shifts a byte as a sign-extended int, so for a negative byte the XOR clears the
			// copied sign bits. For example, 0xFF >> 2 is -1, and -1 ^ 0xc0 casts to 63. v2 and v3
			// do the same with 0xf0 and 0xfc.
			byte v1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte v2 = ((b2 & HIGH_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);
			byte v3 = ((b3 & HIGH_BIT_MASK) == 0) ? (byte) (b3 >> 6) : (byte) ((b3) >> 6 ^ 0xfc);

            encodedData[encodedIndex++] = ENCODE_TABLE[v1];
            // k holds b1's low 2 bits and l holds b2's low 4 bits; they become the high bits of
            // the second and third characters.
            encodedData[encodedIndex++] = ENCODE_TABLE[v2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[(l << 2) | v3];
            encodedData[encodedIndex++] = ENCODE_TABLE[b3 & 0x3f];
		}

		// form integral number of 6-bit groups
		if (fewerThan24bits == BITS_PER_BYTE) {
			// With one leftover byte, 77 gives v1 = 19 and k = 1. Those map to T and Q (k << 4 =
			// 16), so the output is "TQ==".
			b1 = binaryData[dataIndex++];
			k = (byte) (b1 & 0x03);
			byte v1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
            encodedData[encodedIndex++] = ENCODE_TABLE[v1];
            encodedData[encodedIndex++] = ENCODE_TABLE[k << 4];
            encodedData[encodedIndex++] = PAD_CHAR;
            encodedData[encodedIndex++] = PAD_CHAR;
		} else if (fewerThan24bits == BITS_TWO_BYTES) {
			// Two leftover bytes give three characters and one pad; shifting l left by 2 leaves
			// the last two bits zero.
			b1 = binaryData[dataIndex++];
			b2 = binaryData[dataIndex++];
			l = (byte) (b2 & 0x0f);
			k = (byte) (b1 & 0x03);

			byte v1 = ((b1 & HIGH_BIT_MASK) == 0) ? (byte) (b1 >> 2) : (byte) ((b1) >> 2 ^ 0xc0);
			byte v2 = ((b2 & HIGH_BIT_MASK) == 0) ? (byte) (b2 >> 4) : (byte) ((b2) >> 4 ^ 0xf0);

            encodedData[encodedIndex++] = ENCODE_TABLE[v1];
            encodedData[encodedIndex++] = ENCODE_TABLE[v2 | (k << 4)];
            encodedData[encodedIndex++] = ENCODE_TABLE[l << 2];
            encodedData[encodedIndex++] = PAD_CHAR;
		}
		return new String(encodedData);
	}

	@SuppressWarnings("WeakerAccess")
	public static byte[] decode(String encoded) {
		if (encoded == null)
			return null;

		char[] base64Data = encoded.toCharArray();
		// Whitespace is removed first, so only the remaining characters count toward the
		// multiple-of-four rule. Empty or all-whitespace input returns an empty array.
		int len = removeWhitespace(base64Data);

		if (len % 4 != 0) {
			return null;// should be divisible by four
		}

		int numberQuadruple = (len / 4);

		if (numberQuadruple == 0)
			return new byte[0];

		byte decodedData[] = null;
		byte b1 = 0, b2 = 0, b3 = 0, b4 = 0;
		char d1 = 0, d2 = 0, d3 = 0, d4 = 0;
		int i = 0;
		int encodedIndex = 0;
		int dataIndex = 0;
		// Sized for full quartets only; padded input is copied into a shorter array at the end.
		decodedData = new byte[(numberQuadruple) * 3];

		// Every quartet except the last must be four alphabet characters, so a pad anywhere
		// earlier returns null.
		for (; i < numberQuadruple - 1; i++) {

			if (!isValidBase64Char((d1 = base64Data[dataIndex++])) || !isValidBase64Char((d2 = base64Data[dataIndex++])) || !isValidBase64Char((d3 = base64Data[dataIndex++]))
					|| !isValidBase64Char((d4 = base64Data[dataIndex++])))
				return null;// if found "no data" just return null

			b1 = DECODE_TABLE[d1];
			b2 = DECODE_TABLE[d2];
			b3 = DECODE_TABLE[d3];
			b4 = DECODE_TABLE[d4];

            // Each quartet of 6-bit values b1..b4 rebuilds 3 bytes. The first is b1's 6 bits plus
            // b2's top 2, the second is b2's low 4 plus b3's top 4, and the third is b3's low 2
            // plus b4.
            decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
		}

		if (!isValidBase64Char((d1 = base64Data[dataIndex++])) || !isValidBase64Char((d2 = base64Data[dataIndex++]))) {
			return null;// if found "no data" just return null
		}

		b1 = DECODE_TABLE[d1];
		b2 = DECODE_TABLE[d2];

		d3 = base64Data[dataIndex++];
		d4 = base64Data[dataIndex++];
		if (!isValidBase64Char(d3) || !isValidBase64Char(d4)) {// Check if they are PAD characters
			if (isPadChar(d3) && isPadChar(d4)) { // Two PAD e.g. 3c[Pad][Pad]
				// With two pads only 8 bits carry data, so b2's low 4 bits must be zero. For
				// "TQ==", b1 is 19 and b2 is 16, giving 19 << 2 | 16 >> 4 = 77.
				if ((b2 & 0xf) != 0)// last 4 bits should be zero
					return null;
				// At this point encodedIndex equals i * 3, the first free slot after the copied
				// full quartets.
				byte[] tmp = new byte[i * 3 + 1];
				System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
				return tmp;
			} else if (isValidBase64Char(d3) && isPadChar(d4)) { // One PAD
																// e.g.
																// 3cQ[Pad]
				b3 = DECODE_TABLE[d3];
				// With one pad only 16 bits carry data, so b3's low 2 bits must be zero.
				if ((b3 & 3) != 0)// last 2 bits should be zero
					return null;
				byte[] tmp = new byte[i * 3 + 2];
				System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                tmp[encodedIndex + 1] = (byte) ((((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf)));
				return tmp;
			} else {
				return null;// an error like "3c[Pad]r", "3cdX", "3cXd",
							// "3cXX" where X is non data
			}
		} else { // No PAD e.g 3cQl
			b3 = DECODE_TABLE[d3];
			b4 = DECODE_TABLE[d4];
            decodedData[encodedIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[encodedIndex++] = (byte) (((b2 & 0xf) << 4) | ((b3 >> 2) & 0xf));
            decodedData[encodedIndex++] = (byte) (b4 | b3 << 6);

			return decodedData;
		}
	}
}
