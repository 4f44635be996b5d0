package com.taldevex.net;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.file.FileUtils;
import com.taldevex.file.TempFileUtil;
import com.taldevex.jdbc.jdbcObject;
import com.taldevex.jdbc.jdbcUniversalDriver;
import com.taldevex.util.utilSequenceNumber;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.Socket;
import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class netJDBCPrimitives implements netJDBCProtocol
{
	/**
	 * -10 is also the null marker on the wire. Until setObjectId runs, requests carry -10 as their
	 * object id.
	 */
	protected int objectId = -10;  // default no objectId

    // When set, streams are closed as soon as they have been written.
    private boolean eagerClose = false;

	private boolean serverShutdown = false;
    private int blobBufferSize;

    public netJDBCPrimitives()
    {
        this(false);
    }

    public netJDBCPrimitives(boolean p_eagerClose)
    {
        eagerClose = p_eagerClose;
        // In eager-close mode readObject uses a fixed buffer bound, so blobBufferSize is left
        // unset.
        if (!eagerClose)
            blobBufferSize = 102400 * defaultBufferMultiplier;
    }

    void loadSessionProps()
    {
        sessionProps = dbgaMain.setSessionProps(null);
    }

    void setSessionProps(dbgaSessionIniProps p_sessionProps)
    {
        sessionProps = p_sessionProps;
    }

    protected dbgaSessionIniProps sessionProps;
    protected String serverHost;
    protected String serverPath;
    protected int defaultBufferMultiplier;

    public String getSessIniStrValue(String p_propStr)
    {
        return sessionProps.getStrValue(p_propStr);
    }

    public boolean getSessIniBoolValue(String p_propStr)
    {
        return sessionProps.getBooleanValue(p_propStr);
    }

	public void handleResponse(DataInputStream in)
		throws SQLException, BatchUpdateException
	{
		try
		{
			// true means success, and nothing more of the status is read. false is followed by a
			// UTF type name and that type's fields, in the order sendError and sendServerShutdown
			// write them. An unrecognised type name returns normally.
			boolean error = in.readBoolean();
			if (!error)
			{
				String errorType = in.readUTF();
				// A shutdown notice is not thrown here. It only sets the flag, so later requests
				// and handlePrimitiveResponse fail with 90006.
				if (errorType.equalsIgnoreCase("ServerShutdown"))
				{
					serverShutdown = true;
				}

				// Check for SQLException error message
				if (errorType.equalsIgnoreCase("SQLException"))
				{
					String message = in.readUTF();
					String sqlstate = in.readUTF();
					int errornbr = in.readInt();
					throw new SQLException(message, sqlstate, errornbr);
				}

				// Check for BatchUpdateException
				if (errorType.equalsIgnoreCase("BatchUpdateException"))
				{
					String message = in.readUTF();
					String sqlstate = in.readUTF();
					int errornbr = in.readInt();
					// The count comes first, then one int per update count, as the
					// BatchUpdateException form of sendError writes them.
					int[] updateCounts = new int[in.readInt()];
					for (int k = 0; k < updateCounts.length; k++)
						updateCounts[k] = in.readInt();
					throw new BatchUpdateException(message, sqlstate,
							errornbr, updateCounts);
				}
			}
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(dbexcpException.dbexcpConnectionTransactionFailure,
					ioe.toString()).getSQLException();
		}
	}

	public int handleJDBCObjectResponse(DataInputStream in)
		throws SQLException, BatchUpdateException
	{
		int retObjId = 0;
		try
		{
			handleResponse(in);

			// Now read the object returned is there was one returned
			// is this a null object?
			boolean isNullObj = in.readBoolean();
			if (isNullObj)
			{
				// -10 is the same value readObject uses as its null tag and objectId holds by
				// default.
				return -10;
			}
			return in.readInt();
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(dbexcpException.dbexcpConnectionTransactionFailure,
					ioe.toString()).getSQLException();
		}
	}

	public Object handlePrimitiveResponse(DataInputStream in)
		throws SQLException, BatchUpdateException
	{
		Object retObj = null;

		// Test if the server has been shutdown and throw SQLException if it is.
        if (isServerShutdown())
			throw new dbexcpException(
				90006).getSQLException();

		try
		{
			handleResponse(in);

			// Now read the object returned is there was one returned
			// is this a null object?
			boolean isNullObj = in.readBoolean();
			if (isNullObj)
			{
				return null;
			}
			retObj = readObject(in);
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(
				dbexcpException.dbexcpConnectionTransactionFailure,
				new Object [] {"handlePrimitiveResponse(...)", ioe.toString()}).getSQLException();
		}
		catch (dbexcpException dbe)
		{
			throw dbe.getSQLException();
		}
		return retObj;
	}

	public void sendServerShutdown(DataOutputStream dos) throws IOException
	{
		dos.writeBoolean(false);
		dos.writeUTF("ServerShutdown");
		flushOutput(dos);
	}

	public void sendError(DataOutputStream dos, SQLException sqle)
		throws IOException
	{
		dos.writeBoolean(false);
		dos.writeUTF("SQLException");
		// writeUTF cannot take null, so placeholders stand in for a missing message or state. The
		// receiver gets the placeholder text, not null.
		dos.writeUTF(sqle.getMessage() == null ? "<Unknown SQLMessage>" : sqle.getMessage());
		dos.writeUTF(sqle.getSQLState() == null ? "<Unknown SQLState>" : sqle.getSQLState());
		dos.writeInt(sqle.getErrorCode());
		flushOutput(dos);
	}

	public void sendError(DataOutputStream dos, BatchUpdateException bue)
		throws IOException
	{
		dos.writeBoolean(false);
		dos.writeUTF("BatchUpdateException");
		dos.writeUTF(bue.getMessage() == null ? "<Unknown SQLMessage>" : bue.getMessage());
		dos.writeUTF(bue.getSQLState() == null ? "<Unknown SQLState>" : bue.getSQLState());
		dos.writeInt(bue.getErrorCode());
		int[] updateCounts = bue.getUpdateCounts();
		dos.writeInt(updateCounts.length);
		for (int k = 0; k < updateCounts.length; k++)
			dos.writeInt(updateCounts[k]);
		flushOutput(dos);
	}

	// We don't perform a flush on the socket data until
	// the entire message it sent after writeObject(...) invocations.
	public void sendOK(DataOutputStream dos) throws IOException
	{
		// Only the success flag is written. The caller adds the payload and flushes once the whole
		// message is out.
		dos.writeBoolean(true);	// if no IOExceptions then we have no error.
	}

	// We don't perform a flush on the socket data until
	// the last field in the method has been sent after
	// writeObject(...) invocations.  We need to do no flush
	// and let the caller keep track of flushing.
	public void sendResponseNoFlush(DataOutputStream dos, Object ret,
		collxnIntToObjHashtable hashTable, utilSequenceNumber seqNbr)
		throws IOException
	{
		// The null flag comes first. A JDBC object then goes out as an int id, and any other value
		// as a tagged writeObject value. A null writes only the flag, with no -10 tag.
		dos.writeBoolean(ret == null);
		if (ret == null)
		{
			// Nothing left to send in the no object case
		}
		else if (	(ret instanceof Connection) ||
					(ret instanceof Statement) ||
					(ret instanceof CallableStatement) ||
					(ret instanceof PreparedStatement) ||
					(ret instanceof ResultSet) ||
					(ret instanceof ResultSetMetaData) ||
					(ret instanceof DatabaseMetaData) ||
					(jdbcUniversalDriver.m_isJDBC30 && ret instanceof ParameterMetaData))
		{
			// The loop keeps drawing sequence numbers until ret.hashCode() is not yet a key, so a
			// new object never replaces a live entry in hashTable. That same value is stored as
			// the key and sent as the id. ret must be a jdbcObject here or the cast throws. A
			// ParameterMetaData counts only while jdbcUniversalDriver.m_isJDBC30 is set; otherwise
			// it goes through writeObject.
			do
			{
				((jdbcObject)ret).setHashCode(seqNbr.getNext());
			} while(hashTable.containsKey(ret.hashCode()) == true);
			hashTable.put(ret.hashCode(), ret); // store in server hashTable
			sendObjectId(dos, ret);
		}
		else
		{
			writeObject(dos, ret);
		}
	}

    /**
     * These write exactly what sendResponseNoFlush writes for the boxed value: flag, then tag 1,
     * 4, 14, 13 or 3, then the value. The receiver's readObject therefore needs no special case. A
     * null writes only the flag.
     */
    public void sendResponseNoFlushString(DataOutputStream dos,
            String sttmtStr, boolean isNull) throws IOException
    {
        dos.writeBoolean(isNull);
        if (!isNull)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(1);
            dos.writeUTF(sttmtStr);
        }
    }

    public void sendResponseNoFlushBoolean(DataOutputStream dos,
            boolean primitValue, boolean isNull) throws IOException
    {
        dos.writeBoolean(isNull);
        if (!isNull)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(4);
            dos.writeBoolean(primitValue);
        }
    }

    public void sendResponseNoFlushShort(DataOutputStream dos,
            short primitValue, boolean isNull) throws IOException
    {
        dos.writeBoolean(isNull);
        if (!isNull)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(14);
            dos.writeShort(primitValue);
        }
    }

    public void sendResponseNoFlushLong(DataOutputStream dos,
            long primitValue, boolean isNull) throws IOException
    {
        dos.writeBoolean(isNull);
        if (!isNull)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(13);
            dos.writeLong(primitValue);
        }
    }

    public void sendResponseNoFlushInt(DataOutputStream dos,
            int primitValue, boolean isNull) throws IOException
    {
        dos.writeBoolean(isNull);
        if (!isNull)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(3);
            dos.writeInt(primitValue);
        }
    }

	// We have to perform a flush on the socket data to ensure
	// it gets sent over the socket immediately.
	public void sendResponse(DataOutputStream dos, Object ret,
		collxnIntToObjHashtable hashTable, utilSequenceNumber seqNbr)
		throws IOException
	{
		sendResponseNoFlush(dos, ret, hashTable, seqNbr);
		flushOutput(dos);
	}

	// As above, for a server that keeps its objects in a Hashtable under their
	// hash codes: a JDBC object is stored there and its id is sent.
	public void sendResponseNoFlush(DataOutputStream dos, Object ret,
		Hashtable objectTable)
		throws IOException
	{
		dos.writeBoolean(ret == null);
		if (ret == null)
		{
			// Nothing left to send in the no object case
		}
		else if (	(ret instanceof Connection) ||
					(ret instanceof Statement) ||
					(ret instanceof ResultSet) ||
					(ret instanceof ResultSetMetaData) ||
					(ret instanceof DatabaseMetaData) ||
					(ret instanceof ParameterMetaData))
		{
			// Here the key and id are the object's own hashCode, with no sequence number.
			objectTable.put(new Integer(ret.hashCode()), ret);
			sendObjectId(dos, ret);
		}
		else
		{
			writeObject(dos, ret);
		}
	}

	public void sendResponse(DataOutputStream dos, Object ret,
		Hashtable objectTable)
		throws IOException
	{
		sendResponseNoFlush(dos, ret, objectTable);
		flushOutput(dos);
	}

	// The parameter type under which a server-side method is looked up for
	// an argument read by readObject: primitive types for the wrappers, the
	// stream types for the lengthed streams, null for a null argument.
	public static Class findArgumentClass(Object arg)
	{
		if (arg == null)
			return null;
		if (arg instanceof Integer)
			return Integer.TYPE;
		if (arg instanceof Boolean)
			return Boolean.TYPE;
		if (arg instanceof Short)
			return Short.TYPE;
		if (arg instanceof Long)
			return Long.TYPE;
		if (arg instanceof Byte)
			return Byte.TYPE;
		if (arg instanceof Float)
			return Float.TYPE;
		if (arg instanceof Double)
			return Double.TYPE;
		if (arg instanceof netLengthedInputStream)
			return InputStream.class;
		if (arg instanceof netLengthedReader)
			return Reader.class;
		return arg.getClass();
	}

	// We don't perform a flush on the socket data until
	// the entire message it sent after writeObject(...) invocations.
	public void sendObjectId(DataOutputStream dos, Object obj)
		throws IOException
	{
		dos.writeInt(obj.hashCode());
	}

    // Set this object's id.
    public void setObjectId(int objId)
    {
        objectId = objId;
    }

    // Return the object's id for this jdbc component
    public int getObjectId()
    {
        return objectId;
    }

    public void sendMethodRequestNoFlush(netJDBCConnection netConn,
            DataOutputStream out, String methodName,
            Object [] args)
            throws SQLException
    {
        writeMethodRequest(netConn, out, (byte)0, (short)-1, methodName, args);
    }

    public void sendMethodRequestByIDNoFlush(netJDBCConnection netConn,
            DataOutputStream out, short methodId, Object [] args)
        throws SQLException
    {
        writeMethodRequest(netConn, out, (byte)3, methodId, null, args);
    }

    public void sendBindByIDNoFlush(netJDBCConnection netConn,
            DataOutputStream out, short statementId, Object [] args)
        throws SQLException
    {
        try {

            // Test if the server has been shutdown and throw SQLException if it is.
            if (isServerShutdown())
                throw new dbexcpException(90006).getSQLException();

            // indicate rev for method invocation here
            out.writeByte(3);

            // A bind has its own layout: byte 3, the statement id, the argument count and the
            // arguments. There is no connection hashCode and no object id, and the caller must
            // flush.
            out.writeShort(statementId);

            if (args == null)
            {
                out.writeInt(0); // no arguments to send
            }
            else
            {
                out.writeInt(args.length); // no of arguments in method
                for (int k = 0; k < args.length; k++)
                {
                    writeObject(out, args[k]);
                }
            }
        }
        catch (IOException ioe)
        {
    		throw new dbexcpException(
    			dbexcpException.dbexcpConnectionTransactionFailure,
    			new Object []{"sendMethodRequestByIDNoFlush(...)", ioe.toString()}).getSQLException();
        }
    }

    /**
     * The layout is the connection's hashCode, the object id, the method name, the argument count,
     * and each argument as a tagged value. methodType is not written. A signature is cut at '('
     * and trimmed, so "getString (int)" goes out as "getString".
     */
    private void writeMethodRequest(netJDBCConnection netConn,
            DataOutputStream out, byte methodType, short methodId,
            String methodName, Object [] args)
            throws SQLException
    {
        try
        {

            // Test if the server has been shutdown and throw SQLException if it is.
            if (isServerShutdown())
                throw new dbexcpException(90006).getSQLException();

            // The networked connection's hashcode is always sent as the
            // base object reference, not that of the calling jdbc component.
            out.writeInt(netConn.hashCode());

            // Set the id of the object:
            out.writeInt(getObjectId());

            // the server looks the method up by its plain name: a signature is cut off, an id
            // is named from the protocol's table
            if (methodName != null)
            {
                // methodName
                out.writeUTF(methodName.indexOf('(') < 0 ? methodName : methodName.substring(0, methodName.indexOf('(')).trim());
            }
            else
            {
                // methodId must be a valid index into methodNames. -1 is passed only together with
                // a name, so it never reaches this line.
                out.writeUTF(methodNames[methodId]);
            }

            if (args == null)
            {
                out.writeInt(0); // no arguments to send
            }
            else
            {
                out.writeInt(args.length); // no of arguments in method
                for (int k = 0; k < args.length; k++)
                {
                    writeObject(out, args[k]);
                }
            }
        }
        catch (IOException ioe)
        {
    		throw new dbexcpException(dbexcpException.dbexcpConnectionTransactionFailure,
                    new Object []{"sendMethodRequestPrivate(...)", ioe.toString()}).getSQLException();
        }
    }

	// Send a method request over the networked connection and flush it.
	public void sendMethodRequest(netJDBCConnection netConn,
		DataOutputStream out, String methodName,
		Object [] args)
        throws SQLException
	{

		// Test if the server has been shutdown and throw SQLException if it is.
        if (isServerShutdown())
			throw new dbexcpException(
				90006).getSQLException();

		try
		{
            writeMethodRequest(netConn, out, (byte)0, (short)-1, methodName, args);
			flushOutput(out);
		}
		catch (IOException ioe)
		{
            throw new dbexcpException(
                dbexcpException.dbexcpConnectionTransactionFailure,
                new Object []{"sendMethodRequest(...)", ioe.toString()}).getSQLException();
		}
	}

	// Send a method request by id over the networked connection and flush it.
	public void sendMethodRequestByID(netJDBCConnection netConn,
		DataOutputStream out, short methodId,
		Object [] args)
        throws SQLException
	{

		// Test if the server has been shutdown and throw SQLException if it is.
        if (isServerShutdown())
			throw new dbexcpException(
				90006).getSQLException();

		try
		{
            writeMethodRequest(netConn, out, (byte)3, methodId, null, args);
			flushOutput(out);
		}
		catch (IOException ioe)
		{
    		throw new dbexcpException(
    			dbexcpException.dbexcpConnectionTransactionFailure,
    			new Object []{"sendMethodRequestByID(...)", ioe.toString()}).getSQLException();
        }
	}

	/**
	 * Every flush in this class goes through here.
	 */
	public void flushOutput(DataOutputStream dos) throws IOException
	{
		dos.flush();
	}

    public Object readObject(DataInputStream dis)
        throws IOException, dbexcpException
    {
        int objType = dis.readInt();
        switch (objType)
        {
        case -10: // null object
                return null;

            case 1: // String
                return dis.readUTF();

            case 2: // String[]
                {
                    int cnt = dis.readInt();
                    String[] stringArr = new String[cnt];
                    for (int j = 0; j < cnt; j++)
                        stringArr[j] = dis.readUTF();
                    return stringArr;
                }

            case 3: // Integer
                return new Integer(dis.readInt());

            case 4: // Boolean
                return new Boolean(dis.readBoolean());

            case 5: // byte[]
                {
                    // A single read may fill only part of the array, so it repeats until all
                    // length bytes are in, matching the one blob writeObject sends.
                    int length = dis.readInt();
                    byte[] storage = new byte[length];
	                int j = length;

 	                  for( ; j > 0; )
                      {
                        j -= dis.read( storage, length - j, j );
                    }
                    return storage;
                }
            case 6: // chunked input stream
                {
                    boolean createTempFile = false;
                    int length = dis.readInt();
                    int numBytes = 0;
                    int total = 0;
                    int outlen = 0;
                    int use = 0;
                    byte[] buffer = null;

                    // 103424 is 102400 plus 1024, the same slack the budgeted path adds. In this
                    // mode the blob budget is never consulted.
                    if (eagerClose)
                    {
                        buffer =
                            new byte[Math.min(103424, length)];
                    }
                    else
                    {
                        // The buffer never exceeds the announced length, plus 1024 bytes of slack
                        // over the budget. For example, length 5000 with 199800 left gives 5000
                        // bytes, and length 300000 once over budget gives 103424.
                        buffer =
                            new byte[Math.min(
                                consumeBlobBuffer(length) + 1024,
                                    length)];
                    }

                    BufferedOutputStream out = null;
                    File file = null;
                    try
                    {
                        do
                        {
                            outlen = dis.readInt();
                            if (outlen == -10)
                                break;
                            else if (outlen == -1)
                            {
                                // The -1 end marker leaves the last partial buffer in memory. It
                                // is written out only once a temp file exists; otherwise the
                                // buffer itself is returned.
                                if (createTempFile)
                                    if (numBytes > 0)
                                        out.write(buffer, 0, numBytes);
                                break;
                            }
                            else
                            {
                                do
                                {
                                    use = Math.min(outlen, buffer.length - numBytes);
                                    // When the buffer is full, its contents move to a temp file
                                    // and filling starts again at 0. This keeps memory bounded by
                                    // the buffer, whatever the stream's real size.
                                    if (use == 0)
                                    {
                                        if (!createTempFile)
                                        {
                                            file = TempFileUtil.createTempFile("net", null);
                                            out = new BufferedOutputStream(
                                            		TempFileUtil.openOutputStream(file));
                                            createTempFile = true;
                                        }
                                        out.write(buffer, 0, numBytes);
                                        numBytes = 0;
                                        use = Math.min(outlen, buffer.length - numBytes);
                                    }
        							int got = dis.read(buffer, numBytes, use);
									if (got >= 0) {
									    total += got;
								    }
                                    numBytes += got;
                                    outlen -= got;
                                } while (outlen != 0);
                            }
                        } while (true);

                        // The length handed on is total, the bytes actually received, not the
                        // header's length hint. -10 as the first chunk length means the sender had
                        // no stream.
                        if (createTempFile)
                        {
                            if (outlen == -10)
                                return new netLengthedInputStream(null, 0);
                            if (total == 0)
                                return new netLengthedInputStream(
                                        new ByteArrayInputStream(buffer, 0, numBytes), total);
                            TempFileUtil dataFile = FileUtils.openDataFile(file, "rw");
							return new netLengthedInputStream(
									FileUtils.openRecordReader(dataFile),
                                    total);
                        }
                        else
                        {
                            if (outlen == -10)
                                return new netLengthedInputStream(null, 0);
                            else if (total == 0)
                                return new netLengthedInputStream(
                                        new ByteArrayInputStream(buffer, 0, numBytes), total);
                            else
                                return new netLengthedInputStream(
                                        new netBufferedInputStream(
                                                new ByteArrayInputStream(buffer, 0, numBytes), total), total);

                        }
                    }
                    finally
                    {
                        // The temp-file stream is closed on every exit from this case, including
                        // when a read throws.
                        if (out != null)
                            try { out.flush(); } catch (IOException ie) { }
                        if (out != null)
                            try { out.close(); } catch (IOException ie) { }
                    }
                }
            // The string form keeps the scale, so "1.50" arrives with scale 2, not as 1.5.
            case 12: // BigDecimal
                return new BigDecimal(dis.readUTF());

            case 14: // Short
                return new Short(dis.readShort());

            case 15: // Byte
                return new Byte(dis.readByte());

            case 13: // Long
                return new Long(dis.readLong());

            case 10: // Double
                return new Double(dis.readDouble());

            case 11: // Float
                return new Float(dis.readFloat());

            case 18: // int[]
                {
                    int cnt = dis.readInt();
                    int[] intArr = new int[cnt];
                    for (int j = 0; j < cnt; j++)
                        intArr[j] = dis.readInt();
                    return intArr;
                }

		    case 8: // Date
                {
                long nbrTime = dis.readLong();
                return new Date(nbrTime);
                }
		    case 9: // Time
                {
                long nbrTime = dis.readLong();
		        return new Time(nbrTime);
                }
		    // Timestamp travels as its string so the nanoseconds survive. Date and Time travel as
		    // epoch milliseconds.
		    case 7: // Timestamp
	            return Timestamp.valueOf(dis.readUTF());

            case 16: // SQLWarning chain
                {
                // Java evaluates arguments left to right, so fields are read in the order written:
                // message, SQLState, error code.
                SQLWarning sqlw = new SQLWarning(dis.readUTF(), dis.readUTF(), dis.readInt());
                int sz = dis.readInt();
                for (int j = 0; j < sz; j++)
                    sqlw.setNextWarning(new SQLWarning(dis.readUTF(), dis.readUTF(), dis.readInt()));

                return sqlw;
                }

            case 17: // serialized object
                {
    				// If the class cannot be deserialized on this side, the caller receives the
    				// raw byte[] instead of the object and must allow for that.
    				int length = dis.readInt();
					byte buff [] = new byte[length];
					int totalBytesRead = 0;

					while (totalBytesRead < length)
					{
						int bytesRead = dis.read(buff, totalBytesRead,
								length - totalBytesRead);
						totalBytesRead += bytesRead;
					}

					Object retObj = null;
					try
					{
						retObj = new ObjectInputStream(
							new ByteArrayInputStream(buff)).readObject();
					}
					catch (Exception ex)
					{
						// Unable to deserialize object
						// Just leave it and return the blob for user
						retObj = buff;
					}
					return retObj;
                }

            case 19: // chunked UTF8 reader
                {
                    boolean createTempFile = false;
                    int length = dis.readInt();
                    int numBytes = 0;
                    int total = 0;
                    int outlen = 0;
                    int use = 0;
                    byte[] buffer = null;

                    // length is the writer's character count, while chunks arrive as UTF-8 bytes.
                    // Three bytes cover any char, so 1000 chars allow a buffer of up to 3000
                    // bytes.
                    if (eagerClose)
                    {
                        buffer =
                            new byte[Math.min(103424, length*3)];
                    }
                    else
                    {
                        buffer =
                            new byte[Math.min(
                                consumeBlobBuffer(length) + 1024,
                                    length*3)];
                    }

                    BufferedOutputStream out = null;
                    File file = null;
                    try
                    {
                        do
                        {
                            outlen = dis.readInt();
                            if (outlen == -10)
                                break;
                            else if (outlen == -1)
                            {
                                if (createTempFile)
                                    if (numBytes > 0)
                                        out.write(buffer, 0, numBytes);
                                break;
                            }
                            else
                            {
                                do
                                {
                                    use = Math.min(outlen, buffer.length - numBytes);
                                    if (use == 0)
                                    {
                                        if (!createTempFile)
                                        {
                                            file = TempFileUtil.createTempFile("net", null);
                                            out = new BufferedOutputStream(
                                            		TempFileUtil.openOutputStream(file));
                                            createTempFile = true;
                                        }
                                        out.write(buffer, 0, numBytes);
                                        numBytes = 0;
                                        use = Math.min(outlen, buffer.length - numBytes);
                                    }
                                    int got = dis.read(buffer, numBytes, use);
                                    if (got >= 0) {
                                        total += got;
                                    }
                                    numBytes += got;
                                    outlen -= got;
                                } while (outlen != 0);
                            }
                        } while (true);

                        // As with case 6, -10 means no reader was sent. total counts UTF-8 bytes
                        // received, not characters.
                        if (createTempFile)
                        {
                            if (outlen == -10)
                                return new netLengthedReader(null, 0);
                            if (total == 0)
                                return new netLengthedReader(
                                        new InputStreamReader(new ByteArrayInputStream(buffer, 0, numBytes), "UTF8"), total);
                            TempFileUtil dataFile = FileUtils.openDataFile(file, "rw");
							return new netLengthedReader(
									new InputStreamReader(FileUtils.openRecordReader(dataFile), "UTF8"),
                                    total);
                        }
                        else
                        {
                            if (outlen == -10)
                            {
                                return new netLengthedReader(null, 0);
                            }
                            else
                                return new netLengthedReader(
                                        new InputStreamReader(new ByteArrayInputStream(buffer, 0, numBytes), "UTF8"), total);

                        }
                    }
                    finally
                    {
                        if (out != null)
                            try { out.close(); } catch (IOException ie) { }
                    }
                }
            default:
                {
                    // Once an unknown tag is met, the rest of the message cannot be located, so
                    // the stream is out of step with the sender.
                    throw new IOException("netJDBCPrimitives.readObject(), Unrecognized object type: " + objType);
                }
        }
    }

	// We don't perform a flush on the socket data until
	// the entire message it sent after writeObject(...) invocations.  We
	// let the caller do this.
    public void writeObject(DataOutputStream dos, Object obj)
        throws IOException
    {
        // Branch order matters. String, the number wrappers, BigDecimal, SQLWarning, the date
        // types and the arrays are all Serializable. Each must be tested before the Serializable
        // branch, or it would go out as a serialized blob under tag 17.
        if (obj == null)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(-10);
        }
        else if (obj instanceof String)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(1);
            dos.writeUTF((String)obj);
        }
        else if (obj instanceof Integer)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(3);
            dos.writeInt(((Integer)obj).intValue());
        }
        else if (obj instanceof Boolean)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(4);
            dos.writeBoolean(((Boolean)obj).booleanValue());
        }
        else if (obj instanceof Double)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(10);
            dos.writeDouble(((Double)obj).doubleValue());
        }
        else if (obj instanceof Float)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(11);
            dos.writeFloat(((Float)obj).floatValue());
        }
        else if (obj instanceof BigDecimal)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(12);
            dos.writeUTF(((BigDecimal)obj).toString());
        }
        else if (obj instanceof Long)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(13);
            dos.writeLong(((Long)obj).longValue());
        }
        else if (obj instanceof Short)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(14);
            dos.writeShort(((Short)obj).shortValue());
        }
        else if (obj instanceof Byte)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(15);
            dos.writeByte(((Byte)obj).byteValue());
        }
        else if (obj instanceof SQLWarning)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(16);

            // Message
            dos.writeUTF(((SQLWarning)obj).getMessage() == null ?
                        "<Unknown Message>" : ((Throwable)obj).getMessage());

            // SQLState
            dos.writeUTF(((SQLWarning)obj).getSQLState() == null ?
                        "<Unknown SQLState>" :
                        ((SQLWarning)obj).getSQLState());

            // Return Code
            dos.writeInt(((SQLWarning)obj).getErrorCode());

            // Convert chain of SQLWarning's to vector

            Vector warningVector = new Vector();
            // The first warning's fields are already written. The Vector gathers only the warnings
            // chained after it, so their count can be written before them. readObject case 16
            // rebuilds the chain the same way.
            SQLWarning nextWarning = (SQLWarning)obj;

            while ((nextWarning = nextWarning.getNextWarning()) != null)
            {
                warningVector.addElement(nextWarning);
            }

            // Send the size of our vector of next SQLWarnings
            dos.writeInt(warningVector.size());

            // For each SQLWarning in the chain - write the values

            for (Enumeration e = warningVector.elements();
                                        e.hasMoreElements();)
            {
                SQLWarning warning = (SQLWarning)e.nextElement();

                dos.writeUTF(warning.getMessage() == null ?
                                                "<Unknown Message>" :
                                                warning.getMessage());

                dos.writeUTF(warning.getSQLState() == null ?
                                                "<Unknown SQLState>" :
                                                warning.getSQLState());

                dos.writeInt(warning.getErrorCode());
            }
        }
        else if (obj instanceof Timestamp)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(7);
            dos.writeUTF(((Timestamp)obj).toString());
        }
        else if (obj instanceof Date)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(8);
            dos.writeLong(((Date)obj).getTime());
        }
        else if (obj instanceof Time)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(9);
            dos.writeLong(((Time)obj).getTime());
        }
        else if (obj instanceof String[])
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(2);
            // Elements must not be null, since writeUTF cannot write one.
            int cnt = ((String[]) obj).length;
            dos.writeInt(cnt);
            for (int j = 0; j < cnt; j++)
                dos.writeUTF(((String[]) obj)[j]);
        }
        else if (obj instanceof int[])
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(18);
            int cnt = ((int[]) obj).length;
            dos.writeInt(cnt);
            for (int j = 0, data[] = (int[]) obj; j < cnt; j++)
                dos.writeInt(data[j]);
        }
        else if (obj instanceof byte[])
        {
            // We are sending the binary data in one blob.
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(5);
            // This is the length followed by the raw bytes in one piece, as readObject case 5
            // expects.
            dos.writeInt(((byte[])obj).length);  // send length of bytes
            dos.write((byte[])obj);  // send bytes
        }
        else if (obj instanceof netLengthedInputStream)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(6);

            // A missing length becomes 0 when the stream length is honoured,
            // else a default chunk size.
            int oneLength = ((netLengthedInputStream)obj).getLength();

            int length;
            // sessionProps must be set before a stream is written. With stream.uselength on and no
            // length, length is 0, so the buffer is empty and the loop sends -1 at once with no
            // data. With it off, 102400 only bounds the chunk size and the stream is read to its
            // end.
            if (oneLength <= 0)
                if (sessionProps.getBooleanValue("stream.uselength") == true)
                    length = 0;
                else
                    length = 102400;
            else
                length = oneLength;

            InputStream in = ((netLengthedInputStream)obj).getInputStream();

            dos.writeInt(length);

            // buffer for the read() and write() of the blob
            byte [] buffer = new byte[Math.min(103424, length)];
            int needed = buffer.length;

            // The stream is sent in chunks of at most the buffer size
            int total = 0;
            try
            {
                int got = 0;
                // A stream that exists always ends with -1 after its chunks. A missing one is sent
                // as the single marker -10.
                if (in != null)
                {
                    do
                    {
                        // With stream.uselength, sending stops once length bytes have gone and the
                        // rest of the stream is left unread. For example, length 250000 goes out
                        // as chunks of 103424, 103424 and 43152.
                        if (getSessIniBoolValue("stream.uselength"))
                        {
                            if (total >= length)
                            {
                                dos.writeInt(-1);
                                return;
                            }
                            needed = Math.min(needed, length - total);
                        }

                        int bytesSent = 0;
                        // Fill the buffer up to the bound unless the
                        // stream ends first.
                        do {
                            // A read may return fewer bytes than asked, so reading continues until
                            // the chunk is full or the stream ends. Every chunk but the last
                            // therefore has the full size.
                            got = in.read(buffer, bytesSent, needed - bytesSent);
                            if (got != -1)
                                bytesSent += got;
                        }
                        while (got != -1 && bytesSent < needed);

                        total += bytesSent;

                        // A zero-length chunk is never sent, so a chunk length on the wire is
                        // either positive or one of the markers -1 (end) and -10 (no stream).
                        if (bytesSent != 0)
                        {
                            // Send the length of the chunk
                            dos.writeInt(bytesSent);
                            // Send the chunked buffer
                            dos.write(buffer, 0, bytesSent);
                        }
                    } while (got != -1);

                    dos.writeInt(-1);
                }
                else  // send the null object marker
                {
                    dos.writeInt(-10);
                }
            }
            finally
            {
                // This also runs on the early return above and when a read or write throws.
                // Without eagerClose the stream stays open for its owner.
                if (eagerClose)
                {
                    try
                    {
                        if (in != null)
                            in.close();
                    }
                    catch (IOException ie)
                    {
                    }
                }
            }
        }
        else if (obj instanceof netLengthedReader)
        {
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(19);

            // A missing length becomes 0 when the stream length is honoured,
            // else a default chunk size.
            int length = ((netLengthedReader)obj).getLength();

            // This is the same rule as for streams. With stream.uselength on and no length, the
            // reader sends only the -1 end marker.
            if (length <= 0)
                if (sessionProps.getBooleanValue("stream.uselength") == true)
                    length = 0;
                else
                    length = 102400;

            Reader reader = ((netLengthedReader)obj).getReader();

            dos.writeInt(length);

            // buffer for the read() and write() of the clob
            char [] buffer = new char[Math.min(103424, length)];
            int needed = buffer.length;

            // The reader is sent in chunks of at most the buffer size
            int total = 0;
            try
            {
                int got = 0;
                if (reader != null)
                {
                    do
                    {
                        if (sessionProps.getBooleanValue("stream.uselength"))
                        {
                            if (total >= length)
                            {
                                dos.writeInt(-1);
                                return;
                            }
                            needed = Math.min(needed, length - total);
                        }

                        // Fill the buffer up to the bound unless the
                        // reader ends first.

                        int bytesSent = 0;
                        do {
                            got = reader.read(buffer, bytesSent, needed - bytesSent);
                            if (got != -1)
                                bytesSent += got;
                        }
                        while (got != -1 && bytesSent < needed);

                        total += bytesSent;

                        if (bytesSent != 0)
                        {
                            // Convert the chunk to UTF8 bytes:
                            String tmpStr = new String(buffer, 0, bytesSent);
                            // The chunk length sent is the UTF-8 byte count, not the char count
                            // given in the header. For example, 100 copies of 'é' go out as 200
                            // bytes. readObject case 19 sizes its buffer with this in mind.
                            byte[] utf8Buff = tmpStr.getBytes("UTF8");

                            // Send the length of the chunk
                            dos.writeInt(utf8Buff.length);
                            // Send the chunked buffer
                            dos.write(utf8Buff, 0, utf8Buff.length);
                        }
                    } while (got != -1);
                    dos.writeInt(-1);
                }
                else  // send the null object marker
                {
                    dos.writeInt(-10);
                }
            }
            finally
            {
                if (eagerClose)
                {
                    try
                    {
                        if (reader != null)
                            reader.close();
                    }
                    catch (IOException ie)
                    {
                    }
                }
            }
        }
        else if (obj instanceof Serializable)
        {
            // Any other serializable object is sent as one serialized blob.
	        // For Performance sake, we are going to send the primitive
            // type ordinal assigned by the server protocol
            dos.writeInt(17);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            oos.flush();
            oos.close();
	        byte [] buff = baos.toByteArray();
            dos.writeInt((buff).length);  // send length of bytes
            dos.write(buff, 0, buff.length);  // send bytes
        }
        else // unregistered type
        {
            throw new IOException("netJDBCPrimitives.writeObject(), Unrecognized object type: " + obj.getClass().getName());
        }
	}

	// Whether the server has reported a shutdown.
	public boolean isServerShutdown()
	{
        return serverShutdown;
    }

    /**
     * For example, a multiplier of 3 gives a budget of 307200 bytes. Zero or a negative value
     * falls back to defaultBufferMultiplier.
     */
    public void setBlobBufferSize(int sizemult) {
        if (sizemult > 0) {
            blobBufferSize = 102400 * sizemult;
        } else {
            resetBlobBufferSize();
        }
    }

    public void resetBlobBufferSize() {
        blobBufferSize = 102400 * defaultBufferMultiplier;
    }

	void sendStandaloneMethodRequest(netJDBCConnection netJDBCConn,
		netJDBCStatement netStmt, String methodName,
		Object [] parameters)
        throws SQLException
	{

		try
		{
			// This runs on a socket of its own rather than the connection's stream. The method
			// name goes first and is flushed alone, then the full request repeats it. Only the OK
			// or error status is read back, and no returned value.
			Socket socket = netJDBCConnection.openSocket(netJDBCConn);

			DataOutputStream dos =
            new DataOutputStream(socket.getOutputStream());

	        DataInputStream dis =
            new DataInputStream(socket.getInputStream());

			// Send method name to start the standalone call
			dos.writeUTF(methodName);
			dos.flush();

            // Send parameters
            writeMethodRequest(netJDBCConn, dos, (byte)0,
                    (short)-1, methodName, parameters);

            // verify result from the call
            handleResponse(dis);

            socket.close();
        }
		catch (IOException ioe)
		{
			throw new dbexcpException(
					dbexcpException.dbexcpConnectionIOError, new Object [] {ioe.toString()}).getSQLException();
        }
        catch (dbexcpException dbe)
        {
            throw dbe.getSQLException();
        }
    }

    // Takes the given length from the remaining blob buffer budget;
    // returns the default size once the budget would be exceeded.
    private int consumeBlobBuffer(int length)
    {
        if (length > blobBufferSize) {
            return 102400;
        }
        else {
            // Each call lowers the budget, and only setBlobBufferSize or resetBlobBufferSize
            // restores it. For example, with a budget of 204800 a length of 50000 returns 154800
            // and leaves 154800. A following length of 200000 is over budget and gets 102400 with
            // the budget unchanged.
            return (blobBufferSize -= length);
        }
    }
}
