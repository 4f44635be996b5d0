package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.trace.traceOut;

/**
 * Class that extends a Buffer to make a variable length field.
 * <p>
 * A free field starts with a zero byte followed by the length of the whole
 * field as a variable short. An allocated field starts with the length of
 * its data as a variable short.
 * </p>
 */
public class bufferField extends bufferRange
	implements bufferConstants
{

 	/**
 	 * This is the concept of the offset relative to a block base address.
 	 * This variable must be fixed when the field or buffer is established.
 	 */
 	private int m_RelativeOffset = 0;

	/**
	 * Constructor for the bufferField object
	 *
	 * @param 	buffer 			The buffer to use as the backing store
	 * @param 	start 			The start point in the buffer
	 * @param 	length 			Length of the field
	 * @throws	dbexcpException	If the range cannot be set up
	 */
	public bufferField(byte[] buffer, int start, int length)
		throws dbexcpException
	{
		super(buffer, start, length);
	}

	/**
	 * Constructor for the bufferField object
	 */
	public bufferField()
	{
		super();
	}

    /**
	 * <p>allocateSpace splits this field so that it covers the requested number of bytes.
	 * <p>The parameter from is interpreted as
	 * <p><PRE>
     * 		int 
     * 		{
	 *			BUFFER_LAST    = 1,
	 *			BUFFER_FIRST   = 2,
	 *		}
	 * </PRE>
	 * <p>
	 * if (the requested length is equal to the available length)
	 * <p>	all values of from yield NULL ( nothing is split )
	 * <p>    
	 * <p>if (BUFFER_FIRST)
	 * <p>    	the field keeps the first size bytes, the rest is marked free
	 * <p>    	and NULL is returned
	 * <p>else
	 * <p>    	the field keeps the last size bytes, the leading remainder is
	 * <p>    	marked free and returned as a BufferRange
	 * <p>
	 * <p>Any value other than BUFFER_FIRST is treated as BUFFER_LAST.
	 *
	 * @param size the size to allocate
	 * @param from the position to allocate from
	 * @return the freed leading remainder, or null
	 * @exception dbexcpException If the remainder cannot be duplicated
	 */
	public bufferRange allocateSpace(int size, int from)
		throws dbexcpException {
	    bufferRange return_value = null;

	    // An exact fit splits nothing, so no free header is written and null is returned whatever
	    // from is.
	    if (size == getLength())
		    return return_value;

        if (from == BUFFER_FIRST)
        {
		    // Step past the first size bytes so free() writes the free header at the start of the
		    // remainder. The seek back restores the start before the length is cut to size.
		    seekRelative(size);
			free();
			seekRelative(-size);
		}
		else
		{
			// Example: length 20 and size 8 give remainder 12. Bytes 0-11 become a free field that
			// is returned, and this field moves to cover bytes 12-19.
			int remainder = getLength() - size;
			setLength(remainder);
			free();
			// Duplicate before moving, so the returned range still covers the freed remainder.
			return_value = duplicate();
			seekRelative(remainder);
		}

	    setLength(size);

	    return return_value;
	}       /* bufferField::allocateSpace */

	/**
	 * This method clears the allocation for this feild.
	 */
	public void free()
	{
		// A zero first byte is the free marker. The stored length is the whole field, header
		// included, so a scan can step over it.
		putByte(0, (byte)0);
		putVariableShort(1, (short)(getLength()));
	}       /* bufferField::free() */

	/**
	 * FieldLength is the length that is available in this field.
	 * remember to add sizeofVariableShort(offset[sizeofVariableShort-1]) to it.
	 *
	 * @return the fieldlength
	 */
	public short getFieldLength()
	{
		int bufferField_length;
		int SIZEOF_field_SHORT_LENGTH;
		short field_length;

		bufferField_length = getLength();
		SIZEOF_field_SHORT_LENGTH = sizeofVariableShort(bufferField_length-1);
		// Data room is the field length less the variable short header that would store it.
		field_length = (short)(bufferField_length - SIZEOF_field_SHORT_LENGTH);

		return field_length;
	}       /* getFieldLength */

	/**
	 * Getter for the offset in the field
	 *
	 * @return	int 
	 */
	public int getOffset()
	{
		return m_RelativeOffset;
	}

	/**
	 * Return true if there is room for the field of "length"
	 *
	 * @param 	length 	length in the field
	 * @return	boolean				There is room in the field
	 */
	public boolean hasRoomFor(int length)
	{
		// A leftover of exactly one byte is refused, since it could not hold the zero marker and
		// the length that free() writes.
		return isFree() && getLength() >= length && getLength() != length + 1;
	}       /* hasRoomFor */

	/**
	 * Determine is the field is free.
	 *
	 * @return	boolean 
	 */
	public boolean isFree()
	{
		return getByte(0) == 0;
	}       /* isFree */

    /**
     * Reposition the current offset
     * @param lPosition        the new position
     */
	public void seekRelative( int lPosition )
		throws NullPointerException
	{
		// Keep the relative offset in step with the range start, so getOffset() follows every
		// move.
		m_RelativeOffset = m_RelativeOffset + lPosition;
		super.seekRelative( lPosition );

	}       /* bufferField::seekRelative */

	/**
	 * Combine a free with the other one if they are next to each other.
	 *
	 * @param free 	field to add to the one that is free.
	 */
	void combineFree(bufferField free)
	{
		// Merges only when both are free. The other field must end where this one starts, because
		// the start moves back by its length before the combined free header is written.
		if (isFree() && free != null && free.isFree())
		{
			seekRelative(-free.getLength());
			free();
		}
	}       /* combineFree() */


	/**
	 * Set the fields up with data
	 *
	 * @param 	offset 	field offset
	 */
	protected void setUp(int offset)
	{
		seekRelative(offset);
		// Overwrite rather than add: offset counts from the area start, so the range must already
		// be reset to the area.
		m_RelativeOffset = offset;
		boolean is_free = isFree();
		int  new_length;

	    // A free header stores the whole field length after the marker. An allocated one stores
	    // only the data length, so its own header size is added.
	    if (is_free)
		    new_length = getVariableShort(1);
        else
        {
            short size_of_oldlength = getVariableShort(0);
            new_length = size_of_oldlength + sizeofVariableShort(size_of_oldlength);
	    }
		if (new_length > getLength())
		{   // a corrupt field header: report it and stop
		    System.out.println("bufferField: invalid field -  Free Field " + is_free + " " + getVariableShort(0) + " " + new_length + " > " + getLength());
		    
		    traceOut.printLine("bufferField: invalid field - " + new_length + " > " + getLength());
		    
		    new Exception().printStackTrace();
		    throw new IllegalStateException("bufferField: invalid field - " + new_length + " > " + getLength());
            
		}
		setLength(new_length);
	}       /* setUp */

}       /* bufferField End */
