package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Base for DDL commands: no result set, so describe and fetch throw and the count is 0.
 */
public abstract class commandDDL
    extends commandBase
{

    public void execute()
        throws dbexcpException
    {
        // Subclasses extend executeDDL and call it first, so the transaction check runs before any
        // catalog change.
        executeDDL();
    }

    // Adds a non-zero page size to the catalog.
    protected void addPageSizeToCatalog(int pageSize, transxnBase txn)
        throws dbexcpException
    {
        // Zero means no explicit page size, so the catalog is left unchanged.
        if (pageSize==0)
        {
            return;
        }
        else
        {
            fileIdMapManager.getFileIdMapManager().addPageSizeToCatalog(pageSize);
        }    
    }

    /*
     * Public Method to describe the item
     * In CommandDDL : This throws as there is no result set that a
     * DDL statement can return
     */
    public collxnIEnumerator describe(int stmtId)
        throws dbexcpException
    {
        throw new dbexcpException(dbexcpException.dbexcpRTEDescribe);
    }

    /*
     * Public Method to fetch an item from the result set
     * In CommandDDL : This throws as there is no result set that a
     * DDL statement can return
     *
     */
    public collxnIEnumerator fetch(int beginPosition, int numberOfRows)
        throws dbexcpException
    {
        throw new dbexcpException(dbexcpException.dbexcpRTEFetch);
    }

    /**
     * Returns 0 because DDL has no result set.
     */
    public int getResultSetCount()
        throws dbexcpException
    {
        return 0;
    }

    /**
     * Intentionally blank.
     */
    public void releaseResources()
    {
        // DDL currently doesn't use resources
    }

    protected void executeDDL()
        throws dbexcpException
    {
        // A transaction must exist before its read-only flag can be checked.
        transxnManager.getTxnManager().condStartTransaction();
        // DDL is not allowed in a read-only transaction.
        if (getCurrentTransaction().isReadOnly())
        {                       
            // The same error code is used for DML against a read-only transaction.
            throw new dbexcpException(dbexcpException.dbexcpStmtNotAllowed);
        }           
    }

    private void setTopAction()
    {
        transxnManager.getTxnManager().setTopAction();
    }
    
    private void writeTopActionClr()
    {
    }
}
