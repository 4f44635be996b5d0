package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.Struct;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * This class provides sql input methods.
 *
 */

public class jdbcSQLInput implements SQLInput {    

    /**
     * Constructor.
     */
    public jdbcSQLInput() throws SQLException {
    }

    /**
     * Report whether the last value read was null.
     * @exception SQLException Feature not implemented for now.
     */  
    public boolean wasNull() throws SQLException {
        // The driver's own exception is built and caught here so that it leaves as the
        // SQLException this interface method must declare; no path in this method returns a value.
        try {
            // Code 86010 with the single argument "2.0" is used unchanged by every reader below,
            // so a change made in one place must be repeated in all of them.
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            // The class keeps no record of earlier reads, so wasNull has nothing to answer from
            // and fails like the readers it would follow.
            throw dbeE.getSQLException();
        }
    }  

    /**
     * Read a String value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public String readString() throws SQLException {
        // Nothing is consumed from any stream, since the class holds no input or position, so a
        // failed call leaves nothing to resume or skip.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a boolean value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public boolean readBoolean() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a byte value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public byte readByte() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a short value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public short readShort() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read an int value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public int readInt() throws SQLException {
        // Primitive readers never fall back to 0 or false; the exception is their only outcome, so
        // a default can never be mistaken for data.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a long value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public long readLong() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a float value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public float readFloat() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a double value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public double readDouble() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a BigDecimal value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public BigDecimal readBigDecimal() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a byte[] value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public byte[] readBytes() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Date value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Date readDate() throws SQLException {
        // The date and time readers behave the same way; no calendar or time zone is consulted
        // before the exception.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Time value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Time readTime() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Timestamp value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Timestamp readTimestamp() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Ascii stream value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public java.io.InputStream readAsciiStream() throws SQLException {
        // The three stream readers never hand out an InputStream or Reader, so a caller has
        // nothing to close after the failure.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a binary stream value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public java.io.InputStream readBinaryStream() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a character stream value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public java.io.Reader readCharacterStream() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read an Object value from the stream.
     *
     * @return an Object
     * @exception SQLException Feature not implemented for now.
     */
    public Object readObject() throws SQLException {
        // readObject consults no type map and creates no SQLData instance; it fails exactly like
        // the typed readers.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Ref value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Ref readRef() throws SQLException {
        // Ref, Blob, Clob, Array and Struct reads share the same failure, so no locator or
        // structured value is ever produced.
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Blob value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Blob readBlob() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Clob value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Clob readClob() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read an Array value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Array readArray() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a Struct value from the stream.
     * @exception SQLException Feature not implemented for now.
     */
    public Struct readStruct() throws SQLException {
        try {
            throw new dbexcpException(86010,
                                        new Object[] {"2.0"});
        } catch (dbexcpException dbeE) {
            throw dbeE.getSQLException();
        }
    }

    /**
     * Read a URL value from the stream.
     * Reports the call as unsupported and returns null.
     */
    public URL readURL() throws SQLException {
        // Unlike every other method here, readURL does not raise 86010 itself; it passes its name
        // to jdbcDatabaseMetaData.reportUnsupported and, if that returns, yields null.
        jdbcDatabaseMetaData.reportUnsupported("readURL");
        // This null is not a stored SQL NULL, and wasNull cannot be asked to tell the two apart.
        return(null);
    }
}
