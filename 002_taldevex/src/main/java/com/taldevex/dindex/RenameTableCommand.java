/*
 * Drops an index named by schema, table and index tokens. It first finds the table and then the
 * index entry, with each lookup failing with its own error. It rejects a name that findEntryByName
 * also finds for the table. A table whose id is 5 is locked and must have no active temp-table
 * session. Only then are the index metadata removed and the table's cached definition evicted.
 */
package com.taldevex.dindex;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.def.ParseTokenHolder;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.IndexDropper;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.SysConstraintRow;

public class RenameTableCommand extends Command
{

    public void execute() throws dbexcpException
    {
        String s1 = indexDef.getSchemaToken().getStringValue();
        String s2 = indexDef.getTableToken().getStringValue();
        IndexColumnDescriptor tableEntry;
        if((tableEntry = SystemCatalog.findTableByNames(s1, s2)) == null)
        {
            Object args[] = {
                s1, s2
            };
            throw new dbexcpException(15009, args);
        }
        String s3 = indexDef.getIndexToken().getStringValue();
        IndexEntry indexEntry;
        if((indexEntry = SystemCatalog.findKeyEntryByName(tableEntry.getSchemaId(), s3)) == null)
        {
            Object args[] = {
                s1, s2, s3
            };
            throw new dbexcpException(15010, args);
        }
        if(SystemCatalog.findEntryByName(tableEntry.getObjectId(), tableEntry.getSchemaId(), s3) != null)
        {
            Object args[] = {
                s3
            };
            throw new dbexcpException(15002, args);
        }
        // Only for table id 5, lock mode 6 is obtained on a key built from the negated schema id,
        // so schema id 42 gives key -42. The drop then fails if that table is active in any
        // session.
        if(tableEntry.getTableId() == 5)
        {
            LockManager.getCurrent().lockConvert(getCurrentTransaction(), new LockKey(tableEntry.getSchemaId() * -1), (byte)6, true, false);
            if(sessionManager.getSessionManager().isTempTableActive(tableEntry.getSchemaId()))
            {
                Object args[] = {
                    s1, s2
                };
                throw new dbexcpException(25034, args);
            }
        }
        // Metadata are removed before the cache entry is evicted, so both steps run only after
        // every check has passed.
        removeIndexMetadata(tableEntry.getSchemaId(), indexEntry.getSchemaId());
        DefCache.getCurrent().remove(tableEntry.getObjectId(), tableEntry.getSchemaId());
    }

    public ParseTokenHolder getIndexDef()
    {
        return indexDef;
    }

    /**
     * Returns quietly when no index entry matches (i, j). Otherwise the entry is handed to an
     * IndexDropper.
     */
    public static void removeIndexMetadata(int i, int j) throws dbexcpException
    {
        IndexEntry indexEntry;
        if((indexEntry = SystemCatalog.findKeyEntryByIndex(i, j)) == null)
        {
            return;
        } else
        {
            (new IndexDropper(indexEntry)).drop();
            SysConstraintRow connstributeRow = new SysConstraintRow();
            connstributeRow.setObjectId(i);
            connstributeRow.setOwnerId(j);
            connstributeRow.setColumnCount(2);
            return;
        }
    }

    public int getCommandId()
    {
        return 18;
    }

    public RenameTableCommand()
    {
    }

    public void setIndexDef(ParseTokenHolder tb)
    {
        indexDef = tb;
    }

    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

    private ParseTokenHolder indexDef;
}
