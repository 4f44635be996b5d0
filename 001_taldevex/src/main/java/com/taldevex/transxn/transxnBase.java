/*
 * Holds the running state of one database transaction: its id, isolation level and access mode,
 * the log sequence numbers that bound its log records and steer undo, the locks granted to it and
 * the table accesses grouped under them, savepoints, a stack of nested top actions, XA prepare
 * data, trigger recursion depth and deferred-constraint scratch structures. Most methods are small
 * accessors that other engine parts call as work goes on, while setLastLSN and setLastAndUndoLSN
 * keep the first, last and next-undo LSNs in step. When the transaction finishes, flushPages,
 * freeDeferredPages and freeLobPages use the page lists collected along the way. The last two may
 * hand back a first page that is still latched, and the caller must then release it.
 */
package com.taldevex.transxn;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeTempBtree;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.lock.lock;
import com.taldevex.lock.lockGranted;
import com.taldevex.lock.lockKey;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableLogSwitch;
import com.taldevex.table.tableTempTable;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

public class transxnBase implements transxnInterface
{

    /**
     * Builds a new transaction. It first delegates with id -1, so the four-argument constructor
     * sets the LSNs and the constraint mode before the real id is drawn from the transaction
     * manager. Isolation level 3, which isDirtyRead treats as dirty read, forces access mode 1,
     * which isReadOnly treats as read only. The session passed in replaces the one the delegate
     * took from sessionManager.
     */
    public transxnBase( int isolationLevel, int accessMode, int diagnosticsSize,
                        session thisSession )
    {
        this( -1, isolationLevel, accessMode, diagnosticsSize);
        m_TransactionId = getTxnManager().nextTxnId();
        if( m_IsolationLevel==3 ) // dirty read should be readonly
            m_AccessMode=1;

        m_Session=thisSession;
    }

    /**
     * Rebuilds a transaction around a known id with isolation level 1 (serializable, per
     * isSerializable), access mode 2 and diagnostics size 1. No new id is drawn from the manager.
     */
    public transxnBase( int txId )
    {
        this( txId, 1, 2, 1);
    }

    transxnBase( int txId, int isolationLevel, int accessMode, int diagnosticsSize )
    {
        // m_FirstLSN is left null here, so isEmpty stays true until setLastLSN records a first log
        // record.
        m_TransactionId = txId;
        m_IsolationLevel = isolationLevel;
        m_AccessMode = accessMode;
        m_DiagnosticsSize = diagnosticsSize;

        // Last and next-undo LSNs start at (0, 0) rather than null, so setStmtBeginLSN and
        // modifyNextUndoLSN have a value to work with before any record is written.
        m_LastLSN = new walLSN(0, 0);
        m_NextUndoLSN = new walLSN( 0 /*empty*/, 0);
        // Copies the constraint defaults from the current session when there is one; otherwise
        // m_ConstraintMode keeps its initial -1.
        setConstraintMode();
        m_Session = sessionManager.getCurrentSession();
    }

    /**
     * Post-increment: the first call returns 0, the next 1, and so on.
     */
    public int getAndIncWriteOpNum()
    {
        return(m_WriteOpNum++);
    }

    /**
     * The vector is created on first use, and duplicate ids are not filtered, so the same page can
     * be queued more than once.
     */
    public void addFlushPage(int pageId)
    {
        if( m_FlushPageIds==null )
            m_FlushPageIds = new collxnVector();

        m_FlushPageIds.addElement(new Integer(pageId));
    }

    public void addFlushLobPage(int lobPageId)
    {
        if( m_FlushLobPageIds==null )
            m_FlushLobPageIds = new collxnVector();

        m_FlushLobPageIds.addElement(new Integer(lobPageId));
    }

    public boolean getAlterFlag()
    {
        return m_AlterFlag;
    }

    public void setAlterFlag(boolean alter)
    {
        m_AlterFlag = alter;
    }

    public void addToLogOffTables(tableLogSwitch tls)
    {
        if( m_LogsOffTables==null )
            m_LogsOffTables = new collxnVector();

        m_LogsOffTables.addElement(tls);
    }

    /**
     * The enumeration yields the stored values, which are full page ids (setDeferPageId stores
     * pageId as the value), not the shifted keys; freeDeferredPages depends on this.
     */
    public collxnIEnumerator deferPageElements()
    {
        return m_DeferPageTable.elements();
    }

    public LinkedList getLobPageFreeList()
    {
        return m_LobPageFreeList;
    }
    public void addToLobPageFreeList(syscatIntSpaceRel lspr)
    {
        m_LobPageFreeList.addLast(lspr);
    }

    /**
     * Linear scan that returns the first matching switch, or null when nothing was added or
     * nothing matches.
     */
    public tableLogSwitch getTableLogSwitch( int tableControlPageId ) throws dbexcpException
    {
        tableLogSwitch tls = null;

        if( m_LogsOffTables!=null )
        {
            // verify if this table has disabled logging
            collxnIEnumerator iEnum = m_LogsOffTables.elements();
            while( iEnum.hasMoreElements()==true )
            {
                Object entry = iEnum.nextElement();
                // Compares against tableLogSwitch entries; Integer entries stored by
                // switchOffLogForTable in the same vector are skipped.
                if( !(entry instanceof tableLogSwitch) )
                    continue;
                tls = (tableLogSwitch)entry;
                if( tls.getTableControlPageId()==tableControlPageId )
                    return tls;
            }
        }

        return null;
    }
	
	public collxnVector getLogsOffForTables()
	{
		return m_LogsOffTables;
	}

    public void addSavePointLSN ( String sPointName, walLSN lastLSN )
    {
        // Names are upper-cased when stored and when probed, so savepoint lookup ignores case.
        // Duplicate names are kept as separate entries.
        savePoints.addElement (
            new localSavePoint ( sPointName.toUpperCase(), lastLSN));
    }

    /**
     * The search runs from the oldest entry, so with duplicate names the earliest match wins and
     * every later savepoint is dropped with it. Example: savepoints [A, B, C] and name "b" finds
     * index 1, then removes C and B, leaving [A]. When no name matches, the list is untouched and
     * false is returned.
     */
    public boolean destroySavePointsFrom( String sPointName )
    {
        int indexOfSPName = 0;
        boolean isExistSP = false;

        //find the savepoint position
        for( indexOfSPName=0; indexOfSPName<savePoints.size(); indexOfSPName++)
        {
            if ( ((localSavePoint) savePoints.elementAt
                          ( indexOfSPName)).getSavePointName()
                          .equals(sPointName.toUpperCase()) )
            {
                isExistSP = true;
                break;
            }
        }
        if (isExistSP)
        {
            // delete from the end down to the found savepoint
            for( int k=savePoints.size()-1; k>=indexOfSPName; k--)
                savePoints.removeElementAt( k);
        }
        return isExistSP;
    }

    /**
     * Returns the LSN of the oldest savepoint with that name, or null when none matches.
     */
    public walLSN findSavePointByName ( String sPointName )throws dbexcpException
    {
        collxnIEnumerator iEnum = savePoints.elements();

        // just iterate and get the desired savepoint LSN
        while ( iEnum.hasMoreElements() == true )
        {
            localSavePoint aSavePoint = (localSavePoint) iEnum.nextElement();
            if ( aSavePoint.getSavePointName().equals(sPointName.toUpperCase()) )
                return aSavePoint.getSavePointLSN();
        }

        return null;
    }

    public int getAccessMode()
    {
        return m_AccessMode;
    }
	
    public int getDiagnosticsSize()
    {
        return m_DiagnosticsSize;
    }

	/**
	 * Looks up by the high-byte key. Because every page id with the same top byte shares one slot,
	 * this returns the last page stored for that byte, or 0 when the slot is empty.
	 */
	public int getDeferPageId( int pageId )
	{
		Integer defPageId = (Integer)m_DeferPageTable.get( new Integer(toDeferKey( pageId )) );
		return (defPageId==null ? 0 : defPageId.intValue());
	}

    public walLSN getFirstLSN()
    {
        return m_FirstLSN;
    }

    public boolean getFlushPages()
    {
        return m_FlushPages;
    }

    public int getIsolationLevel()
    {
        return m_IsolationLevel;
    }

    public walLSN getLastLSN()
    {
        return m_LastLSN;
    }

    public lockGranted getLockGranted( lockKey pageId )
    {
        return (lockGranted)m_LockGrantedTable.get( pageId );
    }

    /**
     * A null gld makes a fresh lockGranted for the key and inserts it with putNoDupCheck. A
     * non-null gld is reused as is. In both cases the requested lock type is then granted on it
     * together with the key's index id.
     */
    public void putLockGranted( lockKey pageId, lockGranted gld, lock aLock, byte lockType)
    {
        lockGranted currGranted = gld;
        if( gld==null )
        {
            currGranted = new lockGranted( pageId, aLock );
            m_LockGrantedTable.putNoDupCheck( pageId, currGranted );
        }
        currGranted.grantLock(lockType, pageId.getIndexId());
    }

    public lockGranted removeLockGranted(lockKey pageId)
    {
        return (lockGranted) m_LockGrantedTable.remove(pageId);
    }

    public collxnIEnumerator getLockGrantedEnum()
    {
        return m_LockGrantedTable.elements();
    }

    public collxnIEnumerator getLockKeyEnum()
    {
        return m_LockGrantedTable.keys();
    }

    // returns the lock mode for a table level lock
    public byte getGrantedTableLockMode( int controlPageId )
    {
        lockGranted gl = (lockGranted)m_LockGrantedTable.get(
                             new lockKey( controlPageId ));
        if( gl==null )
            return (byte)(-1);
        else
            return gl.getMode();
    }

    public collxnVector getLockedTabAccessVector( int controlPageId )
    {
        return ((collxnVector)m_LockedTabAccessMap.get(
                                 new Integer(controlPageId)));
    }

    /**
     * True only when a vector exists and still holds an entry; removeLockedTabAccess leaves empty
     * vectors in the map, and those count as not locked.
     */
    public boolean isTableLockedByThisTxn( int TabControlPageId )
    {
        boolean retval;
        collxnVector lVector = (collxnVector) m_LockedTabAccessMap.get(
                                        new Integer(TabControlPageId));

        if( lVector==null || lVector.size()<=0 )
        {
            retval = false;
        }
        else
            retval = true;

        return retval;
    }

    /**
     * Groups table accesses by control page id. The identity test (==) stops the same object from
     * being added twice, but distinct access objects for the same table are all kept.
     */
    public void addLockedTabAccess(tableAccess newTabAcc)
    {
        int control_page_id = newTabAcc.getPageId();

        Integer intCntrlPageId = new Integer( control_page_id );

        collxnVector lVector = (collxnVector) m_LockedTabAccessMap.get(
                                      intCntrlPageId );

        if( lVector==null ){
            lVector = new collxnVector();
            lVector.addElement( newTabAcc );
            m_LockedTabAccessMap.put( intCntrlPageId, lVector );
        }
        else{
            boolean found = false;
            for( int i=0; i<lVector.size() && !found; i++ ){
                if( newTabAcc==lVector.elementAt(i) )
                    found = true;
            }
            if( found==false )
                lVector.addElement(newTabAcc);
        }
    }

    /**
     * Removes one entry; the vector stays in the map even when it becomes empty.
     */
    public void removeLockedTabAccess(tableAccess oldTabAcc)
    {
        int control_page_id = oldTabAcc.getPageId();

        Integer intCntrlPageId = new Integer( control_page_id );

        collxnVector lVector = (collxnVector) m_LockedTabAccessMap.get(
                                      intCntrlPageId );

        if( lVector!=null )
        {
            lVector.removeElement( oldTabAcc );
        }
    }

    /**
     * Counts distinct lock keys held, not individual grants on each key.
     */
    public int getTxnLockCount()
    {
        return m_LockGrantedTable.size();
    }

    public boolean getLogFlag()
    {
        return m_LogFlag;
    }

    public walLSN getNextUndoLSN()
    {
        return m_NextUndoLSN;
    }

    public walLSN getStmtBeginLSN()
    {
        return m_StmtBeginLSN;
    }

    public walLSN getTopActionLSN()
    {
        return ( m_TopAction==null ) ? null : m_TopAction.getLSN();
    }

    // returns the transaction Id
    public int getTransactionId()
    {
        return m_TransactionId;
    }

    // returns the transaction name
    public bufferRange getTransactionName()
    {
        return m_TransactionName;
    }

    // returns true if isolation level is dirty read
    public boolean isDirtyRead()
    {
        return m_IsolationLevel==3;
    }

    // returns true if this transaction has no log records
    public boolean isEmpty()
    {
        return m_FirstLSN==null;
    }

    // returns true if access mode is read only
    public boolean isReadOnly()
    {
        return m_AccessMode==1;
    }

    // returns true if isolation level is repeatable read or serializable
    public boolean isRepeatableReadOrHigher()
    {
        // Levels 1 and 2 both count as repeatable read or higher, only 1 is serializable, and 3 is
        // dirty read.
        return (m_IsolationLevel==1 || m_IsolationLevel==2);
    }

    public boolean isSerializable()
    {
        return m_IsolationLevel==1;
    }

    public void removeDeferPageId( int pageId )
    {
        m_DeferPageTable.remove( new Integer(toDeferKey( pageId )) );
    }

    public void setAccessMode(int accessMode)
    {
        m_AccessMode = accessMode;
    }

    public void setDiagnosticsSize(int size)
    {
        m_DiagnosticsSize = size;
    }

	/**
	 * Stores the full page id under its high-byte key. Example: 0x03000010 is keyed by 3, and a
	 * later call with 0x03000020 replaces it in the same slot.
	 */
	public void setDeferPageId( int pageId )
	{
		m_DeferPageTable.put( new Integer(toDeferKey( pageId )), new Integer(pageId) );
	}

    public void clearDeferPageTable()
    {
        m_DeferPageTable.clear();
    }

    public void setFirstLSN(walLSN lsn)
    {
        m_FirstLSN = lsn;
    }

    public void setFlushPages(boolean pages)
    {
        m_FlushPages = pages;
    }

    public void setIsolationLevel(int level)
    {
        m_IsolationLevel = level;
    }

    /**
     * The first LSN ever passed becomes m_FirstLSN and stays put unless setFirstLSN is called;
     * every call moves m_LastLSN.
     */
    public void setLastLSN(walLSN lsn)
    {
        if ( getFirstLSN() == null)
        {
            setFirstLSN(lsn);
        }
        m_LastLSN = lsn;
    }


    /**
     * Points the undo cursor at the newest record, so a rollback would start from the record just
     * written.
     */
    public void setLastAndUndoLSN (walLSN lsn)
    {
       setLastLSN( lsn);
       setNextUndoLSN( lsn );
    }

    public void setLogFlag(boolean log)
    {
        m_LogFlag = log;
    }

    public void setNextUndoLSN(walLSN lsn)
    {
        m_NextUndoLSN = lsn;
    }

    /**
     * Snapshots the last LSN at statement start. The same walLSN reference is stored and returned.
     */
    public walLSN setStmtBeginLSN()
    {
        m_StmtBeginLSN = getLastLSN();

        return m_StmtBeginLSN;
    }

    public void setTransactionName(bufferRange transactionName)
    {
        m_TransactionName = transactionName;
    }

    public void switchOffLogForTable( int tableControlPageId )
    {
        if( m_LogsOffTables==null )
            m_LogsOffTables = new collxnVector();

        // Adds Integer entries to the same vector that getTableLogSwitch reads; it skips them.
        m_LogsOffTables.addElement(new Integer(tableControlPageId));
    }

    /**
     * Only moves the undo cursor to a higher LSN; an equal or lower one leaves it unchanged.
     */
    public void modifyNextUndoLSN(walLSN lsn)
    {
        // Set the next UndoLsn if the passed one is greater
        if (lsn.compareTo(m_NextUndoLSN) > 0 )
        {
            m_NextUndoLSN = lsn;
        }
    }

    public void setTopAction() throws dbexcpException
    {
        setTopAction( null);
    }

    /**
     * Top actions form a stack linked through parents. When none is active, the root object is
     * created on first use and later reused with the new LSN, so a new outermost action allocates
     * nothing. When one is active, a child is pushed on top of it. A non-null LSN means the begin
     * record was already written by the caller.
     */
    public void setTopAction( walLSN topActionLSN) throws dbexcpException
    {
        // writes a top action begin record when no LSN is given
        if ( topActionLSN==null)
            topActionLSN = (new walLogRecord()).writeTopActionBegin();

        if ( m_TopAction == null )
        {
            // start of a ROOT TOP ACTION??
            if ( m_RootTopAction == null )
            {
                m_RootTopAction = new transxnTopAction( topActionLSN, null);
                m_TopAction = m_RootTopAction;
            }
            else
            {
                m_TopAction = m_RootTopAction;
                m_TopAction.setLSN( topActionLSN );
            }
        }
        else
        {
            m_TopAction = new transxnTopAction( topActionLSN, m_TopAction);
        }
    }

    /**
     * Same stack handling as setTopAction, but the begin record is always written here, as the
     * compensation variant built from originWlr.
     */
    public void setTopActionClr( walLogRecord originWlr)
        throws dbexcpException
    {

            walLSN tpActBgnLSN  = (new walLogRecord()).writeTopActionBeginClr(originWlr);

            if ( m_TopAction == null )
            {
                // start of a ROOT TOP ACTION??
                if ( m_RootTopAction == null )
                {
                    m_RootTopAction = new transxnTopAction( tpActBgnLSN, null);
                    m_TopAction = m_RootTopAction;
                }
                else
                {
                    m_TopAction = m_RootTopAction;
                    m_TopAction.setLSN( tpActBgnLSN );
                }
            }
            else
            {
                m_TopAction = new transxnTopAction( tpActBgnLSN, m_TopAction);
            }
    }

    /**
     * An end record is written only when no begin LSN is given. The stack always pops one level;
     * the root was created with a null parent, so popping it leaves m_TopAction null and the next
     * setTopAction reuses the root. A top action must be active, since m_TopAction is
     * dereferenced.
     */
    public void endTopAction( walLSN topActionBeginLSN)
        throws dbexcpException
    {
        if ( topActionBeginLSN == null )
        {
            (new walLogRecord()).writeTopActionEnd();
        }

        m_TopAction = m_TopAction.getParent();
    }

    public void endTopAction()
        throws dbexcpException
    {
        this.endTopAction( null);
    }

    /**
     * The end record is written through the caller's log record with the page, latch mode and
     * data, and then the stack pops one level as in the other overloads.
     */
    public void endTopAction( walLogRecord topActionLogRec, cacheCorePage corePage,
        byte latchMode, bufferRange data )
        throws dbexcpException
    {

        topActionLogRec.writeTopActionEnd( corePage, latchMode, data);
            m_TopAction = m_TopAction.getParent();
    }

    public void setTransactionId(int transactionId)
    {
        m_TransactionId = transactionId;
    }

    /**
     * Null counts as absent on either side, and both null gives null. Otherwise m_FirstLSN is
     * returned only when it compares lower than lastLsn; a tie returns lastLsn.
     */
    public walLSN getMinimumLSN(walLSN lastLsn)
    {
        if ( lastLsn == null )
            return ( m_FirstLSN );
        if ( m_FirstLSN == null )
            return ( lastLsn );
        return ( m_FirstLSN.compareTo( lastLsn ) < 0 ) ? m_FirstLSN : lastLsn;
    }

    /**
     * Only the first call has any effect: the XA state is created already in prepared state, and
     * later xids are ignored.
     */
    public void setXA(transxnXid xid)
    {
        if(m_XaBase != null) {
            return;
        }

        m_XaBase = new transxnXABase(xid, TR_PREPARED, null);
    }

    public boolean isXA()
    {
        return (m_XaBase != null);
    }

    public transxnXABase getXABase()
    {
        return m_XaBase;
    }

    public void setTRNState(int state)
    {
        trnState = state;
    }

    public int getTRNState()
    {
        return trnState;
    }

    /**
     * Null input is dropped. The vector is created with room for 2 entries and grows as needed.
     */
    public void addToPreparedInfoVec(bufferRange commentStr)
    {
        if (commentStr == null)
        {
            // Input Error
            return;
        }
        if ( preparedInfoVec == null)
        {
            preparedInfoVec = new collxnVector(2);
        }
        preparedInfoVec.addElement (commentStr);
    }

    public void removePreparedInfoVec()
    {
        preparedInfoVec = null;
    }

    public collxnVector getPreparedInfoVec()
    {
        return preparedInfoVec;
    }

    public void setPrepareLSN(walLSN preprLSN)
    {
        prepareLSN = preprLSN;
    }

    public walLSN getPrepareLSN()
    {
        return prepareLSN;
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "TrId: " + m_TransactionId + "\n" );
        sb.append( "        m_FirstLSN: " + m_FirstLSN );
        sb.append( "    m_LastLSN: " + m_LastLSN );
        sb.append( "    m_NextUndoLSN: " + m_NextUndoLSN );
        sb.append( "    m_StmtBeginLSN: " + m_StmtBeginLSN );
        sb.append( "\n" );

        if(getXABase()!=null)
        {
            sb.append( "       XaInfo: " + getXABase() );
        }
        return sb.toString();
    }

    /**
     * Increments first and then checks against the limit, which is read from the process
     * properties on each call. If the limit is passed, the increment is undone before error 25703
     * is thrown with that limit. Example: limit 16 and count 16 gives 17 > 16, so the count goes
     * back to 16 and the call throws.
     */
    public void incrementTriggerRecursionCount() throws dbexcpException
    {
        m_TriggerRecursionCount++;
        if( m_TriggerRecursionCount > getMaxTriggerRecursionLevel() )
        {
            m_TriggerRecursionCount--;
            throw new dbexcpException(25703,
                                new Object[] { new Integer(getMaxTriggerRecursionLevel()) });
        }
    }
    public void decrementTriggerRecursionCount()
    {
        m_TriggerRecursionCount--;
    }

    /**
     * True while increments outnumber decrements, that is, inside at least one trigger level.
     */
    public boolean isInTriggerContext()
    {
        return m_TriggerRecursionCount>0;
    }

    public void disableTrigger()
    {
        m_TriggerDisabled = true;
    }
    public void enableTrigger()
    {
        m_TriggerDisabled = false;
    }

    public boolean isTriggerDisabled()
    {
        return m_TriggerDisabled;
    }

    /**
     * Builds the index and the table together on the first call, both with logging on, and the
     * table's access set not to wait. getDCTable returns null until this has run.
     */
    public btreeTempBtree getDCIndex() throws dbexcpException
    {
        if( m_DCIndex==null )
        {
            m_DCIndex = new btreeTempBtree(3, 0, true);
            m_DCIndex.setLogOff(false);
			
            m_DCTable = new tableTempTable();
            m_DCTable.getTableAccess().setWaitFlag(false);
            m_DCTable.setLogOff(false);
        }

        return m_DCIndex;
    }

    public tableTempTable getDCTable()
    {
        return m_DCTable;
    }

    // deferred pages are keyed by the high byte of the page id
    private int toDeferKey(int pageId)
    {
        // The shift keeps the top 8 bits of the page id. Example: 0x05ABCDEF >> 24 is 5. Because
        // the shift carries the sign bit, a negative page id gives a negative key.
        return pageId>>24;
    }

    /**
     * Copies the session's overall mode and its per-constraint table. With no current session, the
     * values already held are kept.
     */
    public void setConstraintMode()
    {
		// constraintMode has to be fetched from session
		sessionManager sm = sessionManager.getSessionManager();
		session currentSession = sm.getCurrentSession();
		if( currentSession!=null )
		{
			m_ConstraintMode = currentSession.getSetConstraintMode();
			m_ConstraintModeHash = currentSession.getSetConstraintModeHash();
		}
	}
    public void setConstraintMode(int constId, int constMode)
    {
		// Id 0 stands for all constraints: it sets the default and drops every per-constraint
		// override. Any other id records an override in a table created on first use.
		if( constId==0 )
		{
            m_ConstraintMode = constMode;
			m_ConstraintModeHash = null;
		}
		else
		{
			if( m_ConstraintModeHash==null )
                m_ConstraintModeHash = new collxnIntToIntHashtable();
			m_ConstraintModeHash.put(constId, constMode);
		}
    }
    // for statement
    public int getSetConstraintMode(int constId)
    {
		int deferredMode = collxnIntToIntHashtable.NOT_FOUND;
		
		if( m_ConstraintModeHash!=null )
			deferredMode = m_ConstraintModeHash.get(constId);

		if( deferredMode==collxnIntToIntHashtable.NOT_FOUND )
		{
			// constraint_id can be 0 for ALL or we don't have it set in hash
            deferredMode = m_ConstraintMode;
		}
		
		return deferredMode;
    }

    /**
     * Logging is switched off before each structure is closed. Both references are then nulled, so
     * the next getDCIndex builds fresh ones.
     */
    public void clearDeferredConstraint()
    {
        if( m_DCIndex!=null )
        {
            m_DCIndex.setLogOff(true);
            m_DCIndex.close();
            m_DCIndex = null;
        }
        if( m_DCTable!=null )
        {
            m_DCTable.setLogOff(true);
            m_DCTable.close();
            m_DCTable = null;
        }
    }


    // flushes the collected data and LOB pages, under the backup sync latch
    public void flushPages()
        throws dbexcpException
    {
        // The backup sync latch is held for the whole flush and released in finally, even when the
        // flush throws.
        backupManager bmgr = backupManager.getBackupManager();

        bmgr.getBackupSyncLatch();

        try
        {
            if( m_FlushPageIds!=null || m_FlushLobPageIds!=null )
            {
                // Creates the data list when only LOB pages were queued, then appends the LOB ids
                // so that a single cacheManager call writes both kinds.
                if( m_FlushPageIds==null )
                    m_FlushPageIds = new collxnVector();

                if( m_FlushLobPageIds != null)
                    m_FlushPageIds.addElements(m_FlushLobPageIds.elements());

                cacheManager.getCacheManager().flushPages(m_FlushPageIds, true);
            }
	    
            // With rollforward enabled, each LOB page id is also handed to the backup manager with
            // the fixed argument 14.
            if( bmgr.isRollforwardEnabled() && m_FlushLobPageIds != null)
            {
                for(int i =0, size = m_FlushLobPageIds.size(); i < size; i++)
                {            
                    bmgr.AddPageIdToRFBackup((Integer)m_FlushLobPageIds.elementAt(i)
                 							, 14 );
                }
            }
        }
        finally
        {
            bmgr.releaseBackupSyncLatch();
        }
    }

    private transxnManager getTxnManager()
    {
        return transxnManager.getTxnManager();
    }

    private int getMaxTriggerRecursionLevel()
    {
        return dbgaMain.getProcessIniProps().getIntValue( "trigger.maxRecursionLevel" );
    }

    public void incrementUpdateCount(int n)
    {
        m_UpdateCount+= n;
    }

    public int getUpdateCount()
    {
        return m_UpdateCount;
    }

	public lock getWaitingLock()
	{
		return m_WaitingLock;
	}

	public void setWaitingLock(lock aLock)
	{
		m_WaitingLock = aLock;
    }

	/**
	 * Only the first call records a transaction and returns true; later calls return false and
	 * keep the first one.
	 */
	public boolean setDeadlockVictim(transxnBase deadlockVictim)
	{
		if (m_IsDeadlockVictim==null )
		{
            m_IsDeadlockVictim=deadlockVictim;
			return true;
		}
		return false;
	}

	public transxnBase getDeadlockVictim()
	{
		return m_IsDeadlockVictim;
	}

    public void setSession(session sess)
    {
        m_Session = sess;
    }
    public session getSession()
    {
        return m_Session;
    }
    public boolean getTxnModifiedReplicatedTables()
    {
	    return m_TxnModifiedReplicatedTables;
    }
    public void setTxnModifiedReplicatedTables(boolean modifiedReplTables)
    {
	    m_TxnModifiedReplicatedTables = modifiedReplTables;
    }
    
    public collxnVector getDeferLogVec()
    {
        return m_DeferLogVec;
    }
    
    public void setDeferLogVec(collxnVector deferLogVec)
    {
        m_DeferLogVec = deferLogVec;
    }
    
    /**
     * The vector is created on first use.
     */
    public void addToDeferLogVec(walLogRecord wlr)
    {
        if(m_DeferLogVec == null)
        {
            m_DeferLogVec = new collxnVector();
        }
        m_DeferLogVec.addElement(wlr);
    }

    /**
     * Frees the deferred page chains, latching the first page and returning a reference to it
     * @return a latched reference to the first deferred page, or null if there were none
     * @throws dbexcpException
     */
    dpageDataPage freeDeferredPages() throws dbexcpException
    {
        // For each queued page id, fetches the page, frees its chain and removes its defer entry.
        // The first page is latched in mode 2 before freeing and kept, so it reaches the caller
        // still latched. On failure that page is released and the exception is rethrown.
        cacheManager cmgr = sessionManager.getCurrentDatabase();
        collxnIEnumerator deferredPageIds = deferPageElements();
        dpageDataPage latchPage = null;

        try
        {
            for( ; deferredPageIds.hasMoreElements() ; )
            {
                int pageId = ((Integer)deferredPageIds.nextElement()).intValue();
                dpageDataPage page =
                                      (dpageDataPage)cmgr.getPage(pageId,
                                                                  dpageDataPageFactory.m_DefaultFactory);
                        try
                        {
                            if( latchPage==null )
                            {
                                page.getLatch((byte)2);
                                latchPage = page;
                            }

                            page.freePageChain();
                        }
                        finally
                        {
                            // Every page except the latched first one is released here; the first
                            // is handed back to the caller.
                            if( page!=latchPage )
                                page.releasePage();
                        }

                // Removes by the same high-byte key that setDeferPageId used.
                removeDeferPageId( pageId );
            }

            return latchPage;
        }
        catch(dbexcpException de)
        {
            if( latchPage!=null )
            {
                latchPage.releaseLatchAndPage();
                latchPage = null;
            }

            throw de;
        }
    }

    /**
     * This method frees the LOB pages associated with a transaction.
     * Returns null as soon as a segment of a replicated table is handed to the sprelManager.
     * @param saveReplicatedSegments: when true, the first start page is latched and returned instead of released
     * @throws dbexcpException
     */
    dpageDataPage freeLobPages(boolean saveReplicatedSegments) throws dbexcpException
    {
        // Walks the segments in list order without removing them from m_LobPageFreeList. For each
        // segment it frees either the single start page, when the end page is 0, or the chain from
        // the start page to the end page.
        ListIterator lobPageFreeListiter = m_LobPageFreeList.listIterator();
        dpageDataPage firstPage = null, currPage1 = null, currPage2 = null;
        syscatIntSpaceRel currentSegment = null;
      
        try
        {
            while( lobPageFreeListiter.hasNext() )
            {
                currentSegment = (syscatIntSpaceRel)lobPageFreeListiter.next();
                // A replicated segment is handed to the sprelManager and the method returns null
                // at once. Any later segments are left in the list, and a page latched earlier
                // is released first.
                if(currentSegment.getIsTableReplicated() == 1)
                {
                    sprelManager sprm = sprelManager.getSprelManager();
                    sprm.addEntry(currentSegment);
                    if( firstPage!=null )
                    {
                        firstPage.releaseLatchAndPage();
                        firstPage = null;
                    }
		    		return null;
                }
                currPage1 = null;
                currPage2 = null;
                try
                {
                    currPage1 = dpageDataPage.getdPage(currentSegment.getStartPage());
                    if( currentSegment.getEndPage()!=0)
                         currPage2 = dpageDataPage.getdPage(currentSegment.getEndPage());
                    else currPage2 = null;
                    
                    // Only the first segment's start page is latched and kept, and only when
                    // saveReplicatedSegments is set.
                    if(saveReplicatedSegments && firstPage==null )
                    {
                        currPage1.getLatch((byte)2);
                        firstPage = currPage1;
                    }
                   
                    if( currPage2==null )
                        currPage1.freePage();
                    else
                        currPage1.freePageChain(currPage2);
                }
                finally
                {
                    // Releases the pages fetched for this segment, except a start page kept
                    // latched for the caller.
                    if( currPage1!=null && currPage1!=firstPage )
                        currPage1.releasePage();
                    if( currPage2!=null )
                        currPage2.releasePage();
                }              
            }                        
        }
        catch(dbexcpException de)
        {
            if( firstPage!=null )
            {
                firstPage.releaseLatchAndPage();
                firstPage = null;
            }

            throw de;
        }        
        return firstPage;
    }
    
    /**
     * Values stored through setTRNState. A transaction starts at TR_NEW, and setXA builds its XA
     * state with TR_PREPARED.
     */
    public static final int TR_NEW = 0;
    public static final int TR_PREPARED = 1;
    public static final int TR_COMMITTED = 2;
    public static final int TR_ROLLBACKED = 3;


    // Transaction ID
    private int         m_TransactionId;
    // Transaction Isolation Level
    private int         m_IsolationLevel;
    /**
     * 1 means read only, per isReadOnly.
     */
    private int         m_AccessMode;
    private int         m_DiagnosticsSize;

	// deferred page ids, keyed by the high byte of the page id
	private collxnHashtable m_DeferPageTable = new collxnHashtable();

    // LOB segments to be freed by this transaction
    private LinkedList m_LobPageFreeList = new LinkedList();

	// LSN of first log record
	private walLSN      m_FirstLSN;

    private boolean     m_FlushPages;

	// LSN of last log record
	private walLSN      m_LastLSN;

    // Backward scan LSN Cursor
    private walLSN      m_NextUndoLSN;
    /**
     * Innermost active top action, or null when none is active.
     */
    private transxnTopAction            m_TopAction = null;
    /**
     * Outermost top action. It is kept after it ends and reused by the next outermost start.
     */
    private transxnTopAction            m_RootTopAction = null;
    // LSN at beginning of statement
    private walLSN      m_StmtBeginLSN;

    // Locks granted so far
    private collxnHashtable             m_LockGrantedTable = new collxnHashtable();

	// List of Locked table accesses
	private HashMap m_LockedTabAccessMap = new HashMap();  //tableAccess

    // Save points added to this vector.
    private collxnVector savePoints = new collxnVector();

    /**
     * Starts true.
     */
    private boolean m_LogFlag = true;

    // tables with logging switched off
    private collxnVector m_LogsOffTables = null;
    // flush lobpages as well
    private collxnVector m_FlushLobPageIds;

    private collxnVector m_FlushPageIds;


    private
    bufferRange                             m_TransactionName = null;
    private boolean m_AlterFlag = false;

    private int trnState = TR_NEW;

    private transxnXABase m_XaBase = null;

    private walLSN prepareLSN;

    // To store prepareInfo
    private collxnVector preparedInfoVec;

    // TRIGGER STUFF =========================================
    private int m_TriggerRecursionCount = 0;
    private boolean m_TriggerDisabled = false;

    // DEFERRED STUFF ========================================
    private btreeTempBtree m_DCIndex;
    private tableTempTable m_DCTable;
    /**
     * Stays -1 until a session or setConstraintMode supplies a value.
     */
    private int m_ConstraintMode = -1;
	private collxnIntToIntHashtable m_ConstraintModeHash;
    /**
     * Counter handed out by getAndIncWriteOpNum.
     */
    private int m_WriteOpNum = 0;
	private lock m_WaitingLock = null;
	/**
	 * Set once, through setDeadlockVictim.
	 */
	private transxnBase m_IsDeadlockVictim;

    private int m_UpdateCount = 0;
    /**
     * Replaced by the constructor's session argument or by setSession.
     */
    private session m_Session;
    private boolean m_TxnModifiedReplicatedTables = false;

    /**
     * Log records queued by addToDeferLogVec. It is null until the first add or a setDeferLogVec
     * call.
     */
    private collxnVector m_DeferLogVec;
}
