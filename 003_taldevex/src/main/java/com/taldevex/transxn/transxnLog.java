/*
 * Transaction-control log records (class type 6) for commit, rollback and prepare.
 * getTransactionName reads back the commit buffer that transxnCommit writes. During recovery, redo
 * replays each record's state change onto the recovery transaction with the record's id.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.WalLogRecord;

public class transxnLog
  extends WalLogRecord
{
  public transxnLog()
  {
    super();
  }

  
  public transxnLog(WalLogRecord lrec)
    throws dbexcpException
  {
    this();
    copyFrom(lrec);
  }

  public byte getClassType()
  {
    return 6;
  }

  /**
   * Returns the name of the transaction
   */
  public ByteStream getTransactionName()
    throws dbexcpException
  {
    ByteStream transactionName = null;
    boolean knownExternalId;

    int type = this.getRecordType();
    switch(type)
    {
    case 7: // commit
      // is knownExternalId
      BufferReader reader = new BufferReader(this.getBuffer());
      knownExternalId  = (reader.readByte() == 1);
      // The name is parsed only when the known-xid flag is 0; for a known xid the method returns
      // null.
      if (knownExternalId == false) {
        reader.readByte(); //2pc byte
        int idLength = reader.readInt();
        transactionName = reader.readBuffer(idLength);
      }
      break;
    }
    return transactionName;
  }


  public void redo()
    throws dbexcpException
  {
    int transactionId = this.getTransactionId();
    transxnBase transaction = (transxnBase)this.currentTransaction().
        getRecoveryTransaction(transactionId);

    int type = this.getRecordType();

    switch(type)
    {
    // Commit and rollback set the final state first, then remove the recovery transaction.
    case 7: // commit
      transaction.setTRNState(transxnBase.TR_COMMITTED);
      currentTransaction().endRecoveryTransaction(transactionId);

      break;
    case 8: // rollback
      transaction.setTRNState(transxnBase.TR_ROLLBACKED);

      currentTransaction().endRecoveryTransaction(transactionId);
      break;
 
    // Case 29 has no break, so after saving the prepare LSN it also stores its buffer, as case 30
    // does.
    case 29: // prepare
      //capture prepareLSN, then fall through to capture values
      transaction.setPrepareLSN(this.getLsn());
    case 30:
      transaction.addToPreparedInfoVec(this.getBuffer());
      break;

    case 31:
      transaction.addToPreparedInfoVec(this.getBuffer());
      // Only record type 31 marks the transaction prepared.
      transaction.setTRNState(transxnBase.TR_PREPARED);
      break;
        
    default:
      //No action taken
      break;
    }
  }

  /**
   * Undo does nothing for these records.
   */
  public void undo() 
   /*ignore*/
  {
  }

  private transxnManager currentTransaction() {
      return transxnManager.getTxnManager();
  }

}
