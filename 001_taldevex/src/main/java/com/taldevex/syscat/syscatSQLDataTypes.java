package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

/**
 * Catalog row of SYSSQLDATATYPES: one SQL data type of a schema, keyed on the schema id and the
 * SQL type code; name, length, scale and creation time are the row data.
 */
public
class syscatSQLDataTypes extends syscatCatalog
{
	int m_schemaId;
	int m_sqlType;
	String m_name;
	int m_length;
	short m_scale;
	dtDateTime m_creation;
	public final int KEYS=2;
	public final int FIELDS=6;

	public final int schemaId_POS=0;
	public final int sqlType_POS=1;
	public final int name_POS=2;
	public final int length_POS=3;
	public final int scale_POS=4;
	public final int creation_POS=5;

	public syscatSQLDataTypes()
	{
	}

	public int getInternalPageId()
		throws dbexcpException
	{
		// Slot 19 of the system catalog header page holds this catalog's root page id.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(19);
	}

	public final void putSchemaId(int schemaId)
	{
		this.m_schemaId = schemaId;
	}

	public final void putSqlType(int sqlType)
	{
		this.m_sqlType = sqlType;
	}

	public final void putName(String name)
	{
		this.m_name = name;
	}

	public final void putLength(int length)
	{
		this.m_length = length;
	}

	public final void putScale(short scale)
	{
		this.m_scale = scale;
	}

	public final void putCreation(dtDateTime creation)
	{
		this.m_creation = creation;
	}

	public final btreeKey constructKey() throws dbexcpException
	{
		btreeKey key = new btreeKey();
		key.addIntElement(m_schemaId);
		key.addIntElement(m_sqlType);
		return key;
	}

	/**
	 * A count of 1 gives the schema id alone; zero, a negative count or 2 gives the full key.
	 */
	public final btreeKey constructKey(int keyPrefixCount) throws dbexcpException
	{
		if (keyPrefixCount != 1)
			return constructKey();

		btreeKey key = new btreeKey();
		key.addIntElement(m_schemaId);
		return key;
	}

	public final bufferRange constructData() throws dbexcpException
	{
		String name = null;
		try
		{
			name = new String((m_name == null ? "" : m_name).getBytes("UTF8"), "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
		int creationLength = m_creation.getBufferRange().getLength();
		// name with its length prefix, length (4), scale (2), creation with its length prefix
		int totalDataSize = name.length() + bufferRange.sizeofVariableShort(name.length())
			+ 4 + 2 + creationLength + bufferRange.sizeofVariableShort(creationLength);

		byte[] data = new byte[totalDataSize];
		bufferRange range = new bufferRange(data);
		bufferOutputStream out = new bufferOutputStream(range);
		// extractDataFromBuffer reads in the same order.
		out.putBufferWithLength(new bufferRange(name));
		out.putInt(m_length);
		out.putShort(m_scale);
		out.putBufferWithLength(m_creation.getBufferRange());
		return range;
	}

	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException
	{
		bufferInputStream in = new bufferInputStream(range);
		m_name = in.getBufferWithLength().convertToString();
		m_length = in.getInt();
		m_scale = in.getShort();
		m_creation = new dtDateTime();
		m_creation.setBufferRange(in.getBufferWithLength());
	}

	public final void extractKeyFlds(btreeKey key) throws dbexcpException
	{
		m_schemaId = key.getIntElement(0);
		m_sqlType = key.getIntElement(1);
	}

	public collxnVector genValueVector()
	{
		collxnVector vec = new collxnVector();
		vec.addElement(Integer.toString(m_schemaId));
		vec.addElement(Integer.toString(m_sqlType));
		vec.addElement(m_name);
		vec.addElement(Integer.toString(m_length));
		vec.addElement(Short.toString(m_scale));
		vec.addElement(m_creation.toString());
		return vec;
	}

	public String genCSVString()
		throws dbexcpException
	{
		return (syscatStatic.genCSVString(genValueVector()));
	}
}
