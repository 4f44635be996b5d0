package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

//This class is a Wrapper for syscatTableConstraints
public class syscatTableConstraints extends syscatCatalog
{
	/**
	 * The class fields below are the working copy of one catalog row; constructKey and
	 * constructData serialize them and the extract methods overwrite them.
	 */
	private bufferRange m_range;

	int m_schemaId;
	int m_tableId;
	String m_constraintName;
	int m_constraintId;
	String m_type;
	byte m_isDeferrable;
	byte m_isInitiallyDeferred;
	short m_columnCount;
	dtDateTime m_creation;

	// constants indicating the number of keys and
	// the number of fields... and the position
	// in the field list for each field
	public final int KEYS = 5;
	/**
	 * Field count for the row: the first KEYS positions form the btree key and the rest are stored
	 * in the data buffer.
	 */
	public final int FIELDS = 9;
	public final int schemaId_POS = 0;
	public final int tableId_POS = 1;
	public final int constraintName_POS = 2;
	public final int constraintId_POS = 3;
	public final int type_POS = 4;
	public final int isDeferrable_POS = 5;
	public final int isInitiallyDeferred_POS = 6;
	public final int columnCount_POS = 7;
	public final int creation_POS = 8;

	/**
	 * This is the default constructor for this class.
	 */
    public syscatTableConstraints()
	{
	}

	/**
	 * This is the main constructor for this class.
	 */
    public syscatTableConstraints(int schemaId, int tableId, String constraintName, int constraintId, String type, byte isDeferrable, byte isInitiallyDeferred, short columnCount, dtDateTime creation)
	{
		m_schemaId = schemaId;
		m_tableId = tableId;
		m_constraintName = constraintName;
		m_constraintId = constraintId;
		m_type = type;
		m_isDeferrable = isDeferrable;
		m_isInitiallyDeferred = isInitiallyDeferred;
		m_columnCount = columnCount;
		m_creation = creation;
	}

	/**
	 * This method gets the internal page id for
	 * this system catalog.
	 * @return an integer indicating the internal page id
	 */
    public int getInternalPageId() throws dbexcpException
	{
		// Catalog slot 9 of the header page holds this catalog; sharing a slot with another
		// catalog would mix their rows in one index.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(9);
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getSchemaId()
	{
		return m_schemaId;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param schemaId int indicating the value.
	 */
    public final void putSchemaId(int schemaId)
	{
		m_schemaId = schemaId;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getTableId()
	{
		return m_tableId;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param tableId int indicating the value.
	 */
    public final void putTableId(int tableId)
	{
		m_tableId = tableId;
	}


	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a String indicating the value.
	 */
    public final String getConstraintName()
	{
		return m_constraintName;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param constraintName String indicating the value.
	 */
    public final void putConstraintName(String constraintName)
	{
		m_constraintName = constraintName;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getConstraintId()
	{
		return m_constraintId;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param constraintId int indicating the value.
	 */
    public final void putConstraintId(int constraintId)
	{
		m_constraintId = constraintId;
	}


	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a String indicating the value.
	 */
    public final String getType()
	{
		return m_type;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param type String indicating the value.
	 */
    public final void putType(String type)
	{
		m_type = type;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a byte indicating the value.
	 */
    public final byte getIsDeferrable()
	{
		return m_isDeferrable;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param isDeferrable byte indicating the value.
	 */
    public final void putIsDeferrable(byte isDeferrable)
	{
		m_isDeferrable = isDeferrable;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a byte indicating the value.
	 */
    public final byte getIsInitiallyDeferred()
	{
		return m_isInitiallyDeferred;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param isInitiallyDeferred byte indicating the value.
	 */
    public final void putIsInitiallyDeferred(byte isInitiallyDeferred)
	{
		m_isInitiallyDeferred = isInitiallyDeferred;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a short int indicating the value.
	 */
    public final short getColumnCount()
	{
		return m_columnCount;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param columnCount short int indicating the value.
	 */
    public final void putColumnCount(short columnCount)
	{
		m_columnCount = columnCount;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a dtDateTime indicating the value.
	 */
    public final dtDateTime getCreation()
	{
		return m_creation;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param creation dtDateTime indicating the value.
	 */
    public final void putCreation(dtDateTime creation)
	{
		m_creation = creation;
	}

	// These methods are used by the superclass to maintain
	// and construct a representation of this row.
	// These methods construct the bufferRanges from the class fields.
	// Conversely, when reading data from a page, the field values in
	// the class are constructed from information in a bufferRange.
	// These operations are used by the superclass to keep the bufferRange versions
	// of the keyfields and data in synch with the class fields.

    public final btreeKey constructKey() throws dbexcpException
	{
		btreeKey key = new btreeKey();
		// Key order is schema, table, name, id, type; extractKeyFlds reads by these positions, so
		// both must change together.
		key.addIntElement(m_schemaId);
		key.addIntElement(m_tableId);
		key.addStringElement(m_constraintName);
		key.addIntElement(m_constraintId);
		key.addStringElement(m_type);
		return key;
	}

	//
	// Generates a partial key
	//
	public final btreeKey constructKey(int keyCount) throws dbexcpException
	{
		btreeKey key = new btreeKey();

		// Zero or a negative count yields the full five-part key rather than an empty one.
		if (keyCount <= 0)
			return constructKey();

		// After the decrement, keyCount is the index of the last element to include, so a count of
		// 1 gives only the schema id.
		keyCount--;

		key.addIntElement(m_schemaId);

		if (keyCount == 0) {
			return key;
		}

		key.addIntElement(m_tableId);

		if (keyCount == 1) {
			return key;
		}

		key.addStringElement(m_constraintName);

		if (keyCount == 2) {
			return key;
		}

		key.addIntElement(m_constraintId);

		if (keyCount == 3) {
			return key;
		}

		key.addStringElement(m_type);

		if (keyCount == 4) {
			return key;
		}

		// A count above five gives the same key as the full constructKey.
		return key;
	}

	public final bufferRange constructData() throws dbexcpException
	{
		// two bytes for the flags, two for the column count
		int size = 4;
		bufferRange creationBuffer = m_creation.getBufferRange();
		// The creation value is written with a variable-length short prefix, so its size counts
		// both the payload and that prefix.
		size += creationBuffer.getLength() + bufferRange.sizeofVariableShort(creationBuffer.getLength());

		// The array is sized exactly, so any field written in the stream must also be added to
		// size above.
		byte temp[] = new byte[size];
		bufferRange retVal = new bufferRange(temp);
		bufferOutputStream stream = new bufferOutputStream(retVal);
		// Write order must match the read order in extractDataFromBuffer: two flag bytes, the
		// column count, then the creation value.
		stream.putByte(m_isDeferrable);
		stream.putByte(m_isInitiallyDeferred);
		stream.putShort(m_columnCount);
		stream.putBufferWithLength(m_creation.getBufferRange());
		return retVal;
	}

	public final void extractDataFromBuffer(bufferRange buffer) throws dbexcpException
	{
		bufferInputStream stream = new bufferInputStream(buffer);
		m_isDeferrable = stream.getByte();
		m_isInitiallyDeferred = stream.getByte();
		m_columnCount = stream.getShort();
		// A new dtDateTime is made for each read so that a row read earlier keeps its own value.
		m_creation = new dtDateTime();
		m_creation.setBufferRange(stream.getBufferWithLength());
	}

	public final void extractKeyFlds(btreeKey key) throws dbexcpException
	{
		m_schemaId = key.getIntElement(0);
		m_tableId = key.getIntElement(1);
		m_constraintName = key.getStringElement(2);
		m_constraintId = key.getIntElement(3);
		m_type = key.getStringElement(4);
	}

    /**
     * Generate flds info and return the value for that
     * field in sequence
     */
	public collxnVector genValueVector()
	{
		collxnVector vector = new collxnVector();

		vector.addElement(Integer.toString(m_schemaId));
		vector.addElement(Integer.toString(m_tableId));
		vector.addElement(m_constraintName);
		vector.addElement(Integer.toString(m_constraintId));
		vector.addElement(m_type);
		// Any nonzero flag byte prints as TRUE; only 0 prints as FALSE.
		vector.addElement((m_isDeferrable == 0) ? "FALSE" : "TRUE");
		vector.addElement((m_isInitiallyDeferred == 0) ? "FALSE" : "TRUE");
		vector.addElement(Integer.toString(m_columnCount));
		vector.addElement(m_creation.toString());

		return vector;
	}

    public String genCSVString() throws dbexcpException
    {
        // The CSV columns follow genValueVector order, which matches the _POS constants.
        return syscatStatic.genCSVString(genValueVector());
    }

}
