/*
 * Computes an MD5 digest in steps: update() copies bytes into the 64-byte block `in`, and each
 * time the block fills, the block is packed into sixteen little-endian ints and mixed into the
 * four-word state `buf` by Transform. Transform runs four rounds of sixteen FF, GG, HH and II
 * steps. finish() pads the message, adds the 64-bit bit count, runs the last Transform and writes
 * the state back over the first 16 bytes of `in`. digest() calls finish, turns those bytes into
 * uppercase hex and then calls init, so the object can start a new message.
 */
package com.taldevex.crypto;

import com.taldevex.buffer.bufferRange;

public class cryptoMD5 {

	/**
	 * Digest length in bytes: finish leaves 16 result bytes at the start of in, and digest and
	 * main read exactly that many.
	 */
	private static final int size = 16;

	/* state (ABCD) */
	private int[] buf = new int[4];

	/* number of bits, modulo 2^64 (lsb first) */
	private long bitCount;

	/* input buffer */
	private byte[] in = new byte[64];

	/**
	 * One 0x80 byte followed by zeros; finish feeds 1 to 64 bytes of it, so the message length
	 * reaches 56 mod 64.
	 */
	private static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			// 17
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			// 33
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0,
			// 49
			0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, };

	/* Round 1 */
	static private final int S11 = 7;
	static private final int S12 = 12;
	static private final int S13 = 17;
	static private final int S14 = 22;

	/* Round 2 */
	static private final int S21 = 5;
	static private final int S22 = 9;
	static private final int S23 = 14;
	static private final int S24 = 20;

	/* Round 3 */
	static private final int S31 = 4;
	static private final int S32 = 11;
	static private final int S33 = 16;
	static private final int S34 = 23;

	/* Round 4 */
	static private final int S41 = 6;
	static private final int S42 = 10;
	static private final int S43 = 15;
	static private final int S44 = 21;

	/**
	 * Round-4 mixing function, used only by II.
	 */
	private static final int I(int x, int y, int z) {
		return (y ^ (x | ~z));
	}

	/**
	 * Round-2 selector: it takes bits of x where z is 1 and bits of y where z is 0.
	 */
	private static final int G(int x, int y, int z) {
		return (x & z) | (y & ~z);
	}

	/**
	 * The state starts fresh, so update can be called at once.
	 */
	public cryptoMD5() {
		init();
	}

	/**
	 * One round-1 step: adds the mixing result of the other three words, the message word x and
	 * the constant ac to a, rotates left by s, then adds b. All sums wrap modulo 2^32 through int
	 * overflow.
	 */
	private static final int FF(int a, int b, int c, int d, int x, int s, int ac) {
		a += F(b, c, d) + x + ac;
		a = ROTATE_LEFT(a, s);
		a += b;
		return a;
	}

	/**
	 * Wraps the byte in a one-element array, so it takes the same block-filling path as bulk
	 * input.
	 */
	public void update(byte b) {
		byte[] buffer = new byte[1];
		buffer[0] = b;

		update(buffer, 0, buffer.length);
	}

	/**
	 * Round-1 selector: it takes bits of y where x is 1 and bits of z where x is 0.
	 */
	private static final int F(int x, int y, int z) {
		return (x & y) | (~x & z);
	}

	public void update(byte[] buffer, int offset, int length) {
		int i;
		// Byte position inside the current block is bits/8 mod 64; for example, after 70 bytes
		// bitCount is 560 and index is 6. Because of this, input may be split across calls at any
		// point.
		int index = (int) ((bitCount >> 3) & 0x3fL);

		// The count is raised only after index was taken from the old total.
		bitCount += (length << 3);

		while (length-- != 0) {
			in[index++] = buffer[offset++];

			if (index == 64) {
				int[] inInts = new int[16];

				// Packs four bytes per word, least significant first; for example, bytes 01 02 03
				// 04 give 0x04030201.
				for (i = 0, index = 0; i < 16; i++, index += 4) {
					inInts[i] = (in[index + 3] & 0xff) << 24
							| (in[index + 2] & 0xff) << 16
							| (in[index + 1] & 0xff) << 8
							| (in[index] & 0xff);
				}

				Transform(inInts);
				// Starts the next block; new input overwrites the old bytes in `in`.
				index = 0;
			}
		}
	}

	/**
	 * for command line testing
	 */
	public static void main(String[] args) {
		// Hashes the bytes of the first argument in the platform default charset.
		cryptoMD5 object = new cryptoMD5();

		object.update(args[0].getBytes(), 0, args[0].getBytes().length);
		// Prints two hex digits a byte; digest() leaves out the leading zero of a byte under 0x10,
		// as the stored password digests have it, so its string is not printed here.
		object.finish();
		// Reads the digest bytes straight from in, because finish does not reset the state. For a
		// value below 0x100, OR with 0x100 adds a third hex digit that substring(1) drops, so 0x0A
		// prints as 0A.
		for (int i = 0; i < size; i++)
			System.out.print(Integer.toHexString(0x100 | bufferRange.fixByte(object.in[i])).substring(1).toUpperCase());
		System.out.println();
	}

	private static final int II(int a, int b, int c, int d, int x, int s, int ac) {
		a += I(b, c, d) + x + ac;
		a = ROTATE_LEFT(a, s);
		a += b;

		return a;
	}

	/**
	 * Same step as FF, using H as the mixing function.
	 */
	private static final int HH(int a, int b, int c, int d, int x, int s, int ac) {
		a += H(b, c, d) + x + ac;
		a = ROTATE_LEFT(a, s);
		a += b;

		return a;
	}

	/**
	 * The unsigned right shift brings back the bits pushed out on the left; s ranges from 4 to 23
	 * here, so neither shift is 0 or 32.
	 */
	private static final int ROTATE_LEFT(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * Mixes one 16-word block into buf. In each round the target word cycles a, d, c, b, and
	 * rounds 2 to 4 read the message words in a permuted order.
	 */
	private void Transform(int[] buffer) {
		int a = buf[0], b = buf[1], c = buf[2], d = buf[3];

		/* Round 1 */
		a = FF(a, b, c, d, buffer[0], S11, 0xd76aa478); /* 1 */
		d = FF(d, a, b, c, buffer[1], S12, 0xe8c7b756); /* 2 */
		c = FF(c, d, a, b, buffer[2], S13, 0x242070db); /* 3 */
		b = FF(b, c, d, a, buffer[3], S14, 0xc1bdceee); /* 4 */
		a = FF(a, b, c, d, buffer[4], S11, 0xf57c0faf); /* 5 */
		d = FF(d, a, b, c, buffer[5], S12, 0x4787c62a); /* 6 */
		c = FF(c, d, a, b, buffer[6], S13, 0xa8304613); /* 7 */
		b = FF(b, c, d, a, buffer[7], S14, 0xfd469501); /* 8 */
		a = FF(a, b, c, d, buffer[8], S11, 0x698098d8); /* 9 */
		d = FF(d, a, b, c, buffer[9], S12, 0x8b44f7af); /* 10 */
		c = FF(c, d, a, b, buffer[10], S13, 0xffff5bb1); /* 11 */
		b = FF(b, c, d, a, buffer[11], S14, 0x895cd7be); /* 12 */
		a = FF(a, b, c, d, buffer[12], S11, 0x6b901122); /* 13 */
		d = FF(d, a, b, c, buffer[13], S12, 0xfd987193); /* 14 */
		c = FF(c, d, a, b, buffer[14], S13, 0xa679438e); /* 15 */
		b = FF(b, c, d, a, buffer[15], S14, 0x49b40821); /* 16 */

		/* Round 2 */
		a = GG(a, b, c, d, buffer[1], S21, 0xf61e2562); /* 17 */
		d = GG(d, a, b, c, buffer[6], S22, 0xc040b340); /* 18 */
		c = GG(c, d, a, b, buffer[11], S23, 0x265e5a51); /* 19 */
		b = GG(b, c, d, a, buffer[0], S24, 0xe9b6c7aa); /* 20 */
		a = GG(a, b, c, d, buffer[5], S21, 0xd62f105d); /* 21 */
		d = GG(d, a, b, c, buffer[10], S22, 0x2441453); /* 22 */
		c = GG(c, d, a, b, buffer[15], S23, 0xd8a1e681); /* 23 */
		b = GG(b, c, d, a, buffer[4], S24, 0xe7d3fbc8); /* 24 */
		a = GG(a, b, c, d, buffer[9], S21, 0x21e1cde6); /* 25 */
		d = GG(d, a, b, c, buffer[14], S22, 0xc33707d6); /* 26 */
		c = GG(c, d, a, b, buffer[3], S23, 0xf4d50d87); /* 27 */
		b = GG(b, c, d, a, buffer[8], S24, 0x455a14ed); /* 28 */
		a = GG(a, b, c, d, buffer[13], S21, 0xa9e3e905); /* 29 */
		d = GG(d, a, b, c, buffer[2], S22, 0xfcefa3f8); /* 30 */
		c = GG(c, d, a, b, buffer[7], S23, 0x676f02d9); /* 31 */
		b = GG(b, c, d, a, buffer[12], S24, 0x8d2a4c8a); /* 32 */

		/* Round 3 */
		a = HH(a, b, c, d, buffer[5], S31, 0xfffa3942); /* 33 */
		d = HH(d, a, b, c, buffer[8], S32, 0x8771f681); /* 34 */
		c = HH(c, d, a, b, buffer[11], S33, 0x6d9d6122); /* 35 */
		b = HH(b, c, d, a, buffer[14], S34, 0xfde5380c); /* 36 */
		a = HH(a, b, c, d, buffer[1], S31, 0xa4beea44); /* 37 */
		d = HH(d, a, b, c, buffer[4], S32, 0x4bdecfa9); /* 38 */
		c = HH(c, d, a, b, buffer[7], S33, 0xf6bb4b60); /* 39 */
		b = HH(b, c, d, a, buffer[10], S34, 0xbebfbc70); /* 40 */
		a = HH(a, b, c, d, buffer[13], S31, 0x289b7ec6); /* 41 */
		d = HH(d, a, b, c, buffer[0], S32, 0xeaa127fa); /* 42 */
		c = HH(c, d, a, b, buffer[3], S33, 0xd4ef3085); /* 43 */
		b = HH(b, c, d, a, buffer[6], S34, 0x4881d05); /* 44 */
		a = HH(a, b, c, d, buffer[9], S31, 0xd9d4d039); /* 45 */
		d = HH(d, a, b, c, buffer[12], S32, 0xe6db99e5); /* 46 */
		c = HH(c, d, a, b, buffer[15], S33, 0x1fa27cf8); /* 47 */
		b = HH(b, c, d, a, buffer[2], S34, 0xc4ac5665); /* 48 */

		/* Round 4 */
		a = II(a, b, c, d, buffer[0], S41, 0xf4292244); /* 49 */
		d = II(d, a, b, c, buffer[7], S42, 0x432aff97); /* 50 */
		c = II(c, d, a, b, buffer[14], S43, 0xab9423a7); /* 51 */
		b = II(b, c, d, a, buffer[5], S44, 0xfc93a039); /* 52 */
		a = II(a, b, c, d, buffer[12], S41, 0x655b59c3); /* 53 */
		d = II(d, a, b, c, buffer[3], S42, 0x8f0ccc92); /* 54 */
		c = II(c, d, a, b, buffer[10], S43, 0xffeff47d); /* 55 */
		b = II(b, c, d, a, buffer[1], S44, 0x85845dd1); /* 56 */
		a = II(a, b, c, d, buffer[8], S41, 0x6fa87e4f); /* 57 */
		d = II(d, a, b, c, buffer[15], S42, 0xfe2ce6e0); /* 58 */
		c = II(c, d, a, b, buffer[6], S43, 0xa3014314); /* 59 */
		b = II(b, c, d, a, buffer[13], S44, 0x4e0811a1); /* 60 */
		a = II(a, b, c, d, buffer[4], S41, 0xf7537e82); /* 61 */
		d = II(d, a, b, c, buffer[11], S42, 0xbd3af235); /* 62 */
		c = II(c, d, a, b, buffer[2], S43, 0x2ad7d2bb); /* 63 */
		b = II(b, c, d, a, buffer[9], S44, 0xeb86d391); /* 64 */

		// Adding the working words back onto the saved state chains this block to every earlier
		// block.
		buf[0] += a;
		buf[1] += b;
		buf[2] += c;
		buf[3] += d;
	}

	/**
	 * Round-3 mixing function: the bitwise parity of the three words.
	 */
	private static final int H(int x, int y, int z) {
		return x ^ y ^ z;
	}

	/**
	 * Because of the reset at the end, a second call with no new updates returns the digest of
	 * empty input, not the same value.
	 */
	public String digest() {
		finish();

		StringBuffer value = new StringBuffer();
		for (int i = 0; i < size; i++) {
			value.append(Integer.toHexString(bufferRange.fixByte(in[i])));
		}
		init(); // reinit

		return value.toString().toUpperCase();
	}

	/**
	 * Same step as FF, using G as the mixing function.
	 */
	private static final int GG(int a, int b, int c, int d, int x, int s, int ac) {
		a += G(b, c, d) + x + ac;
		a = ROTATE_LEFT(a, s);
		a += b;
		return a;
	}

	/**
	 * Called by the constructor and after each digest; it zeroes the count and clears the block
	 * buffer.
	 */
	private void init() {
		bitCount = 0;

		/* Load magic initialization constants. */
		buf[0] = 0x67452301;
		buf[1] = 0xefcdab89;
		buf[2] = 0x98badcfe;
		buf[3] = 0x10325476;

		for (int i = 0; i < 64; i++)
			in[i] = 0;
	}

	private void finish() {
		int[] bits = new int[16];
		// Save number of bits

		bits[14] = (int) ((bitCount) & 0xffffffffL);
		// The length is taken before padding, so padding bytes are not counted; the low word goes
		// in slot 14 and the high word in slot 15, in little-endian order.
		bits[15] = (int) ((bitCount >>> 32) & 0xffffffffL);

		// Pad out to 56 mod 64.
		int index = (int) ((bitCount >> 3) & 0x3f);
		// For example, 10 buffered bytes get 46 bytes of padding to reach 56; 60 buffered bytes
		// get 60, reaching 120, which completes this block and ends 56 bytes into the next.
		int padLen = (index < 56) ? (56 - index) : (120 - index);
		// update transforms any block this completes, leaving exactly 56 message bytes in in.
		update(PADDING, 0, padLen);

		// Append length (before padding)
		for (int i = 0, j = 0; i < 14; i++, j += 4)
			bits[i] = (in[j + 3] & 0xff) << 24 | (in[j + 2] & 0xff) << 16
					| (in[j + 1] & 0xff) << 8 | (in[j] & 0xff);

		// Only words 0 to 13 come from in; words 14 and 15 carry the saved bit count instead of
		// buffer bytes 56 to 63.
		Transform(bits);

		// Store buffer in digest
		for (int i = 0, j = 0; i < 4; i++, j += 4) {
			// Stores each state word least-significant byte first, so in now holds the digest
			// rather than message data.
			in[j] = (byte) (buf[i] & 0xff);
			in[j + 1] = (byte) ((buf[i] >> 8) & 0xff);
			in[j + 2] = (byte) ((buf[i] >> 16) & 0xff);
			in[j + 3] = (byte) ((buf[i] >> 24) & 0xff);
		}
	}
}
