/*
 * Declares the contract that every typed column value follows. A BufferPage holds the raw bytes,
 * and the SQL type, size, precision, scale, collator and null flags describe how to read them.
 * AbstractDataValue supplies most of these members, and subclasses such as BinaryValue and
 * BooleanValue add getMaxWidth, toString and getTypeId.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

import java.io.InputStream;
import java.io.Serializable;
import java.text.Collator;

public interface DataValue extends TypeConstants, Serializable, sortISortable {
	/**
	 * In AbstractDataValue this compares the two buffers, so the argument must be a DataValue;
	 * equals turns any exception from this call into false.
	 */
	public int compareTo(Object value) throws dbexcpException;

	public boolean equals(Object val);

	public BufferPage getBuffer();

	public int getMaxWidth();

	public int getSize();

	public int getPrecision();

	public int getScale();

	public int getSqlType();

	public Collator getCollator();

	public int hashCode();

	public boolean isModified();

	public boolean isNullable();

	public boolean isNull();

	public boolean isCharacter();

	public boolean isNumeric();

	public void setBuffer(BufferPage b) throws dbexcpException;

	public void setNullable(boolean value);

	public void clearBuffer() throws dbexcpException;

	public void setNull(boolean b) throws dbexcpException;

	public void setSize(int i);

	public void setPrecision(int s);

	public void setScale(int s);

	public void setCaseSensitive(boolean b);

	public void setSqlType(int typeId);

	public void setCollator(Collator c);

	public String toString();

	public String toDisplayString() throws dbexcpException;

	public int getTypeId();

	public InputStream getInputStream() throws dbexcpException;

	public Object toObject() throws dbexcpException;

}
