package com.taldevex.util;

/**
 * A class to compute MD5 digest.
 * 
 */

public class Md5Digest
{
    /**
     * The digest size in bytes.
     *
     */
    private final static int DIGEST_SIZE = 16;

    /**
     * The digest state, 4 4-byte words.
     * 
     */
    private int[] state = new int[4];

    /**
     * The total number of bits processed.
     * 
     */
    private long bitCount;

    /**
     * The input buffer to contain the 64 bytes of input
     *   before the compression function transforms it to 
     *   4 4-byte words of "state".
     *   Java bytes are signed, so they are masked to
     *   unsigned values where needed (*conv).
     *   After padding it holds the digest bytes.
     * 
     */
    private byte[] buffer = new byte[64];

    public Md5Digest()
    {
	// An instance can be reused: digestHex resets it after each digest.
	reset();
    } // Md5Digest()


    /**
     * Updates the computation based on the next byte in
     * the input stream.
     *
     * @param b The next byte in the input stream.
     */
    public void update(byte b) 
    {
	byte[] input = new byte[1];
	input[0] = b;
	update(input, 0, 1);
    } // update


    /**
     * Produces the digest as a hex string based on
     * all the inputs since the last digest was requested.
     * This will also reset the digest for new input.
     *
     * @return The md5 digest as a hex string.
     */
    public String digestHex() 
    {
	// pad overwrites the first 16 bytes of buffer with the digest, which is read below before
	// reset clears it.
	pad();
	StringBuffer digS = new StringBuffer();
	// Convert the digest bytes into their hex equivalents.
	for (int i = 0; i < DIGEST_SIZE; i++)
	    digS.append( Integer.toHexString( toUnsigned(buffer[i]) ));

	reset();
	return digS.toString().toUpperCase();
    } // digestHex()


    /**
     * converts a signed byte to unsigned integer.
     * 
     *  @param  x signed byte 
     *  @return x as unsigned value  
     */
    private short toUnsigned(byte x)
    {
	return (short) (x & 0x000000FF);
    } // toUnsigned


    /************* 
     * MD5 constants
     **************/

    // The padding to the buffer.
    private static final byte[] PADDING = {
	(byte) 0x80,
	(byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, 
	(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
    };

    // The shift constants
    private static final int
	SHIFT_R1_A = 7, SHIFT_R1_B = 12, SHIFT_R1_C = 17, SHIFT_R1_D = 22, 
	SHIFT_R2_A = 5, SHIFT_R2_B = 9,  SHIFT_R2_C = 14, SHIFT_R2_D = 20,
	SHIFT_R3_A = 4, SHIFT_R3_B = 11, SHIFT_R3_C = 16, SHIFT_R3_D = 23,
	SHIFT_R4_A = 6, SHIFT_R4_B = 10, SHIFT_R4_C = 15, SHIFT_R4_D = 21;


    /*************
     * Functions
     **************/

    private static final int auxF(int x, int y, int z)
    {
	return (((x) & (y)) | ((~x) & (z)));
    }
    private static final int auxG(int x, int y, int z)
    {
	return (((x) & (z)) | ((y) & (~z)));
    }
    private static final int auxH(int x, int y, int z)
    {
	return (((x) ^ (y) ^ (z)));
    }
    private static final int auxI(int x, int y, int z)
    {
	return ((y) ^ ((x) | (~z)));
    }

    private static final int rotateLeft(int x, int n)
    {
	// n must be between 1 and 31; the shifts used are all in that range.
	return (((x) << (n)) | ((x) >>> (32 - (n))));
    }

    private static final int stepF(
	int acc, int b, int c, int d, int x, int s, int t)
    {
	// All additions wrap modulo 2^32 through int overflow, which MD5 relies on.
	return (rotateLeft((acc + (auxF((b), (c), (d)) + (x) + (t))), (s)) +
		(b));
    }
    private static final int stepG(
	int acc, int b, int c, int d, int x, int s, int t)
    {
	return (rotateLeft((acc + (auxG((b), (c), (d)) + (x) + (t))), (s)) +
		(b));
    }
    private static final int stepH(
	int acc, int b, int c, int d, int x, int s, int t)
    {
	return (rotateLeft((acc + (auxH((b), (c), (d)) + (x) + (t))), (s)) +
		(b));
    }
    private static final int stepI(
	int acc, int b, int c, int d, int x, int s, int t)
    {
	return (rotateLeft((acc + (auxI((b), (c), (d)) + (x) + (t))), (s)) +
		(b));
    }

    /**
     * Reset all state and fresh start
     */
    private void reset()
    {
	bitCount = 0;

	// Init the compression funtion state.
	state[0] = (int) 0x67452301L;
	state[1] = (int) 0xEFCDAB89L;
	state[2] = (int) 0x98BADCFEL;
	state[3] = (int) 0x10325476L;

	// clean input buffer.
	for (int i = 0; i < 64; i++)
	    buffer[i] = 0;
    }

    /**
     * Used when building the next chunk of state based on the next
     * bytes read.
     *
     * @param inputBuf the input buffer.
     * @param offset The index of the first byte to use.
     * @param length The number of bytes to use for the update.
     */
    public void update(byte[] inputBuf, int offset, int length) 
    {
	// get the start index in the buffer
	int index = (int) ((bitCount >> 3) & 0x3fL);

	// add the number of bits
	bitCount += (length << 3);

	// offset and length change in the loop
	for (; length-- != 0; ) {
	    // put next byte from the input operand to the buffer
	    buffer[index++] = inputBuf[offset++];
	    if (index != 64)
		continue;

	    // if full, process the block (16 words)
	    int[] s32 = new int[16];
	    int i64 = 0;
	    // compose the input of the compression function:
	    // (*conv)
	    for (int i = 0; i < 16; i++, i64 += 4) {
		// Bytes are combined little-endian: buffer[i64] becomes the lowest byte of the word.
		s32[i] =
		    ((buffer[i64+3] & 0xff) << 24) |
		    ((buffer[i64+2] & 0xff) << 16) |
		    ((buffer[i64+1] & 0xff) << 8) |
		    ((buffer[i64  ] & 0xff));
	    }
	    transform(s32);
	    index = 0;
	}
    }

    /**
     * The non-public function that produces the
     *   inputs on padding and length before the final 
     *   digest is produced.
     *
     */
    private void pad()
    {
	int[] s32 = new int[16];
	// save the bit count as two words
	s32[14] = (int) bitCount & ~0;
	// The length is taken before padding because update below increases bitCount.
	s32[15] = (int) (bitCount >>> 32) & ~0;

	// index of the next free byte in the buffer
	int index = (int) ((bitCount >> 3) & 0x3fL);

	// pad to 56 bytes modulo 64
	int padLen = (index < 56) ? (56 - index) : (120 - index);

	// the padding may itself complete a block
	update(PADDING, 0, padLen);

	// load the first 14 words of the final block into s32
	int i64 = 0;
	// Only words 0 to 13 come from buffer; words 14 and 15 hold the bit count set above.
	for (int i = 0; i < 14; i++, i64 += 4) {
	    // (*conv) to avoid the signed/unsigned conflict
	    s32[i] = ((buffer[i64+3] & 0xff) << 24) |
		((buffer[i64+2] & 0xff) << 16) |
		((buffer[i64+1] & 0xff) << 8) |
		((buffer[i64  ] & 0xff));
	}
	// process the final block
	transform(s32);

	// set output buffer (4 integer into 16 bytes)
	int digestWords = 4;
	for (int i = 0, idx = 0; i < digestWords; i++) {
	    // The output bytes are little-endian per word, matching how input words are put together.
	    buffer[idx++] = (byte) (state[i] & 0xff);	// low
	    buffer[idx++] = (byte) ((state[i] >> 8) & 0xff);
	    buffer[idx++] = (byte) ((state[i] >> 16) & 0xff);
	    buffer[idx++] = (byte) ((state[i] >> 24) & 0xff);	// high
	}
    } // pad()


    /**
     * This is the MD5 compression function.
     *
     * @param s32 The block that is input.
     */
    private void transform(int[] s32) 
    {
        int a = state[0], b = state[1], c = state[2], d = state[3];

        /* Round 1 */
        a = stepF(a, b, c, d, s32[ 0], SHIFT_R1_A, 0xd76aa478); /* 1 */
        d = stepF(d, a, b, c, s32[ 1], SHIFT_R1_B, 0xe8c7b756); /* 2 */
        c = stepF(c, d, a, b, s32[ 2], SHIFT_R1_C, 0x242070db); /* 3 */
        b = stepF(b, c, d, a, s32[ 3], SHIFT_R1_D, 0xc1bdceee); /* 4 */
        a = stepF(a, b, c, d, s32[ 4], SHIFT_R1_A, 0xf57c0faf); /* 5 */
        d = stepF(d, a, b, c, s32[ 5], SHIFT_R1_B, 0x4787c62a); /* 6 */
        c = stepF(c, d, a, b, s32[ 6], SHIFT_R1_C, 0xa8304613); /* 7 */
        b = stepF(b, c, d, a, s32[ 7], SHIFT_R1_D, 0xfd469501); /* 8 */
        a = stepF(a, b, c, d, s32[ 8], SHIFT_R1_A, 0x698098d8); /* 9 */
        d = stepF(d, a, b, c, s32[ 9], SHIFT_R1_B, 0x8b44f7af); /* 10 */
        c = stepF(c, d, a, b, s32[10], SHIFT_R1_C, 0xffff5bb1); /* 11 */
        b = stepF(b, c, d, a, s32[11], SHIFT_R1_D, 0x895cd7be); /* 12 */
        a = stepF(a, b, c, d, s32[12], SHIFT_R1_A, 0x6b901122); /* 13 */
        d = stepF(d, a, b, c, s32[13], SHIFT_R1_B, 0xfd987193); /* 14 */
        c = stepF(c, d, a, b, s32[14], SHIFT_R1_C, 0xa679438e); /* 15 */
        b = stepF(b, c, d, a, s32[15], SHIFT_R1_D, 0x49b40821); /* 16 */

        /* Round 2. */
        a = stepG(a, b, c, d, s32[ 1], SHIFT_R2_A, 0xf61e2562); /* 17 */
        d = stepG(d, a, b, c, s32[ 6], SHIFT_R2_B, 0xc040b340); /* 18 */
        c = stepG(c, d, a, b, s32[11], SHIFT_R2_C, 0x265e5a51); /* 19 */
        b = stepG(b, c, d, a, s32[ 0], SHIFT_R2_D, 0xe9b6c7aa); /* 20 */
        a = stepG(a, b, c, d, s32[ 5], SHIFT_R2_A, 0xd62f105d); /* 21 */
        d = stepG(d, a, b, c, s32[10], SHIFT_R2_B, 0x02441453); /* 22 */
        c = stepG(c, d, a, b, s32[15], SHIFT_R2_C, 0xd8a1e681); /* 23 */
        b = stepG(b, c, d, a, s32[ 4], SHIFT_R2_D, 0xe7d3fbc8); /* 24 */
        a = stepG(a, b, c, d, s32[ 9], SHIFT_R2_A, 0x21e1cde6); /* 25 */
        d = stepG(d, a, b, c, s32[14], SHIFT_R2_B, 0xc33707d6); /* 26 */
        c = stepG(c, d, a, b, s32[ 3], SHIFT_R2_C, 0xf4d50d87); /* 27 */
        b = stepG(b, c, d, a, s32[ 8], SHIFT_R2_D, 0x455a14ed); /* 28 */
        a = stepG(a, b, c, d, s32[13], SHIFT_R2_A, 0xa9e3e905); /* 29 */
        d = stepG(d, a, b, c, s32[ 2], SHIFT_R2_B, 0xfcefa3f8); /* 30 */
        c = stepG(c, d, a, b, s32[ 7], SHIFT_R2_C, 0x676f02d9); /* 31 */
        b = stepG(b, c, d, a, s32[12], SHIFT_R2_D, 0x8d2a4c8a); /* 32 */

        /* Round 3. */
        a = stepH(a, b, c, d, s32[ 5], SHIFT_R3_A, 0xfffa3942); /* 33 */
        d = stepH(d, a, b, c, s32[ 8], SHIFT_R3_B, 0x8771f681); /* 34 */
        c = stepH(c, d, a, b, s32[11], SHIFT_R3_C, 0x6d9d6122); /* 35 */
        b = stepH(b, c, d, a, s32[14], SHIFT_R3_D, 0xfde5380c); /* 36 */
        a = stepH(a, b, c, d, s32[ 1], SHIFT_R3_A, 0xa4beea44); /* 37 */
        d = stepH(d, a, b, c, s32[ 4], SHIFT_R3_B, 0x4bdecfa9); /* 38 */
        c = stepH(c, d, a, b, s32[ 7], SHIFT_R3_C, 0xf6bb4b60); /* 39 */
        b = stepH(b, c, d, a, s32[10], SHIFT_R3_D, 0xbebfbc70); /* 40 */
        a = stepH(a, b, c, d, s32[13], SHIFT_R3_A, 0x289b7ec6); /* 41 */
        d = stepH(d, a, b, c, s32[ 0], SHIFT_R3_B, 0xeaa127fa); /* 42 */
        c = stepH(c, d, a, b, s32[ 3], SHIFT_R3_C, 0xd4ef3085); /* 43 */
        b = stepH(b, c, d, a, s32[ 6], SHIFT_R3_D, 0x04881d05); /* 44 */
        a = stepH(a, b, c, d, s32[ 9], SHIFT_R3_A, 0xd9d4d039); /* 45 */
        d = stepH(d, a, b, c, s32[12], SHIFT_R3_B, 0xe6db99e5); /* 46 */
        c = stepH(c, d, a, b, s32[15], SHIFT_R3_C, 0x1fa27cf8); /* 47 */
        b = stepH(b, c, d, a, s32[ 2], SHIFT_R3_D, 0xc4ac5665); /* 48 */

        /* Round 4. */
        a = stepI(a, b, c, d, s32[ 0], SHIFT_R4_A, 0xf4292244); /* 49 */
        d = stepI(d, a, b, c, s32[ 7], SHIFT_R4_B, 0x432aff97); /* 50 */
        c = stepI(c, d, a, b, s32[14], SHIFT_R4_C, 0xab9423a7); /* 51 */
        b = stepI(b, c, d, a, s32[ 5], SHIFT_R4_D, 0xfc93a039); /* 52 */
        a = stepI(a, b, c, d, s32[12], SHIFT_R4_A, 0x655b59c3); /* 53 */
        d = stepI(d, a, b, c, s32[ 3], SHIFT_R4_B, 0x8f0ccc92); /* 54 */
        c = stepI(c, d, a, b, s32[10], SHIFT_R4_C, 0xffeff47d); /* 55 */
        b = stepI(b, c, d, a, s32[ 1], SHIFT_R4_D, 0x85845dd1); /* 56 */
        a = stepI(a, b, c, d, s32[ 8], SHIFT_R4_A, 0x6fa87e4f); /* 57 */
        d = stepI(d, a, b, c, s32[15], SHIFT_R4_B, 0xfe2ce6e0); /* 58 */
        c = stepI(c, d, a, b, s32[ 6], SHIFT_R4_C, 0xa3014314); /* 59 */
        b = stepI(b, c, d, a, s32[13], SHIFT_R4_D, 0x4e0811a1); /* 60 */
        a = stepI(a, b, c, d, s32[ 4], SHIFT_R4_A, 0xf7537e82); /* 61 */
        d = stepI(d, a, b, c, s32[11], SHIFT_R4_B, 0xbd3af235); /* 62 */
        c = stepI(c, d, a, b, s32[ 2], SHIFT_R4_C, 0x2ad7d2bb); /* 63 */
        b = stepI(b, c, d, a, s32[ 9], SHIFT_R4_D, 0xeb86d391); /* 64 */

	// The block result is added onto the previous state, not written over it.
	state[0] += a;
	state[1] += b;
	state[2] += c;
	state[3] += d;

    }


    
    public static void printDigest(String args[])
    {
	Md5Digest md5 = new Md5Digest();
	// getBytes() uses the platform default charset, while LicenseChecker uses UTF-8, so non-ASCII
	// input can give a different digest.
	md5.update(args[0].getBytes(), 0, args[0].getBytes().length);
	System.out.println(md5.digestHex());
    } // printDigest


} // class Md5Digest

// end of file Md5Digest.java
