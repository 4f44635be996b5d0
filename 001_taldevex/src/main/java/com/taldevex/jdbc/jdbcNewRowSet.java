package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
* jdbcNewRowSet is a RowSet implementation
* which can be written to and read from object streams.
*/
public class jdbcNewRowSet extends jdbcResultSet implements jdbcINewRowSet, jdbcILogReader
{
    // member variables (ResultSetMetaData[])
    private jdbcResultSetMetaData[] metaDataArray;

    // member variables (collxnVector)
    private collxnVector rows;
    /**
     * Parallel to rows: each entry is either an updated row vector or null as a pad, at the same
     * index as its row.
     */
    private collxnVector updatedRows;
    
    // member variables (jdbcStatement)
    private jdbcStatement statement;
    
    // member variables (int)
    private int metaDataCount = 0;
    /**
     * Size of the current block only, not of the whole result.
     */
    private int totalRows = 0;
    /**
     * Block size for nextBlock and the upper bound on initial vector capacity when reading.
     */
    private int fetchSize = 200;

    /**
    * default constructor
    */
    public jdbcNewRowSet()
    {
    }

    /**
    * constructor
    */
    public jdbcNewRowSet(apiResultHeader resHeader, jdbcStatement statement, int orientation) throws dbexcpException
    {
        super(resHeader, statement, orientation);
        
        // The statement is stored because it supplies the metadata and every later block.
        this.statement = statement;

        // get the meta data array
        apiResultHeader[] array = this.statement.fetchMetaDataArray();
        // One metadata object per header the statement returns.
        metaDataCount = array.length;
        metaDataArray = new jdbcResultSetMetaData[metaDataCount];
        for (int i = 0; i < metaDataCount; i++)
            metaDataArray[i] = new jdbcResultSetMetaData(array[i]);
    }

    /**
    * return a logging result set
    */
    public jdbcILogResultSet getLogResultSet() throws SQLException
    {
        return new jdbcLogResultSet(this);
    }
    
    /**
    * return the next rows block
    */
    public boolean nextBlock() throws SQLException
    {
        boolean retVal;
                        
        try {
            // Fails before any fetch if the result set can no longer be used.
            verifyState();
            
            // create result vectors
            rows = new collxnVector(fetchSize);
            updatedRows = new collxnVector(fetchSize);
            
            retVal = statement.fetchBlock(rows, updatedRows);
            
            // totalRows counts only rows, even if updatedRows ends up with a different size.
            totalRows = rows.size();
        }
        catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
                
        return retVal;
    }
    
    /**
    * release resources
    */
    public void close() throws SQLException
    {
        // release meta data
        releaseMetaData();

        // close the result set
        super.close();
    }

    /**
    * return meta data count
    */
    public int getMetaDataCount()
    {
        return metaDataCount;
    }

    /**
    * return meta data array
    */
    public ResultSetMetaData[] getMetaDataArray()
    {
        return metaDataArray;
    }

    /**
    * get fetch size of previously specified.
    */
    public int getFetchSize()
    {
        return fetchSize;
    }
    
    /**
    * set the fetch size to fetch in blocks
    */
    public void setFetchSize(int size)
    {
        fetchSize = size;
    }

    /**
    * return total rows in the data block
    */
    public int getTotalRows()
    {
        return totalRows;
    }

    /**
    * return the rows
    */
    public collxnVector getRows()
    {
        return rows;
    }
    
    /**
    * return the updated rows
    */ 
    public collxnVector getUpdatedRows()
    {
        return updatedRows;
    }
    
    /**
    * returns the resultset meta data at the specified index
    */ 
    public ResultSetMetaData getMetaDataAt(int index)
    {
        // An index out of range gives null instead of throwing.
        if (index >= 0 && index < metaDataArray.length)
            return metaDataArray[index];
        
        return null;
    }

    /**
    * read rowset object from the specified stream
    */
    public jdbcINewRowSet readRowSetObject(ObjectInputStream in) throws SQLException, IOException, ClassNotFoundException
    {
        // read the total row count
        totalRows = in.readInt();

        // a negative row count means there is no row set
        if (totalRows < 0)
        	return null;
        	        
        // create result vectors
        rows = new collxnVector(initialCapacity(totalRows));
        updatedRows = new collxnVector(initialCapacity(totalRows));

        // read the row data
        int szVec = 0;
        collxnVector vec;
        // Stream format, which must mirror writeRowSetObject: row count; for each row its size and
        // typed values; then, for each row, a pad flag and, if not padded, its updated row.
        for (int i=0; i < totalRows; i++)
        {
            // read the vector size
            szVec = in.readInt();
            // A negative size read from the stream is rejected before any allocation.
            if (szVec < 0)
                throw new IOException("jdbcNewRowSet.readObject(), Invalid row size: " + szVec);
            
            // create new vector
            vec = new collxnVector(initialCapacity(szVec));
            
            // read the contents
            readVector(in, vec, szVec);

            // add the row
            rows.addElement(vec);
        }

        // read the updated rows
        boolean pad = false;
        for (int i=0; i < totalRows; i++)
        {
            pad = in.readBoolean();
            // A pad becomes a null entry so updatedRows stays index-aligned with rows.
            if (pad == true)
            {
                updatedRows.addElement(null);
                continue;
            }
            
            // read the vector size
            szVec = in.readInt();
            if (szVec < 0)
                throw new IOException("jdbcNewRowSet.readObject(), Invalid row size: " + szVec);
            
            // create new vector
            vec = new collxnVector(initialCapacity(szVec));
            
            // read the contents
            readVector(in, vec, szVec);

            // add the row
            updatedRows.addElement(vec);
        }
                
        return this;
    }
    
    /**
    * read the contents of vector
    */
    private void readVector(ObjectInputStream in, collxnVector vec, int szBuffer) throws SQLException, IOException, ClassNotFoundException
    {
        // read to the buffer
        int dataType = 0;
        byte[] xteBuffer;
        for (int j=0; j < szBuffer; j++)
        {            
            // Each value is preceded by an int type tag; these tags must match those written in
            // writeVector.
            dataType = in.readInt();
            
            // decode the data type
            switch(dataType)
            {
                // -10 marks a null value.
                case -10:
                    vec.addElement(null);
                    break;
                    
                case 3:
                    vec.addElement(new Integer(in.readInt()));
                    break;
                    
                case 13:
                    vec.addElement(new Long(in.readLong()));
                    break;
        
                case 4:
                    vec.addElement(new Boolean(in.readBoolean()));
                    break;
                    
                case 15:
                    vec.addElement(new Byte(in.readByte()));
                    break;
                    
                case 14:
                    vec.addElement(new Short(in.readShort()));
                    break;
                    
                case 7:
                    // Timestamps travel as text from toString and are parsed back with valueOf.
                    vec.addElement(Timestamp.valueOf(in.readUTF()));
                    break;
                    
                case 1:
                    vec.addElement(in.readUTF());
                    break;
                    
                case 8:
                    vec.addElement(new java.sql.Date(in.readLong()));
                    break;

                case 9:
                    vec.addElement(new Time(in.readLong()));
                    break;

                case 11:
                    vec.addElement(new Float(in.readFloat()));
                    break;

                case 10:
                    vec.addElement(new Double(in.readDouble()));
                    break;
                    
                case 12:
                    vec.addElement(new java.math.BigDecimal(in.readUTF()));
                    break;
                    
                case 5:
                    // The length comes from the stream; readBytes checks it and reads in bounded
                    // chunks.
                    int totBinary = in.readInt();
                    xteBuffer = readBytes(in, totBinary);
                    vec.addElement(xteBuffer);
                    break;
                    
                default:
                    throw new IOException("jdbcNewRowSet.readObject(), Unrecognized object type: " + dataType);
            }
        }                
    }

    /**
    * initial vector capacity for the given element count
    */
    private int initialCapacity(int count)
    {
        // Clamped to between 1 and fetchSize, so a large count from the stream does not
        // preallocate; for example, 0 gives 1 and 10000 with fetchSize 200 gives 200. The vector
        // still grows as elements are added.
        return Math.max(1, Math.min(count, fetchSize));
    }

    /**
    * read the given number of bytes from the stream
    */
    private byte[] readBytes(ObjectInputStream in, int length) throws IOException
    {
        if (length < 0)
            throw new IOException("jdbcNewRowSet.readObject(), Invalid binary length: " + length);

        // The buffer grows only as bytes are actually read, so a length larger than the data fails
        // at end of stream rather than on allocation. For example, length 10000 is read as 4096,
        // 4096 and 1808 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, jdbcConstants.maxSizeVarBinary));
        byte[] chunk = new byte[Math.min(length, jdbcConstants.maxSizeVarBinary)];
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunk.length);
            in.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
    * write rowset object to the specified stream
    */
    public void writeRowSetObject(ObjectOutputStream os) throws IOException
    {
        // write the total row count
        os.writeInt(totalRows);
        
        // write the row data
        for (int i=0; i < totalRows; i++)
            writeVector(os, (collxnVector)rows.elementAt(i));

        // write the updated rows
        collxnVector vec;
        // updatedRows must hold at least totalRows entries, or elementAt throws.
        for (int i=0; i < totalRows; i++)
        {
            vec = (collxnVector)updatedRows.elementAt(i);
            if (vec == null)
            {
                // this is a (pad) row
                os.writeBoolean(true);
                continue;
            }
            
            // this is a (real) row
            // lets write out the contents
            os.writeBoolean(false);
            writeVector(os, vec);
        }
    }
    
    /**
    * write the contents of the vector to the stream
    */
    private void writeVector(ObjectOutputStream os, collxnVector vec) throws IOException
    {
        // write the row size
        int szVector = vec.size();
        os.writeInt(szVector);
            
        // write out the data
        Object obj;
        for (int i=0; i < szVector; i++)
        {
            obj = vec.elementAt(i);

            if (obj == null) 
            {
                os.writeInt(-10);
            }
            else if (obj instanceof String)
            {
                os.writeInt(1);
                os.writeUTF((String)obj);
            }
            else if (obj instanceof Integer)
            {
                os.writeInt(3);
                os.writeInt(((Integer)obj).intValue());
            }
            else if (obj instanceof Boolean)
            {
                os.writeInt(4);
                os.writeBoolean(((Boolean)obj).booleanValue());
            }
            else if (obj instanceof Double)
            {
                os.writeInt(10);
                os.writeDouble(((Double)obj).doubleValue());
            }
            else if (obj instanceof Float)
            {
                os.writeInt(11);
                os.writeFloat(((Float)obj).floatValue());
            }
            else if (obj instanceof java.math.BigDecimal)
            {
                os.writeInt(12);
                os.writeUTF(((java.math.BigDecimal)obj).toString());
            }
            else if (obj instanceof Long)
            {
                os.writeInt(13);
                os.writeLong(((Long)obj).longValue());
            }
            else if (obj instanceof Short)
            {
                os.writeInt(14);
                os.writeShort(((Short)obj).shortValue());
            }
            else if (obj instanceof Byte)
            {
                os.writeInt(15);
                os.writeByte(((Byte)obj).byteValue());
            }
            else if (obj instanceof Timestamp)
            {
                os.writeInt(7);
                os.writeUTF(((Timestamp)obj).toString());
            }
            else if (obj instanceof Date)
            {
                os.writeInt(8);
                os.writeLong(((Date)obj).getTime());
            }
            else if (obj instanceof Time)
            {
                os.writeInt(9);
                os.writeLong(((Time)obj).getTime());
            }
            else if (obj instanceof byte[])
            {
                os.writeInt(5);
                os.writeInt(((byte[])obj).length);
                os.write((byte[])obj);
            }
            else
            {
                // obj cannot be null here, because null was handled first.
                throw new IOException("jdbcNewRowSet.writeObject(), Unrecognized object type: " + obj.getClass().getName());
            }
        }
        
        // flush out the rows
        os.flush();
    }
    
    /**
    * release meta data
    */
    private void releaseMetaData()
    {
        // The array is set to null after closing, so a second close does nothing.
        if (metaDataArray != null)
        {
            for (int i = 0; i < metaDataArray.length; i++)
                metaDataArray[i].close();
            metaDataArray = null;
        }
    }
}
