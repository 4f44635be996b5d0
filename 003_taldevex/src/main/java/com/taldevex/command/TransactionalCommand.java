/*
 * Base class for commands that write. execute only starts a transaction when needed and rejects a
 * read-only one. fetchRows and fetchRange always fail, with errors 25002 and 25003, getUpdateCount
 * returns 0 and finish does nothing. releaseLock returns a nonzero tag to the current file id map.
 */
package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileIdMap;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public abstract class TransactionalCommand extends AbstractCommand
{
    public void execute() throws dbexcpException
    {
        beginWriteTransaction();
    }

    public collxnIEnumerator fetchRows(int count) throws dbexcpException
    {
        throw new dbexcpException(25002);
    }

    public collxnIEnumerator fetchRange(int begin, int end)
            throws dbexcpException
    {
        throw new dbexcpException(25003);
    }

    public int getUpdateCount() throws dbexcpException
    {
        return 0;
    }

    public void finish()
    {

    }

    protected void beginWriteTransaction() throws dbexcpException
    {
        // The transaction is started conditionally before its read-only flag is read. This way
        // getTransaction sees either the transaction just started or the one already open.
        transxnManager.getTxnManager().condStartTransaction();
        boolean readOnly = getTransaction().isReadOnly();
       if(readOnly){
            throw new dbexcpException(25417);
        }
    }

    protected void releaseLock(int tag, transxnBase xact)
            throws dbexcpException
    {
        // A tag of 0 returns without touching the file id map.
        if (tag == 0)
        {
            return;
        }
        FileIdMap.getCurrent().releaseFileId(tag);
    }
}
