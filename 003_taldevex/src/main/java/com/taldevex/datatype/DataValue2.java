/*
 * Contract that DataValue implements for a typed value: byte buffer access, type code, length,
 * scale and precision, null and dirty state, collator, and conversion to string, stream or object.
 * It also pulls in the SqlValue constants, Serializable and the sortISortable interface.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;

public interface DataValue2 extends SqlValue, Serializable, sortISortable
{
	/* compares and equals */

    int compareTo(Object dv) throws dbexcpException;

	/**
	 * DataValue makes equals final and defines it as compareTo returning 0.
	 */
	boolean equals(Object dv);

	int getTypeId();
    ByteStream getBuffer();
    void setBuffer(ByteStream buf) throws dbexcpException;

	void setCaseSensitive(boolean isCaseOn);

	void setScale(int scale);

	void setBufferNull(boolean isNull)
		throws dbexcpException;
	void setLength(int len) ;
	void setLocalized(boolean flag);

	void setTypeCode(int tcd) ;

	int getPrecision();
	int getLength();
	int getScale();
	int getTypeCode();

	Collator getCollator();
	int hashCode();
	boolean hasValue();
	boolean isDirty();
	boolean isNull();
	void clearValue() throws dbexcpException;

	void setCollator(Collator collator);
    String toString();
    String getString() throws dbexcpException;
    InputStream getInputStream() throws dbexcpException;

	Object getValueObject() throws dbexcpException;
}
