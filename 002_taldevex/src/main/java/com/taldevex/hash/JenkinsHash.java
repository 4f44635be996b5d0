package com.taldevex.hash;

// This class implements a lookup2 style hash function.  It takes a range
// of bytes and converts it into a 32-bit integer.
public class JenkinsHash {

	public static int hash(byte [] k, int offset, int length, int initval) 
	{
		int a;
		int b;
		int c;
		int len;

		// Set up the internal state
		len = length;
		// A fixed seed for a and b; c carries initval, so the previous hash is chained in.
		a = b = 0x9e3779b9;        // the golden ratio; an arbitrary value
		c = initval;                // the previous hash value

		// handle most of the key
		int k_ptr = offset;

		while (len >= 12) {
			// Bytes are signed in Java, so values above 127 are sign-extended before the shifts.
			a += (k[k_ptr] + (k[k_ptr+1]<<8) + (k[k_ptr+2]<<16) + (k[k_ptr+3]<<24));
			b += (k[k_ptr+4] + (k[k_ptr+5]<<8) + (k[k_ptr+6]<<16) + (k[k_ptr+7]<<24));
			c += (k[k_ptr+8] + (k[k_ptr+9]<<8) + (k[k_ptr+10]<<16) + (k[k_ptr+11]<<24));
			a -= b; 
			a -= c; 
			// The arithmetic shifts keep the sign here; changing them to >>> would change every
			// hash.
			a ^= (c>>13);
			b -= c; 
			b -= a; 
			b ^= (a<<8);
			c -= a; 
			c -= b; 
			c ^= (b>>13);
			a -= b; 
			a -= c; 
			a ^= (c>>12);
			b -= c; 
			b -= a; 
			b ^= (a<<16);
			c -= a; 
			c -= b; 
			c ^= (b>>5);
			a -= b; 
			a -= c; 
			a ^= (c>>3); 
			b -= c; 
			b -= a; 
			b ^= (a<<10);  
			c -= a; 
			c -= b; 
			c ^= (b>>15);
			// Twelve bytes are consumed per round, leaving 0 to 11 for the tail.
			k_ptr += 12;
			len -= 12;
		}

		// handle the last 11 bytes
		c += length;
		// The missing breaks are required; each case adds its byte and then all the lower ones.
		switch(len) {           // all the case statements fall through
			case 11: c += (k[k_ptr+10]<<24);
			case 10: c += (k[k_ptr+9]<<16);
			case 9 : c += (k[k_ptr+8]<<8);
		  			 // the first byte of c is reserved for the length
			case 8 : b += (k[k_ptr+7]<<24);
			case 7 : b += (k[k_ptr+6]<<16);
			case 6 : b += (k[k_ptr+5]<<8);
			case 5 : b += k[k_ptr+4];
			case 4 : a += (k[k_ptr+3]<<24);
			case 3 : a += (k[k_ptr+2]<<16);
			case 2 : a += (k[k_ptr+1]<<8);
			case 1 : a += k[k_ptr];
	   		 		 // case 0: nothing left to add
		}

		// Final mix of the tail, using the same sequence as the loop body.
		a -= b; 
		a -= c; 
		a ^= (c>>13);
		b -= c; 
		b -= a; 
		b ^= (a<<8);
		c -= a; 
		c -= b; 
		c ^= (b>>13);
		a -= b; 
		a -= c; 
		a ^= (c>>12);
		b -= c; 
		b -= a; 
		b ^= (a<<16);
		c -= a; 
		c -= b; 
		c ^= (b>>5);
		a -= b; 
		a -= c; 
		a ^= (c>>3); 
		b -= c; 
		b -= a; 
		b ^= (a<<10); 
		c -= a; 
		c -= b; 
		c ^= (b>>15);

		// report the result
		return c;
	}

	public static int hash(byte [] k,  int length, int initval) 
	{
		// Hashes starting at index 0 of the array.
		return hash(k, 0, length, initval);
	}
}
