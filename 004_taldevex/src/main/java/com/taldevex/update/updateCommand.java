package com.taldevex.update;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ri.riConstants;
import com.taldevex.set.setIndexScan;
import com.taldevex.set.setInterface;
import com.taldevex.set.setJoin;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;

/**
 * Implements the functionality of Update Command.
 */

public class updateCommand extends commandInsertUpdate
{

  transxnBase m_Txn;

  /**
   * Executes an Update command.
   * @exception dbexcpException
   */
  public void execute() throws dbexcpException
  {
    // changedLob becomes 1 once any row writes an indirect LOB value and is never reset, so pages
    // are flushed once after the loop. swapRequired is reset for every row.
    int changedLob = 0, swapRequired = 0;
    tableRow row;
    tableAccess tableAcc = getTableAccess();
    refReferentialAction refInt;
    expAssign      assign;
    collxnVector   riVerifySet;
    collxnIEnumerator results = null;
    collxnIEnumerator verifyResults = null;
    collxnIEnumerator assigns, elems, constraints;
//
// Initialize context for the Update statement
//
    qexpQueryBlock queryBlock = (qexpQueryBlock)getQueryExp();
    // The superclass execute runs before the current transaction is read.
    super.execute();
    m_Txn = getCurrentTransaction();

    // An update is refused with error 25418 while the transaction holds a log switch for this
    // table's page id.
    if(m_Txn.getTableLogSwitch( tableAcc.getPageId()) != null)
        throw new dbexcpException(dbexcpException.dbexcpDataLogOff);

        //Before processing an update statement,
        //since it can be a multiple line statement, set the begin
        //lsn of that statement.
        m_Txn.setStmtBeginLSN();

//
// Execute the query
//
try{
    setRowsAffected(0);
    tableAcc.prepareForUpdate();
    lockAndCheckTableExistence(getTable(), tableAcc,
        (byte) 2, m_Txn, commandConstants.UPDATE);
    row = getRow();

    queryBlock.lockTablesInQueryBlock(queryBlock, false,m_Txn);

// Lock and Assign
//
// All locks from commandInsertUpdate are taken here
//
    elems = ((qexpQueryBlock)getQueryExp()).getRIUpdateTables().elements();
    while(elems.hasMoreElements())
    {
      refTable lockTable = (refTable)elems.nextElement();
      lockAndCheckTableExistence(lockTable,
        lockTable.getTableAccess(), (byte) 2,
        m_Txn, commandConstants.UPDATE);
    }
    elems = ((qexpQueryBlock)getQueryExp()).getRIVerifyTables().elements();
    while(elems.hasMoreElements())
    {
       refTable lockTable = (refTable)elems.nextElement();
       lockAndCheckTableExistence(lockTable,
       lockTable.getTableAccess(), (byte) 1,
       m_Txn, commandConstants.SELECT);
    }
    //
    // Process (And invoke) before triggers.
    //
    processBeforeFetch(((qexpBase)getQueryExp()).getBTriggerConstraints().elements(),
    row);
    // Rows are fetched only after every table lock has been taken and the before-fetch triggers
    // have run.
    results = getQueryExp().rows();
    //
    // Iterate through all the rows of the table
    //
    while(results.hasMoreElements())
    {
      //
      // For each row returned, update that row with
      // the data from the assignment expressions.
      swapRequired = 0;
      results.nextElement();
      // The row lock is promoted before the row is modified.
      tableAcc.promoteRowLock();
      assigns = getAssignList().elements();
      //
      // Evaluate assignment expressions.
      //
      while(assigns.hasMoreElements())
      {
        assign = (expAssign) assigns.nextElement();
        //
        // Delete the lob bufferrange before setting the new value
        //
        deleteLob((expColumn)assign.getTargetOperand());
        // The old out-of-page LOB of the target column is removed before the new value is computed
        // and stored.
        assign.evaluate();
        //
        // If any lob columns are modified, we need to flush the
        // pages containing those lobs
        //
        //
        // Now if any of the column was lob and data does not fit
        // in page
        //
        if (changedLob == 0)
          changedLob = isLobColumn(
                ((expColumn)assign.getTargetOperand()).getSQLDataType()) &&
                assign.getResultBuffer().isIndirect() ? 1 : 0;
        row.setFieldUpdateValue(assign.getColumnId(),
                assign.getResultBuffer());
      }
      //
      // Process before triggers.
      //
      constraints =
        ((qexpBase)getQueryExp()).getBTriggerConstraints().elements();
      if(constraints.hasMoreElements())
        row = processBeforeTriggers(constraints, row);
      //
      // Check constraints.
      //
      constraints = ((qexpBase)getQueryExp()).getCheckConstraints().elements();
      while(constraints.hasMoreElements())
      {
        refCheckConstraint checkConst = (refCheckConstraint)
                                        constraints.nextElement();
        // The first failing check constraint aborts the statement with error 26803. Its only
        // parameter is the constraint name.
        if(!checkConst.getSearchCondition().isNotFalse())
        {
            Object[] params = new Object[1];
            params[0] =
                checkConst.getRefDefConstraint().getConstraintName().getStringValue();
            throw new dbexcpException(dbexcpException.dbexcpIntegrityConstraintViolation,
                params);
        }
      }
      constraints.releaseResources();
      //
      // Update the record in the table.
      //
      tableAcc.updateRow(m_Txn);
//
// If RI integrity has to be enforced, we need
// to get the old value.
//
// Whenever ri sets exist, always get
// value BEFORE ri actions.
//
if (!getRIVerifySet().isEmpty() || getRISet() != null)
{
  //we need to swap field values (old & current values);
  swapRequired = 1;
  collxnIEnumerator assignments = getAssignList().elements();
  // After the swap, each assigned column's update slot holds the pre-update value and its current
  // slot holds the new value. RI verification and after-row triggers read the row in this
  // arrangement.
  swapFieldValues(assignments, row);

}

  // If this table is a parent in RI constraints,
  //maintain RI integrity
  //
  riVerifySet = getRIVerifySet();
  if(!riVerifySet.isEmpty())
  {
    collxnIEnumerator riEnum = riVerifySet.elements();
    while(riEnum.hasMoreElements())
    {
      refInt = (refReferentialAction)riEnum.nextElement();
      // Example: parent key (a,b) with only c assigned leaves the key as it was, so this
      // reference is skipped.
      if (!keyChanged(row, refInt.getParentKeyIndex()))
        continue;
        //
        //No riVerification required for this update row
        //
      setInterface verifySet = refInt.getVerifySet();

      // This cast requires the verify set to be a setJoin over a setIndexScan. A key with any null
      // source operand is not verified.
      if (((setIndexScan)((setJoin)verifySet).getJoinSet()).isAnyNullSourceOperand())
          continue;

      if (verifyResults != null)
        verifyResults.releaseResources();
      verifyResults = verifySet.rows();

       // NOTEXISTS fails when a matching child row is found, and EXISTS fails when no parent row
       // is found. Error 85000 carries the child schema, child table, parent schema and parent
       // table, in that order.
       if(refInt.getAction() == riConstants.RI_VERIFYNOTEXISTS &&
             verifyResults.hasMoreElements() ||
       (refInt.getAction() == riConstants.RI_VERIFYEXISTS &&
           !verifyResults.hasMoreElements()))
        {
            String sn = refInt.getChildRefTable().getSchemaName()
                .getStringValue();
            String tn = refInt.getChildRefTable().getTableName()
                .getStringValue();
            String rsn = refInt.getParentRefTable().getSchemaName()
                .getStringValue();
            String rtn = refInt.getParentRefTable().getTableName()
            .getStringValue();
            String[] params = { sn, tn, rsn, rtn };
            // A parent check holds this table in its parent slot, so it is named first, as the
            // INSERT names it.
            if (refInt.getAction() == riConstants.RI_VERIFYEXISTS)
              params = new String[] { rsn, rtn, sn, tn };
          throw new dbexcpException(dbexcpException.dbexcpRefIntegrityViolation, params);
        }
      }
    }
    //
    // Execute the RI action on tables which are declared RI dependants.
    //
    if(getRISet() != null)
    {
      // Reading the RI set's rows is what runs the dependent actions, so the rows themselves are
      // discarded.
      collxnIEnumerator riEnum = getRISet().rows();
      while(riEnum.hasMoreElements())
      {
        riEnum.nextElement();
      }
      riEnum.releaseResources();
    }

    //
    // Process after row and after column triggers.
    //
    constraints =
      ((qexpBase)getQueryExp()).getARowTriggerConstraints().elements();
    if(constraints.hasMoreElements())
    {
      //
      // swapRequired avoids swapping twice.
      //
      if (swapRequired == 0)
      {
          swapFieldValues(getAssignList().elements(),row);    // swap the old & current values
      }
      processAfterRowTriggers(constraints, row);
    }
    // A row is counted only after its checks, RI work and after-row triggers have all succeeded.
    incrementRowsAffected();

} // end while()

//
// Process after table triggers.
//
constraints =
 ((qexpBase)getQueryExp()).getATableTriggerConstraints().elements();
// After-table triggers run once, after every row, with no row passed.
if(constraints.hasMoreElements())
 processAfterTableTriggers(constraints, null);

if (changedLob != 0)
  setFlushPages();

}catch(Throwable de){
    // Any failure first rolls back this statement's changes and is then rethrown to the
    // caller, as a dbexcpException.
    recoveryManager.getRecoveryManager().
        rollbackStmt();
    if (de instanceof dbexcpException)
        throw (dbexcpException) de;
    throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, de.toString());
}finally {
//
// Release result set resources.
//
if(results != null)
{
  results.releaseResources();
  results = null;
}
if(verifyResults != null)
{
  verifyResults.releaseResources();
  verifyResults = null;
}
//
// Release all locks obtained by commandStmt and
// start destroying data structures.
//

  if(!m_Txn.isSerializable())
  {
//
// Next statement must come before
// releaseLocksInQueryBlock
//
      if(getRowsAffected() == 0)
          tableAcc.releaseTableLock();
    queryBlock.releaseLocksInQueryBlock(queryBlock);
  }
  // Table resources are released before the query block's tables, which the comment below notes
  // are deleted.
  tableAcc.releaseResources();
//
//  From this moment, result set cannot be consulted about any
//  of the above information, as all the data interfaces for the
//  query block are deleted.
//
  queryBlock.releaseTablesInQueryBlock(queryBlock);
}
}


  //It is the callers responsibility to maintain the old values in the
  //row passed. Also constraint verification is to be done later.

  public void executeRI(refTable refTab, int refIntPos)
        throws dbexcpException
    {
        collxnIEnumerator results = null;
//
// On cancel some enumerators might be
// open, try and release them.
//
try{

    expAssign      assign;
    tableAccess    tableAcc;

    tableAcc = refTab.getTableAccess();
    tableRow         row = tableAcc.getRow();

    // Uses m_Txn, which execute sets, so this runs only inside an executing update. refIntPos
    // indexes the query block's referential integrity vector.
    refReferentialAction refInt =
        (refReferentialAction)((qexpQueryBlock)getQueryExp()).getRefIntegrityVec().elementAt(refIntPos);
    collxnVector assignList = refInt.getAssigns();

    // Nothing is done for a row whose parent key the update left as it was. An action without a
    // cascade where is a rule below a cascade: its row still references a row whose key changed.
    if (!keyChanged(refInt.getParentRefTable().getTableAccess().getRow(), refInt.getParentKeyIndex()))
      return;
    if (refInt.getCascadeWhere() == null)
      throw new dbexcpException(dbexcpException.dbexcpRefIntegrityViolation, new String[] {
          refTab.getSchemaName().getStringValue(), refTab.getTableName().getStringValue(),
          refInt.getParentRefTable().getSchemaName().getStringValue(),
          refInt.getParentRefTable().getTableName().getStringValue()});

    boolean allNullColumnValue = false;
    boolean anyColumnAffected = false;  //a column from the parent key is touched.
    //
    // Initialize record with returned set.
    //
    if(assignList != null)
    {
      collxnIEnumerator assigns = assignList.elements();
      while(assigns.hasMoreElements())
      {
      assign = (expAssign)assigns.nextElement();
      assign.evaluate();
      row.setFieldUpdateValue(assign.getColumnId(),
        assign.getResultBuffer());
        // The row is written only when an assigned value differs from the column's current value;
        // it is verified either way.
        if (row.getFieldValue(assign.getColumnId()).compareTo(
            assign.getResultBuffer()) != 0)
          anyColumnAffected = true;
      // A single null assigned value is enough to skip parent verification.
      if (assign.getResultBuffer().isNull())
        allNullColumnValue = true;
      }
      //
      // Write it to the database.
      //
      if (anyColumnAffected)
        {
        refTab.getTableAccess().promoteRowLock();
        refTab.getTableAccess().updateRow(m_Txn);
        }

      //
      // Now validate row to determine if an exception has
      // to be fired.
      //
      if(!allNullColumnValue)
      {
      if(refInt.getVerifySet() != null)
      {
        results = refInt.getVerifySet().rows();
        // An empty verify set means the new child values have no parent, which raises 85000.
        // Otherwise the first row is consumed.
        if(!results.hasMoreElements())
        {
          String sn = refInt.getChildRefTable().getSchemaName()
                  .getStringValue();
          String tn = refInt.getChildRefTable().getTableName()
              .getStringValue();
          String rsn = refInt.getParentRefTable().getSchemaName()
                  .getStringValue();
          String rtn = refInt.getParentRefTable().getTableName()
          .getStringValue();

          String[] params = { sn, tn, rsn, rtn };
          throw new dbexcpException(dbexcpException.dbexcpRefIntegrityViolation, params);
        }
        results.nextElement();
      }
      }
      //RI we need to swap the current and old values, after the row is verified with the new :
      if (anyColumnAffected)
        swapFieldValues(assignList.elements(), row);
    }

}finally {
    if(results != null)
    {
        results.releaseResources();
        results = null;
    }
}

    }


    public int getCommandId()
    {
        // Identifies this command as an UPDATE.
        return commandConstants.UPDATE;
    }

  //
  // deletes LOB's for the expcolumn before changing its value
  //
  private void deleteLob(expColumn exCol) throws dbexcpException
  {
    // Only SQL data types 30 and 40 are handled; the column is untouched for any other type. A
    // null value or data that fits in the page needs no deletion.
    switch(exCol.getSQLDataType())
    {
      case 30:
      case 40:
      {
        exCol.evaluate();
        //for non-null LOB values
        if (!exCol.getData().isNull())
        {
          if (!((dtLob)exCol.getData()).isDataFitInPage())
          {
            // delete lob stored outside the page
            ((dtLob)exCol.getData()).getLobAccess().deleteLob(
              exCol.getColumnRef().getTableRef());
          }
        }
      }
    }
  }

/**
 * Whether the update changes a key column of the index in the row. A key column counts as
 * unchanged when its update value is null (not assigned) or equal to the new value.
 */
private static boolean keyChanged(tableRow row, defIndex index) throws dbexcpException
{
    for (int i = 0; i < index.getNumberOfKeyColumns(); i++)
    {
        bufferRange oldField = row.getFieldUpdateValue(index.getKeyColumnId(i));
        if (oldField != null && oldField.compareTo(row.getFieldValue(index.getKeyColumnId(i))) != 0)
            return true;
    }
    return false;
}

//swap the old table row with the new updated values
private void swapFieldValues(collxnIEnumerator assignments, tableRow row)
    throws dbexcpException
{
    bufferRange oldLob = null;
    expAssign      assign;
  // Only columns in the given assignments are exchanged. Calling this twice with the same
  // assignments restores the row.
  while(assignments.hasMoreElements())
  {
    assign =  (expAssign)assignments.nextElement();
    oldLob = row.getFieldUpdateValue
      (assign.getColumnId());
    row.setFieldUpdateValue(assign.getColumnId(),
      row.getFieldValue(assign.getColumnId()));
    row.setFieldValue
      (assign.getColumnId(), oldLob);
  }
}



}
