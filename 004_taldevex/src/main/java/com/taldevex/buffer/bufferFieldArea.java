package com.taldevex.buffer;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToIntHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Subclass that manages the fields in a buffer
 */
public class bufferFieldArea extends bufferRange 
	implements bufferConstants
{

    /**
     *
     * invariants :  m_BufFreeFieldTable is  free fields :   <int>  Offset  <int> Length
     * <p>				m_FreeBytes is the sum of the free lengths ( plus fieldheaders )
     */
	private collxnIntToIntHashtable m_BufFreeFieldTable = null;
	/**
	 * Kept equal to the sum of lengths in m_BufFreeFieldTable by addFieldToFreeMap and
	 * removeFieldFromFreeMap. The Btree methods leave it unchanged.
	 */
	private int m_FreeBytes;
	/**
	 * Scan cursor of findFreeSpace. It persists, so a later scan resumes where the last one
	 * stopped. Only getBufFreeFieldTable creates it.
	 */
	private bufferFieldAreaEnum m_Enum = null;

	/**
 	 * This flag indicates if all fields have been scanned
 	 * for their free space
 	 */
	private boolean m_ScannedAllFields = false;


	/**
     * Save enumeration position if enumeration is used for synchronizing with changes happening
     * after it
     */
 	private bufferFieldAreaEnum m_SaveEnum = null;

	/**
	 * Constructor for the bufferFieldArea object
	 *
	 * @param 	buffer 			The buffer to use as a backing store
	 * @param 	start 			The start to use in the buffer
	 * @param 	length 			The length to use in the buffer
	 * @throws	dbexcpException If the range cannot be set up
	 */
	public bufferFieldArea(byte[] buffer, int start, int length)
		throws dbexcpException
	{
		super(buffer, start, length);
	}       /* bufferFieldArea constructor */

	/**
	 * addFieldToFreeMap
	 *
	 * @param 	field 	the free field to record
	 */
	public void addFieldToFreeMap(bufferField field)
		throws dbexcpException
	{
		if (m_BufFreeFieldTable == null )
		    createBufFreeFieldTable();

		int old = m_BufFreeFieldTable.put(field.getOffset(), field.getLength());

		// Re-adding an offset adds only the change in length, so a duplicate never counts twice.
		// Example: 12 recorded, then 20 put, and the total grows by 8.
		m_FreeBytes += notFound(old)
		    ? field.getLength()
			: field.getLength() - old;


	}       /* addFieldToFreeMap() */

    protected bufferField allocateSpaceBtree(int num, int pos)
        throws dbexcpException
	{
		// Btree variant. Map keys are absolute offsets, and the map must already exist because it
		// is read directly. Adjacent free fields are merged, and the fitting free field with the
		// highest offset is split with pos. A returned leading remainder goes back into the map.
		// Returns null when nothing fits.
		int cur_offset = 0, cur_length = 0;
		bufferField cur_fld = null;
		bufferField free_fld = null;
		int free_offset = 0;

        if (pos == BUFFER_FIRST)
			System.out.println(" ERROR BUFFER FIRST");


		collxnIntToIntHashtableEnum hiter = m_BufFreeFieldTable.keys();

		while ( hiter.hasMoreElements() )
		{
		    cur_offset = hiter.nextElement();
		    cur_length = m_BufFreeFieldTable.get(cur_offset);
		    // A key merged away earlier in this loop (the enumerator keeps the array it started
		    // on when the map grows) is no longer free on its own.
		    if (notFound(cur_length))
		        continue;
			// Subtract the area start to get the offset getField expects.
			cur_fld = getField(cur_offset - getAbsOffset() );

			while (true)
			{
				// Follow the chain of free fields that touch end to end, merging each into one
				// entry before testing the fit.
				int neighbour_offset = cur_offset + cur_length;
				int neighbour_length = m_BufFreeFieldTable.get(neighbour_offset);

				if (!notFound(neighbour_length))
				{
					bufferField neighbour_fld =
						getField(neighbour_offset - getAbsOffset());
					combineFreeBtree(cur_fld, neighbour_fld);
					cur_fld = neighbour_fld;
					cur_offset = cur_fld.getAbsOffset();
					cur_length = cur_fld.getLength();
					// The chosen field was just merged into a lower one and is no longer recorded
					// under its key, so the choice is dropped.
					if ( free_offset == neighbour_offset )
						free_offset = 0;
				}
				else
					break;
			}

            if ( cur_fld.hasRoomFor( num ) && free_offset < cur_offset )
            {   // prefer the fitting free field with the highest offset
                free_fld = getField( cur_fld.getAbsOffset() - getAbsOffset() );
                free_offset = cur_offset;
            }
        }   // For Enumeration

		if (free_fld == null)
			return null;

		// Read the header again to get the key and length under which the chosen field is
		// recorded.
		bufferField raw_fld = getField(free_fld.getOffset());
        removeFieldFromFreeMapBtree( raw_fld.getAbsOffset(), raw_fld.getLength() );
        // The chosen field leaves the map first, and only the remainder split off by allocateSpace
        // is added back.
        bufferRange free_rng = free_fld.allocateSpace( num, pos );
        if ( free_rng != null )
        	addFieldToFreeMapBtree( free_rng.getOffset(), free_rng.getLength() );

		return free_fld;

	}       /* bufferFieldArea::allocateSpaceBtree */

	/**
	 * @param 	size 	number of bytes needed
	 * @return	bufferField 
	 * @throws	dbexcpException If a field cannot be read
	 */
	public bufferField allocateSpace(int size)
		throws dbexcpException
	{
		// First fit: returns a field of exactly size bytes taken from the start of a free field.
		// Returns null when none fits, even after the whole area has been scanned.
		int cur_offset = 0, cur_length = 0;
		bufferField cur_fld = null;
		bufferField free_fld = null;

		// Build the table in case it has not been done
		if (m_BufFreeFieldTable == null )
		{
		    createBufFreeFieldTable();
			// This first scan stops as soon as the free total reaches size.
			findFreeSpace(size);
		}

		// Free fields next to each other are combined to find
		// a field that can hold 'size' bytes.
		// The first pass looks in the current map,
		// the second pass scans the remaining fields first.
		for ( int loop = 0; loop < 2; loop++)
		{
			collxnIntToIntHashtableEnum hiter = m_BufFreeFieldTable.keys();

			while ( hiter.hasMoreElements() )
			{
				cur_offset = hiter.nextElement();
				cur_length = m_BufFreeFieldTable.get(cur_offset);
				// A key merged away earlier in this loop is no longer free on its own.
				if (notFound(cur_length))
					continue;
				cur_fld = getField(cur_offset);

				while (true)
				{
					int neighbour_offset = cur_offset + cur_length;
					int neighbour_length = m_BufFreeFieldTable.get(neighbour_offset);

					if (!notFound(neighbour_length))
					{
						bufferField neighbour_fld =
							getField(neighbour_offset);
						// cur_fld becomes the merged field, so the next neighbour is looked up
						// past both.
						combineFree(cur_fld, neighbour_fld);
						cur_fld = neighbour_fld;
						cur_offset = cur_fld.getOffset();
						cur_length = cur_fld.getLength();
					}
					else
						break;
				}

				if (cur_fld.hasRoomFor(size))
				{
					free_fld = getField(cur_fld.getOffset());
					break;
				}
				else
				{
					; // lets look at next one
				}
			}

			if (free_fld != null)
				break;
			// Between passes the rest of the area is scanned to the end. If the second pass still
			// finds nothing, null is returned.
			if ( loop == 0 ) // second time will return NULL
				findFreeSpace(-1);
		}       // Retry, extra time

		// check if we had one with enough space around it
		if (free_fld == null)
			return null;


		// free_fld keeps the first size bytes, and a free header is written right after them. It
		// still starts with the zero marker and its old length, so the caller must write its data
		// header before the area is scanned again.
		free_fld.allocateSpace(size, BUFFER_FIRST);
		// The map entry is under the original start, which cur_fld still holds, since free_fld is
		// a separate copy.
		removeFieldFromFreeMap(cur_fld.getOffset());
		// Move cur_fld past the allocated bytes so it describes the remainder. Example: a free
		// field at 40 with size 10 leaves the remainder at 50.
		cur_fld.seekRelative(free_fld.getLength());

		// An exact fit leaves nothing to record.
		if (cur_fld.getLength() > 0 )
		{
			addFieldToFreeMap(cur_fld);
		}

		return free_fld;
	}       /* bufferFieldArea::allocateSpace */

	/**
	 * Creates a new enumerator over the fields of this area.
	 *
	 * @return	collxnIEnumerator 
	 */
	public collxnIEnumerator elements()
	{
		return new bufferFieldAreaEnum(this);
	}

	/**
	 * Creates a new enumerator over the fields of this area and keeps it,
	 * so that the scan for free space can synchronize with its position.
	 *
	 * @return	collxnIEnumerator 
	 */
	public collxnIEnumerator elementsTable()
	{
	    // findFreeSpace moves its own cursor up to at least this one's position.
	    m_SaveEnum = new bufferFieldAreaEnum(this);
		return m_SaveEnum;
	}       /* elementsTable() */

	/**
	 * getFreeSpaceAvailable
	 *
	 * @return	int 	free space available in the pagearea.
	 * @throws	dbexcpException If a field cannot be read
	 */
	public int getFreeSpaceAvailable()
		throws dbexcpException
	{
		if (m_BufFreeFieldTable == null || !m_ScannedAllFields )
		{
		    createBufFreeFieldTable();
			findFreeSpace(-1);
		}

		return m_FreeBytes;
	}       /* getFreeSpaceAvailable() */

	/**
	 * How many fields are free.
	 *
	 * @return	int 	number of free fields available
	 */
	public int getNumberOfFreeFields()
	{
			// Needs a built map. getFreeMapSize returns -1 instead.
			return m_BufFreeFieldTable.size();
	}       /* getNumberOfFreeFields() */

	/**
	 * isSpaceAvailable
	 *
	 * @param 	length 	length needed
	 * @return	boolean 
	 * @throws	dbexcpException	If a field cannot be read
	 */
	public boolean isSpaceAvailable(int length)
		throws dbexcpException
	{
		if (!m_ScannedAllFields && m_FreeBytes < length )
			findFreeSpace(length);

		return (m_FreeBytes >= length);
	}       /* isSpaceAvailable() */

	/**
	 * This method initializes the FieldArea to be one big free field.
	 *
	 * @throws	dbexcpException	If the field cannot be created
	 */
	public void initialize()
		throws dbexcpException
	{
		// One free field spanning the whole area. An existing map is not touched, so call
		// removeFieldMap to have it rebuilt.
		bufferField newField = (bufferField) duplicate(getFieldFactory());
		newField.free();
	}


	/**
	 * purge the free map
	 * will have to be reloaded
	 */
	public void removeFieldMap()
	{
		// Everything derived from the headers is dropped together, and the next query rescans.
		m_BufFreeFieldTable = null;
		m_FreeBytes = 0;
		m_Enum = null;
		m_ScannedAllFields = false;
		m_SaveEnum = null;
	}       /* removeFieldMap() */

	/**
	 * toString
	 *
	 * @return	String 
	 */
	public String toString()
	{
		return "field area: len=" + getLength() + " " + elements();
	}       /* toString */


//############## BTREE STUFF

    protected void addFieldToFreeMapBtree(int offset, int length) throws dbexcpException
	{
		collxnIntToIntHashtable freeMap;

		// Zero-length entries are reported but still stored.
		if (length == 0 ) {
		    System.out.println(" addFieldToFreeMapBtree : ERROR **** Lenght 0  Offset " + offset);
		}

		// Keyed by absolute offset, and m_FreeBytes is not changed.
		freeMap = getBufFreeFieldTableBtree();
		freeMap.put(offset, length);
	}

	/**
	 * Create the table of free fields if it does not exist yet.
	 *
     * @throws dbexcpException If the table cannot be created
	 */
	protected void createBufFreeFieldTable() throws dbexcpException
	{
		getBufFreeFieldTable();
	}       /* createBufFreeFieldTable() */

    /**
     * Set the specified bufferField to point at the field specified by offset.
     *
     * @param    field                   the field to set
     * @param    offset                  the offset of the new field
     */
     protected void getField(bufferField field, int offset)
    {
        // Reset the reused field to the whole area first, because setUp measures offset from the
        // range start.
        field.setBuffer(m_buffer, m_offset, m_length);
        field.setUp(offset);
    }       /* Set the next bufferField object this one points at. */

	/**
	 * Get the next bufferField object this one points at.
	 *
	 * @param 	offset 	offset of the new bufferField
	 * @return	bufferField 
	 * @throws	dbexcpException If the field cannot be created
	 */
	 protected bufferField getField(int offset)
		throws dbexcpException
	{
		bufferField newField = (bufferField) duplicate(getFieldFactory());
		newField.setUp(offset);
		return newField;
	}

    /**
     * Return field factory object. By default returns null. Subclasses can override this
     * method to return specific instance of field factory.
     * @return null.
     */
    protected bufferIRangeFactory getFieldFactory()
    {
        return null;
    }
	/**
	 * Number of entries in the free map, -1 if it has not been built.
	 */
	protected int getFreeMapSize()
	{
		// -1 tells an unbuilt map from an empty one.
		return (m_BufFreeFieldTable == null) ? -1 : m_BufFreeFieldTable.size();
	}       /* getFreeMapSize() */

	/**
	 * Capacity of the free map, -1 if it has not been built.
	 */
	protected int getFreeMapCapacity()
	{
		return (m_BufFreeFieldTable == null) ? -1 : m_BufFreeFieldTable.capacity();
	}       /* getFreeMapCapacity */

	protected void removeFieldFromFreeMapBtree(int offset, int length) throws dbexcpException
	{
		collxnIntToIntHashtable freeFieldTable = getBufFreeFieldTableBtree();
		int oldLength = freeFieldTable.remove(offset);

		// The entry is removed even when the recorded length differs. The mismatch is only
		// printed.
		if (!notFound(oldLength) && oldLength != length )
		{
			 System.out.println( "removeFieldFromFreeMapBtree ; ERROR : " +
				"oldLength " + oldLength + " New " + length );
		}

	}       /* removeFieldFromFreeMapBtree(offset, length) */

	/**
	 * Combine free set of fields into one
	 *
	 * @param 	lastOne 			Field to combine from
	 * @param 	newOne 				Field to combine into
	 * @throws	dbexcpException If the free map cannot be updated
	 */
	 private void combineFree(bufferField lastOne, bufferField newOne)
		throws dbexcpException
	{
		// Captured before the merge moves newOne's start back.
		int offset = newOne.getOffset();
		int length = newOne.getLength();

		// An enumerator about to read newOne would land inside the merged field, so it is pushed
		// past newOne.
		if ( m_SaveEnum != null )
			m_SaveEnum.adjustPosition(offset, length);
		if ( m_Enum != null )
			m_Enum.adjustPosition(offset, length);

		newOne.combineFree(lastOne);
		// newOne now starts at lastOne's offset. Its old entry goes, and the merged field replaces
		// lastOne's entry with the combined length.
		removeFieldFromFreeMap(offset);
		addFieldToFreeMap(newOne);
	}       /* combineFree(from, to) */

	/**
	 * Combine free set of fields into one
	 *
	 * @param 	lastOne 			Field to combine from
	 * @param 	newOne 				Field to combine into
	 * @throws	dbexcpException If the free map cannot be updated
	 */
	 private void combineFreeBtree(bufferField lastOne, bufferField newOne)
		throws dbexcpException
	{
		// The old absolute offset is the map key, so it must be read before combineFree moves the
		// start.
		int offset = newOne.getAbsOffset();
		int length = newOne.getLength();

		newOne.combineFree(lastOne);
		removeFieldFromFreeMapBtree(offset, length);
		addFieldToFreeMapBtree(newOne.getAbsOffset(), newOne.getLength());
	}       /* combineFreeBtree(from, to) */

	/**
	 * FindFreeSpace traverses through the fields and finds bufferField that
	 * are free and adds them to the table of free spaces, if size is greater than 0
	 * the routine ends when the amount of free space is found
	 *
	 * @param 	size 	Amount of free space to look for.
	 * @throws	dbexcpException If a field cannot be read
	 */
	 private void findFreeSpace(int size)
		throws dbexcpException
	{
	    if (m_BufFreeFieldTable == null)
	        createBufFreeFieldTable();
		bufferField neighbourOne = null;



		// Skip fields already passed by the enumerator from elementsTable. m_Enum is null when the
		// map came from getBufFreeFieldTableBtree, so this path needs a map made by
		// getBufFreeFieldTable.
		m_Enum.adjustPosition(m_SaveEnum);

		while (m_Enum.hasMoreElements())
		{
			bufferField newOne = (bufferField) m_Enum.nextElement();
			if (newOne.isFree())
			{
				if (neighbourOne != null &&
					neighbourOne.getOffset() == newOne.getOffset() + newOne.getLength())
						combineFree(neighbourOne, newOne);
				else
					addFieldToFreeMap(newOne);
			}
			// With size -1 the scan always runs to the end of the area.
			if (size > 0 && m_FreeBytes >= size)
                break;
		}

		m_ScannedAllFields = !m_Enum.hasMoreElements();

	}       /* findFreeSpace */

	/**
	 * getBufFreeFieldTable return the map of free fields
	 * 
	 * @throws	dbexcpException If the table cannot be created
	 */
	private collxnIntToIntHashtable getBufFreeFieldTable() 
	    throws dbexcpException
	{
	    if ( m_BufFreeFieldTable == null )
	    {
	        m_BufFreeFieldTable = new collxnIntToIntHashtable();
	    	m_FreeBytes = 0;
	    	m_Enum = new bufferFieldAreaEnum(this);
	    }

	    return m_BufFreeFieldTable;
	}

	private collxnIntToIntHashtable getBufFreeFieldTableBtree() 
	    throws dbexcpException
	{
	    if ( m_BufFreeFieldTable == null )
	    {
	        m_BufFreeFieldTable = new collxnIntToIntHashtable();
	    	m_FreeBytes = 0;
	    	// Unlike getBufFreeFieldTable, this scans every field at once and creates no cursor.
	    	findAllFreeFields();
	    }

	    return m_BufFreeFieldTable;
	}

	private void findAllFreeFields() throws dbexcpException
	{
		bufferField newOne = null;
		bufferField neighbourOne = null;
		collxnIEnumerator bufFlds = elements();

		while (bufFlds.hasMoreElements() )
		{
			neighbourOne = newOne;
			newOne = (bufferField) bufFlds.nextElement();
			if (newOne.isFree())
			{
				// Keyed by the range's m_offset, not by its offset within the area.
				int field_offset = newOne.m_offset;
				int field_length = newOne.getLength();

				int field_table_key = (field_offset << 16) + field_length;

				addFieldToFreeMapBtree(field_offset, field_length);
			}
		}

	}       /* findAllFreeFields() */

	/**
	 * Check if a lookup returned a match
	 *
	 * @param 	test 	value returned by the lookup
	 * @return	boolean 
	 */
	private boolean notFound(int test)
	{
		return test == collxnIntToIntHashtable.NOT_FOUND;
	}       /* notFound */

	/**
	 * removeFieldFromFreeMap
	 *
	 * @param 	offset 							Offset of the bufferRange to remove
	 * @throws	dbexcpException If the table cannot be created
	 */
	private void removeFieldFromFreeMap(int offset)
		throws dbexcpException
	{
	    if (m_BufFreeFieldTable == null )
	        createBufFreeFieldTable();

	    // Removing an offset that is not in the map leaves the total unchanged.
	    int old = m_BufFreeFieldTable.remove(offset);

		if ( !notFound(old) )
			m_FreeBytes -= old;
	}       /* removeFieldFromFreeMap */



}       /* Container Class End */
