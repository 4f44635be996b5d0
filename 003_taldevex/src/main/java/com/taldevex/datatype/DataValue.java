/*
 * Abstract base for typed SQL values. Each value holds a ByteStream buffer plus type code, length,
 * scale, collator and flags, and subclasses supply precision, type id and text form. Comparison,
 * equality and hashing go through the buffer, so by default two values with equal bytes are equal
 * whatever their type codes. createByTypeCode maps a code to a concrete subclass, and createValue
 * then sets length and scale and starts the value as null.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.Collator;

public abstract class DataValue
	implements DataValue2, SqlValue
{
    /**
     * Null until setBuffer runs; isNull treats a missing buffer as null, but hashCode and hasValue
     * read it directly and so need one.
     */
    private ByteStream buffer = null;
	protected int typeCode = 0;
	private int length = 0;
	private int scale = 0;
	private boolean dirty = false;
	private boolean localized = false;
    private boolean caseSensitive = true;
    private Collator collator = null;

    /**
     * The argument is cast to DataValue2, so any other type raises ClassCastException; ordering is
     * that of ByteStream.compareTo unless a subclass overrides it.
     */
    public int compareTo(Object thisd) throws dbexcpException
	{
		DataValue2 right = (DataValue2) thisd;
		ByteStream rightstrm = right.getBuffer();
		ByteStream leftstrm = getBuffer();

		return leftstrm.compareTo(rightstrm);
	}

	/**
	 * Any exception from compareTo, including a cast failure on a foreign or null argument, yields
	 * false; since this is final, subclasses change equality only through compareTo.
	 */
	public final boolean equals(Object dv)
	{
		try
		{
			return compareTo(dv) == 0;
		}
		catch (Exception ex)
		{}
		return false;
    }

    public final ByteStream getBuffer()
	{
		return buffer;
	}

	public abstract int getPrecision();

	public int getLength()
	{
		return length;
	}

	public int getScale()
	{
		return scale;
	}

	public final int getTypeCode()
	{
		return typeCode;
	}

    public InputStream getInputStream() throws dbexcpException
    {
        ByteStream bb = getBuffer();
        return new ByteArrayInputStream(bb.getBytes(),
            bb.getOffset(),	bb.getLength());
    }

    public Collator getCollator()
	{
		return collator;
	}

	public boolean isLocalized()
	{
		return localized;
	}

	public final int hashCode()
	{
		return buffer.hashCode();
	}

	public final boolean hasValue()
	{
        boolean r = getBuffer().isMarked();
		return (caseSensitive) ? !r : !r;
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public final boolean isNull()
	{
        // A value whose buffer was never set counts as null, so freshly constructed instances
        // report null.
        return (buffer == null) ? true : buffer.isNull();
	}

	public final boolean isNumericType()
	{
        // Accepts codes 2 through 10; all but 10 are the codes createByTypeCode builds as
        // SqlDecimal.
        return (typeCode == 2
            || typeCode == 3
            || typeCode == 4
            || typeCode == 9
            || typeCode == 5
            || typeCode == 6
            || typeCode == 7
            || typeCode == 8
            || typeCode == 10);
	}

    /* state accessors -- mutators */

    public void setBuffer(ByteStream buf) throws dbexcpException
	{
        this.buffer = buf;
	}

    public void clearValue() throws dbexcpException
    {
        this.setBuffer(ByteStream.nullRange());
    }

    public void setCaseSensitive(boolean isCaseOn)
	{
		caseSensitive = isCaseOn;
	}

	public void markDirty()
	{
		dirty = true;
	}

	/**
	 * With an existing buffer the null flag is set in place; with none, asking for null installs a
	 * fresh null range.
	 */
	public final void setBufferNull(boolean isNull) throws dbexcpException
	{
        if (!isNull || buffer != null)
        {
            buffer.setNull(isNull);
        }
        else
        {
            setBuffer(ByteStream.nullRange());
        }
    }

	public void setLength(int len)
	{
		length = len;
	}

	public void setScale(int len)
	{
		scale = len;
	}

	public void setLocalized(boolean flag)
	{
		localized = flag;
	}

	public final void setTypeCode(int tcd)
	{
		typeCode = tcd;
	}

	public void setCollator(Collator collator)
	{
		this.collator = collator;
	}

	public abstract String toString();

    public String getString() throws dbexcpException
	{
		return toString();
	}

	public Object getValueObject() throws dbexcpException
	{
        Object o = null;
        if (!isNull())
		{
			String s = toString();
			o = s;
		}
		return o;
	}


// STATIC FACTORY METHOD
	public static DataValue2 createByTypeCode(int typeCode)
		throws dbexcpException
	{
		DataValue2 dv = null;

        // Codes 2–5 and 9 give a localized SqlDecimal and 6–8 a non-localized one; codes with no
        // case, including 10, leave dv null.
        switch (typeCode)
		{

            case 2 :
			case 3 :
			case 4 :
			case 5 :
            case 9 :
                dv = new SqlDecimal();
                dv.setLocalized(true);
				break;

            case 6 :
            case 7 :
            case 8 :
                dv = new SqlDecimal();
                dv.setLocalized(false);
				break;

            case 91 :
            case 92 :
            case 93 :
                dv = new DateTimeValue();
				break;

            case 30 :
            case 40 :
            case 123 :
            case 124 :
                dv = new StreamValue();
				break;

            case 1 :
            case 12 :
                dv = new StringDataValue();
				break;

            case 16 :
                dv = new BooleanValue();
				break;

            case 121 :
            case 122 :
                dv = new BinaryDataValue();
				break;
		}

        // The requested code is kept on the instance, so 122 yields a BinaryDataValue reporting
        // 122.
        if (dv != null)
		{
			dv.setTypeCode(typeCode);
		}

		return dv;
	}


	public static DataValue2 createValue(int typeCode, int length, int scale)
		throws dbexcpException
    {
        DataValue2 dv = DataValue.createByTypeCode(typeCode);

        // Expects a code handled by createByTypeCode, since dv is used without a null check; case
        // sensitivity is always switched on here.
        dv.setTypeCode(typeCode);
        dv.setCaseSensitive(true);
		dv.setLength(length);
		dv.setScale(scale);
		// The shown no-arg constructors leave no buffer, so this takes the branch that installs
		// ByteStream.nullRange(), starting the value as SQL null.
		dv.setBufferNull(true);

		return dv;
	}
}
