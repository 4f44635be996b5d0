/*
 * Implements java.sql.SQLOutput as a writer that accepts no data. It has no fields and its
 * constructor does nothing, so no value passed to any write method is read, checked or stored, and
 * no call order matters. Each classic write raises a dbexcpException tagged
 * dbexcpJDBCAPINotSupported with the argument "2.0", and the caller receives what its
 * getSQLException returns. The four later writes (NClob, NString, RowId, SQLXML) use
 * dbexcpJDBCFeatureNotSupported with the method's own name, while writeURL hands off to
 * jdbcDatabaseMetaData.functionUnsupported and has no throw of its own.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * @see java.sql.SQLOutput
 */
public class jdbcSQLOutput implements java.sql.SQLOutput {
	/**
	 * Constructor
	 */
	public jdbcSQLOutput() throws SQLException {
	}

	/**
	 * @see java.sql.SQLOutput#writeString(String)
	 */
	public void writeString(String x) throws SQLException {
		// The argument x is never examined, so a null string reaches the same throw as any other
		// value. The exception is caught at once so that only the result of getSQLException leaves
		// the method.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeBoolean(boolean)
	 */
	public void writeBoolean(boolean x) throws SQLException {
		// Both true and false fail identically, because the value is never read.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeByte(byte)
	 */
	public void writeByte(byte x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeShort(short)
	 */
	public void writeShort(short x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeInt(int)
	 */
	public void writeInt(int x) throws SQLException {
		// No range or overflow check is reached, because the throw comes before any use of x.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeLong(long)
	 */
	public void writeLong(long x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeFloat(float)
	 */
	public void writeFloat(float x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeDouble(double)
	 */
	public void writeDouble(double x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeBigDecimal(BigDecimal)
	 */
	public void writeBigDecimal(BigDecimal x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeBytes(byte[])
	 */
	public void writeBytes(byte[] x) throws SQLException {
		// The array is neither copied nor inspected, so an empty or null array fails the same way
		// as a full one.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeDate(Date)
	 */
	public void writeDate(Date x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeTime(Time)
	 */
	public void writeTime(Time x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeTimestamp(Timestamp)
	 */
	public void writeTimestamp(Timestamp x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeAsciiStream(InputStream)
	 */
	public void writeAsciiStream(InputStream x) throws SQLException {
		// The stream is never read or closed here, so its position and its closing remain the
		// caller's concern after the exception.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeBinaryStream(InputStream)
	 */
	public void writeBinaryStream(InputStream x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeCharacterStream(Reader)
	 */
	public void writeCharacterStream(Reader x) throws SQLException {
		// As with the other stream writes, the Reader is left untouched and open.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeObject(SQLData)
	 */
	public void writeObject(SQLData x) throws SQLException {
		// An SQLData.writeSQL implementation handed this output fails at its first write call,
		// whatever attribute type it begins with.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeRef(Ref)
	 */
	public void writeRef(Ref x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeBlob(Blob)
	 */
	public void writeBlob(Blob x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLOutput#writeClob(Clob)
	 */
	public void writeClob(Clob x) throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/** 
	 * @see java.sql.SQLOutput#writeStruct(Struct)
	 */
	public void writeStruct(Struct x) throws SQLException {
		// Structured values fail exactly like scalar ones; nothing is written before the
		// exception.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/** 
	 * @see java.sql.SQLOutput#writeArray(Array)
	 */
	public void writeArray(Array x) throws SQLException {
		// The "2.0" argument is shared by every classic write, so nothing passed identifies
		// writeArray in particular.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}
	/**
	 * not supported
	 */
	public void writeURL(URL url) throws SQLException {
		// No exception is thrown here directly. If functionUnsupported returns normally, the URL
		// is discarded and the call completes as if it had succeeded.
		jdbcDatabaseMetaData.functionUnsupported("writeURL");
	}

	public void writeNClob(java.sql.NClob p1) throws SQLException
	{
		// The method's own name is passed as the message argument. The exception is built,
		// converted and thrown in one expression, with no try/catch.
		String s[] = { "writeNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void writeNString(String p1) throws SQLException
	{
		String s[] = { "writeNString" };
		// Same pattern as writeNClob; p1 is ignored, so a null string is not treated differently.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void writeRowId(java.sql.RowId p1) throws SQLException
	{
		String s[] = { "writeRowId" };
		// Only the name passed distinguishes this from the other later writes.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void writeSQLXML(java.sql.SQLXML p1) throws SQLException
	{
		String s[] = { "writeSQLXML" };
		// Uses the feature-not-supported code rather than the API-level code used by the classic
		// writes.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
