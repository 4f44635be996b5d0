/*
 * Holds positional column values for a statement and converts them to Java types on request.
 * Values come from the rows vector that addRow fills, or from bind parameters once a bind array
 * exists. getValue chooses the source and wraps bind data into dt objects. The typed getters close
 * any open stream, reset the null flag, validate the index through checkRowIndex and then convert
 * the value. wasNull then reports whether the last such read found a missing or null value.
 */
package com.taldevex.api;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

public class apiResultSet implements dbexcpConstants {
	public apiResultSet(apiStatement stmt) throws dbexcpException 
	{
		rows = new collxnVector();
		statement = stmt;
	}

	/**
	 * The closed flag makes repeat calls do nothing. A failure while closing the stream is
	 * swallowed so that binds and rows are still cleared.
	 */
	public void close()
	{
		if (!closed)
		{
			try
			{
				closeStream();
			}
			catch (dbexcpException e)
			{
			}

			clearBind();
			rows.removeAllElements();
			closed = true;
		}
	}

	/**
	 * Keeps the vector's size but nulls every slot, so checkRowIndex still passes and later reads
	 * of rows see null, which is reported as SQL null. Unlike close, it leaves the closed flag
	 * unchanged.
	 */
	public void clearForDelete()
	{	
		try
		{
			closeStream();
		}
		catch (dbexcpException e)
		{
		}

		for (int i = 0; i < rows.size(); i++)
		{
			rows.setElementAt(null, i);
		}

		clearBind();
	}

	/**
	 * Text values are parsed according to the requested internalSqlType, while dtDateTime values
	 * are used as they are. The returned class then follows the parsed value's own SQL type. The
	 * java.sql constructors take years since 1900 and zero-based months, so a year Y and month M
	 * become Y - 1900 and M - 1.
	 */
	public Date getResultSetRowDataDate(int index, int internalSqlType) throws dbexcpException 
	{
		closeStream();
		lastValueNull = false;
		checkRowIndex(index);

		dtInterface baseObject = getValue(index);
		if (baseObject == null || (baseObject != null && baseObject.isNull()))
		{
			lastValueNull = true;
			return null;
		}

		try
		{
			dtDateTime date = null;

			if (baseObject instanceof dtString)
			{
				switch (internalSqlType)
				{
					case Types.DATE:
						date = ((dtString)(baseObject)).toDate();
						break;
					case Types.TIME:
						date = ((dtString)(baseObject)).toTime();

						break;
					case Types.TIMESTAMP:
						date = ((dtString)(baseObject)).toTimestamp();
						break;
					default:
						// A text value can be read as a date only when DATE, TIME or TIMESTAMP is
						// requested.
						throw new dbexcpException(25015);
				}
			} else
			{
				date = (dtDateTime)baseObject;
			}

			switch (date.getSQLType())
			{
				case Types.DATE:
					return new java.sql.Date(date.extractYear()  - 1900,
											 date.extractMonth() - 1,
											 date.extractDay());
				case Types.TIME:
					return new java.sql.Time(date.extractHour(),
											 date.extractMinute(),
											 date.extractSeconds());
				case Types.TIMESTAMP:
					return new Timestamp(date.extractYear()  - 1900,
										 date.extractMonth() - 1,
										 date.extractDay(),
								  		 date.extractHour(),
								  		 date.extractMinute(),
								  		 date.extractSeconds(),
								  		 date.extractNanoSeconds());
			}
		} catch (ClassCastException cce)
		{
			// A value that is neither text nor dtDateTime fails the cast and is reported with the
			// same conversion error.
			throw new dbexcpException(25015);
		}
		// Reached when the value's SQL type is not DATE, TIME or TIMESTAMP.
		throw new dbexcpException(25015);
	}

	public String getResultSetRowDataString(int index) throws dbexcpException 
	{
		closeStream();
		lastValueNull = false;
		checkRowIndex(index);
		dtInterface baseObject = getValue(index);

		if (baseObject == null || (baseObject != null && baseObject.isNull()))
		{
			lastValueNull = true;
			return null;
		}

		// Values that do not fit in a page, or whose SQL type is 30, are refused as strings. The
		// error reports the 1-based column position.
		if (!baseObject.isDataFitInPage() || baseObject.getSQLType() == 30)
		{
			throw new dbexcpException(82002, 
									  Integer.toString(index + 1));
		}

		return baseObject.toString();
	}

	/**
	 * A SQL null yields 0 with wasNull true. A value such as 3000000000 exceeds Integer.MAX_VALUE
	 * and raises 25015 instead of being truncated.
	 */
	public int getInt(int index) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
		{
			long temp = baseObject.longValue();
					
			if (temp > Integer.MAX_VALUE)
				throw new dbexcpException(25015);

			if (temp < Integer.MIN_VALUE)
				throw new dbexcpException(25015);

			return (int)temp;
		}
		return 0;
	}

	/**
	 * For example, 40000 exceeds Short.MAX_VALUE (32767) and raises 25015.
	 */
	public short getShort(int index) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
		{
			long temp = baseObject.longValue();

			if (temp > Short.MAX_VALUE)
				throw new dbexcpException(25015);

			if (temp < Short.MIN_VALUE)
				throw new dbexcpException(25015);

			return (short)temp;
		}

		return 0;
	}

	public long getLong(int index) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
			return baseObject.longValue();

		return 0L;
	}

	public float getFloat(int index) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
			return baseObject.floatValue();

		return 0F;
	}

	public double getDouble(int index) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
			return baseObject.doubleValue();

		return 0D;
	}

	public apiBindParameter[] getBinds() {
		return binds;
	}

	/**
	 * Returns the number's own BigDecimal value, or null when the value is SQL null.
	 */
	public BigDecimal getBigDecimal(int index, int scale) throws dbexcpException 
	{
		dtNumber baseObject = getNumber(index);
		if (baseObject != null)
			return baseObject.bigDecimalValue();

		return null;
	}

	public boolean wasNull()
	{
		return lastValueNull;
	}

	public InputStream getResultSetRowDataInputStream(int index) throws dbexcpException 
	{
		closeStream();		
		lastValueNull = false;
		checkRowIndex(index);
		dtInterface baseObject = getValue(index);

		if (baseObject == null || (baseObject != null && baseObject.isNull()))
		{
			lastValueNull = true;
			return null;
		}

		return baseObject.getInputStream();
	}

	/**
	 * Unlike the other getters, this does not close the current stream or reset the null flag
	 * first. In-page values other than SQL types 30 and 40 are measured as UTF-8 bytes, so "é"
	 * counts as 2. Any other value is treated as a dtLob and asks its lob access for the length.
	 * The result is also kept in lobLength.
	 */
	public int getLobDataLength(int index) throws dbexcpException 
	{
		checkRowIndex(index);

		dtInterface baseObject = getValue(index);
		if (baseObject == null || (baseObject != null && baseObject.isNull()))
		{
			lastValueNull = true;
			return 0;
		}

		if (baseObject.isDataFitInPage() && baseObject.getSQLType() != 30
				&& baseObject.getSQLType() != 40)
		{
			try
			{
				lobLength = baseObject.toString().getBytes("UTF8").length;
			}
			catch (UnsupportedEncodingException e)
			{
				throw new dbexcpException(75001, new Object[] { "UTF8" });
			}
		} else
			lobLength = ((dtLob)baseObject).getLobAccess().getLobLength();
		return lobLength;
	}

	public collxnIEnumerator getResultSetRowData()
	{
		return rows.elements();
	}

	/**
	 * The array size is fixed by the first call; later calls keep the existing array until
	 * clearBind.
	 */
	public void initialBinds(int numBindParameters)
	{
		if (binds == null)
			binds = new apiBindParameter[numBindParameters];
	}

	/**
	 * The position is 0-based but is reported 1-based. initialBinds must have run first, so that
	 * binds is not null.
	 */
	public void setBind(apiBindParameter bind) throws dbexcpException 
	{
		int position = bind.getPosition();
		if (position < 0 || position >= binds.length)
			throw new dbexcpException(86014,
									  new Object[] { new Integer(position + 1) } );
		else
			binds[position] = bind;
	}

	public void clearBind()
	{
		binds = null;
	}

	public boolean isBindClear() {
		return (binds == null);
	}

	/**
	 * In insert-row mode, positions without a bind read as null instead of coming from rows.
	 */
	public void setMoveToInsertRow(boolean pInsertRow) {
		insertRowMode  = pInsertRow;
	}

	void addRow(String value) throws dbexcpException 
	{
		rows.addElement(value);
	}

	void addRow(InputStream value) throws dbexcpException 
	{
		rows.addElement(value);
	}

	void addRow(dtInterface value) throws dbexcpException 
	{
		rows.addElement(value);
	}

	boolean isClosed()
	{
		return closed;
	}

	void setClosed(boolean pClosed)
	{
		closed = pClosed;
	}

	/**
	 * currentStream is cleared only after a successful close; an IOException is wrapped as 82001.
	 */
	private void closeStream() throws dbexcpException
	{
		if (currentStream != null)
		{
			try
			{
				currentStream.close();
				currentStream = null;
			} catch (IOException io)
			{
				throw new dbexcpException(82001, io.toString());
			}
		}
	}

	/**
	 * Numeric values are returned as they are. Booleans become "1" or "0", and any other value is
	 * read through getResultSetRowDataString and parsed by the dtNumber constructor. That call
	 * repeats the index check and can raise 82002 for oversized values.
	 */
	private dtNumber getNumber(int index) throws dbexcpException 
	{
		lastValueNull = false;
		checkRowIndex(index);
		dtInterface baseObject = getValue(index);

		if (baseObject == null || (baseObject != null && baseObject.isNull()))
		{
			lastValueNull = true;
			return null;
		}

		// base type 1 is numeric, 3 is boolean
		if (baseObject.getBaseType() != 1)
		{
			String temp;
			if (baseObject.getBaseType() == 3)
			{
				if (((dtBoolean)baseObject).getBooleanValue())
					temp = "1";
				else
					temp = "0";
			} else
				temp = getResultSetRowDataString(index);

			if (temp == null)
			{
				lastValueNull = true;
				return null;
			}

			baseObject = new dtNumber(temp);
		}
		return (dtNumber) baseObject;
	}

	private void checkRowIndex(int index) throws dbexcpException
	{		
		// Runs before any check so that a cancel on the statement is handled on every read.
		statement.handleCancel();

		// With binds present, the index is not checked against rows; getValue indexes the bind
		// array directly.
		if (binds != null)
			return;

		int vectorSize = rows.size();
		if (vectorSize == 0)
			throw new dbexcpException(86018);

		// For example, index 3 with 3 stored values gives 3 + 1 > 3, which raises 86015 with "4".
		if (index < 0 || index + 1 > vectorSize)
			throw new dbexcpException(86015, Integer.toString(index + 1));
	}

	/**
	 * Reads rows when the position has no bind and insert mode is off. Otherwise it builds a value
	 * from the bind: type 2 as a dtLob over an InputStream, type 5 as a dtLob over a Reader, and
	 * any other type as a dtString of its data. It returns null in insert mode when there is no
	 * bind.
	 */
	private dtInterface getValue(int index) throws dbexcpException
	{
		if ((binds == null || binds[index] == null) && (insertRowMode == false))
		{
			return (dtInterface) rows.elementAt(index);
		} else if (binds != null && binds[index] != null)
		{
			switch (binds[index].getBindParameterType())
			{
				case 2:
					apiBindParameterInputStream objInputstream = (apiBindParameterInputStream) binds[index];
					return new dtLob(objInputstream.getInputStreamData(), objInputstream.getLength());

				case 5:
					apiBindParameterReader objReader = (apiBindParameterReader) binds[index];
					return new dtLob(objReader.getReaderData(), objReader.getLength());
				default:
					return new dtString(binds[index].getData().toString());
			}
		} else 
		{
			return null;
		}		
	}

	/**
	 * Calls getValue directly, skipping checkRowIndex and its cancel handling.
	 */
	public int getBaseType(int index) throws dbexcpException
	{
		return getValue(index).getBaseType();
	}

	public int getInternalSQLType(int index) throws dbexcpException
	{
		return getValue(index).getSQLType();
	}

	private apiStatement    statement;
	/**
	 * Values are held by position, so index i is column i + 1 in error messages.
	 */
	private collxnVector    rows;
    private InputStream     currentStream = null;
	/**
	 * Set by each typed read and returned by wasNull.
	 */
	private boolean 		lastValueNull;
	private int				lobLength = 0;
	private apiBindParameter[] binds;
	private boolean insertRowMode = false;
	private boolean			closed = false;
}
