/*
 * Converts one named-type catalog row in which the key carries only ownerName and the buffer
 * carries the other five columns: ordinal, typeName, dataType, defaultValue and comment. toBytes
 * first adds up the size of each part, replacing null strings with "" in the fields themselves,
 * then writes the ordinal as an int followed by four length-prefixed streams. fromBytes reads
 * these back in the same order. Key and buffer are set by separate calls, so a stored row needs
 * both fromRecord and fromBytes. toText formats the six values of toStringList through
 * PasswordHasher.formatRow.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;

/**
 * The fields have package access, so classes in the same package can set them without the
 * accessors.
 */
public class SysNamedTypeRow extends CatalogRow
{

    private ByteStream buffer;

    // the column held in the record rep
    String  ownerName;

    // the columns held in the buffer rep
    int ordinal;
    String typeName;
    DateTimeValue dataType;
    String defaultValue;
    String comment;


    // ============================================================
	// column count constants
	// ============================================================
    
	// number of columns in the record rep and in total
    public static final int FIELD_COUNT_PLAIN      = 1;
    /**
     * One key column plus five buffer columns.
     */
    public static final int FIELD_COUNT_ALL             = 6;

    // Column Names

    public static final int COL_OWNER_NAME               = 0;
    /**
     * Indices 1 to 5 are positions in the toStringList output; fromRecord uses only
     * COL_OWNER_NAME.
     */
    public static final int COL_ORDINAL                  = 1;
    public static final int COL_TYPE_NAME                 = 2;
    public static final int COL_DATA_TYPE                = 3;
    public static final int COL_DEFAULT_VALUE            = 4;
    public static final int COL_COMMENT                  = 5;

	// ============================================================
	// constructors (two)
	// ============================================================
	
    public SysNamedTypeRow()
    {
    }

    /**
     * Keeps the given DateTimeValue object itself, so later changes the caller makes to that
     * object show in this row.
     */
    public SysNamedTypeRow(
            String pOwnerName,
            int pOrdinal,
            String pTypeName,
            DateTimeValue pDataType,
            String pDefaultValue,
            String pComment
            )
    {
        ownerName = pOwnerName;
        ordinal = pOrdinal;
        typeName = pTypeName;
        dataType = pDataType;
        defaultValue = pDefaultValue;
        comment = pComment;
    }

    public int getObjectType() throws dbexcpException
	{
		// Returns SyscatPageAccess.getHeaderValue for the argument 7, letting its dbexcpException
		// propagate.
		return SyscatPageAccess.getHeaderValue(7);
	}

	// ============================================================
	// attribute access (both buffer and text)
	// ============================================================

	// return the owner name
	public final String getOwnerName()
	{
		return ownerName;
	}

	public final void setOwnerName(String pOwnerName)
	{
		ownerName = pOwnerName;
	}



	// return the ordinal
	public final int getOrdinal()
	{
		return ordinal;
	}

	public final void setOrdinal(int pOrdinal)
	{
		ordinal = pOrdinal;
	}



	// return the typeName
	public final String getTypeName()
	{
		return typeName;
	}

	public final void setTypeName(String pTypeName)
	{
		typeName = pTypeName;
	}



	// return the dataType
	public final DateTimeValue getDataType()
	{
		return dataType;
	}

	public final void setDataType(DateTimeValue pDataType)
	{
		dataType = pDataType;
	}



	// return the defaultValue
	public final String getDefaultValue()
	{
		return defaultValue;
	}

	public final void setDefaultValue(String pDefaultValue)
	{
		defaultValue = pDefaultValue;
	}



	// return the comment
	public final String getComment()
	{
		return comment;
	}

	public final void setComment(String pComment)
	{
		comment = pComment;
	}


	// ============================================================
	// conversion methods: toRecord
	// ============================================================

    public final BtreeKey toRecord() throws dbexcpException
    {
		BtreeKey recordObject = new BtreeKey();
	
		recordObject.addString(ownerName);

		// The key holds this single column, with no null check on ownerName.
		return recordObject;
    }

	// ============================================================
	// conversion methods: toPartialRecord
	// ============================================================

	public final BtreeKey toPartialRecord(int neededCount) throws dbexcpException
	{
		BtreeKey recordObject = new BtreeKey();
		
		// get entire object if count is not specified
		if (neededCount <= 0)
		{
			return toRecord();
		}

		neededCount--;
	
		// append specified columns
			
		recordObject.addString(ownerName);
		if (neededCount == 0)
		{
			return recordObject;
		}
			
		// Any positive count gives the same one-column key as toRecord, since there is no second
		// key column.
		return recordObject;
	}

	// ============================================================
	// conversion methods: toBytes
	// ============================================================

    public final ByteStream toBytes() throws dbexcpException
    {
		// allocate the buffer
   		ByteStream recordObject = null;

	   	int bufferSize = 0; // this needs to be computed;

		// compute the byte length
	   	if (true )
		{
			// 4 bytes for the ordinal int, which is written first.
			bufferSize += 4;
    	}

		// compute string fields; each takes its length plus a length prefix
		String preparedTypeName;
	  	
		try
		{
			if (typeName == null)
			{
	   		 	// The field is overwritten, so after toBytes a null typeName reads back as ""
	   		 	// through getTypeName and toStringList.
	   		 	typeName = "";
			}
	   	 	// getBytes() encodes with the platform default charset and the bytes are decoded as
	   	 	// UTF8; the resulting String is both measured here and written later.
	   	 	preparedTypeName = new String(typeName.getBytes(), "UTF8");
		}
		catch (UnsupportedEncodingException unsupported_encoding_exception)
		{
	   		// The checked encoding exception is turned into dbexcpException 75001 with "UTF8" as
	   		// its argument.
	   		throw new dbexcpException(75001,new Object[]{"UTF8"});
		}
	   	// The size is the prepared string's length plus ByteStream.lengthPrefixSize of it; for
	   	// example "ab" adds 2 + lengthPrefixSize(2).
	   	bufferSize += preparedTypeName.length() + ByteStream.lengthPrefixSize(preparedTypeName.length());   


	   	if (true )
		{
			// dataType has no null check, so a null value throws NullPointerException here.
			// toByteStream is called again at the write, and both calls must give the same length
			// for the array to fit.
			int dataTypeLength = dataType.toByteStream().getLength();
			bufferSize += dataTypeLength + ByteStream.lengthPrefixSize(dataTypeLength);
    	}

		String preparedDefaultValue;
	   	if (true )
		{
			try
			{
				if (defaultValue == null)
				{
	   			 	// As with typeName, a null defaultValue is replaced by "" in the field.
	   			 	defaultValue = "";
				}
	   		 	preparedDefaultValue = new String(defaultValue.getBytes(), "UTF8");
			}
			catch (UnsupportedEncodingException unsupported_encoding_exception)
			{
	   			throw new dbexcpException(75001,new Object[]{"UTF8"});
			}
	   		bufferSize += preparedDefaultValue.length() + ByteStream.lengthPrefixSize(preparedDefaultValue.length());   
    	}

		String preparedComment;
	   	if (true )
		{
			try
			{
				if (comment == null)
				{
	   			 	// A null comment also becomes "" in the field, so toBytes changes this row.
	   			 	comment = "";
				}
	   		 	preparedComment = new String(comment.getBytes(), "UTF8");
			}
			catch (UnsupportedEncodingException unsupported_encoding_exception)
			{
	   			throw new dbexcpException(75001,new Object[]{"UTF8"});
			}
	   		bufferSize += preparedComment.length() + ByteStream.lengthPrefixSize(preparedComment.length());   
    	}

	   	// set up the buffer for writing
   		recordObject = new ByteStream( new byte [ bufferSize ] );
		// The writes below must total exactly the bufferSize counted above: the int, then the four
		// streams.
		BufferWriter writer = new BufferWriter(recordObject);

		// the ordinal is kept in the buffer, not in the key
		writer.writeInt(ordinal);

		// write the fields
	   	writer.writeByteStream( new ByteStream(preparedTypeName) );

	   	// This is the second toByteStream call on dataType; its length is assumed to equal the one
	   	// counted earlier.
	   	writer.writeByteStream(dataType.toByteStream() );

	   	writer.writeByteStream( new ByteStream(preparedDefaultValue) );

	   	writer.writeByteStream( new ByteStream(preparedComment) );

		return (recordObject);
    }

    public final void fromBytes(ByteStream buffer) throws dbexcpException
    {
		// Reads in the exact write order of toBytes: the ordinal int, then typeName, dataType,
		// defaultValue and comment as length-prefixed streams; ownerName is left for fromRecord.
		BufferReader recordObject = new BufferReader(buffer);
	
		ordinal = recordObject.readInt();
	
		// read string fields
		typeName = recordObject.readByteStream().getString();

		// A new DateTimeValue is created and filled from its stream, so the object previously held
		// in dataType is replaced rather than updated.
		dataType = new DateTimeValue();
		dataType.loadFromBuffer(recordObject.readByteStream());

		defaultValue = recordObject.readByteStream().getString();

		comment = recordObject.readByteStream().getString();
	}

    public final void fromRecord(BtreeKey recordObject) throws dbexcpException
    {
		// Sets only ownerName; the five buffer columns keep their values until fromBytes runs.
		ownerName = recordObject.getString(SysNamedTypeRow.COL_OWNER_NAME);
    }

    public collxnVector toStringList()
    {
        collxnVector l = new collxnVector();

        // Strings are added as they are and may be null if toBytes has never replaced them;
        // dataType.toString() throws NullPointerException when dataType is null.
        l.addElement(ownerName);
        l.addElement(Integer.toString(ordinal));
        l.addElement(typeName);
        l.addElement(dataType.toString());
        l.addElement(defaultValue);
        l.addElement(comment);

        return l;
    }

	// ============================================================
	// conversion methods : toText
	// ============================================================

    public String toText() throws dbexcpException
    {
        collxnVector list = toStringList();
        // The text holds the six values in COL_ order, owner name first.
        return PasswordHasher.formatRow(list);
    }
}
