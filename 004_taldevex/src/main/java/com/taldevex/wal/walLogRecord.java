package com.taldevex.wal;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This is the base class for the log records used in WAL.
 *
 */
public class walLogRecord implements walConstants
{
    // typical header for the log records
    byte m_ClassType, m_LogType, m_RecType, m_PageType;
    int m_PageID, m_TransactionID;
    walLSN m_LSN = null, m_PreviousLSN = null, m_UndoNextLSN = null;

    walManager m_Manager;
    bufferRange m_BufferRange = null;

    public walLogRecord()
    {
        m_BufferRange = null;
    }

    // Read a log record at the given LSN from the log file and construct
    // the log record object, including its data block.
    public walLogRecord(walLogFile lf, walLSN lsn)
        throws dbexcpException
    {
        synchronized(lf)
        {
        try
        {
            // Read the header
            lf.positionTo(lsn);
            m_LSN = new walLSN(lf.readInt(), lf.readInt());
            m_PreviousLSN = new walLSN(lf.readInt(), lf.readInt());
            m_UndoNextLSN = new walLSN(lf.readInt(), lf.readInt());
            m_ClassType = lf.readByte();
            m_LogType = lf.readByte();
            m_RecType = lf.readByte();
            m_PageType = lf.readByte();
            m_PageID = lf.readInt();
            m_TransactionID = lf.readInt();
            
            // Read the recdata
            int length = lf.readInt();
            // A length of 0 leaves m_BufferRange null, matching writeToDisk, which writes 0 when
            // there is no buffer.
            if ( length > 0 )
            {
                byte dataBlock[] = new byte[ length ];
                lf.readFully(dataBlock);
                setBufferRange(new bufferRange(dataBlock)); 
            }
        }
        catch(IOException e)
        {
            throw new dbexcpException(dbexcpException.dbexcpLogMgrError, 
                                            e.toString());
        }
        }
    }

    
    // Write the contents to disk at the position of this record's LSN
    public void writeToDisk(walLogFile lf) throws dbexcpException
    {
        try
        {
            // Write the log to disk
            ByteArrayOutputStream byteStrm = new ByteArrayOutputStream(getLength());
      DataOutputStream outstream = new DataOutputStream(byteStrm);

      
      // position the logfile pointer to the proper place
      walLSN zeroLSN = new walLSN(0, 0);
      lf.positionTo(m_LSN);
      
      m_LSN.writeToDisk(outstream);
      
      if ( m_PreviousLSN == null )
      	zeroLSN.writeToDisk(outstream);
      else
      	m_PreviousLSN.writeToDisk(outstream);
      
      if ( m_UndoNextLSN == null )
      	zeroLSN.writeToDisk(outstream);
      else
      	m_UndoNextLSN.writeToDisk(outstream);
      
      outstream.writeByte(m_ClassType);
      outstream.writeByte(m_LogType);
      outstream.writeByte(m_RecType);
      outstream.writeByte(m_PageType);
      
      outstream.writeInt(m_PageID);
      outstream.writeInt(m_TransactionID);
      
      if ( m_BufferRange != null )
         {
          outstream.writeInt(m_BufferRange.getLength());
          outstream.write(m_BufferRange.getDataBlock(),
             m_BufferRange.getOffset(), m_BufferRange.getLength());
         }
      else
          outstream.writeInt(0);
        
        byte bytes[] = byteStrm.toByteArray();
        lf.write(bytes, 0, bytes.length);
        
      }
      catch(IOException e)
      {
          throw new dbexcpException(dbexcpException.dbexcpLogMgrError, 
                                          e.toString());
      }
    }

    /**
     * Must match the bytes writeToDisk produces. It is the sum of three LSNs, 4 type bytes and 3
     * ints, plus the data bytes. For example, with a buffer of 10 bytes the result is
     * 3*walLSN.getLength() + 4 + 12 + 10.
     */
    public int getLength()
    {
        // three LSNs + class, log, rec and page type + page no, txid, data length
       int length = walLSN.getLength() + walLSN.getLength() + walLSN.getLength()
                            + 1 + 1 + 1 + 1 /* class, log and rec type, page type */
                            + 4 + 4 + 4;
                     /* page no, txid, dataBlock length      */

        if ( m_BufferRange != null )
            length += m_BufferRange.getLength();

        return length;
    }

    public int getTransactionId()
    {
        return m_TransactionID;
    }
    
    // Logrecord contains a class specifier.
    public void setClassType(byte classType)
    {
        m_ClassType = classType;
    }
    public byte getClassType()
    {
        return m_ClassType;
    }

    // Logrecord contains a type specifier (e.g. hints rec type)
    public void setRecType(byte recType)
    {
        m_RecType = recType;
    }
    public byte getRecType()
    {
        return m_RecType;
    }
    
    public int getPageId()
    {
        return m_PageID;
    }

    public int getPageType()
    {
        return m_PageType;
    }
    public byte getLogType()
    {
        return m_LogType;
    }

    public bufferRange getBufferRange()
    {
        return m_BufferRange;
    }
    
    public void setPageType(byte pageType)
    {
        m_PageType = pageType;
    }
    
    public void setLogType(byte logType)
    {
        m_LogType = logType;
    }
    
    public void setPageId(int pageID)
    {
        m_PageID = pageID;
    }
    
    /**
     * This is a do-nothing method; the transaction id is not changed.
     */
    public void setTransactionID(int tid)
    {
        // nothing
    }    
    
    public void setBufferRange(bufferRange bufferStream)
    {
        m_BufferRange = bufferStream;
    }
    
    public void setLSN(walLSN lsn)
    {
        m_LSN = lsn;
    }
    
    public walLSN getLSN()
    {
        return m_LSN;
    }
    
        /**
         * Sets the previous LSN for this logrecord. The previous LSN
         * is the one which was before this logrecord in time.
         * @param prevLSN walLSN
        */
    public void setPreviousLSN(walLSN prevLSN)
    {
        m_PreviousLSN = prevLSN;
    }
    
    public walLSN getPreviousLSN()
    {
        return m_PreviousLSN;
    }

    public void setUndoNextLSN(walLSN undoLSN)
    {
        m_UndoNextLSN = undoLSN;
    }
    
    public walLSN getUndoNextLSN()
    {
        return m_UndoNextLSN;
    }
    
    /**
     * Always returns 1, whatever value m_ClassType holds.
     */
    public byte getLogClassType()
    {
        return BASE_LOG_CLASS;
    }
    
    // log types: 1 redo, 3 redo/undo, 7 replication
    public boolean isRedoOrReplicationLog()
    {
        if ( m_LogType == WAL_REDO ||
                        m_LogType == WAL_REDOUNDO ||
                            m_LogType == WAL_REPLICATION )
            return true;
        else
            return false;
    }
    
    // log types: 1 redo, 3 redo/undo, 7 replication, 4 compensation
    public boolean isRedoOrCompensationOrReplicationLog()
    {
        if ( m_LogType == WAL_REDO ||
                        m_LogType == WAL_REDOUNDO ||
                            m_LogType == WAL_REPLICATION ||
                                m_LogType == WAL_CLR )
            return true;
        else
            return false;
    }
    
    public boolean isCompensationLog()
    {
        if ( m_LogType == WAL_CLR )
            return true;
        else
            return false;
    }
    
    public boolean isReplicationLog()
    {
        if ( m_LogType == WAL_REPLICATION )
            return true;
        else
            return false;
    }
    
    public boolean isRollbackRec()
    {
        if ( m_RecType == WAL_LOG_TYPE_ROLLBACK )
            return true;
        else
            return false;
    }

    public boolean isCommitRec()
    {
        if ( m_RecType == WAL_LOG_TYPE_COMMIT )
            return true;
        else
            return false;
    }

    public boolean isTableLogType()
    {
        if ( m_ClassType == TABLE_LOG_CLASS )
            return true;
        else
            return false;
    }

    public void undo()
        throws dbexcpException
    {
        // do nothing
    }
    
    public void redo()
        throws dbexcpException
    {
        // do nothing
    }
    
        /**
         * Writes the replication log to the log file and sets the LSN.
        * The Last LSN is updated for the current transaction.
        * @param logType byte
        * @param recType byte
        * @return walLSN
        * @exception dbexcpException If an unrecoverable error in the database
        *                            is detected.
        */
    public walLSN writeReplicationLog(byte logType, byte recType)
        throws dbexcpException
    {
        walLSN lsn = writeLog(logType, recType);
        putLastLSN(lsn, getCurrentTransaction());
        return lsn;           
    }
    
        /**
         * Writes the log to the log file, returns the LSN.
        * @param logType byte
        * @param recType byte
        * @return walLSN
        * @exception dbexcpException
        */
    public walLSN writeLog(byte logType, byte recType)
        throws dbexcpException
    {
        populateLog(logType, recType, null);
        return walManager.getWalManager().releaseLogRecord(this);
    }
    
    /**
     * Writes the end log to the log file and flushes all log records.
     * 
     * @param recType Type of log record
     * @param bufRange the buffer to be recorded in the log
     *
     * @return LSN - The lsn of the log
     *
     * @exception dbexcpException
     */
    public walLSN writeEndLog(byte recType, bufferRange bufRange)
        throws dbexcpException
    {
        populateLog(WAL_END, recType, null, (walLogRecord)null);
        setBufferRange(bufRange);
        walLSN lsn = walManager.getWalManager().releaseLogRecord(this);

        // Flush the log buffer to ensure that this log is written to disk.
        walManager.getWalManager().writeAllLogRecords();
        return lsn;           
    }
    
    /*
     * Writes a CLR for the top action. The CLR is just added to the
     * log chain but not executed. No CLR is added if the top action
     * has not generated any logs.
     * 
     * @exception dbexcpException
     */
    public void writeTopActionClr()
        throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        if ( txn.getLastLSN().compareTo(txn.getTopActionLSN()) != 0 )
        {     
            // Formulate the compensation log for the top action operation
            populateLog(WAL_CLR, WAL_LOG_TYPE_COMPENSATION,
                                                null, (walLogRecord)null);
            // Top action should not do any physical modif
            setBufferRange(null);
        
            // write log and update the last and undo lsn
            walLSN lsn = walManager.getWalManager().releaseLogRecord(this);
            putLastAndUndoLSN(lsn, txn);
        }        
    }
        
    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        
        buffer.append ( "walLogRecord {LSN:  " )
              .append ( m_LSN ).append(" Prev: ").append( m_PreviousLSN )
              .append(" Undo: ").append (m_UndoNextLSN)
              .append(" TxnID: ").append(m_TransactionID)
                   .append(" CT: ")
              .append ( m_ClassType ).append(" LT: ").append( m_LogType )
              .append(" RT: ").append (m_RecType)
              .append(" PT: ").append(m_PageType).append(" PG: ")
              .append( m_PageID ).append("\n    ")
                   .append("Buf:  ").append(m_BufferRange).append(" }");
        
        return buffer.toString();
    }

    /**
    * Duplicate the log record from the source given
    *
    * @param source Log from which duplicate has to be created
    *
    * @exception dbexcpException
    */
    protected void duplicate(walLogRecord source)
        throws dbexcpException
    {
        // First duplicate the header
    m_ClassType   = source.m_ClassType;
    m_LogType     = source.m_LogType;
    m_RecType     = source.m_RecType;
    m_PageType    = source.m_PageType;
    m_PageID      = source.m_PageID;
    m_TransactionID = source.m_TransactionID;

    m_LSN = source.m_LSN;
    m_PreviousLSN = source.m_PreviousLSN;
    m_UndoNextLSN = source.m_UndoNextLSN;
    
         // Now duplicate the actual bufferStream
     if (source.m_BufferRange != null)
      m_BufferRange = source.m_BufferRange.duplicate();
     else
      m_BufferRange = null;
    }

    /**
    * Returns a (dpage) data page based on the Page id.
    * @param pageId PageId
    *   
    * @exception dbexcpException
    */
    protected dpageDataPage getdPage(int pageId)
        throws dbexcpException
    {
        cacheManager cm = cacheManager.getCacheManager();
        return (dpageDataPage)cm.getPage(
        pageId, new dpageDataPageFactory());
    }
    
        /**
         * Determines whether redo needs to be done or not by
        * comparing the LSNs of the page.
        * @param page cacheCorePage
        * @return boolean - true if redo needs to be done
        */
    protected boolean isRedoNeeded(cacheCorePage page)
    {
        /*
         *  Get the LSN information from the page and compare it with 
         *  the information present in this record. If the page's LSN 
         *  is greater or equal to the logrec's LSN then do not do REDO
         */
        if ( getLSN().compareTo( new walLSN(page.getLsnFileNumber(),
						       page.getLsnOffset()) ) > 0 )
            return true;
        else
            return false;
    }

    /**
     * A page id of 0 means the record touches no page, so redo is always taken as needed.
     * Otherwise the page is fetched, compared and released before returning.
     */
    protected boolean verifyRedo()
        throws dbexcpException
    {
        if (getPageId() == 0)
        {
            // No page. Do not verify.
            return true;
        }

        dpageDataPage db = getdPage(getPageId());
        boolean redoNeeded = isRedoNeeded(db);
        db.releasePage();
            
        return redoNeeded;
    }

    /**
     * With no page, type and id are stored as 0. That 0 is what verifyRedo treats as "no page".
     */
    protected void populateLogWithPageInfo(cacheCorePage db)
    {
        if (db != null)
        {
            m_PageType = (byte)db.getPageType();
            m_PageID = db.getPageId();
        }
        else
        {
            m_PageType = 0;
            m_PageID = 0;
        }
    }
    
    /**
     * After the compensation record is written, the transaction's next undo LSN is reset to the
     * top action LSN.
     */
    protected walLSN writeClrLog(cacheCorePage db, byte recType)
        throws dbexcpException
    {
        // Formulate the log for the Compensation operation
        populateLog(WAL_CLR, recType, db, (walLogRecord)null);
     
        int nextFileNum = 1;
        walLSN nextLSN = new walLSN(nextFileNum, 0);
		
        walLSN lsn = walManager.getWalManager().releaseLogRecord(this);
        setPageLSN(db, lsn);
        
        transxnBase txn = getCurrentTransaction();
        putLastLSN(lsn, txn);
        putNextUndoLSN(txn.getTopActionLSN(), txn);
        
        return lsn;
    }
    
    /**
     * Writes a compensation log whose UndoNextLSN is taken from the
     * given compensate log.
     * 
     * @param db - Page object to be updated
     * @param recType - log record type
     * @param compensateLog - compensate log for the particular action
     * 
     */
    protected walLSN writeClrLog(cacheCorePage db, byte recType, 
                                           walLogRecord compensateLog)
        throws dbexcpException
    {
        // Formulate the log for the Compensation operation
        populateLog(WAL_CLR, recType, db, compensateLog);
        
        int nextFileNum = 1;
        walLSN nextLSN = new walLSN(nextFileNum, 0);
		
        walLSN lsn = walManager.getWalManager().releaseLogRecord(this);
        setPageLSN(db, lsn);
     
        transxnBase txn = getCurrentTransaction();
        putLastLSN(lsn, txn);
        putNextUndoLSN(m_UndoNextLSN, txn);
        
        return lsn;
    }
    
    /**
     * Writes a compensation log whose UndoNextLSN is taken from the
     * given compensate log.
     * Uses the referenced transaction rather than the current one.
     * 
     * @param db - Page object to be updated
     * @param recType - log record type
     * @param compensateLog - compensate log for the particular action
     * @param txn - the transaction whose LSNs are updated
     * 
     */
    protected walLSN writeClrLog(cacheCorePage db, byte recType, 
              walLogRecord compensateLog, transxnBase txn)
        throws dbexcpException
    {
        // Formulate the log for the Compensation operation
        populateLog(WAL_CLR, recType, db, compensateLog, txn);
        
        int nextFileNum = 1;
        walLSN nextLSN = new walLSN(nextFileNum, 0);
		
        walLSN lsn = walManager.getWalManager().releaseLogRecord(this);
        setPageLSN(db, lsn);
     
        // update the last lsn of the referenced transaction
        putLastLSN(lsn, txn);
        putNextUndoLSN(m_UndoNextLSN, txn);
        
        return lsn;
    }    
    
    /**
     * Unlike writeRedoUndoLog and writeUndoLog, this only advances the last LSN; the undo chain is
     * left unchanged.
     */
    protected walLSN writeLog(byte logType, byte recType, cacheCorePage db,
                                                   transxnBase txn)
        throws dbexcpException
    {
        populateLog(logType, recType, db, null, txn);
        walLSN lsn = walManager.getWalManager().releaseLogRecord(this);
        putLastLSN(lsn, txn);
        return lsn;           
    }
    
    protected walLSN writeLogAndUpdatePage(byte logType, byte recType, cacheCorePage db,
                                                                transxnBase txn)
        throws dbexcpException
    {
        walLSN lsn = writeLog(logType, recType, db, txn);
        setPageLSN(db, lsn);
        return lsn;
    }

    /**
     * Logs as redo/undo (type 3) and stamps the page with the new LSN, then moves both the last
     * LSN and the undo chain of txn to this record, so rollback visits it.
     */
    protected walLSN writeRedoUndoLog(cacheCorePage db, byte recType,
                                                     transxnBase txn)
        throws dbexcpException
    {
        walLSN lsn = writeLogAndUpdatePage(WAL_REDOUNDO, recType, db, txn);
        putLastAndUndoLSN(lsn, txn);
        return lsn;
    }

    protected walLSN writeRedoUndoLog(cacheCorePage db, byte recType)
        throws dbexcpException
    {
        return writeRedoUndoLog(db, recType, getCurrentTransaction());
    }

    protected walLSN writeRedoLog(cacheCorePage db, byte recType)
        throws dbexcpException
    {
        return writeRedoLog(db, recType, getCurrentTransaction());            
    }         

    /**
     * A redo-only record moves just the last LSN, so rollback does not visit it.
     */
    protected walLSN writeRedoLog(cacheCorePage db, byte recType, transxnBase txn)
        throws dbexcpException
    {
        // log type 1: redo
        walLSN lsn = writeLogAndUpdatePage(WAL_REDO, recType, db, txn);
        putLastLSN(lsn, txn);
        return lsn;
    }
    
    /**
     * An undo-only record does not stamp the page LSN, but it does join the undo chain.
     */
    protected walLSN writeUndoLog(cacheCorePage db, byte recType)
        throws dbexcpException
    {
        transxnBase txn = getCurrentTransaction();
        walLSN lsn = writeLog(WAL_UNDO, recType, db, txn);
        putLastAndUndoLSN(lsn, txn);
        return lsn;           
    }         

    // Special internal help routines

    private transxnBase getCurrentTransaction()
    {
       return getTxnManager().getCurrentTransaction();
    }

    private void populateLog(byte logType, byte recType,
                                            cacheCorePage db, walLogRecord compensateLog)
    {
        populateLogWithPageInfo(db);
        populateLog(logType, recType, compensateLog);
    }

    private void populateLog(byte logType, byte recType,
                                            cacheCorePage db, walLogRecord compensateLog,
                                                                        transxnBase txn)
    {
        populateLogWithPageInfo(db);
        populateLog(logType, recType, compensateLog, txn);
    }

    /**
     * Fills the header from the current transaction. The class type comes from getClassType(), so
     * the subclass decides it. For class 5 the record belongs to no transaction: the id is 0 and
     * the previous LSN is (0,0).
     */
    private void populateLog(byte logType, byte recType, walLogRecord compensateLog)
    {
        m_ClassType = getClassType();
        m_LogType = logType;
        m_RecType = recType;
        
                // The transaction id is 0 for the system log class (5).
        if ( m_ClassType == CHECKPOINT_LOG_CLASS )
        {
            m_TransactionID = 0;
            m_PreviousLSN = new walLSN(0, 0);
        }
               else
               {
            m_TransactionID = getCurrentTransaction().getTransactionId();
            m_PreviousLSN = getCurrentTransaction().getLastLSN();
               }
        
        // Sets the undo chain link. A compensation record (4) points past the action it undoes: to
        // the compensated record's UndoNextLSN, or to the top action LSN when there is none. Undo
        // and redo/undo records continue the transaction's next-undo chain. All other types store
        // (0,0).
        switch (logType)
        {
            case WAL_CLR: // compensation
                m_UndoNextLSN = (compensateLog == null)?
                    getCurrentTransaction().getTopActionLSN():
                        (compensateLog.m_UndoNextLSN);
                break;
            case WAL_UNDO: // undo
            case WAL_REDOUNDO: // redo/undo
                m_UndoNextLSN = getCurrentTransaction().getNextUndoLSN();
                break;
            default:
                m_UndoNextLSN = new walLSN(0, 0);
        } 
    }
    
       /**
        * Same as the three-argument populateLog, but reads the id and LSNs from txn instead of the
        * current transaction. Keep the two in step when changing either.
        */
       private void populateLog(byte logType, byte recType,
                                walLogRecord compensateLog, transxnBase txn)
    {
        m_ClassType = getClassType();
        m_LogType = logType;
        m_RecType = recType;
        
            // The transaction id is 0 for the system log class (5).
        if ( m_ClassType == CHECKPOINT_LOG_CLASS )
        {
            m_TransactionID = 0;
            m_PreviousLSN = new walLSN(0, 0);
        }
       else
       {
            m_TransactionID = txn.getTransactionId();
            m_PreviousLSN = txn.getLastLSN();
       }
               
            switch (logType)
        {
            case WAL_CLR: // compensation
                m_UndoNextLSN = (compensateLog == null)?
                                           txn.getTopActionLSN():
                                       (compensateLog.m_UndoNextLSN);
                break;
            case WAL_UNDO: // undo
                    case WAL_REDOUNDO: // redo/undo
                m_UndoNextLSN = txn.getNextUndoLSN();
                break;
            default:
                m_UndoNextLSN = new walLSN(0, 0);
        } 
    }
    
    private void putLastAndUndoLSN(walLSN lsn, transxnBase txn)
    {
        txn.setLastAndUndoLSN(lsn);
    }

    private void putLastLSN(walLSN lsn, transxnBase txn)
    {
           txn.setLastLSN(lsn);
       }
               
       private void putNextUndoLSN(walLSN lsn, transxnBase txn)
       {
           txn.setNextUndoLSN(lsn);
       }
       
    /**
     * A null page is skipped, so callers without a page may pass null.
     */
    private void setPageLSN(cacheCorePage db, walLSN lsn)
    {
        if (db != null)
        {
            db.putLsnFileNumber(lsn.getFileNumber());
            db.putLsnOffset(lsn.getBytesOffset());
        }
    }  
    
    private transxnManager getTxnManager()
    {
        return transxnManager.getTxnManager();
    }
}
