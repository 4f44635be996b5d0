package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockManager;
import com.taldevex.lock.lockRequest;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** This class contains methods used for preparing the current txn for commit. It contains method
 * for writing log records used for storing prepared txn info and methods for 
 * restoring lock information when recovering.
 */
public class transxnPrepare
{
  collxnHashtable m_restoreTxn;
  
  public void addTxn(transxnBase txn) throws dbexcpException
  {
    if (m_restoreTxn == null) m_restoreTxn = new collxnHashtable();
    m_restoreTxn.put(new Integer(txn.getTransactionId()), txn);
  }

  public void removeTxn(int txnId)
  {
    m_restoreTxn.remove(new Integer(txnId));
  }

  /** Writes log records for storing prepared transaction information.
   */
  public void execute() throws dbexcpException
  {
    transxnBase currentTxn = transxnManager.getTxnManager().getCurrentTransaction();
    walLSN endLSN;
    if (currentTxn == null)
    {//nothing to prepare..
      return;
    }
    // Only a transaction in state 0 may be prepared; any other state raises error 25402.
    if (currentTxn.getTRNState() != transxnBase.TR_NEW)
    {
      throw new dbexcpException(dbexcpException.dbexcpITSActiveSQLX,
        "state: " + currentTxn.getTRNState()); 
    }
    boolean endTxn = 
      transxnManager.getTxnManager().prepareToCommit();
    // XA transactions are logged even when prepareToCommit reports nothing to commit.
    if (currentTxn.isXA() || endTxn)
    {
        collxnVector preparedInfoVec = constructLogInfo(currentTxn);

        endLSN = new transxnLog().writeEndLog(walConstants.WAL_LOG_TYPE_BEGINPREPARE, 
                                    (bufferRange)preparedInfoVec.elementAt(0));

        // Middle blocks are written as WAL_LOG_TYPE_PREPARE; the first goes in
        // WAL_LOG_TYPE_BEGINPREPARE and the last in WAL_LOG_TYPE_ENDPREPARE.
        for (int i = 1; i < (preparedInfoVec.size() -1); i++)
        {
          new transxnLog().writeEndLog(walConstants.WAL_LOG_TYPE_PREPARE, 
                               (bufferRange)preparedInfoVec.elementAt(i));
        }

        bufferRange bufRange = null;

        // With a single block it already went in the 29 record, so the 31 record carries null.
        if (preparedInfoVec.size() > 1)
        {
          bufRange = (bufferRange)preparedInfoVec.elementAt(preparedInfoVec.size() -1);
        }
        new transxnLog().writeEndLog(walConstants.WAL_LOG_TYPE_ENDPREPARE, 
                                     bufRange);
        currentTxn.setPrepareLSN(endLSN);
        currentTxn.setTRNState(transxnBase.TR_PREPARED);
    }
  }

  /** Obtains the logical locks for all transactions that are subject to
   * being restored pon recovery.
   */
  public void restoreAll() throws dbexcpException
  {
    collxnIEnumerator enumerator = m_restoreTxn.elements();
    
    while (enumerator.hasMoreElements())
    {
      restorePreparedTxn((transxnBase)enumerator.nextElement());
    }
  }

  /** This method restores lock information.
   */
  private void restorePreparedTxn(transxnBase txn) throws dbexcpException
  {

    // 4000 matches the block limit used in constructLogInfo; a longer xid would overflow this
    // buffer.
    byte[] xidData = new byte [4000];
    byte[] modeData = new byte[1];
    collxnVector preparedInfoVec = txn.getPreparedInfoVec();

    //read in data in preparedInfoVec....
    int countBL = 0;
    DataInputStream stream = new DataInputStream(
                                 new ByteArrayInputStream((((bufferRange)preparedInfoVec.elementAt
                                    (countBL)).getDataBlock())));
    try
    {
      // Now read in transxnXid if exists....
      if (stream.readBoolean() == true)
      {
         int numBytes = stream.readInt();
         numBytes = stream.read(xidData, 0, numBytes);
         transxnXid xid = new transxnXid();

         xid.bytesToXid(xidData);
         txn.setXA(xid); 
         // A restored branch is in the prepared state (3), the state recover() lists.
         txn.getXABase().setXAState(3);
      }
      // Runs even without an xid, using whatever XA base the transaction already has.
      transxnManager.getTxnManager().getXAManager().addTransaction(txn.getXABase().getXid(), 
                                                                   txn);

      while (true)
      {
        // End of stream is detected only at a record boundary; a truncated record throws and
        // becomes error 86013.
        int bytesRead = stream.read(modeData, 0, 1);
        if (bytesRead != -1)
        {
          //prepare Vector has table info LogInfo
          int tableId = stream.readInt();
          int rowPtrLen = stream.readInt();

          if (rowPtrLen == 0)
          { //LockInfo is a table lock
            lockManager.getLockManager().
              getTableLock(txn, new lockKey(tableId, null), 
                           (byte) 5, true);
          }
          else
          { //LockInfo is a row lock
            byte[] rowPointer = new byte[rowPtrLen];
            stream.read(rowPointer, 0, rowPtrLen);
            bufferRange rowPtrb = new bufferRange(rowPointer);

            // A row lock is preceded by a table lock of mode 2 on its table.
            lockManager.getLockManager().
              getTableLock(txn, new lockKey(tableId, null), 
                           (byte) 2, true);
            lockManager.getLockManager().
              getRowLock(txn, new lockKey(tableId, rowPtrb), modeData[0], true);

          }
        }
        else
        { // read them all from one vector
          stream.close();
          countBL++;

          if (countBL < preparedInfoVec.size())
          { //we have another block to read
            // reassign stream to this block
            stream = new DataInputStream(
                                 new ByteArrayInputStream(
                                  (((bufferRange)preparedInfoVec.elementAt(countBL)).getDataBlock())));
          }
          else
          {
            return;
          }
        }
      }
    }
    catch (IOException io)
    {
      throw new dbexcpException(dbexcpException.dbexcpObjectIOException,
        new Object[] { "restorePreparedTxn(...)", io.toString() });
    }
  }

  // separates the current txn's locks into a number of bufferranges for use in the prepared
  // log records. The first buffer range starts with a marker and the transxnXid
  // (length and bytes); each lock entry is written as
  // mode (1 byte), tableId (4 bytes), row pointer length (4 bytes), row pointer bytes.
  private collxnVector constructLogInfo(transxnBase currentTxn) throws dbexcpException
  {
    collxnVector logRecsVec = new collxnVector(3);
    // Use this outputstream to write the log recs.
    ByteArrayOutputStream rowData = new ByteArrayOutputStream();
    DataOutputStream stream = new DataOutputStream(rowData); 

    byte[] rowDataArray; 
    int tableId;
    byte mode;

    int currentDataBlockSize = 0;

    try
    {
      if (currentTxn.getXABase() == null) {
        // Without an XA base only the marker is written, with no xid following it.
        stream.writeBoolean(false);
        currentDataBlockSize += 1;
      } else {

      // Now write xid if it exists...
      stream.writeBoolean(true);
      currentDataBlockSize += 1;
      byte[] xidArray = currentTxn.getXABase().getXid().xidToBytes();
      stream.writeInt(xidArray.length);
      stream.write(xidArray, 0, xidArray.length);
      
      currentDataBlockSize += 4 + xidArray.length;
      }

      collxnHashtable lockTable = currentTxn.getLockTable();
      collxnIEnumerator htEnum = lockTable.keys();

      while (htEnum.hasMoreElements())
      {
        lockKey lKey = (lockKey)htEnum.nextElement();
        lockRequest lRequest = (lockRequest)lockTable.get(lKey);

        // Only mode 5 locks are recorded, which is why a table-only entry is restored with mode 5.
        if (lRequest.getMode() != 5)
          continue; // only locks of mode 5 are recorded.
        bufferRange lockRowPtr = lKey.getRowPointer();

        tableId = lKey.getTableId();
        mode = lRequest.getMode();

        int lRequestLen = 0;

        if (lockRowPtr != null)
        {
          lRequestLen = lockRowPtr.getLength();
        }
        // allocate logInfo size and enough room for a lRequestLen
        if ((currentDataBlockSize + lRequestLen + 9 ) > 4000)
        { 
          //create a new stream and reset curentDataBlockSize
          // create a new bufferRange out of stream
          stream.flush();
          stream.close();

          byte[] dataArray = rowData.toByteArray();
          rowData.close();

          logRecsVec.addElement(new bufferRange(dataArray));

          rowData = new ByteArrayOutputStream(); 
          stream = new DataOutputStream(rowData);
          currentDataBlockSize = 0; 
        }

        stream.writeByte(mode); // write mode
        stream.writeInt(tableId);
        stream.writeInt(lRequestLen); 

        if (lRequestLen != 0)
        {
          stream.write(lockRowPtr.getDataBlock(),lockRowPtr.getOffset(),lRequestLen);
        }

        currentDataBlockSize += (1 + 8 + lRequestLen);
      } // end iterating trough lock entries

      stream.flush();
      stream.close();

      rowDataArray = rowData.toByteArray();
      rowData.close();
      
      // Skips a trailing empty block unless it would be the only one after the first, keeping at
      // least two blocks when a flush occurred.
      if ( rowDataArray.length != 0 || logRecsVec.size() == 1)
      { // if of vector size 1 then we can write a zero len row-p.
        logRecsVec.addElement(new bufferRange(rowDataArray));
      }

    } catch (IOException io)
    {
      throw new dbexcpException(dbexcpException.dbexcpObjectIOException,
        new Object[] { "constructLogInfo(...)", io.toString() });
    }
    
    return logRecsVec;
  }
}
