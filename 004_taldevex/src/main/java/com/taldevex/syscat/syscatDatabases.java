/*
 * Holds one row of the databases system catalog as a B-tree entry. The database name alone forms
 * the key, and the id, owner, creation time and location form the data value. constructKey and
 * constructData turn the fields into the stored key and value. extractKeyFlds and
 * extractDataFromBuffer rebuild the fields from them, so the write and read orders must match
 * field for field. genValueVector and genCSVString render all five fields as text in _POS order.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

public
class syscatDatabases extends syscatCatalog 
{ 
	private bufferRange m_range;
	String m_DatabaseName; 
	int m_databaseId; 
	String m_ownerName; 
	dtDateTime m_creation; 
	String m_location; 
	/**
	 * KEYS counts the key elements, which is only the name, and FIELDS counts all five fields. The
	 * _POS constants give each field's place in genValueVector's output.
	 */
	public final int KEYS=1; 
	public final int FIELDS=5;

	public final int DatabaseName_POS=0; 
	public final int databaseId_POS=1; 
	public final int ownerName_POS=2; 
	public final int creation_POS=3; 
	public final int location_POS=4;

	public syscatDatabases()
	{
	}

	public syscatDatabases(String p_DatabaseName,
		int p_databaseId,
		String p_ownerName,
		dtDateTime p_creation,
		String p_location
) 
	{
		m_DatabaseName=p_DatabaseName;
		m_databaseId=p_databaseId;
		m_ownerName=p_ownerName;
		m_creation=p_creation;
		m_location=p_location;

	}

	public int getInternalPageId()
		throws dbexcpException
	{
		// The root page id of this catalog's B-tree comes from slot 24 of the system catalog
		// header page, which is read again on each call.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(24);
	}

	public final String getDatabaseName() 
	{
		return m_DatabaseName;
	}
	
	public final void putDatabaseName(String m_DatabaseName)
	{
		this.m_DatabaseName = m_DatabaseName;
	}
	
	public final int getDatabaseId() 
	{
		return m_databaseId;
	}
	
	public final void putDatabaseId(int m_databaseId)
	{
		this.m_databaseId = m_databaseId;
	}
	
	public final String getOwnerName() 
	{
		return m_ownerName;
	}
	
	public final void putOwnerName(String m_ownerName)
	{
		this.m_ownerName = m_ownerName;
	}
	
	public final dtDateTime getCreation() 
	{
		return m_creation;
	}
	
	public final void putCreation(dtDateTime m_creation)
	{
		this.m_creation = m_creation;
	}
	
	public final String getLocation() 
	{
		return m_location;
	}
	
	public final void putLocation(String m_location)
	{
		this.m_location = m_location;
	}
	
	public final btreeKey constructKey() throws dbexcpException 
	{
		btreeKey key = new btreeKey();
		key.addStringElement(m_DatabaseName);
		return key;
	}
	
	/**
	 * A count of zero or less returns the full key. The name is the only key element, so any
	 * positive count also yields the same one-element key.
	 */
	public final btreeKey constructKey(int keyPrefixCount) throws dbexcpException 
	{
		btreeKey key = new btreeKey();
			
		if (keyPrefixCount <= 0) 
			return constructKey();
		keyPrefixCount--;
	
		key.addStringElement(m_DatabaseName);

		if (keyPrefixCount == 0)
			return key;
		return key;
	}
	
	/**
	 * The buffer is sized exactly before anything is written: 4 bytes for the id, then owner,
	 * creation and location each cost their length plus a length prefix. For lengths o, c and l
	 * the size is 4 + o + p(o) + c + p(c) + l + p(l), where p is sizeofVariableShort.
	 */
	public final bufferRange constructData() throws dbexcpException 
	{
		int headerSize = 0;
		int trailerSize = 0;
		int totalDataSize = 0;
		headerSize = 4;
String ownerNameStr=null;
		 // The owner name is round-tripped through UTF8 bytes. An encoding failure is reported as
		 // a dbexcpException carrying the encoding name.
		 try
		 {ownerNameStr=new String((m_ownerName).getBytes("UTF8"),"UTF8");}
		catch(UnsupportedEncodingException e)
			{
		throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
							new Object[]{"UTF8"});
		}
		int ownerNameLen=new bufferRange(ownerNameStr).getLength();
		totalDataSize=headerSize; 
		// Each variable-length field costs its length plus a variable-size length prefix; a
		// 10-byte owner takes 10 plus the prefix size.
		totalDataSize+=ownerNameLen+bufferRange.sizeofVariableShort(ownerNameLen); 
		int creationLen=m_creation.getBufferRange().getLength(); 
		totalDataSize+=creationLen+bufferRange.sizeofVariableShort(creationLen);
		// headerSize carries the running total so that the location step below can add onto it.
		headerSize = totalDataSize;
String locationStr=null;
		 // A null location is stored as an empty string, so reading the row back gives an empty
		 // string rather than null.
		 try
		 {locationStr=new String((m_location == null ? "" : m_location).getBytes("UTF8"),"UTF8");}
		catch(UnsupportedEncodingException e)
			{
		throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,
							new Object[]{"UTF8"});
		}
		int locationLen=new bufferRange(locationStr).getLength();
		totalDataSize=headerSize; 
		totalDataSize+=locationLen+bufferRange.sizeofVariableShort(locationLen);
		headerSize = totalDataSize;
		byte[] data = new byte[totalDataSize];
		bufferRange range = new bufferRange(data);
		bufferOutputStream out = new bufferOutputStream(range);

		// Fields go out in the order id, owner, creation, location, and extractDataFromBuffer
		// reads them back in this same order.
		out.putInt(m_databaseId);
		{
			if(ownerNameStr==null)
				ownerNameStr="";
			out.putBufferWithLength(new bufferRange(ownerNameStr));
		}
		out.putBufferWithLength(m_creation.getBufferRange());
		{
			if(locationStr==null)
				locationStr="";
			out.putBufferWithLength(new bufferRange(locationStr));
		}
		return range;
	}
	
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException 
	{
		bufferInputStream in = new bufferInputStream(range);

		// Reads must follow constructData's write order. The creation time gets a fresh dtDateTime
		// filled from its length-prefixed bytes.
		m_databaseId=in.getInt();
		m_ownerName = in.getBufferWithLength().convertToString();
		m_creation=new dtDateTime();
		m_creation.setBufferRange(in.getBufferWithLength());
		m_location = in.getBufferWithLength().convertToString();
	}
	
	public final void extractKeyFlds(btreeKey key) throws dbexcpException 
	{
		// Element 0 is the database name, the key's only element.
		m_DatabaseName=key.getStringElement(0);
	}
	
	public collxnVector genValueVector()
	{
		collxnVector vec=new collxnVector();

		vec.addElement(m_DatabaseName);

		vec.addElement(Integer.toString(m_databaseId));

		vec.addElement(m_ownerName);

		vec.addElement(m_creation.toString());

		vec.addElement(m_location);

		return vec;
	}
	
	public String genCSVString()
		throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector()));
	}
}
