package com.taldevex.update;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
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
import com.taldevex.ref.refTableTemp;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;

public class updateCommand
	extends commandInsertUpdate {

	//CONSTRUCTOR IS INHERITED FROM SUPERCLASS!!!

	public void	execute() throws dbexcpException {

		transxnBase				transxnBase		=
								getCurrentTransaction();
		tableAccess					tableAccess		= getTableAccess();
		collxnIEnumerator		       rowEnumerator	     = null;
		collxnIEnumerator		value	  	  	  = null;
		qexpQueryBlock				qexpQueryBlock	= (qexpQueryBlock) getQueryExp();

		// Done up here so that it occurs even if this statement fails
		super.execute();

        // The table must not be in a log switch
		if ( transxnBase.getTableLogSwitch(tableAccess.getPageId()) != null) {
			throw new dbexcpException(25418);
		}

		// Let the recovery manager know that this statement has started
		transxnBase.setStmtBeginLSN();
		
		try {
			setRowsAffected(0);
			tableAccess.prepareForUpdate();

			// Lock the table first before performing the operations.
			lockAndCheckTableExistence
                (
                 getTable(),                    // target
                 tableAccess,                   // target's access
                 (byte) 2,                      // query type
                 transxnBase,                   // thread-xact
                 4);                            // resource acquire mode


			// Use to update the columns specifed in the each row with the assigned values.
			tableRow							tableRow		= getRow();
			// False is passed so the query block locks tables for an update, not a delete.
			boolean                                    deleteForAll     = false;
			qexpQueryBlock.lockTablesInQueryBlock(transxnBase,deleteForAll,false);

			collxnIEnumerator  refIterator = null;
			// Lock all RI tables that can have updates due to this update
			refIterator = ((qexpQueryBlock)getQueryExp()).getRIUpdateTables().elements();
			while(refIterator.hasMoreElements())
			{
				refTable refTable = (refTable) refIterator.nextElement();
				lockAndCheckTableExistence(
					 refTable,                              // target
					 refTable.getTableAccess(),                         // target's access
					 (byte) 2,                              // query type
					 transxnBase,                           // thread-xact
					 4);                                    // resource acquire mode
			}

			// Lock all RI verify tables
                         refIterator = ((qexpQueryBlock)getQueryExp()).getRIVerifyTables().elements();
                         while(refIterator.hasMoreElements())
                         {
                                 refTable refTable = (refTable) refIterator.nextElement();
                                 lockAndCheckTableExistence(
                                          refTable,                              // target
                                          refTable.getTableAccess(),                         // target's access
                                          (byte) 1,                              // query type
                                          transxnBase,                           // thread-xact
                                          1);                                    // resource acquire mode
                         }

			// Let loose some triggers if there is any.
			collxnIEnumerator   TableTriggerIterator = ((qexpBase)getQueryExp()).getBTableTriggerConstraints().elements();
			// Statement-level before triggers run once, before any row is read.
			if (TableTriggerIterator.hasMoreElements()) {
				processBeforeTableTriggers(transxnBase, TableTriggerIterator,null,getAssignList());
			}

			collxnIEnumerator  expassignIterator;
			
			rowEnumerator = getQueryExp().rows();
			while (rowEnumerator.hasMoreElements()){

				// Get the updated tableRows.
                                   rowEnumerator.nextElement();

				// Promote the row lock before updating the row
				tableAccess.promoteRowLock((byte) 6);

				// Loops through RHS the SET expressions.

				expassignIterator = getAssignList().elements();
				while(expassignIterator.hasMoreElements()) {
					expAssign expAssign = (expAssign)(expassignIterator.nextElement());

					//Delete the out of page lob before the new value is evaluated.
					deleteOutOfPageLob((expColumn)expAssign.getTargetOperand());
					expAssign.evaluate();
					tableRow.setFieldUpdateValue(expAssign.getColumnId(),
									   expAssign.getResultBuffer());
				}

				// process before tableRow trigger
				//If the triggers are not defined then no new tableRow object will be returned.
				//i.e. tableRow will be returned, and so should be used for subsequent operations!
				collxnIEnumerator tableRowTriggerIterator = (tableAccess.getRefTable()).getBRowTriggerConstraints().elements();
				if (tableRowTriggerIterator.hasMoreElements()) {
					// The trigger may return a different row object; all later steps must use the
					// returned one.
					tableRow = processBeforeRowTriggers(transxnBase, tableRowTriggerIterator, tableRow, getAssignList());
				}

				collxnIEnumerator checkIterator = ((qexpBase)getQueryExp()).getCheckConstraints().elements();
				while (checkIterator.hasMoreElements()) {
					refCheckConstraint refconstraint = (refCheckConstraint)checkIterator.nextElement();
					// Process the enabled constraints.
					if(isDeferred(refconstraint.getDefConstraint())) {
						addDeferredConstraint(refconstraint.getDefConstraint());
					} else {
						processCheckConstraint(refconstraint);
					}
				}
                                checkIterator.releaseResources();

				//Change the tableRow to the updated value so that it can go to index cursor.
				tableAccess.updateRow(transxnBase);

				//If there is a transition table, insert the old row in to the old transition table
				refTableTemp old_tbl= (refTableTemp)tableAccess.getRefTable().getOldTransitionTable();
				if(old_tbl != null)  {
					old_tbl.insertRow(tableRow, false);
				}
				//If there is a transition table, insert the new row in to the new transition table
				refTableTemp new_tbl= (refTableTemp)tableAccess.getRefTable().getNewTransitionTable();
				if(new_tbl != null)  {
					new_tbl.insertRow(tableRow, true);
				}

				if (getRIVerifySet().isEmpty() && getRISet() != null) {
				}

				// Process referential integrity verification.
				collxnVector riVerifySet = getRIVerifySet();
				if (!riVerifySet.isEmpty()) {
					collxnIEnumerator refVerifyIterator = riVerifySet.elements();
					while (refVerifyIterator.hasMoreElements()) {
						refReferentialAction refIntegrity = (refReferentialAction)refVerifyIterator.nextElement();
						defIndex parentKeyIndex = refIntegrity.getParentKeyIndex();
						int numberOfKeyColumns = parentKeyIndex.getNumberOfKeyColumns();
						boolean changed = false;
						//check for update changing the RI column
						for (int keyNo = 0; keyNo < numberOfKeyColumns; keyNo++) {
							int riColumnId = parentKeyIndex.getKeyColumnId(keyNo);
							bufferRange result = tableRow.getFieldUpdateValue(riColumnId);
							bufferRange oldValue = tableRow.getFieldValue(riColumnId);
							long comp_result = (result ==null) ? 0 : result.compareTo(oldValue);
							if (comp_result != 0) {
								changed = true;
							}
						}
						//If it is not changed, no need to check RI.
						if (!changed) {
							continue;
						}
						if(isDeferred(refIntegrity.getDefConstraint())) {
							addDeferredConstraint(refIntegrity.getDefConstraint());
						} else {
							this.processFKVerifySet(refIntegrity,tableRow);
						}
					}
				}

				// Release the resources held by the rows of the RI set.
				if (getRISet() != null) {
                                    getRISet().rows().releaseResources();
				}

				//Process after tableRow triggers
				tableRowTriggerIterator = (tableAccess.getRefTable()).getARowTriggerConstraints().elements();
				if (tableRowTriggerIterator.hasMoreElements()) {
					processAfterRowTriggers(transxnBase, tableRowTriggerIterator, tableRow, getAssignList());
				}

				// Counts only rows that got through every check and trigger; a zero count lets the
				// finally block release the table lock.
				incrementRowsAffected();
			}			

			// Process after table triggers.
			TableTriggerIterator = ((qexpBase)getQueryExp()).getATableTriggerConstraints().elements();
			Object  excp = null;
			if (TableTriggerIterator.hasMoreElements()) {
				processAfterTableTriggers(transxnBase, TableTriggerIterator,excp,getAssignList());
			}

		} catch(dbexcpException excp) {
			// RECOVERY
			recoveryManager.getRecoveryManager().rollbackStmt();
			throw excp;
		} finally {

			if( rowEnumerator != null )
			{
				rowEnumerator.releaseResources();
				rowEnumerator = null;
			}
			if (value != null) {
                            value.releaseResources();
                            value = null;
			}

			//These locks should be released only if we are not in
			//repeatable read or serializable isolation level
			if (!transxnBase.isRepeatableReadOrHigher()) {
				// The table lock is kept once any row has changed, even at lower isolation levels.
				if (getRowsAffected() == 0) {
					tableAccess.releaseTableLock();
				}
				//Release the query block locks as well
				qexpQueryBlock.releaseTableLocks();
			}

			tableAccess.releaseResources();
			qexpQueryBlock.releaseResources();
                        // Transition tables are released in every case, so a failed statement
                        // leaves none behind for the next one.
                        tableAccess.getRefTable().releaseTransitionTable();
		}

	}
	/*
	*	executeRI () method performs the actual execution of cascaded updates. The
	*	arguments are:
	*	1) The referential table for which the cascade update business is carried out.
	*	2) The index of the RI action (cascade/set null) that is to be performed on the table.
	*/

	public void executeRI(refTable refTable, int refIntegrityNo) throws dbexcpException
	{
		transxnBase            transxnBase     = getCurrentTransaction();
		collxnIEnumerator      rowEnumerator   = null;

		try {

			tableRow                    row = refTable.getTableAccess().getRow();
			refReferentialAction        action  =
				(refReferentialAction)((qexpQueryBlock)getQueryExp()).
				getRefIntegrityVec().
				elementAt(refIntegrityNo);
			collxnVector riAssignList = action.getAssigns();

			//Note if there is a verifySet there MUST be assignments otherwise we throw an exception.
			if (action.getVerifySet() != null && riAssignList == null) {
				String[] args = new String[4];
				args[0] = action.getChildRefTable().getSchemaName().getStringValue();
				args[1] = action.getChildRefTable().getTableName().getStringValue();
				args[2] = action.getParentRefTable().getSchemaName().getStringValue();
				args[3] = action.getParentRefTable().getTableName().getStringValue();
				throw new dbexcpException(85000,args);
			}

			boolean isRISet = false;
			boolean isPrimaryKeyChanged = false;
			if (riAssignList != null) {
				//Evaluate the new value for the child(This row will be the target row.)
				collxnIEnumerator assignEnumerator = riAssignList.elements();
				while ( assignEnumerator.hasMoreElements()) {
					expAssign assignExp = (expAssign)assignEnumerator.nextElement();
					assignExp.evaluate();
					// An assignment with no result buffer is skipped and leaves its column
					// unchanged.
					if (assignExp.getResultBuffer() == null) {
						continue;
					}
					row.setFieldUpdateValue(assignExp.getColumnId(), assignExp.getResultBuffer());
					// Despite the flag's name, any assigned column whose new value differs from
					// the stored one sets it.
					if (row.getFieldValue(assignExp.getColumnId()).
						compareTo(assignExp.getResultBuffer()) != 0) {
						isPrimaryKeyChanged = true;
					}
					//Update value is null, meaning set parents value to null.
					//Do not check existence of parent!.
					if (assignExp.getResultBuffer().isNull()) isRISet = true;
				}

				// process before triggers for the ref table
				collxnIEnumerator value = ((refTable)refTable).getBRowTriggerConstraints().elements();
				if (value.hasMoreElements()) {
					row = processBeforeRowTriggers(transxnBase, value, row, riAssignList);
				}

				// The child row is written only when some value changed; after triggers still run
				// in every case.
				if (isPrimaryKeyChanged) {
					//Promote the row lock before updating the row.
					(refTable.getTableAccess()).promoteRowLock((byte) 6);

					(refTable.getTableAccess()).updateRow(transxnBase);
					if (!isRISet && (action.getVerifySet() != null)) {
						// The referenced parent row must still exist.
						rowEnumerator = (action.getVerifySet()).rows();
						// An empty verify set means the new parent key has no matching parent row.
						if (!rowEnumerator.hasMoreElements()) {
							String[] args = {
								action.getChildRefTable().getSchemaName().getStringValue(),
								action.getChildRefTable().getTableName().getStringValue(),
								action.getParentRefTable().getSchemaName().getStringValue(),
								action.getParentRefTable().getTableName().getStringValue()
							};
							throw new dbexcpException(85000,args);
						}
						rowEnumerator.nextElement();
					}
				}

				//Process after triggers for update.
				value = ((refTable)refTable).getARowTriggerConstraints().elements();
				if (value.hasMoreElements()) {
					processAfterRowTriggers(transxnBase, value, row, riAssignList);
				}
			}
		}
		finally
        {
            if( rowEnumerator != null ) { rowEnumerator.releaseResources(); rowEnumerator = null; }
        }
	}
	
	/**
	   @return the command Id.
	*/
	public int getCommandId() {
		return 4;
	}
	// Util function for deleting the out of page lob...data

	private void deleteOutOfPageLob(expColumn expColumn) throws dbexcpException {

		switch(expColumn.getSQLDataType()) {
		// Only SQL data types 30 and 40 can hold out-of-page LOB data needing deletion.
		case 30:
		case 40:
			expColumn.evaluate();
			// Only lob data that does not fit in the page is deleted.
			if (!expColumn.getData().isNull()) {
                            // LOB data stored inside the page is replaced with the row, so only
                            // out-of-page data needs explicit deletion.
                            if (!((dtLob)expColumn.getData()).isDataFitInPage()) {
                                ((dtLob)expColumn.getData()).getLobAccess().
                                    deleteLob(expColumn.getColumnRef().getTableRef());
                            }
			}
			break;
		}
	}

	// Util to swap the old value with the new value in the tableRow object
	private void swapFieldValues(collxnIEnumerator assignList, tableRow targetRow ) throws dbexcpException {

		// Each assigned column exchanges its current and pending update values; applying it twice
		// restores the original state.
		while(assignList.hasMoreElements()) {
			expAssign expAssign = (expAssign)assignList.nextElement();


			bufferRange  updatedValue = targetRow.getFieldUpdateValue(expAssign.getColumnId());
			targetRow.setFieldUpdateValue(expAssign.getColumnId(), targetRow.getFieldValue(expAssign.getColumnId()));
			targetRow.setFieldValue(expAssign.getColumnId(), updatedValue);
		}
	}



}
