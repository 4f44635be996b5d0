/*
 * Holds one block of query rows plus a parallel vector of updated rows, and the per-column
 * metadata built from the issuing statement. It can also write that block to an object stream and
 * rebuild it from one. nextBlock replaces both vectors with what the statement's fetchBlock fills
 * and sets totalRows to the fetched count. writeRowSetObject and readRowSetObject share one
 * format: a row count, then each row as a size followed by type-tagged values, then one flag per
 * updated-row slot, with values only for non-null slots. writeRowValues and readRowValues must
 * agree on every type code, so a new value type needs a branch in both.
 */
package com.taldevex.jdbc;

import com.taldevex.api.RowSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

//
// Result set that fetches its rows a block at a time and can be
// written to and read from object streams.
//
public class jdbcNewRowSet extends jdbcResultSet 
    implements jdbcINewRowSet, jdbcILogReader
{

    //
    // Private data
    //

    //
    // Count of meta data fields.
    //
    private int metaDataCount = 0;

    //
    // All column metadata objects.
    //
    private jdbcResultSetMetaData[] metaDataArray;

    //
    // The current row index in the rows vector.
    //
    private int currentRowIndex = 0;

    //
    // Size of the rows vector.
    //
    private int totalRows = 0;

    //
    // The rows in the result set, each row is a vector.
    //
    private collxnVector rows;

    //
    // The updated rows.
    // Tracks 1-1 with rows vector. If non-null it contains the updated
    // values for that row.
    //
    private collxnVector updatedRows;

    //
    // The number of rows that a fetch gets.
    //
    private int fetchSize = 200;

    //
    // The Statement that issued the query.
    //
    private jdbcStatement statement;

    //
    // Constructor
    //
    public jdbcNewRowSet()
    {
        // Builds a row set with no statement and no column metadata; readRowSetObject can still
        // fill its rows from a stream.
        super();
    }

    //
    // Constructor, wraps the statement's column meta data.
    //
    public jdbcNewRowSet(RowSet tempRowSet, jdbcStatement stmnt, int concur)
                                                    throws dbexcpException
    {
        // The base class receives the same arguments; the statement is also kept here because
        // nextBlock fetches through it.
        super (tempRowSet, stmnt, concur);
        statement = stmnt;

        // The statement supplies one RowSet per column-metadata object, and each is wrapped below,
        // so metaDataCount equals the array length; for example, three RowSets give three
        // jdbcResultSetMetaData wrappers.
        RowSet[] temp = statement.fetchMetaDataArray();

        // get count
        metaDataCount = temp.length;

        // create metaDataArray
        metaDataArray = new jdbcResultSetMetaData[metaDataCount];

        // initialize each metaDataArray element
        for(int i=0; i < metaDataCount; i++)
        {
            metaDataArray[i] = new jdbcResultSetMetaData(temp[i]);
        }
    }

    //
    // Get the LogResultSet for this RowSet.
    // This exposes the logging data that the RowSet holds.
    //
    public jdbcILogResultSet getLogResultSet()
        throws SQLException
    {
        jdbcILogResultSet rs = null;

        // A new jdbcLogResultSet wrapping this row set is built on each call, so repeated calls
        // give distinct wrappers over the same data.
        rs = new jdbcLogResultSet(this);

        return rs;
    }

    //
    // Get the next block of rows.
    //
    public boolean nextBlock () throws SQLException
    {
        boolean result = false;

        try {
                // Fresh vectors sized by fetchSize replace the previous block rather than
                // extending it, so rows from an earlier block are no longer held here.
                rows = new collxnVector(fetchSize);
                updatedRows = new collxnVector(fetchSize);

                // fetchBlock fills both vectors, and its return value is passed back unchanged as
                // this method's result.
                result = statement.fetchBlock(rows, updatedRows);

                // totalRows follows the fetched count, which can be below fetchSize; for example,
                // 200 requested with 57 left gives 57. writeRowSetObject writes exactly this many
                // rows.
                totalRows = rows.size();
        }
        catch (dbexcpException e)
        {
          // Engine errors are rethrown as the SQLException that the dbexcpException supplies.
          throw e.getSQLException();
        }

        return result;
    }

    //
    // Get the number of meta data objects.
    //
    public int getMetaDataCount ()
    {
        return metaDataCount;
    }

    //
    // Get the meta data array.
    //
    public ResultSetMetaData[] getMetaDataArray ()
    {
        return metaDataArray;
    }

    //
    // Get the fetch size.
    //
    public int getFetchSize()
    {
        return fetchSize;
    }

    //
    // Set the fetch size.
    //
    public void setFetchSize (int size)
    {
        // Only the capacity of the vectors allocated by the next nextBlock call changes; the value
        // is stored without any check.
        fetchSize = size;
    }

    //
    // Get the number of total rows.
    //
    public int getTotalRows ()
    {
        return totalRows;
    }

    //
    // Return the vector of rows.
    //
    public collxnVector getRows ()
    {
        return rows;
    }

    //
    // Return the vector of updated rows.
    //
    public collxnVector getUpdatedRows ()
    {
        return updatedRows;
    }

    // 
    // Get rs meta data at a specific index
    //
    public ResultSetMetaData getMetaDataAt(int index)
    {
        ResultSetMetaData md = null;
        // Indexes here are zero-based, and anything outside 0 to length-1 gives null instead of
        // throwing.
        if(index >= 0 && index < metaDataArray.length)
            md = metaDataArray[index];

        return md;
    }

    //
    // Read the rows in the form writeRowSetObject writes them.
    // A negative row count gives null.
    //
    public jdbcINewRowSet readRowSetObject (ObjectInputStream inStream)
        throws SQLException, IOException, ClassNotFoundException
    {
        // The count is stored in totalRows before the sign check, so a negative count leaves
        // totalRows negative while rows and updatedRows keep their earlier contents.
        int rowCount = inStream.readInt();
        totalRows = rowCount;
        if(rowCount < 0)
        {
            return null;
        }
        
        // Both vectors are replaced with new ones sized to the row count rather than appended to.
        rows = new collxnVector(rowCount);
        updatedRows = new collxnVector(rowCount);


        for (int i = 0; i < rowCount; i++)
        {

            // Each row starts with its value count, as writeRowValues writes it. The new vector
            // gets that count as its capacity, and readRowValues reads capacity() values.
            int rowSize = inStream.readInt();
            collxnVector newRow = new collxnVector(rowSize);
            readRowValues(inStream, newRow);
            rows.addElement(newRow);
        }

        // The updated-row section follows all plain rows, with one entry per row so that
        // updatedRows stays index-aligned with rows.
        for (int i = 0; i < rowCount; i++)
        {
                boolean updated = inStream.readBoolean();

                // A true flag marks a slot that was null when written, so null is stored and
                // nothing else is read. A false flag is followed by a size and that row's values.
                if(updated)
                {
                    updatedRows.addElement(null);
                }
                else
                {
                    int rowSize = inStream.readInt();
                    collxnVector newUpdatedRow = new collxnVector(rowSize);
                    readRowValues(inStream, newUpdatedRow);
                    updatedRows.addElement(newUpdatedRow);
                }
        }

        // Returns this same object, now holding the rows read from the stream.
        return this;
    }

    private void readRowValues (ObjectInputStream inStream, collxnVector newRow)
        throws SQLException, IOException, ClassNotFoundException
    {
        int objType = 0;
        Object o = null;
        // please note that adding another type
        // will require changes to both read and writeObject
        // methods.

        int rowSize = newRow.capacity();
        // Each value starts with an int type code that decides what follows. An unknown code ends
        // the read with an IOException, leaving the stream in the middle of the row.
        for(int j = 0; j < rowSize; j++)
        {
            objType = inStream.readInt();

            switch(objType)
            {
                // String
                case 1: 
                {
                    newRow.addElement(inStream.readUTF());
                    break;
                }

                // Integer
                case 3: 
                {
                    o = new Integer(inStream.readInt());
                    newRow.addElement(o);
                    break;
                }

                // Boolean
                case 4: 
                {
                    o = new Boolean(inStream.readBoolean());
                    newRow.addElement(o);
                    break;
                }

                // byte[]
                case 5:
                {
                    // Byte arrays are length-prefixed; readFully keeps reading until all arrayLen
                    // bytes are filled or throws EOFException.
                    int arrayLen = inStream.readInt();
                    byte[] array = new byte[arrayLen];
                    inStream.readFully(array);
                    newRow.addElement(array);
                    break;
                }

                // Timestamp
                case 7: 
                {
                    // Timestamps travel in their string form, which Timestamp.valueOf parses back
                    // with the fractional seconds kept.
                    o = Timestamp.valueOf(inStream.readUTF());
                    newRow.addElement(o);
                    break;
                }

                // Date
                case 8: 
                {
                    // Date and Time values travel as the epoch milliseconds from getTime.
                    long ms = inStream.readLong();
                    newRow.addElement(new Date(ms));
                    break;
                }

                // Time
                case 9: 
                {
                    long ms = inStream.readLong();
                    newRow.addElement(new Time(ms));
                    break;
                }

                // Double
                case 10: 
                {
                    o = new Double(inStream.readDouble());
                    newRow.addElement(o);
                    break;
                }

                // Float
                case 11: 
                {
                    o = new Float(inStream.readFloat());
                    newRow.addElement(o);
                    break;
                }

                // BigDecimal
                case 12: 
                {
                    o = new BigDecimal(inStream.readUTF());
                    newRow.addElement(o);
                    break;
                }

                // Long
                case 13: 
                {
                    o = new Long(inStream.readLong());
                    newRow.addElement(o);
                    break;
                }

                // Short
                case 14: 
                {
                    o = new Short(inStream.readShort());
                    newRow.addElement(o);
                    break;
                }

                // Byte
                case 15: 
                {
                    o = new Byte(inStream.readByte());
                    newRow.addElement(o);
                    break;
                }

                // null
                case (-10):
                {
                    // Code -10 is the null marker, matching the null branch in writeRowValues.
                    newRow.addElement(null);
                    break;
                }

                default:
                {
                    throw new IOException("jdbcNewRowSet.readObject(), Unrecognized object type: " + objType);
                }
            }

        }
    }

    public void writeRowSetObject(ObjectOutputStream outStrm)
        throws IOException
    {

        // totalRows, not rows.size(), bounds both loops, so it must match the vectors' lengths;
        // nextBlock and readRowSetObject set it that way.
        outStrm.writeInt(totalRows);
        
        for(int i = 0; i < totalRows; i++)
        {
            writeRowValues(outStrm, (collxnVector)rows.elementAt(i));
        }

        for (int i = 0; i < totalRows; i++)
        {
                // Each updated-row slot gets a flag, true for null, so the reader can rebuild null
                // slots without reading a size.
                collxnVector updatedRowVector = (collxnVector)updatedRows.elementAt(i);

                if(updatedRowVector == null)
                {
                outStrm.writeBoolean(true);
                }
            else
            {
                outStrm.writeBoolean(false);
                writeRowValues(outStrm, updatedRowVector);
            }
        }

        
    }

    private void writeRowValues(ObjectOutputStream outStrm, collxnVector vec) 
        throws IOException
    {
        // The value count comes first so the reader can size the row. For example, a row holding
        // an Integer 7 and a null writes 2, then 3 and 7, then -10.
        int rowSize = vec.size();
        outStrm.writeInt(rowSize);
        Object o = null;
        for(int i = 0; i < rowSize; i++)
        {
            o = vec.elementAt(i);
            // null
            if(o == null)
                outStrm.writeInt(-10);

            else if(o instanceof String)
            {
                outStrm.writeInt(1);
                outStrm.writeUTF((String)o);

            }

            else if(o instanceof Integer)
            {
                outStrm.writeInt(3);
                outStrm.writeInt(((Integer)o).intValue());
            }

            else if(o instanceof Boolean)
            {
                outStrm.writeInt(4);
                outStrm.writeBoolean(((Boolean)o).booleanValue());
            }

            else if(o instanceof Double)
            {
                outStrm.writeInt(10);
                outStrm.writeDouble(((Double)o).doubleValue());
            }

            else if(o instanceof Float)
            {
                outStrm.writeInt(11);
                outStrm.writeFloat(((Float)o).floatValue());
            }

            else if(o instanceof BigDecimal)
            {
                outStrm.writeInt(12);
                outStrm.writeUTF(((BigDecimal)o).toString());
            }

            else if(o instanceof Long)
            {
                outStrm.writeInt(13);
                outStrm.writeLong(((Long)o).longValue());
            }

            else if(o instanceof Short)
            {
                outStrm.writeInt(14);
                outStrm.writeShort(((Short)o).shortValue());
            }

            else if(o instanceof Byte)
            {
                outStrm.writeInt(15);
                outStrm.writeByte(((Byte)o).byteValue());
            }

            else if(o instanceof Timestamp)
            {
                outStrm.writeInt(7);
                outStrm.writeUTF(((Timestamp)o).toString());
            }

            else if(o instanceof Date)
            {
                outStrm.writeInt(8);
                outStrm.writeLong(((Date)o).getTime());
            }
            
            else if(o instanceof Time)
            {
                outStrm.writeInt(9);
                outStrm.writeLong(((Time)o).getTime());
            }
            
            else if(o instanceof byte[])
            {
                outStrm.writeInt(5);
                outStrm.writeInt(((byte[])o).length);
                outStrm.write((byte[])o);
            }

            else
            {
                // A value of any class without a type code stops the write with an IOException
                // naming that class.
                throw new IOException("jdbcNewRowSet.writeObject(), Unrecognized object type: " + o.getClass().getName());
            }
        }
        // The flush runs after every row, pushing that row's bytes to the underlying stream before
        // the next row is written.
        outStrm.flush();
    }
}
