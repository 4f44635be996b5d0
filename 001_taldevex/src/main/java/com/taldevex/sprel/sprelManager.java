/*
 * Defers freeing of LOB page chains and frees emptied table pages. When the internal space-release
 * catalog exists, addEntry records a chain as a catalog row, and releaseSpace later frees every
 * row whose LSN is older than the checkpoint manager's earliest LSN, inside one transaction it
 * starts itself. Without the catalog, addEntry frees the chain at once and releaseSpace does
 * nothing. freeTablePages walks a transaction's mode-6 locks and pulls sprelPageLock lists out of
 * the shared pageLocks table through the lock manager. It then frees the still-empty pages with
 * freeTablePage. Catalog scans and freeTablePages synchronize on this instance.
 */
package com.taldevex.sprel;

import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.lock.lockGranted;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.syscat.syscatTables;
import com.taldevex.table.tableControlPage;
import com.taldevex.table.tableRowHeaderPage;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

public class sprelManager
{

    /**
     * End-page value meaning the chain is a single page; freeLobPageChain then frees only the
     * start page.
     */
    public static final int NOPAGE = 0;

    private boolean enabled = false;
    /**
     * Shared with lockManager.removePageLock, which hands back the sprelPageLock list for a lock;
     * freeTablePages empties it after each run.
     */
    private  collxnIntToObjHashtable pageLocks = new collxnIntToObjHashtable( 100 );
    //if the catalog table independently exists in the database
    private boolean spaceRelInternalCatalogExists = true; 

    /**
     * Each database holds its own instance, reached through the current session's database.
     */
    public static sprelManager getSprelManager() throws dbexcpException
    {
        return sessionManager.getCurrentDatabase().getSprelManager();
    }

    public void setSpaceRelInternalCatalogExists(boolean existsExternally)
    {
        // When false, addEntry frees chains immediately and releaseSpace returns without scanning.
        spaceRelInternalCatalogExists = existsExternally;
    }

    public syscatIntSpaceRel createEntry( int filenum,
                                          int fileoffset,
                                          int cpid, 
                                          int pid,
                                          int type, 
                                          int count,
                                          int nchunks,
                                          int offset,
                                          String schemaName,
                                          boolean lob )
    throws dbexcpException
    {
        int _lob = 0;
        if( lob )
            _lob = 1;
        // A page id equal to the control page id is stored as 0, e.g. cpid=7, pid=7 records 0; the
        // lob flag is stored as 1 or 0.
        return new syscatIntSpaceRel( filenum,
                                      fileoffset,
                                      cpid, 
                                      (pid==cpid)?0:pid,
                                      type, 
                                      count,
                                      nchunks,
                                      offset,
                                      schemaName,
                                      _lob,
                                      0 );
    }

    //not synchronized
    //physically adds the row to syscatIntSpaceRel, or frees the
    //lob page chain right away when there is no catalog
    public void addEntry( syscatIntSpaceRel je )
    throws dbexcpException
    {
        // Without the catalog there is nowhere to defer the release, so the chain is freed now.
        if( !spaceRelInternalCatalogExists )
            freeLobPageChain( je.getStartPage(), je.getEndPage() );
        else
        {

            // A false insertRow is treated as a duplicate start page: the detail is logged and
            // error 25033 is thrown.
            if( !je.insertRow(false) )
            {
                String msg = " Error in add lob entry for space release "
                    + ". Attempting to add  a lob page chain with start page page id "
                    + je.getStartPage()
                    + " that has already been added.";
                dbexcpException dbe =
                    new dbexcpException( 25033,
                                         " Two lob page chains have the same start page id" );
                sessionManager.getSessionManager().printErrorInfo( msg, dbe );
                throw dbe;
            }
        }
    }

    //not synchronized
    public void releaseSpace(String sessionName)
        throws dbexcpException
    {
        // With no current session, a session named sessionName is created just for the release and
        // deleted afterwards.
        if( sessionManager.getCurrentSession() == null )
        {
            sessionManager.getSessionManager().addSession( sessionName );
            releaseSpace();
            sessionManager.getSessionManager().deleteSession(false);
        }
        else
            releaseSpace();
    }
    //not synchronized
    public void releaseSpace()
    throws dbexcpException 
    {
        // The checkpoint's earliest LSN is the cutoff; a null cutoff means nothing is released
        // yet.
        walLSN wallSN = ckpointManager.getCheckPointManager().getUnisyncEarliestLSN();
        if( !spaceRelInternalCatalogExists || (wallSN == null) )
            return;
        // Same monitor as deleteEntry and the synchronized methods, so catalog scans and deletes
        // do not interleave.
        synchronized(this)
        {
            syscatIntSpaceRel cat = new syscatIntSpaceRel();
            boolean startedTxn = false;
            try
            {
                cat.start();
                while( cat.next() )
                {
                    walLSN lastLSN = new walLSN( cat.getLsnFileNum(), cat.getLsnBytesOffset() );
                    // Only rows strictly older than the cutoff are released; a row whose LSN
                    // equals the cutoff stays for a later call.
                    if( lastLSN.compareTo( wallSN ) < 0 )
                    {
                        // The transaction starts lazily, so a scan with no eligible rows starts
                        // and commits nothing.
                        if( startedTxn == false )
                        {
                            transxnManager.getTxnManager().condStartTransaction();
                            startedTxn = true;
                        }
                        switch( cat.getPageType() )
                        {
                        case 14:
                            releaseBlobSpace( cat );
                            break;
                        // Unknown types still have their row deleted, so they are logged once
                        // rather than on every scan.
                        default:
                            deleteEntryRow( cat );
                            sessionManager.printErrorInfo("Error in sprel, unknown type: "+cat.getPageType());
                        }
                    }
                }
            }
            finally
            {
                // Runs even if a release throws, so scan resources are freed and a started
                // transaction is committed.
                cat.releaseResources();
                if (startedTxn)
                    new transxnCommit().execute();
            }
        }
    }

    /**
     * Collects pages from every mode-6 lock of txn, skips tables no longer in the catalog and
     * pages that hold rows again, then frees the rest once the loop ends.
     */
    public synchronized void freeTablePages( transxnBase txn, boolean modeTable )
        throws dbexcpException
    {
        tableRowHeaderPage rhPage = null;
        sprelPageLock spl = null;
       
        collxnVector v = null;

        lockManager lockmgr = lockManager.getLockManager();
        collxnIEnumerator e = txn.getLockGrantedEnum();
        while (e.hasMoreElements())
        {
            lockGranted lg = (lockGranted)(e.nextElement());
            
            if (lg.getMode() != 6)
                continue;
           
            //remove the page lock
            spl = (sprelPageLock)(lockmgr.removePageLock(txn, lg.getLock(), pageLocks, lg));

            if (lg.getLockKey().isTableKey())
            {
                //make sure the table exists (it could have just been deleted)
                syscatTables table = new syscatTables();
                table.start();
                 
                boolean foundTable = false;   
                while (table.next())
                {
                    // A table is matched by its first page id against the lock key's table id.
                    if (table.getFirstPage() == lg.getLockKey().getTableId())
                    {
                        foundTable = true;
                        break;
                    }
                }
                table.releaseResources();
                
                if (!foundTable)
                    continue;
            }
            
            while ( spl != null )
            {
                //check to see if page is still empty - could have filled up
                rhPage = tableStatic.getRowHeaderPage(spl.getPageId());
                try
                {
                    if (rhPage.getNumberOfRows() != 0)
                    {
                        spl = (sprelPageLock)(spl.getNext());
                        continue;
                    }
                }
                finally
                {
                    // Released in finally so the pin is dropped whether the page is skipped or
                    // kept.
                    rhPage.releasePage();
                }

                if (!lg.getLockKey().isTableKey())
                {
                    //start at the head of the list and get rid of all
                    //the page locks held for this table
                    lockGranted pageLg = ((lockGranted)(lg.getPrev())) == null
                        ? lg : (lockGranted)(lg.getPrev());
                    while (pageLg != null)
                    {
                        lockmgr.releaseLock(txn, pageLg.getLockKey(), (byte) -6);
                        pageLg = (lockGranted)(pageLg.getNext());
                    }
                }
                       
                if (v == null)
                    v = new collxnVector(100);
                v.addElement( spl );
            
                spl = (sprelPageLock)(spl.getNext());    
            }
        }
           
        //clear out the page locks after the referenced locks are destroyed
        pageLocks.clear();
       
        //now free the collected empty pages
        if (v != null)
        {
            for (int i = 0; i < v.size(); i++)
            {
                spl = (sprelPageLock)(v.elementAt(i));
                freeTablePage(spl.getPageId(), spl.getControlPageId(), modeTable);
            }
        }
    }
   
    /**
     * Tries the reorg latch in mode 2 up to 1002 times, since the do-while tests i++ <= 1000 after
     * each try. Emptiness is rechecked before every free or retry. If the latch is never won, the
     * method returns without freeing.
     */
    public void freeTablePage( int pid, int cpid, boolean modeTable )
        throws dbexcpException
    {
        tableRowHeaderPage rhPage = null;
        tableControlPage   cPage  = null;
        boolean reorgLatch = false;
        try 
        {
            rhPage = tableStatic.getRowHeaderPage( pid );
            cPage  = tableStatic.getControlPage  ( cpid );
            
            int i = 0;
            do
            {
                if (rhPage.tryGetReorgLatch( (byte) 2 ))
                {
                    //got the latch, start freeing
                    reorgLatch = true;
                    // Rechecked under the latch, since the page may have gained rows or locks
                    // while waiting.
                    if (!isPageReleasable(rhPage, cpid))
                        return;
                    // The second argument is the inverse of modeTable.
                    rhPage.freeRHPGroup( cPage , !modeTable );
                    return;
                }
                
                //make sure page is empty
                if (!isPageReleasable(rhPage, cpid))
                    return;
                
                // Yields so the latch holder can finish before the next try.
                Thread.yield();
            }
            while (i++ <= 1000);
        }
        finally
        {
            // Frees the control page, the latch only if it was taken, then the row header page.
            if (cPage != null)
                cPage. releasePage();
            
            if (rhPage != null) 
            {
                if (reorgLatch)
                    rhPage.releaseReorgLatch();
                rhPage.releasePage();
            }
        }
    }

    /**
     * Deletes every catalog row whose control page id equals pageId, so duplicates are all
     * removed.
     */
    public void deleteEntry(int pageId) 
        throws dbexcpException
    {
        synchronized( this ) { 
            syscatIntSpaceRel cat = new syscatIntSpaceRel();
            try
            {
                cat.start();
                while (cat.next())
                {
                    if (cat.getControlPageId() == pageId) 
                    {
                        cat.deleteRow(false);
                    }
                }
            }
            finally
            {
                cat.releaseResources();
            }
        } 
    }

    /**
     * Starts from the sessions' earliest LSN; with bCheckpointNow, the earlier of that and the
     * checkpoint LSN wins, and a null on one side yields the other. E.g. session 5:100 and
     * checkpoint 4:900 give 4:900.
     */
    private walLSN getReleaseLSN(boolean bCheckpointNow)
    throws dbexcpException 
    {
        walLSN retval = sessionManager.getSessionManager().getEarliestLSN();
        if( bCheckpointNow == false )
            return retval;
        walLSN wallSN = ckpointManager.getCheckPointManager().getUnisyncEarliestLSN();
        if( wallSN != null )
        {
            if( retval == null )
            {
                retval = wallSN;
            }
            else
            {
                if( wallSN.compareTo(retval) < 0 )
                    retval = wallSN;
            }
        }
        return retval;
    }

    /**
     * Pins the start page, plus the end page when it is not 0, then deletes the row and frees the
     * page or chain. Needs a current transaction, which releaseSpace starts before calling it.
     */
    public void releaseBlobSpace( syscatIntSpaceRel je )
    throws dbexcpException 
    {
        dpageDataPage startPage = dpageDataPage.getdPage( je.getStartPage() );
        dpageDataPage endPage   = null;
        //if only one data page then don't grab another data page
        if( je.getEndPage() != 0 )
            endPage = dpageDataPage.getdPage( je.getEndPage() );
        // The top action groups the row delete with the page free inside the current transaction.
        transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
        deleteEntryRow( je );
        if( endPage == null )
            startPage.freePage();
        else{
            startPage.freePageChain( endPage );
        }
        transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
        // Pins are released only after the top action ends.
        startPage.releasePage();
        if( endPage !=  null )
            endPage.releasePage();
    }

    private void deleteEntryRow( syscatIntSpaceRel je )
    throws dbexcpException
    {
        je.deleteRow(false);
    }

    private void freeLobPageChain( int startPage, int endPage )
    throws dbexcpException 
    {
        // Same freeing as releaseBlobSpace, but with no catalog row and no top action.
        dpageDataPage p1 = dpageDataPage.getdPage(startPage);
        if( endPage == NOPAGE )
        {
            p1.freePage();
        }else{
            dpageDataPage p2 = dpageDataPage.getdPage(endPage);
            p1.freePageChain(p2);
            p2.releasePage();
        }
        p1.releasePage();
    }

    /**
     * A page is releasable only if it has no rows, its next page id is not cpageid, and the lock
     * manager reports no lock on it.
     */
    private boolean isPageReleasable( tableRowHeaderPage rhPage, int cpageid )
    {
        if (rhPage.getNumberOfRows() != 0)
            return false;
       
        //a page whose next id is the given page id is not released
        if (rhPage.getNextPageId() == cpageid)
            return false;

        if (lockManager.getLockManager().isPageLocked(rhPage.getPageId()))
            return false;

        return true;
    }
}
