package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import static com.taldevex.sql.sqlDataTypeConstants.*;

public abstract class dtBase implements dtInterface, dtConstants
{

	private bufferRange m_BufferRange = null;
	protected int m_SQLType = 0;

	//precision and scale 
	private int m_Precision = 0;
	private int m_Scale = 0;
	
	private boolean m_IsNegative = false;
	private boolean m_IsExact = false;
	private boolean m_IsDataFitInPage = true;

	/**
	* dtBase public constructor
	*/
	public dtBase()
	{
	}

	/**
	* Compare this Database Type to another Database Type.
	* This assumes both Database Typess are in the Same Expression Context
	*
	* @param obj Database Type
	*
	* @return -1 if less, 0 if equal, 1 if greather than
	*/
	public int compareTo(Object obj) throws dbexcpException
	{
		// The argument must implement dtInterface or a ClassCastException results; ordering is
		// entirely delegated to the two buffer ranges, so values of different SQL types compare by
		// their stored bytes.
		return (getBufferRange().compareTo(((dtInterface)obj).getBufferRange()));
	}

	/**
	* Determines whether the specified Database Type is equal to this Database Type
	* object
	*
	* @param o Database Type
	*
	* @return TRUE if the specified Database Type object is equal to this Database Type; otherwise, FALSE.
	*/
	public final boolean equals(Object o)
	{
		// Any failure in compareTo, including a wrong argument type or a null buffer range, is
		// reported as not equal instead of being thrown.
		try
		{
			return (this.compareTo(o)==0);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	* Returns the bufferRange stuck to this Database Type
	*/
	public final bufferRange getBufferRange()
	{
		return m_BufferRange;
	}

	/**
	* Returns the number of characters that it would take to display
	* this Database Type.
	*
	* @return int display size of this Database Type
	*/
	public abstract int getDisplaySize();

	/**
	* get precision
	*/
	public int getPrecision()
	{
		return m_Precision;
	}

	/**
	* get scale
	*/
	public int getScale()
	{
		return m_Scale;
	}

	/**
	* Gets the SQL type of this Database Type
	*
	* @return SQL Type
	*/
	public final int getSQLType()
	{
		return m_SQLType;
	}

	/**
	* access a binary stream
	*
	* @return InputStream
	* 
	* 	@exception	dbexcpException	
	*/
	public InputStream getInputStream() throws dbexcpException
 	{
		bufferRange br = getBufferRange();
		return new ByteArrayInputStream(br.getDataBlock(),br.getOffset(),br.getLength());
	}

    
	/**
	* does dtInterface hold exact value 
	*
	* this is only used for numeric values
	*/
	public boolean isExact()
	{
		return m_IsExact;
	}

	/**
	* Compute a Hash Code based on the value of this Database Type
	*
	* @return Hash Code
	*/
	public final int hashCode()
	{
		// Throws NullPointerException when no buffer range has been set, while isNull treats that
		// state as NULL.
		return m_BufferRange.hashCode();
	}

	/**
	* is data in bufferRange on a page
	* @return true if data in bufferRange resides on a page
	*/
	public final boolean isDataFitInPage()
	{
		// The answer is always recomputed from the buffer range, so the stored flag set through
		// setDataFitInPage never changes the result.
		boolean curValue = (!getBufferRange().isIndirect());

		if (curValue != m_IsDataFitInPage);

		return curValue;
	}

	/**
	* does dtInterface hold negative value, but this is only used within a number
	*/
	public boolean isNegative()
	{
		return m_IsNegative;
	}

	/**
	* is this a NULL data type
	*/
	public final boolean isNull()
	{
        // A missing buffer range counts as NULL, so a freshly constructed instance reads as NULL
        // until a range is attached.
        return ((m_BufferRange==null) || (m_BufferRange.isNull()));
	}

	/**
	* is this data type numeric
	*/
	public final boolean isNumeric()
	{
		// These codes must stay in step with the numeric cases of generateDataForSQLDataType;
		// SQLInterval is numeric here but has no case there.
		return
		(
			(m_SQLType == SQLNumeric) ||
			(m_SQLType == SQLDecimal) ||
			(m_SQLType == SQLInteger) ||
			(m_SQLType == SQLBigInt) ||
			(m_SQLType == SQLSmallInt) ||
			(m_SQLType == SQLFloat) ||
			(m_SQLType == SQLReal) ||
			(m_SQLType == SQLDoublePrecision) ||
			(m_SQLType == SQLInterval)
		);
	}

	/**
	* In cases where the bufferRange sticks to another bufferRange, this is useful
	*/
	public void setBufferRange(bufferRange br) throws dbexcpException
	{
		m_BufferRange = br;
	}

	/**
	*	Sets Current BufferRange to NULL
	*
	*  @exception com.taldevex.dbexcp.dbexcpException
	*/
	public void setNullBufferRange( ) throws dbexcpException
	{
		bufferRange nullBr = com.taldevex.buffer.bufferRange.getNullBufferRange();
		setBufferRange(nullBr);
	}

	/**
	* does the datatype live on a page or is it indirect 
	*/
	public void setDataFitInPage(boolean isFit)
	{
		m_IsDataFitInPage= isFit;
	}

	/**
	* if this is number, then set negative flag
	*/
	public void setNegative()
	{
		m_IsNegative=true;
	}

	/**
	* set null based on occurance
	*/
	public final void setNull(boolean n) throws dbexcpException
	{
		// With no buffer range only a NULL request is handled; setNull(false) on a missing range
		// throws NullPointerException.
		if ((n) && (m_BufferRange == null))
		{
			setBufferRange(bufferRange.getNullBufferRange());
		}
		else
		{
			m_BufferRange.setNull(n);
		}
	}

	/**
	* set Precision
	*/
	public void setPrecision(int prec)
	{
		m_Precision = prec;
	}

	/**
	* set scale
	*/
	public void setScale(int scale)
	{
		m_Scale = scale;
	}

	/**
	* set isExact to true or false
	*/
	public void setExact(boolean exact)
	{
		m_IsExact = exact;
	}

	/**
	* Sets the SQL type of this Database Type
	*
	* @param sqlType SQL Type
	*/
	public final void setSQLType(int sqlType)
	{
		m_SQLType = sqlType;
	}

	/*
	* Get String Representation of Object
	*
	* @return String
	*/
	public abstract String toString();

	/**
	* Get String Representation of a Database Type
	*
	* @return String
	* 
	* 	@exception	dbexcpException	
	*/
	public String convertToString() throws dbexcpException
	{
		return this.toString();
	}

	/**
	* get Java Generic Object directly from Database Type
	*
	* @return Object that represents this Database Type
	*/
	public Object getValue() throws dbexcpException
	{
		return isNull() ? null : this.toString();
	}
    
	/**
	* Base Constructor based on SQL Type
	*
	* @param sqlType
	*
	* 	@exception	dbexcpException	
	*/
	public static dtInterface generateDataForSQLDataType(int sqlType)
		 throws dbexcpException
	{
		dtInterface dt = null;

		// Codes without a case leave dt null, so callers must check the result.
		switch (sqlType)
		{
			case SQLNumeric :
			case SQLDecimal :
			case SQLInteger :
			case SQLSmallInt :
			case SQLBigInt :
			{
				dt = new dtNumber();
                                dt.setExact(true);
				break;
			}
			case SQLFloat :
			case SQLReal :
			case SQLDoublePrecision :
			{
				dt = new dtNumber();
                                dt.setExact(false);
				break;
			}
			case SQLCharacter :
			case SQLVarChar :
			{
				dt = new dtString();
				break;
			}
			case SQLBoolean :
			{
				dt = new dtBoolean();
				break;
			}
			case SQLBlob :
			case SQLClob :
			{
				dt = new dtLob();
				break;
			}
			case SQLDate :
			case SQLTime :
			case SQLTimestamp :
			{
				dt = new dtDateTime();
				break;
			}
			case SQLBinary :
			{
				dt = new dtBinary();
				break;
			}
		}

		if (dt != null)
			dt.setSQLType(sqlType);

		return dt;
	}

	/**
	* Base Constructor based on SQL Type with max length
	*
	* @param sqlType
	*
	* 	@exception	dbexcpException	
	*/
	public static dtInterface generateDataForSQLDataType(
		int sqlType,
		int prec,
		int scale)
		throws dbexcpException
	{
		// A null from the single-argument overload makes the next call throw NullPointerException
		// for unlisted SQL types.
		dtInterface dt = generateDataForSQLDataType(sqlType);

		// does the data fit on page, or is it saved separately
		dt.setSQLType(sqlType);
        dt.setDataFitInPage(true);
		dt.setPrecision(prec);
		dt.setScale(scale);
		// The new value starts as NULL; real data is attached later through setBufferRange.
		dt.setNull(true);

		return dt;
	}

	/**
	* Get Base Type with no sql specific features
	*
	* @see com.taldevex.dt.dtConstants#DT_BASE_NUMERIC
	*
	* @return int base type of this Database Type
	*/
	public abstract int getBaseType();

}
