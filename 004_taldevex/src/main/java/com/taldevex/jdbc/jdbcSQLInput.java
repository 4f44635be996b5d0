/*
 * Implements java.sql.SQLInput as a reader that refuses every operation. It has no fields and its
 * constructor does nothing, so there is no stream of attribute values behind it and no order in
 * which calls must be made. Each classic read method, and wasNull, raises a dbexcpException tagged
 * dbexcpJDBCAPINotSupported with the argument "2.0", and the caller receives what that exception's
 * getSQLException returns. The four later reads (NClob, NString, RowId, SQLXML) use
 * dbexcpJDBCFeatureNotSupported with the method's own name instead, and readURL hands off to
 * jdbcDatabaseMetaData.functionUnsupported.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.net.URL;
import java.sql.SQLException;

/**
 * @see java.sql.SQLInput
 */
public class jdbcSQLInput implements java.sql.SQLInput {
	/**
	 * Constructor
	 */
	public jdbcSQLInput() throws SQLException {
	}
	
	/**
	 * @see java.sql.SQLInput#readString()
	 */
	public String readString() throws SQLException {
		// The exception is created and caught in the same statement, so only the result of
		// getSQLException leaves the method. The argument "2.0" is the same in every read here, so
		// unlike the calls at the end of the class, nothing passed identifies which method was
		// called.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readBoolean()
	 */
	public boolean readBoolean() throws SQLException {
		// No boolean is ever returned, so a caller can never receive a default of false, only the
		// exception.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readByte()
	 */
	public byte readByte() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readShort()
	 */
	public short readShort() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readInt()
	 */
	public int readInt() throws SQLException {
		// Like every primitive read here, this never falls back to zero. The throw is
		// unconditional, so the compiler accepts the missing return statement because the method
		// has no normal exit.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readLong()
	 */
	public long readLong() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readFloat()
	 */
	public float readFloat() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readDouble()
	 */
	public double readDouble() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readBigDecimal()
	 */
	public java.math.BigDecimal readBigDecimal() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readBytes()
	 */
	public byte[] readBytes() throws SQLException {
		// Never returns null or an empty array, so a caller cannot mistake this for an empty
		// value.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readDate()
	 */
	public java.sql.Date readDate() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readTime()
	 */
	public java.sql.Time readTime() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readTimestamp()
	 */
	public java.sql.Timestamp readTimestamp() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readAsciiStream()
	 */
	public java.io.InputStream readAsciiStream() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readBinaryStream()
	 */
	public java.io.InputStream readBinaryStream() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readCharacterStream()
	 */
	public java.io.Reader readCharacterStream() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readObject()
	 */
	public Object readObject() throws SQLException {
		// An SQLData.readSQL implementation handed this input fails at its first read, whichever
		// type it asks for.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readRef()
	 */
	public java.sql.Ref readRef() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readBlob()
	 */
	public java.sql.Blob readBlob() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readClob()
	 */
	public java.sql.Clob readClob() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/** 
	 * @see java.sql.SQLInput#readArray()
	 */
	public java.sql.Array readArray() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#readStruct()
	 */
	public java.sql.Struct readStruct() throws SQLException {
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}

	/**
	 * @see java.sql.SQLInput#wasNull()
	 */
	public boolean wasNull() throws SQLException {
		// wasNull throws as well. Since no read above can succeed, there is never a last value
		// whose nullness it could report.
		try { throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[] {"2.0"});
		} catch (dbexcpException e) { throw e.getSQLException(); }
	}
	/**
	 * not supported
	 */
	public URL readURL() throws SQLException {
		// Nothing here throws directly. If functionUnsupported returns normally, the caller
		// receives null rather than an exception.
		jdbcDatabaseMetaData.functionUnsupported("readURL");
		return null;
	}

	public java.sql.NClob readNClob() throws SQLException
	{
		// The method's own name is the message argument. The exception is built, converted and
		// thrown in one expression, without the try/catch used above.
		String s[] = { "readNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String readNString() throws SQLException
	{
		String s[] = { "readNString" };
		// Same pattern as readNClob, differing only in the name passed.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.RowId readRowId() throws SQLException
	{
		String s[] = { "readRowId" };
		// The name passed is the only thing that sets this apart from the other three.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML readSQLXML() throws SQLException
	{
		String s[] = { "readSQLXML" };
		// As with the other three later reads, this uses the feature-not-supported code rather
		// than the API-level code.
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
