package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

//This class is a Wrapper for syscatTablePrivileges
public class syscatTablePrivileges extends syscatCatalog
{
	/**
	 * The fields below hold one privilege row; all five leading fields form the key and only the
	 * grantable flag is stored as data.
	 */
	private bufferRange m_range;

	int m_grantorId;
	int m_granteeId;
	String m_privilegeType;
	int m_schemaId;
	int m_tableId;
	byte m_isGrantable;

	// constants indicating the number of keys and
	// the number of fields... and the position
	// in the field list for each field
	public final int KEYS = 5;
	public final int FIELDS = 6;
	public final int grantorId_POS = 0;
	public final int granteeId_POS = 1;
	public final int privilegeType_POS = 2;
	public final int schemaId_POS = 3;
	public final int tableId_POS = 4;
	public final int isGrantable_POS = 5;

	/**
	 * This is the default constructor for this class.
	 */
    public syscatTablePrivileges()
	{
	}

	/**
	 * This is the main constructor for this class.
	 */
    public syscatTablePrivileges(int grantorId, int granteeId, String privilegeType, int schemaId, int tableId, byte isGrantable)
	{
		m_grantorId = grantorId;
		m_granteeId = granteeId;
		m_privilegeType = privilegeType;
		m_schemaId = schemaId;
		m_tableId = tableId;
		m_isGrantable = isGrantable;
	}

	/**
	 * This method gets the internal page id for
	 * this system catalog.
	 * @return an integer indicating the internal page id
	 */
    public int getInternalPageId() throws dbexcpException
	{
		// Catalog slot 8 of the header page holds this catalog.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(8);
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getGrantorId()
	{
		return m_grantorId;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param grantorId int indicating the value.
	 */
    public final void putGrantorId(int grantorId)
	{
		m_grantorId = grantorId;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getGranteeId()
	{
		return m_granteeId;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param granteeId int indicating the value.
	 */
    public final void putGranteeId(int granteeId)
	{
		m_granteeId = granteeId;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a String indicating the value.
	 */
    public final String getPrivilegeType()
	{
		return m_privilegeType;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param privilegeType String indicating the value.
	 */
    public final void putPrivilegeType(String privilegeType)
	{
		m_privilegeType = privilegeType;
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
	 * @return a byte indicating the value.
	 */
    public final byte getIsGrantable()
	{
		return m_isGrantable;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param isGrantable byte indicating the value.
	 */
    public final void putIsGrantable(byte isGrantable)
	{
		m_isGrantable = isGrantable;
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
		// Key order is grantor, grantee, privilege type, schema, table, and it must match the
		// positions read in extractKeyFlds.
		key.addIntElement(m_grantorId);
		key.addIntElement(m_granteeId);
		key.addStringElement(m_privilegeType);
		key.addIntElement(m_schemaId);
		key.addIntElement(m_tableId);
		return key;
	}

	//
	// Generates a partial key
	//
	public final btreeKey constructKey(int keyCount) throws dbexcpException
	{
		btreeKey key = new btreeKey();

		// Zero or a negative count gives the full key.
		if (keyCount <= 0)
			return constructKey();

		// After the decrement, keyCount is the index of the last element kept, so a count of 2
		// gives grantor and grantee.
		keyCount--;

		key.addIntElement(m_grantorId);

		if (keyCount == 0) {
			return key;
		}

		key.addIntElement(m_granteeId);

		if (keyCount == 1) {
			return key;
		}

		key.addStringElement(m_privilegeType);

		if (keyCount == 2) {
			return key;
		}

		key.addIntElement(m_schemaId);

		if (keyCount == 3) {
			return key;
		}

		key.addIntElement(m_tableId);

		if (keyCount == 4) {
			return key;
		}

		// Counts above five give the full key.
		return key;
	}

	public final bufferRange constructData() throws dbexcpException
	{
		int size = 0;
		// The data part is a single byte, so the row data is always one byte long.
		size += 1;	// m_isGrantable

		byte temp[] = new byte[size];
		bufferRange retVal = new bufferRange(temp);
		bufferOutputStream stream = new bufferOutputStream(retVal);
		stream.putByte(m_isGrantable);
		return retVal;
	}

	public final void extractDataFromBuffer(bufferRange buffer) throws dbexcpException
	{
		bufferInputStream stream = new bufferInputStream(buffer);
		m_isGrantable = stream.getByte();
	}

	public final void extractKeyFlds(btreeKey key) throws dbexcpException
	{
		m_grantorId = key.getIntElement(0);
		m_granteeId = key.getIntElement(1);
		m_privilegeType = key.getStringElement(2);
		m_schemaId = key.getIntElement(3);
		m_tableId = key.getIntElement(4);
	}

    /**
     * Generate flds info and return the value for that
     * field in sequence
     */
	public collxnVector genValueVector()
	{
		collxnVector vector = new collxnVector();

		vector.addElement(Integer.toString(m_grantorId));
		vector.addElement(Integer.toString(m_granteeId));
		vector.addElement(m_privilegeType);
		vector.addElement(Integer.toString(m_schemaId));
		vector.addElement(Integer.toString(m_tableId));
		// Any nonzero flag prints as TRUE.
		vector.addElement((m_isGrantable == 0) ? "FALSE" : "TRUE");

		return vector;
	}

    public String genCSVString() throws dbexcpException
    {
        return syscatStatic.genCSVString(genValueVector());
    }

}
