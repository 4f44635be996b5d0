package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This is transaction manager log class which has all non data manipulation
 * log records.
 *
 */
public class transxnLog extends walLogRecord
{
  public transxnLog(walLogRecord logRecord) throws dbexcpException
  {
    this();
    duplicate(logRecord);
  }

  public transxnLog()
  {
  }


  public byte getClassType()
  {
    // Class type tag 6 identifies this record class.
    return TRANSXN_LOG_CLASS;
  }


  //APIs.
  public bufferRange getTransactionName() throws dbexcpException 
  {
    bufferRange transName = null;
    switch(getRecType())
    {
      case WAL_LOG_TYPE_COMMIT:
        {
          DataInputStream stream = 
            new DataInputStream(new ByteArrayInputStream(
                                getBufferRange().getDataBlock()));
          try
          {
            // Reads the record layout only when the first boolean is false; a true first flag
            // yields null.
            if (!stream.readBoolean())
            {
              stream.readBoolean();
              int nameLen = stream.readInt();
              byte[] name = new byte[nameLen];
              // A single read is assumed to fill the name; a short read leaves trailing zero
              // bytes.
              stream.read(name, 0, nameLen);
              transName = new bufferRange(name);
            }
          }
          catch (IOException io)
          {
            String logParm = "transxnLog.getTransactionName()";
            Object[] parmArray = { logParm, io.toString() };
            throw new dbexcpException(dbexcpException.dbexcpObjectIOException, parmArray);     
          }
        }
        break;
    }
    return transName;
  }

  /**
   * Do here what was done when you did them originally. Doing them twice
   * will result in failure. Used during forward recovery. 
   */
  public void redo() throws dbexcpException
  {
    // getTransaction also makes this the current recovery transaction, creating and registering a
    // temporary one if the id is unknown.
    transxnBase txn = getTxnManager().getTransaction(getTransactionId());

    switch (getRecType())
    {
      // Record types 7 and 8 both end the transaction: state 2 is set, then the id is removed from
      // the recovery table.
      case WAL_LOG_TYPE_COMMIT:
      case WAL_LOG_TYPE_ROLLBACK:
        txn.setTRNState(transxnBase.TR_COMPLETED);
        getTxnManager().endTransaction(getTransactionId());
        break;

      case WAL_LOG_TYPE_BEGINPREPARE:
        // remember the prepare lsn for checkpointing
        txn.setPrepareLSN(getLSN());
      // Falls through from 29: a first prepare record both sets the prepare LSN and adds its
      // block, while a continuation record only adds its block.
      case WAL_LOG_TYPE_PREPARE:
        txn.addToPreparedInfoVec(getBufferRange());
        break;

      // The closing prepare record adds the last block and moves the transaction to state 1, the
      // same state execute() sets after writing it.
      case WAL_LOG_TYPE_ENDPREPARE:
        txn.addToPreparedInfoVec(getBufferRange());
        txn.setTRNState(transxnBase.TR_PREPARED);
        break;

    }
  }

  /**
   * Undo the operation done at the time of original operation. Used 
   * during back recovery. 
   */
  public void undo()
  {
  }


  //Internal.

  private transxnManager getTxnManager()
  {
    return transxnManager.getTxnManager();
  }

}
