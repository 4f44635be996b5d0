package com.taldevex.buffer;

/**
 *
 * Constants for marker positions and sizes.
 */

public interface BufferConstants
{

	/**
	 * first mark position.
	 */

	public final static int FIRST_MARK = 0x01;
	/**
	 * second mark position.
	 */

	public final static int SECOND_MARK = 0x02;

	/**
	 * mark size.
	 */

	public final static short MARK_SIZE = 2;



}
