package com.taldevex.buffer;

/**
 * This class is a class designed to do streamed operations on a bufferRange.
 * 
 */ 
public abstract class bufferStream {

    // Current position within the buffer range.
	protected int m_position;

	// The buffer range being referenced.
	protected bufferRange m_range;

	/**
	 * Not used by the methods here.
	 */
	private static bufferRangeFactory m_defaultFactory = 
			new bufferRangeFactory();

	public bufferStream(bufferRange range) {
		init(range);
	}

	/***************************************************    
     * Initialize the buffer stream.
     * @param range bufferRange The prepared bufferRange to wrap.
     */
	public void init(bufferRange range) {
		m_range = range;
		m_position = 0;
	}

	/***************************************************    
     * Return the existing buffer range.
     * @return bufferRange The existing bufferRange.
     */
	public bufferRange getBufferRange() {
		return m_range;
	}

	/***************************************************    
     * Rewind the Stream.
     */
	public void rewind() {
		m_position = 0;
	}

	/***************************************************    
     * Truncate the Stream.
     * @throws NullPointerException
     */
	private void truncateStream(int pos)
			throws NullPointerException {
		// Only shrinking is allowed; a position past the current length throws instead of
		// lengthening the range.
		if( pos > m_range.getLength() ) {
			throw new NullPointerException();
		}
		// Changes the length of the shared range, so every holder of m_range sees the truncation.
		m_range.setLength(pos);
	}
	 
    /***************************************************    
     * SkipByte.
     * @throws NullPointerException
     */
	public void skipByte()
			throws NullPointerException {
		skipBytes(1);
	}

	/***************************************************    
     * Skip a number of bytes.
     * @throws NullPointerException
     */
	public void skipBytes(int skip)
			throws NullPointerException {
		// No bounds check; the position may pass the range end, and getRemaining then turns
		// negative.
		m_position += 1 * skip;
	}
	
    /***************************************************    
     * SkipShort.
     * @throws NullPointerException
     */
	public void skipShort()
			throws NullPointerException {
		m_position += 2;
	}

    /***************************************************    
     * SkipInt.
     * @throws NullPointerException
     */
	public void skipInt()
			throws NullPointerException {
		m_position += 4;	
	}

    /***************************************************    
     * Return the remaining bytes within the Stream.
     * @return int the number of remaining bytes.
     */
	public int getRemaining() {
		// Measured against the range's current length, so a later setLength or truncation changes
		// the result.
		return m_range.getLength() - m_position;
	}
}
