package com.taldevex.transxn;

import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.LockId;
import com.taldevex.lock.GrantedLock;
import com.taldevex.lock.LockManager;
import com.taldevex.wal.LogPosition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * A transactionLog class used to prepare a transaction for rollback/recovery
 *
 *
 */
public class PreparedTransactionLog  {


  // maximum number of bytes of lock info per log buffer
  private final static int LOG_CACHE_SIZE = 4*1000;
    /**
     * Maps Integer transaction ids to transactions. It stays null until the first addTransaction2
     * call.
     */
    collxnHashtable transactionTable;



    public void addTransaction2(transxnBase txn) throws
        dbexcpException {
	if(transactionTable==null) {
	    transactionTable = new collxnHashtable ();
	}
	transactionTable.put(new Integer(txn.getTransactionId()),txn);
    }
    public void removeTransaction(int transactionId) {
	
	transactionTable.remove(new Integer(transactionId));
    }

    /**
     * Add records to the WAL and prepare a transaction for rollback/recovery.
     */

    public void prepareCommit() throws dbexcpException {
	transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();

	if (txn == null) { return; }
	// Only state 0 can be prepared. A successful prepare sets state 1, so preparing the same
	// transaction again fails with 25402.
	if (txn.getTRNState() != 0) {
	    throw new dbexcpException(25402,"state: "+txn.getTRNState());
	}
	boolean prepareToCommit =
	    transxnManager.getTxnManager().prepareToCommit();

	collxnVector me = null;



	
	// Log records are written only for XA transactions or when the manager asks for
	// prepare-to-commit.
	if ( txn.isXA() || prepareToCommit) {

	    //handle the case where the lock space returned by constructLogInfo
	    //spans multiple cache buffers
	    me=constructLogInfo2(txn);
	
	    LogPosition lp = null;
	    // Record type 29 holds the first buffer, 30 each middle buffer and 31 the last. With three
	    // buffers the types are 29, 30, 31. With one buffer, 31 is written with a null stream.
	    lp = new transxnLog ().writeLogRecord ((byte) 29,
			       (ByteStream) me.elementAt(0)); //first one
	    for(int i=1;i<me.size()-1;i++) {
		new transxnLog ().writeLogRecord ((byte) 30,
			       (ByteStream) me.elementAt(i));

	    }
	
	    ByteStream last = null;
	    if(me.size()>1) {
		last = ((ByteStream) me.elementAt(me.size()-1));
	    }
	    //get the last one
	    new transxnLog ().writeLogRecord ((byte) 31,last);


	    // The prepare LSN points at the first record of the sequence.
	    txn.setPrepareLSN (lp);
	
	    txn.setTRNState (1);
	
	}
    }


	public void restorePreparedTransactions() throws dbexcpException {

	    if (transactionTable == null) {
		return;
	    }
	    collxnIEnumerator preparedTransactions = transactionTable.elements();
	    while(preparedTransactions.hasMoreElements()) {
		restorePreparedTxn2((transxnBase)preparedTransactions.nextElement());
	    }

	
	}



    /*
     * Restores the XA identity and the exclusive locks of a prepared transaction
     * from the sequence of buffers holding its serialized lock info.
     */

    private void restorePreparedTxn2(transxnBase transactionToRestore) throws dbexcpException
    {
	byte lockModeByte[] = new byte [1];
	// 4000 is the same size as LOG_CACHE_SIZE. The XID is read into this array, so it must fit.
	byte rowIDByte[] = new byte [4000]; //needs to match the cache buffer size
	DataInputStream inPreparedInfo;


	collxnVector preparedInfoVec = transactionToRestore.getPreparedInfoVec();
	int j=0;
	// Buffer 0 starts with the XA flag and the XID, written ahead of any lock entries.
	inPreparedInfo = new DataInputStream ( new ByteArrayInputStream (((ByteStream)preparedInfoVec.elementAt(j)).getBytes()));

	try
	    {
		
		//first of all -- if this is an XA transaction, we need to recreate the XID here
		if(inPreparedInfo.readBoolean()) {

		    int sz = inPreparedInfo.readInt();
		    inPreparedInfo.read(rowIDByte,0,sz);
		    transxnXid newXid = new transxnXid();
		    newXid.bytesToXid(rowIDByte);
		    //set this transaction's XA id
		    transactionToRestore.setXA(newXid);
		    transactionToRestore.getXABase().setXAState(3); 
		}
		transxnManager.getTxnManager().getXAManager().addTransaction(transactionToRestore.getXABase().getXid(), transactionToRestore);

		while (true) {
		    // The end of one buffer moves reading to the next one. The loop ends after the last
		    // buffer.
		    if (inPreparedInfo.read (lockModeByte, 0, 1) == -1) {

			
			inPreparedInfo.close ();
			j++;
			if(j<preparedInfoVec.size()) {
			    inPreparedInfo = new DataInputStream ( new ByteArrayInputStream (((ByteStream)preparedInfoVec.elementAt(j)).getBytes()));
			} else {
			    break;
			}
		    } else {
		    
			int tableId;
			int rowIdLength;
			tableId = inPreparedInfo.readInt ();
			rowIdLength = inPreparedInfo.readInt ();
			
			// A row id length of 0 marks a table lock, restored in mode 5. A row lock first takes
			// mode 2 on its table, then the row lock in the recorded mode.
			if (rowIdLength == 0) { //this is a table lock
			    LockManager.getCurrentLockManager ().
				upgradeLock (transactionToRestore,
					     new LockId (tableId),
					     (byte) 5,
					     true,false);
			} else { //row lock
			    byte rowid[] = new byte[rowIdLength];
			    inPreparedInfo.read (rowid, 0, rowIdLength);
			
			    LockManager.getCurrentLockManager ().upgradeLock(transactionToRestore,new LockId (tableId),
									     (byte) 2, true,
									     false);
			    LockManager.getCurrentLockManager ().requestLockStandard(transactionToRestore,
										     new LockId(tableId,
												new ByteStream (rowid)),
										     lockModeByte[0],
										     true);

			}
		    }
		}
	    }

	    catch (IOException e) {
		Object args[] = { "restorePreparedTxn(...)", e.toString () };
		throw new dbexcpException (86013, args);
	    }

    }




  /**
     * Marshals the XA id and the exclusive locks of a transaction into byte streams.
     * The record has the format:
     * XA_FLAG | XID_LENGTH | XID |
     * [LOCKMODE | TABLEID | ROWIDLENGTH | ROWID?]
     * @param txn 
     */
    private collxnVector constructLogInfo2(transxnBase txn) throws dbexcpException {


	// Each buffer holds at most LOG_CACHE_SIZE bytes. Lock entries never span two buffers.
	collxnVector pv = new collxnVector(3);

	ByteArrayOutputStream bos = new ByteArrayOutputStream ();
	DataOutputStream dos = new DataOutputStream ( bos );

	int currentCacheSize=0;

	try {

	    if(txn.getXABase()==null) {
		// Without an XA base the flag is false and no XID follows.
		dos.writeBoolean(false);
		currentCacheSize++;
	    } else {
	    
	    //put  xid here
	    dos.writeBoolean(true);
	    // Counts the bytes in the current buffer: 1 for the flag, 4 for the XID length, then the
	    // XID bytes.
	    currentCacheSize++;
	    byte xidBytes[] = txn.getXABase().getXid().xidToBytes();
	    dos.writeInt(xidBytes.length);
	    dos.write(xidBytes,0,xidBytes.length);
	    currentCacheSize+=4;
	    currentCacheSize+=xidBytes.length;
	    }
	    
	    
	    collxnIEnumerator giv = txn.getLockGrantedEnum ();

	    while (giv.hasMoreElements()) {
		
		GrantedLock gl = (GrantedLock)(giv.nextElement());
		

		LockId lid = gl.getLockId();
		
		// Only locks whose strongest mode is 5 (exclusive) are logged.
		if (gl.getStrongestMode () == 5){
		    //need to write to WAL.  lock mode is exclusive
		    int tableId = lid.getTableId ();
		
		    ByteStream rowId = lid.getRow ();
		    int rid=0;
		    if (rowId != null) {
			rid = rowId.getLength ();
		    }
		    // 9 is 1 mode byte, 4 for the table id and 4 for the row id length. Example: 3990
		    // bytes used plus 9 plus an 8-byte row id gives 4007, which is over 4000, so the
		    // buffer is closed first.
		    if((currentCacheSize+9+rid)>LOG_CACHE_SIZE) {
			dos.flush();
			dos.close();
			byte buf[] = bos.toByteArray();
			bos.close();
			pv.addElement(new ByteStream(buf));
			
			currentCacheSize=0;
			bos = new ByteArrayOutputStream ();
			dos = new DataOutputStream ( bos ); 
		    }
		    
		    currentCacheSize += 9;
		    
		    dos.writeByte ( gl.getStrongestMode () );
		    dos.writeInt ( tableId );
		    dos.writeInt ( rid );
		    if ( rid != 0 ) {
			dos.write ( rowId.getBytes (), rowId.getOffset(), rid );
			currentCacheSize += rid;
		    }
		}
		
	    }
	    
	    dos.flush();
	    dos.close();
	    byte buf[] = bos.toByteArray();
	    bos.close();
	    // An empty trailing buffer is added only when exactly one buffer was already flushed.
	    if(buf.length!=0 || pv.size()==1) {
		pv.addElement(new ByteStream(buf));
	    }



        } catch (IOException e) {
            Object args[] =
                { "constructLogInfo(...)", e.toString () };
            throw new dbexcpException (86013, args);
        }

	return pv;
    }
}
