package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.Collator;

/**
 * Superclasss for all datatypes.
 * Defines each of the major areas for datatype abstractions such as
 * comparison, size, handling nulls, etc.
 *
 */
public abstract class AbstractDataValue implements DataValue, TypeConstants {
	private BufferPage buffer = null;
	protected int sqlType = 0;
	private int size = 0;
	private int precision = 0;
	private int scale = 0;

	//flag which indicates whether
	//the item has been modified
	private boolean modified = false;
	private boolean caseSensitive = false;

	private boolean nullable = true;

	//the specific collator for this object if applicable
	private Collator collator = null;
	/**
	 * @param Object obj
	 * @return int
	 */
	public int compareTo(Object obj) throws dbexcpException {
		return getBuffer().compareTo(((DataValue)obj).getBuffer());
	}

	/**
	 * Any failure during comparison, including a cast or missing buffer, makes the result false
	 * rather than throwing.
	 */
	public final boolean equals(Object obj) {
		boolean equal = true;
		try {
			equal = (this.compareTo(obj) == 0);
		} catch (Exception ex) {
			equal = false;
		}
		return equal;
	};

	/**
	 * @return BufferPage
	 */
	public final BufferPage getBuffer() {
		return buffer;
	}

	/**
	 * @return int
	 */
	public abstract int getMaxWidth();

	/**
	 * @return int
	 */
	public final int getSize() {
		return size;
	}

	/**
	 * @return int
	 */
	public final int getPrecision() {
		return precision;
	}

	/**
	 * @return int
	 */
	public final int getScale() {
		return scale;
	}

	/**
	 * @return int
	 */
	public final int getSqlType() {
		return sqlType;
	}

	/**
	 * @returns a java.io.InputStream object which contains the value of this
	 * object.
	 * @exception dbexcpException
	 */

	public InputStream getInputStream() throws dbexcpException {
		BufferPage b = getBuffer();
		return new ByteArrayInputStream(b.getBytes(), b.getOffset(), b.getLength());
	}

	/**
	 * @return Collator
	 */
	public final Collator getCollator() {
		return collator;
	}
	/**
	 * @return boolean
	 */
	public final boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * @return int
	 */
	public final int hashCode() {
		// Throws when no buffer is set, unlike isNull, which tolerates it.
		return buffer.hashCode();
	}

	/**
	 * @return boolean
	 */
	public final boolean isNullable() {
		// Nullability is read from the buffer; the stored flag does not change the result.
		boolean nulls = !getBuffer().isNotNullable();
		if (nulls != nullable) {
		}
		return nulls;
	}

	/**
	 * @return boolean
	 */
	public final boolean isModified() {
		return modified;
	}

	/**
	 * @return boolean
	 */
	public final boolean isNull() {
		return buffer == null || buffer.isNull();
	}

	/**
	 * @return boolean
	 */
	public final boolean isNumeric() {
		return sqlType == 2
			|| sqlType == 3
			|| sqlType == 4
			|| sqlType == 9
			|| sqlType == 5
			|| sqlType == 6
			|| sqlType == 7
			|| sqlType == 8
			|| sqlType == 10;
	}

	/**
	 * @return boolean
	 */

	public final boolean isCharacter() {
		return sqlType == 1
			|| sqlType == 12
			|| sqlType == 40;
	}

	/**
	 * @param BufferPage
	 */

	public void setBuffer(BufferPage buf) throws dbexcpException {

		buffer = buf;

	}

	/**
	 *
	 */
	public final void clearBuffer() throws dbexcpException {
		setBuffer(BufferPage.createNull());
	}

	/**
	 */
	public final void setNullable(boolean value) {
		nullable = value;
	}

	/**
	 */
	public final void markModified() {
		// does not update buffer
		modified = true;
	}

	/**
	 * @param boolean
	 */
	public final void setNull(boolean b) throws dbexcpException {

		// Setting null on a bufferless value creates a null buffer; clearing null without a buffer
		// throws because there is nothing to update.
		if ((b == true) && (buffer == null)) {
			setBuffer(BufferPage.createNull());
		} else {
			buffer.setNull(b);
		}
	}

	/**
	 * @param int
	 */
	public final void setSize(int i) {
		size = i;
	}

	/**
	 * @param int
	 */
	public final void setPrecision(int p) {
		precision = p;
	}

	/**
	 * @param int
	 */
	public final void setScale(int s) {
		scale = s;
	}

	/**
	 * @param boolean
	 */
	public final void setCaseSensitive(boolean b) {
		caseSensitive = b;
	}

	/**
	 * @param int
	 */
	public final void setSqlType(int type) {
		sqlType = type;
	}

	/**
	 * @param Collator
	 */
	public final void setCollator(Collator c) {
		collator = c;
	}

	/**
	 * @return String
	 */

	public abstract String toString();

	public String toDisplayString() throws dbexcpException {
		return toString();
	}
	/**
	 * Provide a native java representation for a DataValue
	 * @return Object
	 */

	public Object toObject() throws dbexcpException {
		if (this.isNull()) {
			return null;
		} else {
			return toString();
		}
	}
	//*****Creation Related Methods


	public static DataValue createByType(int sqlType)
		throws dbexcpException {
		DataValue value = null;
		switch (sqlType) {
			case 1 :
			case 12 :
				value = new StringValue();
				break;
			case 2 :
			case 3 :
			case 4 :
			case 5 :
			case 9 :
				value = new ColumnType();
				value.setCaseSensitive(true);
				break;
			case 6 :
			case 7 :
			case 8 :
				value = new ColumnType();
				value.setCaseSensitive(false);
				break;
			case 16 :
				value = new BooleanValue();
				break;
			case 30 :
			case 40 :
			case 123 :
			case 124 :
				value = new StreamValue();
				break;
			case 91 :
			case 92 :
			case 93 :
				value = new DateTimeValue();
				break;
			case 121 :
			case 122 :
				value = new BinaryValue();
				break;
			default :
				break;
		}
		if (value != null) {
			value.setSqlType(sqlType);
		}
		return value;
	}

	/**
	 * An unknown type gives a null value and the first setter call throws.
	 */
	public static DataValue createValue(int sqlType, int size, int precision, int scale)
		throws dbexcpException {
		DataValue value = createByType(sqlType);
		value.setSqlType(sqlType);
		value.setNullable(true);
		value.setSize(size);
		value.setPrecision(precision);
		value.setScale(scale);
		// New values start as SQL null until a value is set.
		value.setNull(true);
		return value;
	}

}
