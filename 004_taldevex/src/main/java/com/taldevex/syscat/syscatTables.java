package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

//This class is a Wrapper for syscatTables
public class syscatTables extends syscatCatalog
{
	/**
	 * The fields below hold one table row: schema id and table name form the key and the other
	 * eleven fields are the data.
	 */
	private bufferRange m_range;

	int m_schemaId;
	String m_tableName;
	int m_tableId;
	int m_tableType;
	dtDateTime m_crtTime;
	dtDateTime m_modTime;
	int m_firstPage;
	int m_pageSizeInK;
	int m_lobPageSizeInK;
	byte m_replicationStatus;
	String m_countryCode;
	String m_languageCode;
	short m_tableOrgType;

	// constants indicating the number of keys and
	// the number of fields... and the position
	// in the field list for each field
	public final int KEYS = 2;
	public final int FIELDS = 13;
	public final int schemaId_POS = 0;
	public final int tableName_POS = 1;
	public final int tableId_POS = 2;
	public final int tableType_POS = 3;
	public final int crtTime_POS = 4;
	public final int modTime_POS = 5;
	public final int firstPage_POS = 6;
	public final int pageSizeInK_POS = 7;
	public final int lobPageSizeInK_POS = 8;
	public final int replicationStatus_POS = 9;
	public final int countryCode_POS = 10;
	public final int languageCode_POS = 11;
	public final int tableOrgType_POS = 12;

	/**
	 * This is the default constructor for this class.
	 */
    public syscatTables()
	{
	}

	/**
	 * This is the main constructor for this class.
	 */
    public syscatTables(int schemaId, String tableName, int tableId, int tableType, dtDateTime crtTime, dtDateTime modTime, int firstPage, int pageSizeInK, int lobPageSizeInK, byte replicationStatus, String countryCode, String languageCode, short tableOrgType)
	{
		m_schemaId = schemaId;
		m_tableName = tableName;
		m_tableId = tableId;
		m_tableType = tableType;
		m_crtTime = crtTime;
		m_modTime = modTime;
		m_firstPage = firstPage;
		m_pageSizeInK = pageSizeInK;
		m_lobPageSizeInK = lobPageSizeInK;
		m_replicationStatus = replicationStatus;
		m_countryCode = countryCode;
		m_languageCode = languageCode;
		m_tableOrgType = tableOrgType;
	}

	/**
	 * This method gets the internal page id for
	 * this system catalog.
	 * @return an integer indicating the internal page id
	 */
    public int getInternalPageId() throws dbexcpException
	{
		// Catalog slot 2 of the header page holds this catalog.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(2);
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
	 * @return a String indicating the value.
	 */
    public final String getTableName()
	{
		return m_tableName;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param tableName String indicating the value.
	 */
    public final void putTableName(String tableName)
	{
		m_tableName = tableName;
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
	 * @return an int indicating the value.
	 */
    public final int getTableType()
	{
		return m_tableType;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param tableType int indicating the value.
	 */
    public final void putTableType(int tableType)
	{
		m_tableType = tableType;
	}


	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a dtDateTime indicating the value.
	 */
    public final dtDateTime getCrtTime()
	{
		return m_crtTime;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param crtTime dtDateTime indicating the value.
	 */
    public final void putCrtTime(dtDateTime crtTime)
	{
		m_crtTime = crtTime;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a dtDateTime indicating the value.
	 */
    public final dtDateTime getModTime()
	{
		return m_modTime;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param modTime dtDateTime indicating the value.
	 */
    public final void putModTime(dtDateTime modTime)
	{
		m_modTime = modTime;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getFirstPage()
	{
		return m_firstPage;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param firstPage int indicating the value.
	 */
    public final void putFirstPage(int firstPage)
	{
		m_firstPage = firstPage;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getPageSizeInK()
	{
		return m_pageSizeInK;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param pageSizeInK int indicating the value.
	 */
    public final void putPageSizeInK(int pageSizeInK)
	{
		m_pageSizeInK = pageSizeInK;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return an int indicating the value.
	 */
    public final int getLobPageSizeInK()
	{
		return m_lobPageSizeInK;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param lobPageSizeInK int indicating the value.
	 */
    public final void putLobPageSizeInK(int lobPageSizeInK)
	{
		m_lobPageSizeInK = lobPageSizeInK;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a byte indicating the value.
	 */
    public final byte getReplicationStatus()
	{
		return m_replicationStatus;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param replicationStatus byte indicating the value.
	 */
    public final void putReplicationStatus(byte replicationStatus)
	{
		m_replicationStatus = replicationStatus;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a String indicating the value.
	 */
    public final String getCountryCode()
	{
		return m_countryCode;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param countryCode String indicating the value.
	 */
    public final void putCountryCode(String countryCode)
	{
		m_countryCode = countryCode;
	}

	/**
	 * This method retrieves the column value for the column
	 * which is specified.
	 * @return a String indicating the value.
	 */
    public final String getLanguageCode()
	{
		return m_languageCode;
	}

	/**
	 * This method specifies the column value for the column
	 * which is named.
	 * @param languageCode String indicating the value.
	 */
    public final void putLanguageCode(String languageCode)
	{
		m_languageCode = languageCode;
	}


    /**
     * This method retrieves the column value for the column
     * which is specified.
     * @return a short int indicating the value.
     */
    public final short getTableOrgType()
    {
        return m_tableOrgType;
    }

    /**
     * This method specifies the column value for the column
     * which is named.
     * @param tableOrgType short int indicating the value.
     */
    public final void putTableOrgType(short tableOrgType)
    {
        m_tableOrgType = tableOrgType;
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
		// The key is schema id then table name, so within a schema a name maps to only one row.
		key.addIntElement(m_schemaId);
		key.addStringElement(m_tableName);
		return key;
	}

	//
	// Generates a partial key
	//
	public final btreeKey constructKey(int keyCount) throws dbexcpException
	{
		btreeKey key = new btreeKey();

		// Zero or a negative count gives the full two-part key.
		if (keyCount <= 0)
			return constructKey();

		// After the decrement, a count of 1 gives the schema id alone, and 2 or more gives both
		// parts.
		keyCount--;

		key.addIntElement(m_schemaId);

		if (keyCount == 0) {
			return key;
		}

		key.addStringElement(m_tableName);

		if (keyCount == 1) {
			return key;
		}

		return key;
	}

	public final bufferRange constructData() throws dbexcpException
	{
		int size = 0;
		bufferRange crtTimeBuffer = m_crtTime.getBufferRange();
		// Each time value counts its own length plus its variable-length short prefix.
		size += crtTimeBuffer.getLength() + bufferRange.sizeofVariableShort(crtTimeBuffer.getLength());
		bufferRange modTimeBuffer = m_modTime.getBufferRange();
		size += modTimeBuffer.getLength() + bufferRange.sizeofVariableShort(modTimeBuffer.getLength());

		size += 4;	// m_tableId
		size += 4;	// m_tableType
		size += 4;	// m_firstPage
		size += 4;	// m_pageSizeInK
		size += 4;	// m_lobPageSizeInK
		size += 1;	// m_replicationStatus
		String countryStr = null;
		try {
				// Country and language codes are turned back into a String through UTF8. Their
				// size is taken from the bytes bufferRange writes for them.
				countryStr = new String(m_countryCode.getBytes("UTF8"), "UTF8");
        }
        catch (UnsupportedEncodingException e) {
			// UTF8 is required; without it the row cannot be written, and the failure is raised as
			// a database error.
			throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[] { "UTF8" });
        }
		int countryStrLen = new bufferRange(countryStr).getLength();
		size += countryStrLen + bufferRange.sizeofVariableShort(countryStrLen);
		String langStr = null;
		try {
				langStr = new String(m_languageCode.getBytes("UTF8"), "UTF8");
        }
        catch (UnsupportedEncodingException e) {
			throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[] { "UTF8" });
        }
		int langStrLen = new bufferRange(langStr).getLength();
		size += langStrLen + bufferRange.sizeofVariableShort(langStrLen);
		size += 2;	// m_tableOrgType

		// The array is sized exactly from the sums above; adding a stream write without adding its
		// size would overflow it.
		byte temp[] = new byte[size];
		bufferRange retVal = new bufferRange(temp);
		bufferOutputStream stream = new bufferOutputStream(retVal);
		// The write order here (id, type, two times, three ints, flag, two codes, org type) must
		// match extractDataFromBuffer.
		stream.putInt(m_tableId);
		stream.putInt(m_tableType);
		stream.putBufferWithLength(m_crtTime.getBufferRange());
		stream.putBufferWithLength(m_modTime.getBufferRange());
		stream.putInt(m_firstPage);
		stream.putInt(m_pageSizeInK);
		stream.putInt(m_lobPageSizeInK);
		stream.putByte(m_replicationStatus);
		// Neither string can be null here, since the getBytes calls above would already have
		// failed on a null code.
		stream.putBufferWithLength(new bufferRange((countryStr == null) ? "" : countryStr));
		stream.putBufferWithLength(new bufferRange((langStr == null) ? "" : langStr));
		// Org type is written last so that older rows without it can still be read.
		stream.putShort(m_tableOrgType);
		return retVal;
	}

	public final void extractDataFromBuffer(bufferRange buffer) throws dbexcpException
	{
		bufferInputStream stream = new bufferInputStream(buffer);
		m_tableId = stream.getInt();
		m_tableType = stream.getInt();
		m_crtTime = new dtDateTime();
		m_crtTime.setBufferRange(stream.getBufferWithLength());
		m_modTime = new dtDateTime();
		m_modTime.setBufferRange(stream.getBufferWithLength());
		m_firstPage = stream.getInt();
		m_pageSizeInK = stream.getInt();
		m_lobPageSizeInK = stream.getInt();
		m_replicationStatus = stream.getByte();
		m_countryCode = stream.getBufferWithLength().convertToString();
		m_languageCode = stream.getBufferWithLength().convertToString();
		// rows without the org type field get the default value
		if (stream.getRemaining() > 0)
		{
			m_tableOrgType = stream.getShort();
		}
		else
		{
			m_tableOrgType = 1;
		}
	}

	public final void extractKeyFlds(btreeKey key) throws dbexcpException
	{
		m_schemaId = key.getIntElement(0);
		m_tableName = key.getStringElement(1);
	}

    /**
     * Generate flds info and return the value for that
     * field in sequence
     */
	public collxnVector genValueVector()
	{
		collxnVector vector = new collxnVector();

		vector.addElement(Integer.toString(m_schemaId));
		vector.addElement(m_tableName);
		vector.addElement(Integer.toString(m_tableId));
		vector.addElement(Integer.toString(m_tableType));
		vector.addElement(m_crtTime.toString());
		vector.addElement(m_modTime.toString());
		vector.addElement(Integer.toString(m_firstPage));
		vector.addElement(Integer.toString(m_pageSizeInK));
		vector.addElement(Integer.toString(m_lobPageSizeInK));
		// Any nonzero replication byte prints as TRUE.
		vector.addElement((m_replicationStatus == 0) ? "FALSE" : "TRUE");
		vector.addElement(m_countryCode);
		vector.addElement(m_languageCode);
		vector.addElement(Integer.toString(m_tableOrgType));

		return vector;
	}

    public String genCSVString() throws dbexcpException
    {
        return syscatStatic.genCSVString(genValueVector());
    }

}
