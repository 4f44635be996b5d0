/*
 * Drops an index. execute resolves the owner and table from iT through PasswordHasher.lookupTable,
 * then resolves the index by the table position. It refuses when findIndexEntry reports an entry,
 * and for a precision-5 table it refuses while a lock-and-check finds that table active. Only then
 * does removeIndexEntry delete the catalog row and its flagged rows, and the table is dropped from
 * the current DefContextManager. setIndexSpec must supply iT before execute runs.
 */
package com.taldevex.dindex;

import com.taldevex.command.TransactionalCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.def.TokenHolder;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysFlaggedRecord;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.syscat.SysTableRefRemover;
import com.taldevex.table.TableStorage;

/**
 * DROP INDEX
 */
public class DropIndexCommand extends TransactionalCommand{

    private TokenHolder iT;

    public void execute() throws dbexcpException {

        SysColumnDef tDef = null;
        SysTableRef iDef = null;

        String qOwner = iT.getSchemaToken().getStringValue();
        String qTable = iT.getTableToken().getStringValue();

        if((tDef=PasswordHasher.lookupTable(qOwner,qTable))==null) {
            Object[] p = { qOwner, qTable };
            throw new dbexcpException(15009,p);
        }

        // The index name comes from the token returned by getSessionManager, not from the table
        // token.
        String qIndex = iT.getSessionManager().getStringValue();

        if((iDef=PasswordHasher.lookupIndex(tDef.getPosition(),qIndex))==null) {
            Object[] p = { qOwner, qTable, qIndex };
            throw new dbexcpException(15010,p);
        }

        if(PasswordHasher.findIndexEntry(tDef.getTableId(), tDef.getPosition(), qIndex)!=null) {
            Object[] p = { qIndex };
            throw new dbexcpException(15002,p);
        }

        // Temp table
        if (tDef.getPrecision() == 5)
        {
            // The lock is taken on the negated table position within the current transaction,
            // before the session's active-table check.
            TableStorage.tryLockWithTransaction(-1 * tDef.getPosition(),
                                      null,
                                      (byte)5,
                                      true,
                                      getTransaction());

            if (currentSessionManager().isTempTableActive(tDef.getPosition()))
            {
                // TEMP TABLE IS CURRENTLY IN USE
                Object[] p = { qOwner, qTable };
                throw new dbexcpException(25034,p);
            }
        }

        // Remove the index catalog entry
         removeIndexEntry(tDef.getPosition(),iDef.getSchemaId());

        // The cached definition is removed only after the catalog update has succeeded.
        DefContextManager.getCurrent().removeById(tDef.getTableId(),tDef.getPosition());
    }


    public TokenHolder getIndexSpec() {
        return iT;
    }

    /**
     * Remove the catalog entry of an index and the key column rows recorded for it.
     * @param fileid table position
     * @param indexid index id
     * @exception dbexcpException if the catalog update fails
     */
    public static void removeIndexEntry(int fileid, int indexid) throws dbexcpException {

        // When no record exists the method returns quietly, so repeating the removal for the same
        // ids is a no-op.
        SysTableRef ttD = PasswordHasher.findIndexRecord(fileid,indexid);
        if (ttD == null) {
            return;
        }

        SysTableRefRemover dR = new SysTableRefRemover(ttD);
        dR.delete();

        SysFlaggedRecord oD = new SysFlaggedRecord();
        oD.setTableId(fileid);
        oD.setColumnId(indexid);
        // The flagged rows are selected by the table position and index id set on the line above.
        oD.deleteRows(2);
    }

    public int getCommandId() {
        return 18;
    }

    public void setIndexSpec(TokenHolder iT) {
        this.iT = iT;
    }    

    private sessionManager currentSessionManager() {
        return sessionManager.getSessionManager();
    }
}
