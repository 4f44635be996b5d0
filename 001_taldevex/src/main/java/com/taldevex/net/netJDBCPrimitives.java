/*
 * Encodes and decodes the values of a remote JDBC call on DataInput/DataOutput streams, for both
 * the requesting side and the answering side. Every value is framed as an int type code followed
 * by its payload, and writeObject and readObject mirror each other code for code. Every response
 * starts with a boolean status, which handleResponse turns back into SQLException or
 * BatchUpdateException. Requests carry the connection's hashCode, the current object id and either
 * a method name or a short method id, followed by the framed parameters. Binary and character
 * streams travel as size-prefixed chunks ended by -1, or -10 for a null stream; on receipt they
 * are buffered in memory within a per-instance budget and spill to a temporary file once that
 * buffer fills. Once a ServerShutdown status has been seen, method requests and
 * handlePrimitiveResponse fail early with error 90006.
 */
package com.taldevex.net;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.jdbc.jdbcObject;
import com.taldevex.util.utilSequenceNumber;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.Reader;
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
import java.util.Vector;

/*                               
 *  This class has methods for reading/writing primitives over sockets for JDBC calls.
 */

public class netJDBCPrimitives implements netJDBCProtocol {

   /**
    * Id of the remote object this instance speaks for, written into each request header; -10 is
    * the same marker the protocol uses for null, and handleJDBCObjectResponse returns it when the
    * peer sends no object.
    */
   protected int m_ObjId = -10;
   /**
    * Set only by handleResponse when the peer reports ServerShutdown and never cleared in this
    * class, so request methods keep refusing work afterwards.
    */
   private boolean serverShutdown = false;
   /**
    * Remaining memory budget, in bytes, for receiving blob and clob streams when closeStreams is
    * false; reserveBufferSize draws it down as streams arrive, and setBlobBufferSize or
    * resetBlobBufferSize refills it.
    */
   private int blobBufferSize;
   /**
    * When true, received streams use a buffer of at most 102400 bytes and sent stream sources are
    * closed after transfer or on failure.
    */
   private boolean closeStreams = false;
   /**
    * Must be set through loadSessionProps or setSessionIniProps before a stream value is written
    * or a getSess accessor is called, because those paths dereference it.
    */
   protected dbgaSessionIniProps m_SessionIniProps;
   protected String m_cryptoCommuncationAlogorithm;
   protected String m_cryptoCommunicationKey;
   /**
    * Fetch block count used as the multiplier of 102400 bytes when computing blobBufferSize.
    */
   protected int m_fetchBlockSize;

   /**
    * Keeps streams open, so receive buffers are sized from blobBufferSize rather than the fixed
    * 102400 cap.
    */
   public netJDBCPrimitives() {
      this(false);
   }

   public netJDBCPrimitives(boolean CloseStreams) {
      closeStreams = CloseStreams;
      // m_fetchBlockSize still holds its default 0 during construction, so blobBufferSize starts
      // at 0 until setBlobBufferSize or resetBlobBufferSize runs; until then reserveBufferSize
      // falls back to 102400.
      if(!closeStreams)
         blobBufferSize = 102400 * m_fetchBlockSize;
   }

   /**
    * Replaces the session properties with whatever dbgaMain.setSessionProps returns when given
    * null.
    */
   void loadSessionProps() {
      m_SessionIniProps = dbgaMain.setSessionProps(null);
   }

   void setSessionIniProps(dbgaSessionIniProps iniProps) {
      m_SessionIniProps = iniProps;
   }

   public String getSessIniStrValue(String paramName) {
      return m_SessionIniProps.getStrValue(paramName);
   }

   public boolean getSessIniBoolValue(String paramName) {
      return m_SessionIniProps.getBooleanValue(paramName);
   }

   /**
    * Consumes the status that starts every response; true means success and nothing more is read.
    * On false an error tag follows: ServerShutdown only sets the shutdown flag and returns,
    * SQLException and BatchUpdateException read their fields in the order sendError writes them
    * and are thrown from here, and any other tag returns without throwing. An I/O failure closes
    * the connection and surfaces as error 2006.
    */
   public void handleResponse(netJDBCConnection theConnection, DataInputStream is)
      throws SQLException, BatchUpdateException {
      try {
         if (!is.readBoolean())
            {
            String errorStr = is.readUTF();
            if (errorStr.equalsIgnoreCase("ServerShutdown"))
               serverShutdown = true;
            if (errorStr.equalsIgnoreCase("SQLException")) {
               String errStr = is.readUTF(); // Message
               String sqlState = is.readUTF(); // SQLState
               int errCode = is.readInt(); // errorCode
               throw new SQLException(errStr, sqlState, errCode);
            } else if (errorStr.equalsIgnoreCase("BatchUpdateException")) {
               String errStr = is.readUTF(); // Message
               String sqlState = is.readUTF(); // SQLState
               int errCode = is.readInt(); // errorCode
                // Update counts follow as a count and then that many ints, so a count of 2
                // consumes two more ints.
                int cnt= is.readInt();
               int[] updateCnt = new int[cnt];
                for (int i=0; i<updateCnt.length;i++) {
                    updateCnt[i] = is.readInt();
                }
               throw new BatchUpdateException(errStr, sqlState, errCode, updateCnt);
            }
         }
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "handleResponse(...) : " + e.toString()).getSQLException();
      }
   }

   /**
    * Reads a response that returns a remote JDBC object: after the status, a true null flag yields
    * -10, otherwise the int id that sendObjectId wrote.
    */
   public int handleJDBCObjectResponse(netJDBCConnection theConnection, DataInputStream is)
      throws SQLException, BatchUpdateException {
      int retval = 0;
      try {
         handleResponse(theConnection, is);
         // Check for null
         boolean bval = is.readBoolean();
         if (bval)
            retval = -10;
         else
            retval = is.readInt();
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "handleJDBCObjectResponse(...) : " + e.toString()).getSQLException();
      }
      return retval;
   }

   /**
    * Reads the status, a null flag and then one framed value through readObject; a true null flag
    * returns null without reading a type code. A decoding dbexcpException is converted to
    * SQLException.
    */
   public Object handlePrimitiveResponse(netJDBCConnection theConnection, DataInputStream is)
      throws SQLException, BatchUpdateException {
      Object returnVal = null;

      if (isServerShutdown()) {
         throw new dbexcpException(90006).getSQLException();
      }

      try {
         handleResponse(theConnection, is);
         // Check for null
         if (is.readBoolean())
            return null;

            // Read the value
         returnVal = readObject(is);
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "handlePrimitiveResponse(...) : " + e.toString()).getSQLException();
      } catch (dbexcpException e) {
         throw e.getSQLException();
      }
      return returnVal;
   }

   /**
    * Reuses the error framing of a false status plus a tag, so handleResponse on the other side
    * marks the shutdown.
    */
   public void sendServerShutdown(DataOutputStream os) throws IOException {
      os.writeBoolean(false); // But this is exception
      os.writeUTF("ServerShutdown");
      flushOutput(os);
   }

   public void sendError(DataOutputStream os, SQLException e)
      throws IOException {
      os.writeBoolean(false); // But this is exception
      os.writeUTF("SQLException");
      // writeUTF cannot take null, so a missing message or state is replaced by placeholder text.
      os.writeUTF( (e.getMessage() == null) ? "<Unknown SQLMessage>"
         : e.getMessage());
      os.writeUTF( (e.getSQLState() == null) ? "<Unknown SQLState>"
         : e.getSQLState());
      os.writeInt(e.getErrorCode());
      flushOutput(os);
   }

   public void sendError(DataOutputStream os, BatchUpdateException e)
   throws IOException {
      os.writeBoolean(false); // But this is exception
      os.writeUTF("BatchUpdateException");
      os.writeUTF( (e.getMessage() == null) ? "<Unknown SQLMessage>"
      : e.getMessage());
      os.writeUTF( (e.getSQLState() == null) ? "<Unknown SQLState>"
      : e.getSQLState());
      os.writeInt(e.getErrorCode());
       // Counts are sent as a length and then each value, the layout handleResponse reads back
       // into a BatchUpdateException.
       int updateCnt[] = e.getUpdateCounts();
       os.writeInt(updateCnt.length);
       for (int i=0; i<updateCnt.length; i++) {
           os.writeInt(updateCnt[i]);
       }
       flushOutput(os);
   }

   /**
    * Writes only the success status and does not flush.
    */
   public void sendOK(DataOutputStream os) throws IOException {
      os.writeBoolean(true); // Ok
   }

   /**
    * Writes a null flag and then the value. JDBC interface objects are not serialized: each gets a
    * fresh id from objectSeqNum, is stored in inuseObjTable under its hashCode and is sent as a
    * bare int with no type code, the layout handleJDBCObjectResponse reads. Other values go
    * through writeObject.
    */
   public void sendResponseNoFlush(DataOutputStream os, Object value,
      collxnIntToObjHashtable inuseObjTable, utilSequenceNumber objectSeqNum)
      throws IOException {
      os.writeBoolean(value == null);
      if (value == null)
         return;
      if ((value instanceof Connection) ||
         (value instanceof Statement) ||
         (value instanceof CallableStatement) ||
         (value instanceof PreparedStatement) ||
         (value instanceof ResultSet) ||
         (value instanceof ResultSetMetaData) ||
         (value instanceof DatabaseMetaData) ||
         (value instanceof ParameterMetaData)) {
            int objHashCode =0;
            // Draws sequence numbers, storing each on the object, until the object's hashCode is
            // not already a key in the table, so the new id does not collide with an object
            // already registered.
            do {
               objHashCode =objectSeqNum.getNext();
               ((jdbcObject)value).setHashCode(objHashCode);
            } while (inuseObjTable.containsKey(value.hashCode()));
            // The object is stored under the same number that sendObjectId sends to the peer.
            inuseObjTable.put(value.hashCode(), value);
            sendObjectId(os, value);
      } else {
         writeObject(os, value);
      }
   }

   /**
    * Writes the same bytes as sendResponseNoFlush would for a String: null flag, type code 1, then
    * the value; a true nullCheck writes only the flag and ignores value.
    */
   public void sendResponseNoFlushString(DataOutputStream os, String value, boolean nullCheck)
   throws IOException {
      os.writeBoolean(nullCheck);
      if (nullCheck)
      return;
      os.writeInt(1);
      os.writeUTF(value);

   }

   /**
    * Same layout as the String variant, with type code 4 for Boolean.
    */
   public void sendResponseNoFlushBoolean(DataOutputStream os, boolean value, boolean nullCheck)
   throws IOException {
      os.writeBoolean(nullCheck);
      if (nullCheck)
      return;
      os.writeInt(4);
      os.writeBoolean(value);
   }

   /**
    * Same layout as the String variant, with type code 14 for Short.
    */
   public void sendResponseNoFlushShort(DataOutputStream os, short value, boolean nullCheck)
   throws IOException {
      os.writeBoolean(nullCheck);
      if (nullCheck)
      return;
      os.writeInt(14);
      os.writeShort(value);
   }

   /**
    * Same layout as the String variant, with type code 13 for Long.
    */
   public void sendResponseNoFlushLong(DataOutputStream os, long value, boolean nullCheck)
   throws IOException {
      os.writeBoolean(nullCheck);
      if (nullCheck)
      return;
      os.writeInt(13);
      os.writeLong(value);
   }

  /**
   * Same layout as the String variant, with type code 3 for Integer.
   */
  public void sendResponseNoFlushInt(DataOutputStream os, int value, boolean nullCheck)
  throws IOException {
    os.writeBoolean(nullCheck);
    if (nullCheck)
    return;
    os.writeInt(3);
    os.writeInt(value);
  }

   // Same method as above but this one flushes the stream
   public void sendResponse(DataOutputStream os, Object value,
      collxnIntToObjHashtable inuseObjTable, utilSequenceNumber objectSeqNum)
      throws IOException {
      // Flushing only after the whole value is written sends null flag, id or payload together.
      sendResponseNoFlush(os, value, inuseObjTable, objectSeqNum);
      flushOutput(os);
   }

   /**
    * The id is the object's hashCode, which sendResponseNoFlush has already checked against the
    * object table.
    */
   public void sendObjectId(DataOutputStream os, Object value)
      throws IOException {
      os.writeInt(value.hashCode());
   }

   /**
    * Sets the id written into every later request header.
    */
   public void setObjectId(int objId) {
      this.m_ObjId = objId;
   }

   public int getObjectId() {
      return m_ObjId;
   }

   /**
    * Writes a name-addressed request with type byte 0 and does not flush; the bytes reach the peer
    * only when the stream is flushed.
    */
   public void sendMethodRequestNoFlush(netJDBCConnection theConnection,
      DataOutputStream os, String methodName,
      Object[] parameters) throws SQLException {
      sendMethodRequestPrivate2(theConnection, os, (byte) 0, (short) -1, methodName, parameters);
   }

   /**
    * Same as the name variant but addresses the method by a short id, marked with type byte 3.
    */
   public void sendMethodRequestByIDNoFlush(netJDBCConnection theConnection,
      DataOutputStream os, short methodID,
      Object[] parameters) throws SQLException {
      sendMethodRequestPrivate2(theConnection, os, (byte) 3, methodID, null, parameters);
   }

   public void sendBindByIDNoFlush(netJDBCConnection theConnection,
      DataOutputStream os, short methodID, Object[] parameters)
      throws SQLException {
      try {
         if (isServerShutdown()) {
            throw new dbexcpException(90006).getSQLException();
         }
         // Unlike the other request writers, no connection or object-id header is written: only
         // type byte 3, the method id and the framed parameters.
         os.writeByte(3);
         os.writeShort(methodID);
         // A null parameter array is sent as count 0, the same as an empty one.
         if (parameters == null)
             os.writeInt(0);
         else  {
             os.writeInt(parameters.length);
             for (int i = 0; i < parameters.length; i++)
                 writeObject(os, parameters[i]);
         }
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "sendBindByIDNoFlush(...) : " + e.toString()).getSQLException();
      }
   }

   /**
    * Writes the request in the order the peer must read it: connection hashCode, this object's id,
    * type byte, then a UTF method name when one is given or else the short id, then a count and
    * each parameter framed by writeObject. An I/O failure closes the connection and is reported as
    * error 2006.
    */
   private void sendMethodRequestPrivate2(netJDBCConnection theConnection,
                                   DataOutputStream os,
                                   byte methodType,
                                   short methodId,
                                   String methodName,
                                   Object[] parameters)
                                   throws SQLException {
      try {
         if (isServerShutdown()) {
            throw new dbexcpException(90006).getSQLException();
         }
         os.writeInt(theConnection.hashCode());
         os.writeInt(getObjectId());
         os.writeByte(methodType);
         // The type byte is not consulted here; the name is written whenever it is non-null, so
         // callers pair byte 0 with a name and byte 3 with a null name and an id.
         if (methodName != null)
            os.writeUTF(methodName);
         else
            os.writeShort(methodId);
         if (parameters == null)
             os.writeInt(0);
         else  {
             os.writeInt(parameters.length);
             for (int i = 0; i < parameters.length; i++)
                 writeObject(os, parameters[i]);
         }
      }
      catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "sendMethodRequestPrivate(...) : " + e.toString()).getSQLException();
      }
   }

   // Same method as above but this one flushes the stream.
   public void sendMethodRequest(netJDBCConnection theConnection,
      DataOutputStream os, String methodName,
      Object[] parameters) throws SQLException {
      // Flushing variant of sendMethodRequestNoFlush; a failed flush, like a failed write, closes
      // the connection and becomes error 2006.
      if (isServerShutdown()) {
         throw new dbexcpException(90006).getSQLException();
      }
      try {
         sendMethodRequestPrivate2(theConnection, os, (byte) 0, (short) -1, methodName, parameters);
         flushOutput(os);
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "sendMethodRequest(...) : " + e.toString()).getSQLException();
      }
   }

   // Same method as above but this one flushes the stream.
   public void sendMethodRequestByID(netJDBCConnection theConnection, DataOutputStream os, short methodID,
      Object[] parameters) throws SQLException {
      // Flushing variant of sendMethodRequestByIDNoFlush, with the same error handling.
      if (isServerShutdown()) {
         throw new dbexcpException(90006).getSQLException();
      }
      try {
         sendMethodRequestPrivate2(theConnection, os, (byte) 3, methodID, null, parameters);
         flushOutput(os);
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006,
            "sendMethodRequestByID(...) : " + e.toString()).getSQLException();
      }
   }

   public void flushOutput(DataOutputStream is) throws IOException {
      is.flush();
   }

   /**
    * Decodes one value written by writeObject: reads the int type code, then its payload. -10
    * yields null, scalars come back boxed, arrays are a length and that many elements, streams are
    * rebuilt from chunks, and an unknown code raises IOException.
    */
   public Object readObject(DataInputStream is) throws IOException, dbexcpException {
      Object returnVal = null;
      int valueType = is.readInt();
      int length;
      switch (valueType) {
      case -10:
         break;
      case 1:
         returnVal = is.readUTF();
         break;
      case 2: {
         length = is.readInt();
         String[] value = new String[length];
         for (int i = 0; i < length; i++)
            value[i] = is.readUTF();
         returnVal = value;
         break;
      }
      case 3:
         returnVal = new Integer(is.readInt());
         break;
      case 4:
         returnVal = new Boolean(is.readBoolean());
         break;
      case 5: {
         length = is.readInt();
         byte[] value = new byte[length];
         // bytesLeft counts down from the declared length, and each pass fills the next part of
         // the array.
         for (int bytesLeft = length, bytesJustRead; bytesLeft > 0;
            bytesLeft -= bytesJustRead) {
            // read may return fewer bytes than requested
            bytesJustRead = is.read(value, length - bytesLeft, bytesLeft);
         } // End of for
         returnVal = value;
         break;
      }
      // Character stream: a declared length, then chunks each prefixed by its byte count and ended
      // by -1, or a lone -10 for a null reader. Bytes gather in charBuf; when it fills, its
      // contents go to a temporary file and the buffer is reused, so memory stays bounded by the
      // buffer size.
      case 19: {
         BufferedOutputStream bos = null;
         length = is.readInt();
         // With closeStreams the buffer is at most 102400 bytes; otherwise reserveBufferSize
         // grants up to the remaining budget. Both are capped at 1.1 times the declared length, so
         // a declared 1000 gives a buffer of 1100 bytes.
         byte[] charBuf = null;
         // room for UTF8 expansion
         if(closeStreams)
            charBuf = new byte[Math.min(102400, (int) (length * 1.1))];
         else
            charBuf = new byte[Math.min(reserveBufferSize((int) (length * 1.1)), (int) (length * 1.1))];
         try {
            File theFileOnDisk = null;
            int bRead = 0, totalRead = 0, bufLen = 0, tempReadCount = 0;
            boolean fileCreated = false;
            int tempLen;
            // tempLen is each chunk's byte count; -10 ends the loop at once and -1 marks that no
            // more chunks follow.
            while ( (tempLen = is.readInt()) != -10) {
               if (tempLen == -1) {
                  // Once data has spilled to disk, the bytes still in the buffer must be appended
                  // so the file holds the whole stream; with no file they stay in charBuf.
                  if (fileCreated && bufLen > 0)
                     bos.write(charBuf, 0, bufLen);
                  break;
               }
// tempLen is Int, tempReadCount is Int...
               do {
                  // bRead is how much of the current chunk fits in the free part of the buffer,
                  // and 0 means the buffer is full. Example: a 102400-byte buffer holding 100000
                  // bytes and a 5000-byte chunk reads 2400 now, spills to disk, then reads the
                  // remaining 2600.
                  bRead = Math.min(tempLen, (charBuf.length - bufLen));
                  if (bRead == 0) { // buffer full
                     // The temporary file is created only on the first overflow, so streams that
                     // fit in the buffer never touch disk.
                     if (!fileCreated) {
                        theFileOnDisk = fileTempFile.constructTempFile
                           ("net", null);
                        bos = new BufferedOutputStream(fileTempFile.
                           createFileOutputStream(theFileOnDisk));
                        fileCreated = true;
                     }
                     bos.write(charBuf, 0, bufLen);
                     bufLen = 0;
                     bRead = Math.min(tempLen, (charBuf.length - bufLen));
                  }
                  // read may return fewer bytes than bRead; the loop repeats until the chunk's
                  // full count has been consumed.
                  tempReadCount = is.read(charBuf, bufLen, bRead);
                  if (tempReadCount >= 0) {
                     totalRead += tempReadCount;
                  }
                  bufLen += tempReadCount;
                  tempLen -= tempReadCount;
               } while (tempLen != 0); // End of while char
            } // End of outer while char

            // tempLen is -10 when the loop ended on the null marker and -1 when it ended on the
            // last-chunk marker. totalRead counts UTF-8 bytes received, and this byte count, not a
            // character count, is handed to netLengthedReader as the length.
            if (fileCreated == false) {
               if (tempLen == -10) {
                  returnVal = new netLengthedReader(null, 0);
               }
               else if (totalRead == 0) {
                  // An empty stream still yields a reader with length 0, which differs from the
                  // null-reader result above.
                  returnVal = new netLengthedReader(new InputStreamReader
                                                    (new ByteArrayInputStream
                                                     (charBuf, 0,bufLen), "UTF8"),
                                                    totalRead); 
               }
               else {
                  returnVal = new netLengthedReader(new InputStreamReader
                                                    (new ByteArrayInputStream
                                                     (charBuf, 0, bufLen), "UTF8"),
                                                    totalRead);
               }
            } else { // got a file
               if (tempLen == -10) {
                  returnVal = new netLengthedReader(null, 0);
               }
               else if (totalRead == 0) {
                  returnVal = new netLengthedReader(new InputStreamReader
                                                    (new ByteArrayInputStream
                                                     (charBuf, 0,bufLen), "UTF8"),
                                                    totalRead); 
               }
               else {
                  // The file is reopened for reading through filePrivilegedAccess and decoded as
                  // UTF-8.
                  fileTempFile fileHandle = filePrivilegedAccess.createTempFile(theFileOnDisk, "rw");
                  returnVal = new netLengthedReader(new InputStreamReader
                                                    (filePrivilegedAccess.createTempFileInputStream
                                                     (fileHandle), "UTF8"),
                                                    totalRead);
               }
            } // end else file
         } // end of try
         finally {
            // Closing the writer in finally releases the file handle even when reading from the
            // socket fails part way.
            if (bos != null) {
               try {
                  bos.close();
               } catch (IOException e) {
               }
            }
         }
         break;
      } // end of readCharacter
      // Binary stream: same chunk protocol and spill-to-file logic as case 19 but without the 1.1
      // factor; the buffer is at most 102400 bytes with closeStreams, or the reserved budget
      // otherwise, and never larger than the declared length.
      case 6:
         {
         BufferedOutputStream bos = null;
         byte[] lobBuf;
         length = is.readInt();
         if(closeStreams)
            lobBuf = new byte[Math.min(102400, length)];
         else
            lobBuf = new byte[Math.min(reserveBufferSize(length), length)];
         try {
            File theFileOnDisk = null;
            int bRead = 0, totalRead = 0, bufLen = 0, tempReadCount = 0;
            boolean fileCreated = false;
            int tempLen;
            while ((tempLen = is.readInt()) != -10) {
               if (tempLen == -1) {
                  if (fileCreated && bufLen > 0) {
                      bos.write(lobBuf, 0, bufLen);
                  }
                  break;
               } // End of if
     // tempLen is int and so is tempReadCount
            do {
               bRead = Math.min(tempLen, (lobBuf.length - bufLen));
               if (bRead == 0) { // buffer full
                  if (!fileCreated) {
                     theFileOnDisk = fileTempFile.constructTempFile("net", null);
                     bos = new BufferedOutputStream(fileTempFile.
                                                    createFileOutputStream(theFileOnDisk));
                     fileCreated = true;
                  }
                  bos.write(lobBuf, 0, bufLen);
                        bufLen = 0;
                        bRead = Math.min(tempLen, (lobBuf.length - bufLen));
                     }
                     tempReadCount = is.read(lobBuf,
                        bufLen, bRead);
               if (tempReadCount >= 0) {
                  totalRead += tempReadCount;
               }
                     bufLen += tempReadCount;
                     tempLen -= tempReadCount;
                  } while (tempLen != 0); // end of while blob
         } // end of while blob
            // reading the end of sequence and decide where
            // the data is in
            if (fileCreated == false) {
               if (tempLen == -10) { // end of sequence, no data
                  returnVal = new netLengthedInputStream(null, 0);
                  }
               else if (totalRead == 0) {
                  // As with readers, an empty stream yields a non-null wrapper of length 0, while
                  // the -10 marker above yields a wrapper with no stream.
                  returnVal = new netLengthedInputStream(new ByteArrayInputStream
                                                         (lobBuf, 0,bufLen),
                                                         (totalRead)); // don't pass original len
               }
               else
                  returnVal = new netLengthedInputStream(new netBufferedInputStream(
                                                         new ByteArrayInputStream(lobBuf, 0,bufLen),
                                                         (totalRead)), (totalRead));
            } else { // got a file
               if (tempLen == -10) { // end of sequence, no data
                  returnVal = new netLengthedInputStream(null, 0);
               }
               else if (totalRead == 0) {
                  returnVal = new netLengthedInputStream(new ByteArrayInputStream
                                                         (lobBuf, 0, bufLen),
                                                         (totalRead)); // don't pass original len
               }
               else {
                  // The spilled file is reopened as an input stream and wrapped with the number of
                  // bytes actually received.
                  fileTempFile fileHandle = filePrivilegedAccess.createTempFile(theFileOnDisk, "rw");
                  returnVal = new netLengthedInputStream(filePrivilegedAccess.
                                                         createTempFileInputStream(fileHandle), (totalRead));
               }
            } // end else file
         } // end of try
         finally {
            // Errors from flush and close are ignored so they do not replace the result or an
            // exception already propagating.
            if (bos != null) {
               try {
                  bos.flush();
               } catch (IOException e) {
               }
            }
            if (bos != null) {
               try {
                  bos.close();
               } catch (IOException e1) {
                }
            }
         }
         break;
      }
      case 7:
         // A Timestamp travels as its toString form and is parsed back with valueOf.
         returnVal = java.sql.Timestamp.valueOf((String)is.readUTF());
         break;
      case 8:
         // Date and Time travel as epoch milliseconds from getTime.
         returnVal = new java.sql.Date(is.readLong());
         break;
      case 9:
         returnVal = new java.sql.Time(is.readLong());
         break;
      case 10:
         returnVal = new java.lang.Double(is.readDouble());
         break;
      case 13:
         returnVal = new java.lang.Long(is.readLong());
         break;
      case 14:
         returnVal = new java.lang.Short(is.readShort());
         break;
      case 15:
         returnVal = new java.lang.Byte(is.readByte());
         break;
      case 11:
         returnVal = new java.lang.Float(is.readFloat());
         break;
      case 12:
         // A BigDecimal travels as its string form, which keeps its value and scale exactly.
         returnVal = new java.math.BigDecimal( (String) is.readUTF());
         break;
      case 16: {
         // A warning chain is the head's message, state and code, then a count of further
         // warnings, each read in full and appended with setNextWarning, so the chain order
         // matches the sender's.
         SQLWarning warning = new SQLWarning(is.readUTF(), is.readUTF(), is.readInt());
         int warningLen = is.readInt();
         for (int k = 0; k < warningLen; k++) {
            warning.setNextWarning(new SQLWarning(is.readUTF(), is.readUTF(), is.readInt()));
         }
         returnVal = warning;
         break;
      }
      case 17: {
         length = is.readInt();
         byte[] value = new byte[length];
         // Fills the whole array to the declared length before deserializing.
         for (int bytesRead = 0; bytesRead < length; ) {
            bytesRead += is.read(value, bytesRead,
               (length - bytesRead));
         } // End of for
         java.io.ObjectInputStream objIn = null;
         try {
            objIn = new ObjectInputStream(new java.io.
               ByteArrayInputStream(value));
            returnVal = objIn.readObject();
         } catch (Exception e) {
            // If deserialization fails for any reason, such as a class missing on this side, the
            // raw bytes are returned instead of an error.
            returnVal = value;
         }
         break;
         }
      case 18: {
          length = is.readInt();
          int[] value = new int[length];
          for (int i = 0; i < length; i++)
              value[i] = is.readInt();
          returnVal = value;
          break;
      }
      // An unknown code leaves the rest of the payload unread.
      default:
         throw new IOException("netJDBCPrimitives.readObject(), Unrecognized object type: " + valueType);
      }
      return returnVal;
   }

   /**
    * Encodes value as a type code and payload that readObject decodes. The instanceof chain is
    * ordered: boxed types, strings and arrays are all Serializable, so they must be tested before
    * the final Serializable branch, which would otherwise send them as opaque Java serialization
    * under code 17. null becomes -10 with no payload.
    */
   public void writeObject(DataOutputStream is, Object value)
      throws IOException {
      if (value == null) {
         is.writeInt(-10);
      } else if (value instanceof String) {
         is.writeInt(1);
         is.writeUTF( (String) value);
      } else if (value instanceof Integer) {
         is.writeInt(3);
         is.writeInt( ( (Integer) value).intValue());
      } else if (value instanceof Boolean) {
         is.writeInt(4);
         is.writeBoolean( ( (Boolean) value).booleanValue());
      } else if (value instanceof Double) {
         is.writeInt(10);
         is.writeDouble( ( (Double) value).doubleValue());
      } else if (value instanceof Float) {
         is.writeInt(11);
         is.writeFloat( ( (Float) value).floatValue());
      } else if (value instanceof BigDecimal) {
         is.writeInt(12);
         is.writeUTF( ( (BigDecimal) value).toString());
      } else if (value instanceof Long) {
         is.writeInt(13);
         is.writeLong( ( (Long) value).longValue());
      } else if (value instanceof Short) {
         is.writeInt(14);
         is.writeShort( ( (Short) value).shortValue());
      } else if (value instanceof Byte) {
         is.writeInt(15);
         is.writeByte( ( (Byte) value).byteValue());
      } else if (value instanceof SQLWarning) {
         is.writeInt(16);
         is.writeUTF( ( (SQLWarning) value).getMessage() == null ? "<Unknown Message>" : ( (SQLWarning) value).getMessage());
         is.writeUTF( ( (SQLWarning) value).getSQLState() == null ? "<Unknown SQLState>" : ( (SQLWarning) value).getSQLState());
         is.writeInt(( (SQLWarning) value).getErrorCode());
         // The rest of the chain is collected first because its count must be written before the
         // entries.
         SQLWarning nextWarning = (SQLWarning) value;
         Vector warnings = new Vector();
         while ( (nextWarning = nextWarning.getNextWarning()) != null) {
            warnings.addElement(nextWarning);
         }
         is.writeInt(warnings.size());
         for (java.util.Enumeration e = warnings.elements();
            e.hasMoreElements(); ) {
            nextWarning = (SQLWarning) e.nextElement();
            is.writeUTF(nextWarning.getMessage() == null ? "<Unknown Message>" : nextWarning.getMessage());
            is.writeUTF(nextWarning.getSQLState() == null ? "<Unknown SQLState>" : nextWarning.getSQLState());
            is.writeInt(nextWarning.getErrorCode());
         }
      } else if (value instanceof Timestamp) {
         is.writeInt(7);
         is.writeUTF( ( (Timestamp) value).toString());
      } else if (value instanceof Date) {
         is.writeInt(8);
         is.writeLong( ( (Date) value).getTime());
      } else if (value instanceof Time) {
         is.writeInt(9);
         is.writeLong( ( (Time) value).getTime());
      } else if (value instanceof String[]) {
         is.writeInt(2);
         int length = ( (String[]) value).length;
         is.writeInt(length);
         for (int i = 0; i < length; i++)
            is.writeUTF( ( (String[]) value)[i]);
      } else if (value instanceof int[]) {
         is.writeInt(18);
         int length = ( (int[]) value).length;
         is.writeInt(length);
         int[] xval = (int[]) value;
         for (int i = 0; i < length; i++)
            is.writeInt(xval[i]);
      } else if (value instanceof byte[]) {
         // Byte arrays carry their length up front, so the reader knows how many bytes to wait
         // for.
         is.writeInt(5);
         is.writeInt( ( (byte[]) value).length);
         is.write( (byte[]) value);
      } else if (value instanceof netLengthedInputStream) {
         // Binary stream: writes code 6 and a declared length, then chunks of at most 102400 bytes
         // each prefixed by its size, then -1; a null source sends -10 instead of chunks.
         is.writeInt(6);
         int length = ((netLengthedInputStream) value).getLength();
         // An unknown length of 0 or less becomes 0 when stream.uselength is set, and the loop
         // below then sends -1 at once with no data; otherwise it becomes 102400, which only sizes
         // the buffer, and the whole source is sent.
         if(length <= 0) {
           if(m_SessionIniProps.getBooleanValue("stream.uselength")){
            length = 0;
            }
            else
               length = 102400;
         }
         InputStream inStream = ((netLengthedInputStream) value).getInputStream();
         is.writeInt(length);
         // Define a default java buffersize of 100K
         int stringBufferSize = Math.min(102400,length);
         byte[] stringBuffer = new byte[stringBufferSize];
         int readStringCount = stringBuffer.length;
         int segmentSize = 0;
         try {
            if (inStream != null) {
               while (true) {
                  if(getSessIniBoolValue("stream.uselength")) {
                  // With stream.uselength the transfer stops after exactly length bytes, and the
                  // last read is shortened to what remains. Example: length 250000 sends 102400,
                  // 102400 and 45200, then -1.
                  if (segmentSize >= length){
                     is.writeInt(-1);
                     break;
                  }
                  readStringCount = Math.min(readStringCount, (length - segmentSize));
               }
                  int readInBuf = 0, totalSize = 0;
                  // Fills the buffer as far as the source allows; readInBuf keeps the last read
                  // result, so a value of 0 or less below means the source is exhausted.
                  while ( ((totalSize < readStringCount) &&
                     (readInBuf = inStream.read(stringBuffer, totalSize,
                     (readStringCount - totalSize))) > 0)) {
                     totalSize += readInBuf;
                  }
                  segmentSize += totalSize;
                  // Empty chunks are not sent, so a zero size never appears in the chunk sequence
                  // written here.
                  if (totalSize != 0) {
                     is.writeInt(totalSize);
                     is.write(stringBuffer, 0, totalSize);
                  }
                  // End of source: -1 tells the reader that no more chunks follow.
                  if (readInBuf <= 0) {
                     is.writeInt(-1);
                     break;
                  }
               } // End of while Blob
            } // End of if inStream non-null
            else
               is.writeInt(-10);
         } catch (Throwable e) {
            // When closeStreams is set the source is closed on failure too, and then the original
            // error is rethrown.
            if (closeStreams) {
               try {
                  if (inStream != null){
                     inStream.close();
                  }
               } catch (IOException e1) {
               }
            }
            throw e;
         }
         if (closeStreams) {
            try {
               if (inStream != null){
                  inStream.close();
               }
            } catch (IOException e) {
            }
         }
} else if (value instanceof netLengthedReader) {
      // Character stream under code 19, framed like the binary stream, but each chunk of up to
      // 102400 chars is encoded to UTF-8 and prefixed by its byte count, so the stream.uselength
      // limit counts characters while chunk sizes count bytes.
      is.writeInt(19);
      int length = ( (netLengthedReader) value).getLength();
      if(length <= 0) {
         if(m_SessionIniProps.getBooleanValue("stream.uselength")){
            length = 0;
         }
         else
            length = 102400;
      }
      Reader rd = ( (netLengthedReader) value).getReader();
      is.writeInt(length);
      int stringBufferSize = Math.min(102400,length);
      char[] charBuffer = new char[stringBufferSize];
      int readCharCount = charBuffer.length;
      int tempReadCount = 0;
      if (rd != null) {
         int segmentSize = 0;
         try {
            while (true) {
               if(m_SessionIniProps.getBooleanValue("stream.uselength")) {
                  if (segmentSize >= length){
                     is.writeInt(-1);
                     break;
                  }
                  readCharCount = Math.min(readCharCount, (length - segmentSize));
               }
               int totalSize = 0;
               tempReadCount = 0;
               while (((totalSize < readCharCount) && 
                       (tempReadCount = rd.read(charBuffer, totalSize,
                                                (readCharCount - totalSize)) ) > 0)){
                     totalSize += tempReadCount;
               }
               segmentSize += totalSize;
               // convert the string to byte[]
               if(totalSize != 0){
                  String tmpString = new String(charBuffer, 0, totalSize);
                  // A chunk of 100 ASCII chars becomes 100 bytes while 100 two-byte characters
                  // become 200, so the size written is the encoded length, not totalSize.
                  byte[] buffer = tmpString.getBytes("UTF8");
                  is.writeInt(buffer.length);
                  is.write(buffer, 0, buffer.length);
               }
               if (tempReadCount <= 0) {
                  is.writeInt(-1);
                  break;
               }
            }
         } catch (Throwable e) {
            // As for binary streams, the reader is closed on failure when closeStreams is set
            // before the error is rethrown.
            if (closeStreams) {
               try {
                  if (rd != null){
                     rd.close();
               }
            } catch (IOException e1) {
               }
            }
            throw e;
         }
         if (closeStreams) {
            try {
               if (rd != null){
                  rd.close();
            }
         } catch (IOException e) {
            }
         }
      } // End of if reader non-null
      else
         is.writeInt(-10);
   } else if (value instanceof java.io.Serializable) {
      // Any other Serializable value is sent as Java serialization bytes preceded by their length;
      // readObject returns the raw bytes if it cannot deserialize them.
      is.writeInt(17);
      java.io.ByteArrayOutputStream bytesOutStream =
         new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream objOut =
         new java.io.ObjectOutputStream(
         bytesOutStream);
      objOut.writeObject(value);
      objOut.flush();
      objOut.close();
      byte[] byteArray = bytesOutStream.toByteArray();
      is.writeInt(byteArray.length);
      is.write(byteArray, 0, byteArray.length);
   } else {
      // Values that match no branch, such as non-serializable objects, fail with IOException
      // before any type code is written for them.
      throw new IOException("netJDBCPrimitives.writeObject(), Unrecognized object type: " +
         value.getClass().getName());
      }
   }

   /**
    * Consulted by the request methods and handlePrimitiveResponse to refuse work after a shutdown
    * notice.
    */
   public boolean isServerShutdown() {
      return serverShutdown;
   }

   /**
    * Sets the receive budget to 102400 bytes per fetch block, so 3 gives 307200; zero or negative
    * falls back to m_fetchBlockSize.
    */
   public void setBlobBufferSize(int fetchBlockSize)  {
      if(fetchBlockSize > 0)
         blobBufferSize = 102400 * fetchBlockSize;
      else
         resetBlobBufferSize();
   }

   /**
    * Refills the budget that reserveBufferSize has drawn down.
    */
   public void resetBlobBufferSize() {
      blobBufferSize =  102400 * m_fetchBlockSize;
   }

   // Sends a request over a separate socket opened for the connection.
   void sendMethodRequestOverSocket(netJDBCConnection theConnection, 
                                    netJDBCStatement statement,
                                    String method, 
                                    Object[] params) 
                                 throws SQLException {
      // Opens a fresh socket, sends the method name alone as a preamble, then the full request,
      // which repeats the name, and waits for the status; the socket is closed after a successful
      // response.
      try {
         Socket sock = netJDBCConnection.openSocket(theConnection);
         DataOutputStream os = new DataOutputStream(sock.getOutputStream());
         DataInputStream is = new DataInputStream(sock.getInputStream());
         os.writeUTF(method);
         os.flush();
         sendMethodRequestPrivate2(theConnection, os, (byte) 0, (short) -1, method, params);
         // Only the status is read from this socket, so a peer SQLException is thrown from here.
         handleResponse(theConnection,is);
         sock.close();
      } catch (IOException e) {
         theConnection.close();
         throw new dbexcpException(2006, 
                                   new Object[]{e.toString()}).getSQLException();
      } catch (dbexcpException e) {
         throw e.getSQLException();
      }
   }

   /**
    * Grants a receive buffer from the budget. A budget under 102400 is ignored and 102400 is
    * granted; a stream longer than the budget gets the whole budget without drawing it down;
    * otherwise the whole budget is granted and the stream's length is subtracted, and the caller
    * still caps the buffer at the length. Example: budget 204800 and length 50000 grant 204800,
    * giving a 50000-byte buffer, and leave 154800, so a following length of 300000 gets 154800.
    */
   private int reserveBufferSize(int length) {
      int retVal =0;
      if(blobBufferSize < 102400) {
         retVal = 102400;
      }
      else if(length > blobBufferSize) {
         retVal = blobBufferSize;
      }
      else {
         retVal = blobBufferSize;
         blobBufferSize = blobBufferSize - length;
      }
      return retVal;
   }

} // END of Net primitive.
