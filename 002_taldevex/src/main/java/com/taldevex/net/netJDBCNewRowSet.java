/*
 * A client-side row set that reads its rows from the server over the connection's request and
 * response streams, and that can also be written to and read from object streams. The constructor
 * registers it with the connection and fetches all column metadata at once. nextBlock then
 * replaces the rows and updatedRows vectors with the next block the server sends. Both vectors are
 * filled to totalRows entries, and updatedRows may hold null entries. writeRowSetObject and
 * readRowSetObject share one layout: a row count, each row as a value count plus type-tagged
 * values, then each updated row behind a null marker.
 */
package com.taldevex.net;

import com.taldevex.collxn.collxnVector;
import com.taldevex.jdbc.jdbcILogReader;
import com.taldevex.jdbc.jdbcILogResultSet;
import com.taldevex.jdbc.jdbcINewRowSet;
import com.taldevex.jdbc.jdbcLogResultSet;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

public class netJDBCNewRowSet
	extends netJDBCResultSet
	implements jdbcINewRowSet, jdbcILogReader {

	/**
	 * Filled once by getAllMetaData; null means the metadata has not been fetched yet.
	 */
	private netJDBCResultSetMetaData metaDataArray[];
	private int metaDataCount = 0;

	private collxnVector rows;
	private collxnVector updatedRows;

	private int nextBlockIndex = 0;
	private int totalRows = 0;
	/**
	 * Sets the starting capacity of the vectors in the constructor and caps the capacity reserved
	 * while deserializing; it never limits how many rows are read.
	 */
	private int fetchSize = 200;

	private DataOutputStream output = null;
	private DataInputStream input = null;

	private netJDBCStatement statement;
	private netJDBCConnection connection;

	public netJDBCNewRowSet() throws SQLException {
		super();
	}

	public netJDBCNewRowSet(
		netJDBCConnection conn,
		netJDBCStatement statement,
		DataOutputStream output,
		DataInputStream input,
		int objectID)
			throws SQLException {
		super();
		this.connection = conn;
		this.statement = statement;
		this.output = output;
		this.input = input;
		setObjectId(objectID);
		connection.putRSObject(this);
		// getAllMetaData reads the connection, output and input fields, so it can run only after
		// they are assigned above.
		getAllMetaData();
		rows = new collxnVector(fetchSize);
		updatedRows = new collxnVector(fetchSize);
	}

	/**
	 * Returns a log result set over this row set.
	 * @return <code>jdbcILogResultSet</code> an jdbc log result set
	 * @exception if a database access error occurs
	 */
	public jdbcILogResultSet getLogResultSet() throws SQLException {
		return new jdbcLogResultSet(this);
	}

	/**
	 * Advances resultset rows to the next block.
	 * @return boolean, true if there are more rows
	 * @exception throws if a database access error occurs
	 */
	public boolean nextBlock() throws SQLException {
		// The connection's monitor is held for the whole exchange, so other code that locks it
		// cannot use the shared streams between this request and its responses.
		synchronized (connection.getMonitor()) {
			sendMethodRequest(connection, output, "nextBlock()", null);
			// The server replies with a row count, then that many row values, then that many
			// updated-row values; a count of 0 empties both vectors and returns false.
			totalRows = ((Integer) handlePrimitiveResponse(input)).intValue();
			rows = new collxnVector(totalRows);
			updatedRows = new collxnVector(totalRows);
			for (int i = 0; i < totalRows; i++) {
				rows.addElement(handlePrimitiveResponse(input));
			}

			for (int i = 0; i < totalRows; i++) {
				updatedRows.addElement(handlePrimitiveResponse(input));
			}
		}
		return (totalRows > 0);
	}

	/**
	 * Gets the private rows vector.
	 * @return collxnVector of internal row values
	 */
	public collxnVector getRows() {
		return rows;
	}

	/**
	 * Gets the private updatedRows vector.
	 * @return collxnVector of internal row values
	 */
	public collxnVector getUpdatedRows() {
		return updatedRows;
	}

	/**
	 * Gets an the internal meta data array
	 * @return ResultSetMetaData an array of <code> ResultSetMetaData </code> 
	 */
	public ResultSetMetaData[] getMetaDataArray() {
		return metaDataArray;
	}

	/**
	 * Gets the number of ResultSetMetaData objects
	 * @return int, the number of ResultSetMetaData objects currently in the resultset
	 */
	public int getMetaDataCount() {
		return metaDataCount;
	}

	/**
	 * Gets the fetchSize.
	 * @return int, the fetch size
	 */
	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * Sets the fetchSize.
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	public int getTotalRows() {
		return totalRows;
	}

	/**
	 * A negative count returns null and keeps the old vectors, but totalRows is left holding that
	 * negative value.
	 */
	public jdbcINewRowSet readRowSetObject(ObjectInputStream input)
		throws SQLException, IOException, ClassNotFoundException {
		// A negative row count means there is no row set
		totalRows = input.readInt();
		if (totalRows < 0) {
			return null;
		}
		// Capacity is capped through initialCapacity, so a large count read from the stream does
		// not reserve a large vector up front; the vector still grows as rows arrive.
		rows = new collxnVector(initialCapacity(totalRows));
		updatedRows = new collxnVector(initialCapacity(totalRows));

		// Read the normally defined rows
		for (int r = 0; r < totalRows; r++) {
			int capacity = readCount(input);
			collxnVector row = new collxnVector(initialCapacity(capacity));
			readValues(input, row, capacity);
			rows.addElement(row);
		}

		// Read rows which have been updated
		for (int r = 0; r < totalRows; r++) {
			// A true marker stands for a null updated row, and no value data follows it.
			boolean nullRow = input.readBoolean();
			if (nullRow) {
				updatedRows.addElement(null);
			} else {
				int capacity = readCount(input);
				collxnVector row = new collxnVector(initialCapacity(capacity));
				readValues(input, row, capacity);
				updatedRows.addElement(row);
			}
		}
		return this;
	}

	/**
	 * Clamps the count to between 1 and fetchSize: with fetchSize 200, a count of 0 gives 1, 50
	 * gives 50 and 5000 gives 200, and a fetchSize below 1 still gives 1.
	 */
	private int initialCapacity(int count) {
		return Math.max(1, Math.min(count, fetchSize));
	}

	/**
	 * A negative count is rejected with IOException; zero is allowed and yields an empty row.
	 */
	private static int readCount(ObjectInputStream input) throws IOException {
		int count = input.readInt();
		if (count < 0) {
			throw new IOException("jdbcNewRowSet.readObject(), Invalid length: " + count);
		}
		return count;
	}

	private static byte[] readBytes(ObjectInputStream input, int length) throws IOException {
		if (length < 0) {
			throw new IOException("jdbcNewRowSet.readObject(), Invalid length: " + length);
		}
		// Reads through a buffer of at most 8192 bytes instead of allocating the declared length
		// at once. A length of 20000 takes at least three reads of 8192, 8192 and 3616 bytes, and
		// a stream that ends early raises EOFException.
		byte[] buf = new byte[Math.max(1, Math.min(length, 8192))];
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(buf.length);
		int remaining = length;
		while (remaining > 0) {
			int n = input.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			bytes.write(buf, 0, n);
			remaining -= n;
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads as many values as the row vector's current capacity.
	 */
	private void readValues(ObjectInputStream input, collxnVector row)
		throws SQLException, IOException, ClassNotFoundException {
		readValues(input, row, row.capacity());
	}

	private void readValues(ObjectInputStream input, collxnVector row, int capacity)
		throws SQLException, IOException, ClassNotFoundException {
		for (int c = 0; c < capacity; c++) {
			// Each value is an int type tag followed by its payload. Tag -10 stands for null and
			// carries no payload, and an unknown tag aborts the read with IOException.
			int refType = input.readInt();
			switch (refType) {
				case 3:
					int iVal = input.readInt();
					row.addElement(new Integer(iVal));
					break;
				case 1:
					String sVal = input.readUTF();
					row.addElement(sVal);
					break;
				case 7:
					sVal = input.readUTF();
					// Timestamps travel as their toString text and are parsed back with
					// Timestamp.valueOf, while Date and Time travel as epoch milliseconds.
					Timestamp ts = Timestamp.valueOf(sVal);
					row.addElement(ts);
					break;
				case 9:
					long lVal = input.readLong();
					Time time = new Time(lVal);
					row.addElement(time);
					break;
				case 10:
					double dVal = input.readDouble();
					row.addElement(new Double(dVal));
					break;
				case 11:
					float fVal = input.readFloat();
					row.addElement(new Float(fVal));
					break;
				case 8:
					lVal = input.readLong();
					Date date = new Date(lVal);
					row.addElement(date);
					break;
				case -10:
					row.addElement(null);
					break;
				case 12:
					String numVal = input.readUTF();
					BigDecimal bd = new BigDecimal(numVal);
					row.addElement(bd);
					break;
				case 13:
					long longVal = input.readLong();
					Long longValue = new Long(longVal);
					row.addElement(longValue);
					break;
				case 14:
					short shortVal = input.readShort();
					Short shortValue = new Short(shortVal);
					row.addElement(shortValue);
					break;
				case 15:
					byte byteVal = input.readByte();
					Byte byteValue = new Byte(byteVal);
					row.addElement(byteValue);
					break;
				case 5:
					int sLenByteArr = input.readInt();
					byte[] byteArrValue = readBytes(input, sLenByteArr);
					row.addElement(byteArrValue);
					break;
				case 4:
					boolean boolVal = input.readBoolean();
					Boolean boolValue = new Boolean(boolVal);
					row.addElement(boolValue);
					break;
				default:
					throw new IOException("jdbcNewRowSet.readObject(), Unrecognized object type: " + refType);
			}
		}
	}

	/**
	 * Writes the layout that readRowSetObject reads, with each row's value count taken from
	 * writeValues; totalRows must not exceed the size of either vector, or elementAt throws.
	 */
	public void writeRowSetObject(ObjectOutputStream output)
		throws IOException {
		// Send the number of rows
		output.writeInt(totalRows);

		// Send rows which are not modified
		for (int r = 0; r < totalRows; r++) {
			collxnVector row = (collxnVector) rows.elementAt(r);
			writeValues(output, row);
		}

		// Send rows that are updated
		for (int r = 0; r < totalRows; r++) {
			collxnVector row = (collxnVector) updatedRows.elementAt(r);
			if (row == null) {
				// mark empty row
				output.writeBoolean(true);
			} else {
				// mark non-empty row
				output.writeBoolean(false);
				writeValues(output, row);
			}
		}
	}

	private void writeValues(ObjectOutputStream output, collxnVector row)
		throws IOException {
		int rowLen = row.size();
		output.writeInt(rowLen);
		for (int c = 0; c < rowLen; c++) {
			Object obj = row.elementAt(c);
			if (obj == null) {
				output.writeInt(-10);
			} else if (obj instanceof String) {
				output.writeInt(1);
				output.writeUTF((String) obj);
			} else if (obj instanceof Integer) {
				output.writeInt(3);
				output.writeInt(((Integer) obj).intValue());

			} else if (obj instanceof Boolean) {
				output.writeInt(4);
				output.writeBoolean(((Boolean) obj).booleanValue());

			} else if (obj instanceof Double) {
				output.writeInt(10);
				output.writeDouble(((Double) obj).doubleValue());

			} else if (obj instanceof Float) {
				output.writeInt(11);
				output.writeFloat(((Float) obj).floatValue());

			} else if (obj instanceof BigDecimal) {
				output.writeInt(12);
				output.writeUTF(obj.toString());

			} else if (obj instanceof Long) {
				output.writeInt(13);
				output.writeLong(((Long) obj).longValue());

			} else if (obj instanceof Short) {
				output.writeInt(14);
				output.writeShort(((Short) obj).shortValue());

			} else if (obj instanceof Byte) {
				output.writeInt(15);
				output.writeByte(((Byte) obj).byteValue());

			} else if (obj instanceof Timestamp) {
				output.writeInt(7);
				output.writeUTF(((Timestamp) obj).toString());

			} else if (obj instanceof Date) {
				output.writeInt(8);
				output.writeLong(((Date) obj).getTime());

			} else if (obj instanceof Time) {
				output.writeInt(9);
				output.writeLong(((Time) obj).getTime());

			} else if (obj instanceof byte[]) {
				// Byte arrays are written as tag 5, then their length, then the raw bytes, in the
				// form readBytes expects.
				output.writeInt(5);
				int byteArrLen = ((byte[]) obj).length;
				output.writeInt(byteArrLen);
				output.write((byte[]) obj);

			} else {
				// Any value of another type, such as a Character, makes the whole write fail.
				throw new IOException(
					"netJDBCNewRowSet.writeObject(), Unrecognized object type: " + obj.getClass().getName());
			}
		}
		// Flushes after every row, so each row reaches the underlying stream before the next one
		// is written.
		output.flush();
	}

	public ResultSetMetaData[] getAllMetaData() throws SQLException {
		// The server is queried only on the first call; later calls return the cached array
		// without a round trip.
		if (metaDataArray == null) {
			synchronized (connection.getMonitor()) {
				sendMethodRequest(connection, output, "getMetaDataCount()", null);
				metaDataCount = ((Integer) handlePrimitiveResponse(input)).intValue();
				metaDataArray = new netJDBCResultSetMetaData[metaDataCount];
				for (int i = 0; i < metaDataCount; i++) {
					Serializable[] args = { new Integer(i)};
					// Each column's metadata is requested by index, and the object id in the reply
					// is wrapped in a netJDBCResultSetMetaData that shares this connection and its
					// streams.
					sendMethodRequest(connection, output, "getMetaDataAt( $int )", args);
					int oid = handleJDBCObjectResponse(input);
					metaDataArray[i] = new netJDBCResultSetMetaData(connection, output, input, oid);
				}
			}
		}
		return metaDataArray;
	}
}
