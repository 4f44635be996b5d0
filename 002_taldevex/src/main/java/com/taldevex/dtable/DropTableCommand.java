/*
 * Carries out DROP TABLE against the system catalog. execute finds the table by name, locks it (a
 * temporary table by its negated id, any other through its StorageInfo), then re-reads the
 * descriptor. It then removes triggers, checks and locks every table whose constraint entries
 * refer to this one, and calls dropTable. dropTable strips constraints, indexes, dependents and
 * column rows, deletes the table, audits the drop and evicts it from DefCache. The restrict flag,
 * true unless the parser clears it, flows through every step: when false, triggers, referring
 * constraints or dependents make the drop fail, and when true they are removed. setObjectName must
 * run before execute or either token getter, since objectName is only assigned there.
 */
package com.taldevex.dtable;

import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefCache;
import com.taldevex.def.TableNameHolder;
import com.taldevex.dindex.RenameTableCommand;
import com.taldevex.dtrigger.DependencyRecorder;
import com.taldevex.dview.ColumnNullability;
import com.taldevex.lock.LockManager;
import com.taldevex.lock.LockKey;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.TableDropper;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.IndexDescriptor;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.ConstraintEntry;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SysColumnInfo;
import com.taldevex.syscat.SysColumnRow;
import com.taldevex.syscat.SysIndexColumnRow;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableAuditor;
import com.taldevex.table.TempTableStore;
import com.taldevex.table.TableEnumerator;
import com.taldevex.transxn.transxnBase;

public class DropTableCommand extends Command
{
    /**
     * When false, the drop stops with an error if triggers, non-local referring constraints, view
     * dependents or procedure dependents exist; when true, those objects are deleted along with
     * the table.
     */
    private boolean restrict;
    /**
     * Supplies both the schema (correlation) token and the table token; it stays null until
     * setObjectName, so the getters and execute would throw NullPointerException before then.
     */
    private TableNameHolder objectName;

    public DropTableCommand(){ restrict = true; }

    public int getCommandId(){ return 21; }

    public void setRestrict(boolean flag){ restrict = flag;}

    public void setObjectName(TableNameHolder name)
    {
        objectName = name;
    }

    public parseToken getSchemaToken()
    {
        return objectName.getCorrelationName();
    }

    public parseToken getTableToken()
    {
        return objectName.getTableName();
    }

    /**
     * dropTriggers for {schemaId, objectId}
     */
    public void dropTriggers(int schemaId, int objectId) throws dbexcpException
    {
        // Delegates to removeTriggers, so callers get the same restrict check: with restrict
        // false, any trigger raises 15094 instead of being dropped.
        removeTriggers(schemaId, objectId);
    }

    /**
     * deletes the column row of the given name for descr
     */
    public void deleteColumnRow(IndexColumnDescriptor descr, String name) throws dbexcpException
    {
        // The probe is keyed by the descriptor's schema id set as object id, the same keying
        // removeTableDefinitionRows uses, plus the column name, so only that one named row is
        // deleted.
        ColumnDescriptor cde = new ColumnDescriptor();
        cde.setObjectId(descr.getSchemaId());
        cde.setName(name);
        cde.delete();
    }

    public void execute() throws dbexcpException
    {
        // The statement begin point is recorded on the transaction before any lookup or catalog
        // change, ahead of the catch block that discards the statement on failure.
        transxnBase xnbase = getTransaction();
        xnbase.setStmtBeginLSN();

        try
        {
            String schemaName = objectName.getCorrelationName().getStringValue();
            String aIbName = objectName.getTableName().getStringValue();

            // find the descriptor
            IndexColumnDescriptor descr = SystemCatalog.findTableByName(
                    schemaName, aIbName);
            // Error 15009 carries the schema and table names as arguments, so the message names
            // what was not found.
            if (descr == null)
            {
                Object args[] = { schemaName, aIbName };
                throw new dbexcpException(15009, args);
            }

            TempTableStore enumer = null;

            // Only this temporary-table branch assigns enumer, so the release after the drop
            // happens only for these tables.
            if (descr.getTableId() == 5)
            {
                // lock the temp table by its negated id
                LockManager.getInstance().lock(xnbase, new LockKey(descr.getSchemaId()*(-1)), (byte) 6, true, false);
                // a temp table that is still active cannot be dropped
                if ((getSessionManager().isTempTableActive(descr.getSchemaId() ) ) )
                {
                    Object args[] = { schemaName, aIbName };
                    throw new dbexcpException(25034, args);
                }

                // the in-memory store of the temp table is released after the drop
                if (descr.getPrecision() == 2)
                    enumer = BTreeEnumerator.forTable(descr.getSchemaId() );
                else
                    enumer = TableEnumerator.forTable(descr.getSchemaId() );
            }
            else
            {
                // Ordinary tables are locked through their storage, keyed by the descriptor's
                // ordinal, in the same mode 6 later used for each referring table.
                StorageInfo storageInfo = new StorageInfo(descr.getOrdinal());
                storageInfo.lock((byte) 6, xnbase);
            }

            //Re-get the descriptor after the storage lock is acquired
            descr = SystemCatalog.findTableByName(schemaName, aIbName);
            // The lock may have waited on another statement, so the table is looked up again; if
            // it disappeared meanwhile, the same 15009 error is raised rather than working on a
            // stale descriptor.
            if (descr == null)
            {
                Object args[] = { schemaName, aIbName };
                throw new dbexcpException(15009, args);
            }

            // A table whose table id is 3 is refused outright with 15066, which takes no
            // arguments.
            if(descr.getTableId() == 3)
            {
                throw new dbexcpException(15066);
            }

            // These ids are resolved by name separately from descr. Triggers are removed before
            // any constraint check, so a later error still reaches the catch block, which discards
            // the statement.
            int schemaId = SystemCatalog.getEntryIdOfName(schemaName);
            int objectId = SystemCatalog.getTableIdByName(schemaName, aIbName);
            removeTriggers(schemaId, objectId);

            // With restrict false, every referring entry must be local, meaning its ref schema id
            // equals its own object id. Example: 3 entries of which 2 are local give num 2, which
            // is not 3, so 15002 is raised. With restrict true, no check is made.
            collxnVector constraints = collectConstraints(descr);
            if ( ! constraints.isEmpty() && ! restrict)
            {
                // if all constraints are local then go on
                int num = 0;
                collxnIEnumerator e = constraints.elements();
                while(e.hasMoreElements())
                {
                    IndexEntry idxe = (IndexEntry) e.nextElement();
                    if (idxe.getRefSchemaId() == idxe.getObjectId())
                        num++;
                }
                if (num != constraints.size())
                {
                    Object args[] = { aIbName };
                    throw new dbexcpException(15002, args);
                }
            }

            // Each referring table's storage is locked before the drop. The second getTableOrThrow
            // re-reads that table after the lock, so a table removed while waiting raises 15009.
            collxnIEnumerator e = constraints.elements();
            while(e.hasMoreElements())
            {
                IndexEntry idxe = (IndexEntry) e.nextElement();
                StorageInfo childInfo = new StorageInfo( getTableOrThrow(
                        idxe.getSchemaId(), idxe.getObjectId()).getOrdinal());
                childInfo.lock((byte) 6, xnbase);
                getTableOrThrow(idxe.getSchemaId(), idxe.getObjectId()); // check table exists
            }

            // The temporary table's in-memory store is released only after dropTable succeeds; on
            // an exception this line is skipped.
            dropTable(descr);

            if(enumer != null)
                enumer.release();

        } catch (dbexcpException e)
        {
            // Only dbexcpException is caught here; other exceptions propagate without
            // discardStatement being called.
            RecoveryManager.getInstance().discardStatement();
            throw e;
        }
    }

    /**
     * collectConstraints: the constraint entries that refer to descr
     */
    private collxnVector collectConstraints(IndexColumnDescriptor descr) throws dbexcpException
    {
        // An empty IndexEntry probe reads the stored entries with selection mode 0, and
        // filterConstraints keeps those pointing at descr.
        return filterConstraints(descr, (new IndexEntry()).selectRows(0));
    }

    /**
     * filterConstraints so that only those referring to descr are retained
     */
    private collxnVector filterConstraints(IndexColumnDescriptor descr,
            collxnVector constraints) throws dbexcpException
    {
        collxnVector list = new collxnVector();
        collxnIEnumerator e = constraints.elements();
        while(e.hasMoreElements())
        {
            IndexEntry entry = (IndexEntry) e.nextElement();
            // An entry refers to descr when its ref schema id equals descr's schema id; an empty
            // input gives an empty list.
            if (entry.getRefSchemaId() == descr.getSchemaId())
                list.addElement(entry);
        }
        return list;
    }

    /**
     * removeTriggers for {schemaId, objectId, restrict}
     */
    private void removeTriggers(int schemaId, int objectId)
    throws dbexcpException
    {
        // Triggers are found by object id alone. With restrict false, the presence of any trigger
        // raises 15094 before anything is dropped; otherwise each is dropped through one shared
        // DependencyRecorder, and no triggers means no work.
        collxnIEnumerator e = SystemCatalog.getTriggerEntries(objectId);
        if (e.hasMoreElements() && ! restrict)
        {
            Object args[] = { SystemCatalog.getTableNameById(schemaId, objectId) };
            throw new dbexcpException(15094, args);
        }

        DependencyRecorder recorder = new DependencyRecorder();
        while(e.hasMoreElements())
        {
            SysTableEntry t = (SysTableEntry) e.nextElement();
            recorder.dropTrigger(t.getObjectId(), t.getOrdinal());
        }
    }

    /**
     * @return the table descriptor given the {object_id, schema_id}
     * @throws dbexcpException if the table is not found
     */
    private IndexColumnDescriptor getTableOrThrow(int objectId, int schemaId)
    throws dbexcpException
    {
        IndexColumnDescriptor probe = new IndexColumnDescriptor();
        probe.setObjectId(objectId);
        probe.setSchemaId(schemaId);

        // When nothing is found, both ids are passed as strings for the 15009 message, since no
        // names are available here.
        IndexColumnDescriptor desc = SystemCatalog.findTableById(objectId, schemaId);
        if (desc == null)
        {
            String args[] = { Integer.toString(objectId),
                Integer.toString(schemaId) };
            throw new dbexcpException(15009, args);
        }
        return desc;
    }

    /**
     * dropTable for descriptor
     */
    private void dropTable(IndexColumnDescriptor descr) throws dbexcpException
    {
        int objectId = descr.getObjectId();
        int schemaId = descr.getSchemaId();

        // get the constraints of this table
        collxnIEnumerator e = SystemCatalog.getTypedEntries(objectId, schemaId).elements();

        // drop each constraint
        while(e.hasMoreElements())
        {
            ConstraintDescriptor2 csde = (ConstraintDescriptor2) e.nextElement();
            dropConstraint(descr, csde.getName(), csde.getOrdinal(), csde.getType(), restrict);
        }

        // now the other indices can be dropped, too
        IndexDescriptor ide = new IndexDescriptor();
        // Remaining indexes are selected with the table's schema id set as object id; each is
        // dropped by that id and the index's own schema id, and the enumeration's resources are
        // released after the loop.
        ide.setObjectId(schemaId);
        e = ide.selectRows(1).elements();
        while(e.hasMoreElements())
        {
            IndexDescriptor idd = (IndexDescriptor) e.nextElement();
            RenameTableCommand.dropIndex(schemaId, idd.getSchemaId());
        }
        e.releaseResources();

        // Dependent checks run only when the database boot pass is 0; during any other boot pass,
        // nullability, view and procedure dependents are left untouched.
        if (sessionManager.getCurrentDatabase().getBootPass() == 0)
        {
            ColumnNullability.dropDependents(objectId, schemaId, -1, restrict);
            checkNoViewDependents(objectId, schemaId, restrict);
            checkNoProcedureDependents(objectId, schemaId, restrict);
        }

        // delete the columnnames
        removeTableDefinitionRows(descr);

        // drop the table
        if (descr.getPrecision() == 2
                || descr.getTableId() == 5)
            descr.delete();
        else
            (new TableDropper(descr)).drop();

        // log the drop to the auditor
        TableAuditor tAuditor = new TableAuditor();
        // The audit record takes the schema and table names from the parsed tokens rather than
        // from descr, together with the schema id.
        tAuditor.log((byte) 34,
            objectName.getCorrelationName().getStringValue(), objectName.getTableName().getStringValue(), schemaId);

        // remove it from the cache
        DefCache.getCurrent().remove(objectId, schemaId);
    }

    /**
     * deletes the column rows of the table
     */
    private void removeTableDefinitionRows(IndexColumnDescriptor descr) throws dbexcpException
    {
        // Column rows are matched with selection mode 1 by the table's schema id set as object id,
        // which deletes every column row of the table at once.
        ColumnDescriptor cde = new ColumnDescriptor();
        cde.setObjectId(descr.getSchemaId());
        cde.deleteMatching(1);
    }

    /**
     * checkNoViewDependents has dependents ?
     */
    public static void checkNoViewDependents(int fid, int owner,
        boolean restrict) throws dbexcpException
    {
        // The probe sets owner to fid and ordinal to owner. The else belongs to the inner if, so
        // rows are deleted only when matches exist and restrict is true; with no matches nothing
        // happens, and with restrict false error 15082 is raised.
        SysColumnInfo cnde = new SysColumnInfo();
        cnde.setOwnerId(fid);
        cnde.setOrdinal(owner);

        if (cnde.selectRows(2).size() > 0)
            if (! restrict)
                throw new dbexcpException(15082);
            else
                cnde.deleteMatching(2);
    }

    /**
     * checkNoProcedureDependents for fid/owner
     */
    public static void checkNoProcedureDependents(int fid, int owner,
            boolean restrict) throws dbexcpException
    {
        // Works like checkNoViewDependents but on SysColumnRow, keyed by object id and owner id,
        // and raises 15083 when restrict is false.
        SysColumnRow cnde = new SysColumnRow();
        cnde.setObjectId(fid);
        cnde.setOwnerId(owner);

        if (cnde.selectRows(2).size() > 0)
            if (! restrict)
                throw new dbexcpException(15083);
            else
                cnde.deleteMatching(2);
    }

    /**
     * @return sessionManager
     */
    private sessionManager getSessionManager()
    {
        // The instance comes from the static sessionManager accessor each time rather than being
        // stored.
        return sessionManager.getSessionManager();
    }
    /**
     * isConstraintReferenced ?
     * @param ownerId ownerId for the {keyname, fid}
     * @param fid fid for the {keyname, fid}
     * @param IndexOrdinal ordinal of the index
     * @param keyOrdinal ordinal of the constraint
     * @return true if the index is still needed
     */
    private boolean isConstraintReferenced(int ownerId, int fid,
            int IndexOrdinal, int keyOrdinal) throws dbexcpException
    {
        // index kinds 1 and 2 are always kept
        IndexDescriptor keyEntry = SystemCatalog.findKeyEntryByIndex(fid, IndexOrdinal);
        // When no key entry exists for the index, the decision falls through to the scan of the
        // table's other constraints.
        if (keyEntry != null)
        {
            int slot = keyEntry.getPageSlot();
            if (slot == 1
                    || slot == 2)
                return true;
        }

        // any other constraint on this table
        collxnIEnumerator e = SystemCatalog.getFieldEntries(ownerId, fid);
        // Example: constraints with ordinals 4 and 7 both use index 2; when dropping 4, constraint
        // 7 gives index ordinal 2, which matches, so true is returned and the index is kept. With
        // no other match, false is returned.
        while(e.hasMoreElements())
        {
            ConstraintDescriptor2 csde = (ConstraintDescriptor2) e.nextElement();
            // skip the constraint itself
            if (csde.getOrdinal() == keyOrdinal)
                continue;
            IndexEntry idxe = SystemCatalog.getIndexKey(ownerId, fid,
                    csde.getOrdinal());
            // another constraint uses the same index
            if (idxe != null && idxe.getIndexOrdinal() == IndexOrdinal)
                return true;
        }
        return false;
    }
    /**
     * dropConstraintsNamed: drops the constraints referencing the key orginalName of descr
     */
    private void dropConstraintsNamed(IndexColumnDescriptor descr,
            String orginalName, boolean restrict)
    throws dbexcpException
    {
        // With restrict false, any constraint referring to this key raises 15002 with the table's
        // name, before anything is deleted.
        collxnVector constraints = findConstraintsByName(descr, orginalName);
        if ( ! constraints.isEmpty() && ! restrict)
        {
            Object args[] = { descr.getName() };
            throw new dbexcpException(15002, args);
        }

        if ( ! constraints.isEmpty())
        {
            collxnIEnumerator e = constraints.elements();
            while(e.hasMoreElements())
            {
                // For each referring entry, its index is dropped unless still in use, the entry is
                // deleted, and then only the first constraint row whose ordinal equals the entry's
                // key ordinal, along with its column rows, is removed.
                IndexEntry idxe = (IndexEntry) e.nextElement();

                if ( ! isConstraintReferenced(idxe.getSchemaId(), idxe.getObjectId(),
                    idxe.getIndexOrdinal(), idxe.getKeyOrdinal()))
                    // no references to that index, drop it
                    RenameTableCommand.dropIndex(idxe.getObjectId(), idxe
                            .getIndexOrdinal());

                idxe.delete();// now, kill that pair

                // remove the matching constraint rows
                collxnIEnumerator e1 = SystemCatalog.getTypedEntries(
                        idxe.getSchemaId(), idxe.getObjectId()).elements();
                while(e1.hasMoreElements())
                {
                    ConstraintDescriptor2 csde1 = (ConstraintDescriptor2) e1.nextElement();
                    if (csde1.getOrdinal() != idxe.getKeyOrdinal())
                        continue;

                    csde1.deleteMatching(4);

                    // and its column rows
                    SysIndexColumnRow ced = new SysIndexColumnRow();
                    ced.setObjectId(csde1.getObjectId());
                    ced.setOwnerId(csde1.getSchemaId());
                    ced.setPosition(csde1.getOrdinal());
                    ced.deleteMatching(3);
                    break;
                }
            }
        }
    }
    /**
     * dropConstraint and its unique index and system_table_names too
     */
    public void dropConstraint(IndexColumnDescriptor tabledesc,
            String orginalName,int ordinal, String type, boolean restrict)
    throws dbexcpException
    {
        // Constraints referring to a primary or unique key are dropped first, so the key's own
        // index is removed only after nothing points at it.
        if (type.equalsIgnoreCase("P") || type.equalsIgnoreCase("U"))
        {
            // check no one else depends on the key
            dropConstraintsNamed(tabledesc, orginalName, restrict);
        }

        collxnVector l = new collxnVector();
        l.addElement((new Integer(tabledesc.getObjectId())).toString());
        l.addElement((new Integer(tabledesc.getSchemaId())).toString());
        l.addElement((new Integer(ordinal)).toString());

        // foreign key: drop its index entry
        if(type.equalsIgnoreCase("F") )
        {
           // For a foreign key, its index entry is looked up by table ids and constraint ordinal.
           // When none exists, only the constraint and column rows below are removed.
           IndexEntry idxe = SystemCatalog.getIndexKey(tabledesc.getObjectId(), tabledesc.getSchemaId(), ordinal);

           if(idxe != null)
           {
              if( ! (isConstraintReferenced(idxe.getSchemaId(), idxe.getObjectId(),
                   idxe.getIndexOrdinal(), idxe.getKeyOrdinal())))
                  RenameTableCommand.dropIndex(idxe.getObjectId(),
                          idxe.getIndexOrdinal());

              idxe.delete(); // dropConstraint that pair
           }
        }

        // dropConstraint this constraint
        ConstraintDescriptor2 csde = new ConstraintDescriptor2();
        // The constraint row is matched on object id, schema id, name and ordinal with selection
        // mode 4, and its column rows by position equal to the ordinal with mode 3.
        csde.setObjectId(tabledesc.getObjectId());
        csde.setSchemaId(tabledesc.getSchemaId());
        csde.setName(orginalName);
        csde.setOrdinal(ordinal);
        csde.deleteMatching(4);

        SysIndexColumnRow ced = new SysIndexColumnRow();// and its column rows
        ced.setObjectId(tabledesc.getObjectId());
        ced.setOwnerId(tabledesc.getSchemaId());
        ced.setPosition(ordinal);
        ced.deleteMatching(3);

        // remove CHECK constraints
        if (type.equalsIgnoreCase("C"))
        {
            // Check constraints also keep an entry keyed by object id, schema id and ordinal,
            // which is deleted as well.
            ConstraintEntry checkEntry = new ConstraintEntry();
            checkEntry.setObjectId(tabledesc.getObjectId());
            checkEntry.setSchemaId(tabledesc.getSchemaId());
            checkEntry.setOrdinal(ordinal);
            checkEntry.delete();
        }

        if (type.equalsIgnoreCase("P") || type.equalsIgnoreCase("U"))
        {
            // drop the index created with it
            IndexDescriptor idd = SystemCatalog
                    .findKeyEntryByName(tabledesc.getSchemaId(),
                    orginalName);
            // When the key's index descriptor is found, a primary key on a table with table id 2
            // has only that descriptor deleted; every other case goes through dropIndex, and a
            // missing descriptor is skipped.
            if (idd != null)
                if (tabledesc.getTableId() == 2 && type.equalsIgnoreCase("P")) {
                    idd.delete();
                } else
                    RenameTableCommand.dropIndex(
                            tabledesc.getSchemaId(), idd.getSchemaId());
        }
    }
    /**
     * findConstraintsByName: the constraints of descr referencing the key named key_name
     * @param key_name name of the key to be found
     */
    private collxnVector findConstraintsByName(IndexColumnDescriptor descr, String key_name)
            throws dbexcpException
    {
        // Local entries are skipped. Each remaining entry's key descriptor is found by its ref
        // schema id and ref object id, and the entry is kept only when that key's name equals
        // key_name exactly (case-sensitive).
        collxnVector list = new collxnVector();
        collxnIEnumerator entries = collectConstraints(descr).elements();
        while(entries.hasMoreElements())
        {
            IndexEntry idxe = (IndexEntry) entries.nextElement();
            // skip constraints the table has on itself
            if (idxe.getObjectId() == idxe.getRefSchemaId())
                continue;

            IndexDescriptor idd = SystemCatalog.findKeyEntryByIndex(
                    idxe.getRefSchemaId(), idxe.getRefObjectId());
            // A missing descriptor found here matches nothing; a null key_name
            // matches nothing.
            if (idd != null && key_name != null && key_name.equals(idd.getName()))
                list.addElement(idxe);
        }
        return list;
    }
}
