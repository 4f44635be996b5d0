package com.taldevex.insert;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defConstraint;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expAssign;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.qexp.qexpValues;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.transxn.transxnBase;

/**
 * Runs one INSERT: takes each source row from a VALUES list or a query, builds the table row, runs
 * triggers and check constraints, inserts it, verifies foreign keys and tracks identity values.
 * Any dbexcpException rolls back the whole statement.
 */
public class insertCommand extends commandInsertUpdate {

    /**
     * -1 matches no column id, so identity handling stays off until setIdentityColumnId is called.
     */
    private int identityColumnId = -1;
    private boolean identityInColumnList = false;
    private apiResultMetaData identityColumnMD;

    private collxnVector generatedKeys;
    private boolean returnGeneratedKeys = false;

    /**
     * Upper bound on collected keys when returnGeneratedKeys is set. Reaching it throws 10053 with
     * this limit, and the whole statement is rolled back.
     */
    private static int maxGeneratedKeys = 5000;

    public insertCommand() {
    }

    public Object[] getTypeCheckArray() {
        return new Object[] {
            getColumnList(),
            getAssignList(),
            getValues()};
    }

    /**
     * Each insert statement is parsed and tokenized before it gets to this
     * point, ready for immediate execution.
     *
     * @throws com.taldevex.dbexcp.dbexcpException
     */
    public void execute() throws dbexcpException {

        // Done before any lock is taken or any row is written.
        cacheManager.getCacheManager().checkRestrictedVersionSize();

        tableAccess tAccess = getTableAccess();
        
        collxnIEnumerator joinRows = null;
        collxnIEnumerator allJoinRefs = null;
        collxnIEnumerator allJoinRows = null;

        qexpQueryTop queryTop = null;
        qexpValues values = null;

        // index of the current query block
        int queryBlockIndex = 0;
        
        collxnIEnumerator queryValIter = null;

        // setup the assignList which may be overriden during processing 
        // of each row
        collxnVector assignList = getAssignList();

        // Set when the query has more than one query block.
        boolean multiRowQuery = false;

        super.execute();
        
        transxnBase transaction = getCurrentTransaction();
        
        
        // Set before the try, so a failure in any later step happens after the statement start has
        // been recorded for rollbackStmt.
        transaction.setStmtBeginLSN();
        
        try {
            // The finally block reads this count to decide whether the target table lock can be
            // released.
            setRowsAffected(0);

            // The target table is locked before the source tables. The referential tables below
            // get a different mode.
            lockAndCheckTableExistence(getTable(), tAccess, (byte) 2, transaction,
            2);

            // for selects
            qexpInterface valueExp = getValues();

            // for selects
            if (valueExp instanceof qexpQueryTop) {
                queryTop = (qexpQueryTop) valueExp;
                queryTop.lockTables(transaction, false, false);
                
                // This flag makes every row of block 0 be typechecked again.
                if (queryTop.getQueryBlockCount() > 1) {
                    multiRowQuery = true;
                }
            }
            // for values
            else {
                values = (qexpValues) valueExp;
                values.lockTablesInSubqueries(transaction);
            }
                       
            // aquire locks on the referenced tables in referential constraints.
            collxnVector RITables = ((qexpBase) getQueryExp()).getRIVerifyTables();
            
            allJoinRefs = RITables.elements();
            
            while (allJoinRefs.hasMoreElements()) {
                refTable refTab = (refTable) allJoinRefs.nextElement();
                lockAndCheckTableExistence(refTab,
                                           refTab.getTableAccess(),
                                           (byte) 1,
                                           transaction,
                                           1);
            }
                    
            // Each element of this enumeration produces exactly one inserted row.
            joinRows = getQueryExp().rows();

            int remainingRows;
            
            // Holds the 1-based number of the row being inserted, not a remaining count. Row 1
            // uses the assign list prepared before execution. Row 3 of a VALUES list reads
            // values.getRows().elementAt(2).
            remainingRows = 1;

            // before table trigger
            collxnVector bTableTrigger = ((qexpBase)getQueryExp()).getBTableTriggerConstraints();
            allJoinRows = bTableTrigger.elements();
            // Before statement level triggers
            if (allJoinRows.hasMoreElements()) 
            {
                // Statement-level before triggers run once, even when no row ends up inserted.
                processBeforeTableTriggers(transaction, allJoinRows, null, null);
            }
            
            // While there is either a row in the top level join or
            // there are more query blocks to process.
            while (joinRows.hasMoreElements()) {

                // Move to the next row.
                joinRows.nextElement();

                // Handle multiple query blocks and/or multiple insert rows
                if (queryTop != null) {

                    int queryBlockCount = queryTop.getCurrentQueryBlockIndex();

                    // If first time through or there could be more than one row in a query block and we are in a new query block
                    // create new enumerator of the current row
                    if ((queryBlockCount != queryBlockIndex) || (multiRowQuery && (queryBlockCount == 0))) {
                        queryBlockIndex = queryBlockCount;
                        queryValIter = queryTop.expressions(); 
                    }
                }

                // deal with multiple row inserts using insert(...), () 
                else {
                    // more than 1 invocation of values exp(?,?), (?,?)
                    // - schedule typecheck step
                    if(remainingRows > 1) {
                        // The VALUES list is 0-based, so row N reads element N-1.
                        collxnVector vValues = (collxnVector)values.getRows().elementAt(remainingRows-1);
                        queryValIter = vValues.elements();
                    }    
                  
                }
                
                // we have moved to a new row so typecheck the new row
                if (queryValIter != null) {
                    // Using the row number as the placeholder offset
                    // this row of data may take up more room
                    assignList = new collxnVector();
                    // Now re-generate the type and columns for each row
                    // inserted into the columns of the target table. Also,
                    // retrieve the set<column/assign list> of assigned
                    // values for each defaulted or set column to be
                    // used later on for triggers and referential integrity
                    tcheckAssignment tcheckAss = new tcheckAssignment();
                    // The row number serves as the placeholder offset. The fresh assignList is
                    // filled here and reused until the next typecheck.
                    tcheckAss.tcheckInsertUpdate(remainingRows,
                                             this,
                                             getColumnList().elements(),
                                             queryValIter, 
                                             assignList);
                    
                    // make sure queryIterator is nulled out so that we don't redo typechecking
                    queryValIter = null;                 
                }

                collxnIEnumerator columnIter = assignList.elements();
                
                // The tableAccess object provides the interface to behave as a
                // table with respect to setting other objects such as tuples,
                // indexes and blobs.  The tuple associated with this
                // object is the one that gets inserted into the table.
                tableRow tableRow = getRow();
                
                while (columnIter.hasMoreElements()) {
                    expAssign exp = (expAssign) columnIter.nextElement();
                    exp.evaluate();  
                    
                    // An assignment that produced no buffer gets a direct NULL buffer, so the row
                    // always receives a field for every assigned column.
                    if(exp.getResultBuffer()  == null)
                    {
                      bufferRange buff = new bufferRange();
                      buff.setNull(true); 
                      buff.setIndirect(false); 
                    
                      exp.setBufferRange(buff);
                    }
                    tableRow.addField(exp.getColumnId(),
                                      exp.getResultBuffer(),
                                      exp.getIndexToDataFlag());
                    tableRow.setFieldUpdateValue(exp.getColumnId(), exp.getResultBuffer());
                    
                    // deal with generated keys
                    if (identityColumnId == exp.getColumnId()) {
                        // An explicitly supplied identity value only advances the auto-increment
                        // counter. It is never reported as a generated key.
                        if (identityInColumnList) {
                            // update the auto-increment value but don't touch generatedKeys
                            getTableAccess().setAutoIncrementValue((dtNumber)exp.getData(), true);
                        } else if (generatedKeys != null) {

                            // use existing generatedKeys collxnVector
                            if (returnGeneratedKeys) {
                                // The check runs before adding, so at most maxGeneratedKeys values
                                // are ever collected.
                                if (generatedKeys.size() == maxGeneratedKeys) {
                                    Object[] oa = new Object[]{new Integer(maxGeneratedKeys)};
                                    throw new dbexcpException(10053, oa);
                                }
                                generatedKeys.addElement(exp.getData());
                            } else {
                                // Without returnGeneratedKeys, slot 0 holds only the most recently
                                // generated value.
                                if (generatedKeys.size() == 0) {
                                    generatedKeys.addElement(exp.getData());
                                } else {
                                    generatedKeys.setElementAt(exp.getData(), 0);
                                }
                            }
                        }
                    }
                }

                // Check the table for before row triggers for potential processing

                collxnVector bRowTrigger = tAccess.getRefTable().getBRowTriggerConstraints();
                collxnIEnumerator pbRows = bRowTrigger.elements();

                if (pbRows.hasMoreElements()) {
                    // Before-row triggers may return a different row. From here on, that row is
                    // the one checked, inserted and passed to later steps.
                    tableRow = processBeforeRowTriggers(transaction, pbRows,
                                                        tableRow, assignList);
                }
                
                // Enforce the column level check constraints first.
                collxnVector checkConstraintTrigger = ((qexpBase)getQueryExp()).getCheckConstraints();
                collxnIEnumerator checkConstraints = checkConstraintTrigger.elements();
                collxnVector deferredConstraints = null;

                // Immediate check constraints run before the insert, so a failing row is never
                // written. Deferred ones are registered only after the insert succeeds.
                while (checkConstraints.hasMoreElements())
                {
                    refCheckConstraint refCheckCon = (refCheckConstraint) checkConstraints.nextElement();
                    if (isDeferred(refCheckCon.getDefConstraint()) == false) {
                      // Immediate constraint
                      processCheckConstraint(refCheckCon);
                    } else {
                      if (deferredConstraints == null) {
                        deferredConstraints = new collxnVector();
                      }
                      deferredConstraints.addElement(refCheckCon.getDefConstraint());
                    }

                }
                checkConstraints.releaseResources();

                tAccess.insertRow(tableRow, transaction);
                
                // add deferred check constraints
                if (deferredConstraints != null) {
                  for (int i=0; i<deferredConstraints.size(); i++) {
                    defConstraint defCon = (defConstraint)deferredConstraints.elementAt(i);
                    addDeferredConstraint(defCon);
                  }
                }

                // Add to the new transition table.
                refTableTemp newRefTable = (refTableTemp) tAccess.getRefTable().getNewTransitionTable();
                // The transition table gets the row only after it is in the base table, and before
                // the FK checks and after-row triggers.
                if (newRefTable != null) {
                    newRefTable.insertRow(tableRow, false);
                }
                
                collxnVector fKRefActions = getRIVerifySet();
                
                // Now do the foreign key verification.
                if (fKRefActions != null) {
                    
                    collxnIEnumerator fkActions = fKRefActions.elements();
                    
                    // FK verification runs after insertRow. A failure therefore rolls back a row
                    // that is already in the table, along with the rest of the statement.
                    while (fkActions.hasMoreElements()) {
                        refReferentialAction refAction =
                            (refReferentialAction) fkActions.nextElement();

                        // Process it now, or later?
                        // Immediate constraint
                        if (isDeferred(refAction.getDefConstraint()) == false) {
                          processFKVerifySet(refAction, tableRow);
                        } else {
                          // Deferred.
                          // Add the deferred action to the set.
                          addDeferredConstraint(refAction.getDefConstraint());
                        }
                    }
                }

                // Handle triggers on the table

                collxnVector aRowTrigger = tAccess.getRefTable().getARowTriggerConstraints();
                collxnIEnumerator rows = aRowTrigger.elements();

                if (rows.hasMoreElements())
                {
                    // After-row triggers see the row only once its immediate FK checks have
                    // passed.
                    processAfterRowTriggers(transaction, rows, tableRow, null);
                }

                remainingRows++;
                
                incrementRowsAffected();
            }

            // after table trigger
            collxnVector aTableTrigger = ((qexpBase)getQueryExp()).getATableTriggerConstraints();
            allJoinRows = aTableTrigger.elements();
            // After statement level triggers
            if (allJoinRows.hasMoreElements()) 
            {
                // Statement-level after triggers run once after all rows, even when none were
                // inserted.
                processAfterTableTriggers(transaction, allJoinRows, null, null);
            }
            
        } catch (dbexcpException dbExcp) {
            // Rollback just this statement.
            recoveryManager rMgr = recoveryManager.getRecoveryManager();
            rMgr.rollbackStmt();

            throw dbExcp;
        } finally {

            // Release the foreign key table's enumeration.
            if (allJoinRefs != null) {
                allJoinRefs.releaseResources();
            }

            // Release the explicit locks.
            if (joinRows != null) {
                joinRows.releaseResources();
            }

            // Below repeatable read, locks are dropped at statement end. The target table lock is
            // kept whenever at least one row was inserted.
            if (transaction.isRepeatableReadOrHigher() == false) {
                if (getRowsAffected() == 0) {
                    tAccess.releaseTableLock();
                }

                if (queryTop != null) {
                    queryTop.releaseTableLocks();
                } else {
                    if (values != null) {
                        values.releaseTableLocksInSubqueries();
                    }
                }
            }
            // Released on success and on failure alike.
            tAccess.releaseResources(); 

            if (queryTop != null) {
                queryTop.releaseResources();
            } else {
                if (values != null) {
                    values.releaseResources();
                }
            }

            tAccess.getRefTable().releaseTransitionTable();
        }
    }

    public int getCommandId() {
        return 2;
    }

    public void setIdentityColumnId(int i) {
        identityColumnId = i;
    }

    public void setIdentityInColumnList(boolean identityInColumnList) {
        this.identityInColumnList = identityInColumnList;
    }

    public void setIdentityColumnMD(apiResultMetaData resultMD) {
        identityColumnMD = resultMD;
    }

    public apiResultMetaData getIdentityColumnMD() {
        return identityColumnMD;
    }

    public void setGeneratedKeys(collxnVector generatedKeys) {
        this.generatedKeys = generatedKeys;
    }

    public void setReturnGeneratedKeys(boolean returnGeneratedKeys) {
        this.returnGeneratedKeys = returnGeneratedKeys;
    }
}
