package com.taldevex.delete;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;
import com.taldevex.ri.riCascadeSet;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.transxn.transxnBase;

/**
 * Executes a searched DELETE: locks the target and referential tables, runs table and row triggers
 * around each row removal, and cascades or verifies referential actions.
 */
public class deleteCommand extends commandDML
{

	/**
	 * execute
	 *
	 * @return void
	 * @exception dbexcpException
	 */
	public void execute() throws dbexcpException
	{
		// Any failure after statement begin rolls back only this statement, then rethrows; the
		// finally block always releases enumerators, locks and the transition table.
		transxnBase currentTxn = getCurrentTransaction();

		tableAccess tableAccess  = getTableAccess();

		collxnIEnumerator temporaryEnumerator = null,
			              temporaryEnumerator2 = null,
						  temporaryEnumerator3 = null;

		qexpQueryBlock qb_temp = (qexpQueryBlock)getQueryExp();

		if (currentTxn.isReadOnly())
		{
	    	throw new dbexcpException(25417); //read-only transaction
		}

		//if a table log switch is set for the table,
		//dont allow the command to execute.
		if (currentTxn.getTableLogSwitch(tableAccess.getPageId()) != null)
		{
	    	throw new dbexcpException(25418); //table log switch is set
		}

		// Marks the log position this statement's rollback returns to, so it must run before any
		// row is touched.
		currentTxn.setStmtBeginLSN();

		try
        {
			setRowsAffected(0);

		    tableAccess.prepareForDelete();

		    //synchronization
		    lockAndCheckTableExistence(getTable(),
									   tableAccess,
									   (byte) 2,
									   currentTxn,
									   3);

		    qb_temp.lockTablesInQueryBlock(currentTxn,false, false);

		    //iterate through all tables updated by referential actions
		    temporaryEnumerator =   ((qexpQueryBlock)getQueryExp()).
			    							getRIUpdateTables().elements();

		    while(temporaryEnumerator.hasMoreElements())
		    {
		      refTable tempRefTable = (refTable)temporaryEnumerator.nextElement();
		      lockAndCheckTableExistence(tempRefTable,
											tempRefTable.getTableAccess(),
										    (byte) 2,
										    currentTxn,
										  3);

		      tempRefTable.getTableAccess().prepareForDelete();
		    }

		    //iterate through all tables read for referential checks
		    temporaryEnumerator =   ((qexpQueryBlock)getQueryExp()).
			    							getRIVerifyTables().elements();

		    while(temporaryEnumerator.hasMoreElements())
		    {
		    	refTable tempRefTable = (refTable)temporaryEnumerator.nextElement();

				lockAndCheckTableExistence( tempRefTable,
			    						    tempRefTable.getTableAccess(),
			    						    (byte) 1,
			    						    currentTxn,
			    						    1);
			}

		    //now that the tables and rows have been synchronized, execute the trigger
		    //processing...

			collxnIEnumerator beforeTableTriggers =
				((qexpBase)getQueryExp()).getBTableTriggerConstraints().elements();

			if (beforeTableTriggers.hasMoreElements())
			{
				processBeforeTableTriggers(currentTxn, beforeTableTriggers, null, null);
			}

			//now we'll loop through every row that qualified from the WHERE
			//clause, and we will delete them.

		    temporaryEnumerator = getQueryExp().rows();
		    // Each step positions tableAccess on the next qualifying row; the element itself is
		    // unused because getRow() reads the current row.
		    while (temporaryEnumerator.hasMoreElements())
		    {
		        temporaryEnumerator.nextElement();

		        // The row lock is raised before the row image is read so no other transaction can
		        // change it between reading and deleting.
		        tableAccess.promoteRowLock((byte) 5);  //intention to update

		        tableRow oldImage = getRow();

			    //check if we have any BEFORE row triggers to take care of before
			    //we do the delete...

				collxnIEnumerator beforeRowTriggers =
					tableAccess.getRefTable().getBRowTriggerConstraints().elements();

				if (beforeRowTriggers.hasMoreElements())
				{
					// A BEFORE row trigger may replace the image, and the returned row is what
					// later RI checks and AFTER triggers see.
					oldImage = processBeforeRowTriggers(currentTxn,
											   beforeRowTriggers,
										       oldImage,
										       null);
				}

				// Overflow LOB pages are freed while the row still holds the LOB locators; after
				// deleteRow those values can no longer be evaluated.
				deleteLobValues();

			    tableAccess.deleteRow(currentTxn);

			    tableAccess.promoteRowLock((byte) 6);

			    // The old transition table exists only when triggers reference old rows; each
			    // deleted image is copied there for them.
			    refTableTemp tempTable = (refTableTemp) tableAccess.getRefTable().getOldTransitionTable();
    		    if (tempTable != null)
    		    {
					tempTable.insertRow(oldImage, false);
    		    }

				collxnVector verifySet = getRIVerifySet();

				if (!(verifySet.isEmpty()))
				{
				 	collxnIEnumerator verifyEnumerator = verifySet.elements();
				 	while(verifyEnumerator.hasMoreElements())
				 	{
				 		refReferentialAction raction =
				 			(refReferentialAction)verifyEnumerator.nextElement();

						//if the DELETE action is set up to be deferred, then
						//we'll add it to a deferred list...

				 		if (isDeferred(raction.getDefConstraint()) == true)
				 		{
							addDeferredConstraint(raction.getDefConstraint());
				 		}
				 		else
				 		{
					 		processFKVerifySet(raction, oldImage);
				 		}
				 	}
				}

				collxnVector selfReferencedRows = null;

				if (getRISet() != null)
				{
					collxnVector pendingRows = null;

					// Cascading a row can itself produce rows of the same table (self reference).
					// Those rows are queued and cascaded one per pass, so a chain of three
					// self-referencing rows takes three extra passes.
					do
			        {
						/**
						 *  Cascade the RI set, then process the self referenced
						 *  rows it produced, one row per pass.
						 */
						temporaryEnumerator2 = getRISet().rows();
						// rows() drives the cascade; the rows themselves are not consumed here, so
						// the cursor is released at once.
						temporaryEnumerator2.releaseResources();

						selfReferencedRows =
							((riCascadeSet)getRISet()).getSelfReferencedRows();

                       // The loop ends when a pass yields no new self-referenced rows and nothing
                       // is still queued.
                       if ((selfReferencedRows == null) &&
							((pendingRows == null) ||
							 (pendingRows.size() == 0)))
						{
							break;
						}

						if (pendingRows == null)
						{
							pendingRows = selfReferencedRows;
						}
						else
						{
							if (selfReferencedRows != null)
							{
								pendingRows.addElements(selfReferencedRows);
							}
						}

					if (pendingRows.size()==0)
						break;

					// oldImage is overwritten with the queued row, so the next cascade pass and
					// the AFTER row triggers below see the last queued row, not the originally
					// deleted one.
					oldImage.restoreRow((tableRow)pendingRows.elementAt(0));
						pendingRows.removeElementAt(0);

					} while (pendingRows != null);
				}

			    //check if we have any AFTER row triggers to take care of after
			    //we do the delete...

				collxnIEnumerator afterRowTriggers =
					tableAccess.getRefTable().getARowTriggerConstraints().elements();

				if (afterRowTriggers.hasMoreElements())
				{
					processAfterRowTriggers(currentTxn,
										   afterRowTriggers,
										   oldImage,
										   null);
				}
		      	// Counted only after the cascade and triggers succeed; an exception leaves the
		      	// count unchanged for the rollback path.
		      	incrementRowsAffected();
	    	}

			//check if we have any AFTER table triggers to take care of after
			//we do the delete...

			collxnIEnumerator afterTableTriggers =
				((qexpBase)getQueryExp()).getATableTriggerConstraints().elements();
			// Always null for DELETE, since no rows are inserted.
			Object insertOccurred = null;

			if (afterTableTriggers.hasMoreElements())
			{
				processAfterTableTriggers(currentTxn,
									   afterTableTriggers,
									   insertOccurred,
									   null);
			}
	  	}
		catch (dbexcpException dbe)
		{
			//rollback the whole statement recover the related page
			recoveryManager.getRecoveryManager().rollbackStmt();
			throw dbe;
		}
		finally
		{
			if (temporaryEnumerator3!=null)
			{
			 temporaryEnumerator3.releaseResources();
			}

			if (temporaryEnumerator!=null)
			{
			 temporaryEnumerator.releaseResources();
			}

			if (temporaryEnumerator2!=null)
		    {
		     temporaryEnumerator2.releaseResources();
			}

			// Below repeatable read, table locks are dropped at statement end; at higher isolation
			// they are kept until the transaction ends.
			if (currentTxn.isRepeatableReadOrHigher()==false)
			{
				//if nothing was deleted, release the table lock.
				if (getRowsAffected() == 0)
				{
					tableAccess.releaseTableLock();
				}

				qb_temp.releaseTableLocks();
			}

			tableAccess.releaseResources();
			qb_temp.releaseResources();
			tableAccess.getRefTable().releaseTransitionTable();
		}

	}	//execute

	/**
	 * getCommandId
	 *
	 * @return int
	 */
	public int getCommandId()
	{
		// Command id for DELETE.
		return 3;
	}


	/**
	 * executeRI
	 */
	public void executeRI(refTable myTempTable,
						  int verifySetIndex)
						  throws dbexcpException
	{

		// Applies one referential action to the current child row of myTempTable: deletes it when
		// the action has no assignments, or sets the assigned columns, then rechecks the parent
		// key.
		transxnBase currentTxn  = getCurrentTransaction();
		collxnVector affectedColumns = null;

		refReferentialAction raction =
			(refReferentialAction)((qexpQueryBlock)getQueryExp()).getRefIntegrityVec().elementAt(verifySetIndex);

		affectedColumns = raction.getAssigns();

		tableAccess mytableAccess = myTempTable.getTableAccess();

		tableRow verifyRow = mytableAccess.getRow();

		// A verify set with no assignments means a restrict-style action, so an existing child row
		// is a constraint violation (85000 with child and parent names).
		if ((raction.getVerifySet() != null) && (affectedColumns == null))
	 	{
	 	 	//throw the referential constraint violation.
	 	 	String[] copyMsgParams = { raction.getChildRefTable().getSchemaName().getStringValue(),
										 raction.getChildRefTable().getTableName().getStringValue(),
										 raction.getParentRefTable().getSchemaName().getStringValue(),
	 	 	 							 raction.getParentRefTable().getTableName().getStringValue() };

			throw new dbexcpException(85000,copyMsgParams);
	 	}
		else
		{
			mytableAccess.promoteRowLock((byte) 5);  //intention to update
			boolean nullFound = false;
			// Stays set only when every assigned value equals the current value; in that case the
			// update, the parent check and the value swap are all skipped.
			boolean sameValue = true;
			/**
			 *  Process any BEFORE ROW triggers here...
			 */
			collxnIEnumerator temporaryEnumerator = myTempTable.getBRowTriggerConstraints().elements();

			if (temporaryEnumerator.hasMoreElements())
			{
				verifyRow = processBeforeRowTriggers(currentTxn, temporaryEnumerator,
								 verifyRow,
								 null);
			}

			//update the affected columns with their assigned values
			if (affectedColumns != null)
			{
				expAssign temporaryAssign = null;
		        temporaryEnumerator = affectedColumns.elements();

				while(temporaryEnumerator.hasMoreElements())
				{
					temporaryAssign = (expAssign)temporaryEnumerator.nextElement();
					temporaryAssign.evaluate();
					verifyRow.setFieldUpdateValue(temporaryAssign.getColumnId(),
																temporaryAssign.getResultBuffer());
					// Check whether an assigned value differs from
          			// the current value of the column.
          			if (verifyRow.getFieldValue(temporaryAssign.getColumnId()).
							compareTo(temporaryAssign.getResultBuffer()) != 0)
          			{
            			sameValue = false;
          			}

					if (temporaryAssign.getResultBuffer().isNull() == true)
					{
						// A null foreign-key part needs no parent, so the parent existence check
						// is skipped.
						nullFound = true;
					}

				}

				if (sameValue == false)
				{
					mytableAccess.promoteRowLock((byte) 5);
					mytableAccess.updateRow(currentTxn);
					mytableAccess.promoteRowLock((byte) 6);

					if (nullFound == false)
					{


						if ((raction.getVerifySet() != null))
						{

							temporaryEnumerator = raction.getVerifySet().rows();

							// An empty result means no parent row matches the new key values,
							// which is a violation; the cursor is released before throwing.
							if (!(temporaryEnumerator.hasMoreElements()))
							{
	 							temporaryEnumerator.releaseResources();
						 	 	//throw the referential constraint violation.
							 	String[] copyMsgParams = { raction.getChildRefTable().getSchemaName().getStringValue(),
							 	 						 raction.getChildRefTable().getTableName().getStringValue(),
							 	 						 raction.getParentRefTable().getSchemaName().getStringValue(),
				 	 									 raction.getParentRefTable().getTableName().getStringValue() };

								throw new dbexcpException(85000,copyMsgParams);
							}
							else
							{
								temporaryEnumerator.nextElement();
								temporaryEnumerator.releaseResources();
							}
						}
					}

	    			//at this point, the row was updated;
	    			//swap the update values and the current values back in the row

					temporaryEnumerator = affectedColumns.elements();
					bufferRange temporaryBuffer = null;
					while(temporaryEnumerator.hasMoreElements())
	    			{
						temporaryAssign = (expAssign)temporaryEnumerator.nextElement();
						temporaryBuffer = verifyRow.getFieldUpdateValue(temporaryAssign.getColumnId());
						verifyRow.setFieldUpdateValue(temporaryAssign.getColumnId(), verifyRow.getFieldValue(temporaryAssign.getColumnId()));
						verifyRow.setFieldValue(temporaryAssign.getColumnId(), temporaryBuffer);
	    			}
				}
			}
			else // if (affectedColumns == null)
			{
				// No assignments and no verify set means cascade delete of the child row.
				mytableAccess.deleteRow(currentTxn);
			}

			/**
		   	 *  Process any AFTER ROW triggers here...
		   	 */
	    	temporaryEnumerator = myTempTable.getARowTriggerConstraints().elements();
	    	if (temporaryEnumerator.hasMoreElements())
	    	{
		    	processAfterRowTriggers(currentTxn,
					    	temporaryEnumerator,
							verifyRow,
							null);
	    	}
	    }
	}	//executeRI

	/**
	 * getTypeCheckArray
	 *
	 */

	public Object[] getTypeCheckArray()
	{
		return new Object[] {getQueryExp()};
	}

	/**
	 * Frees overflow-page storage of each LOB column in the current row; LOBs that fit in the page
	 * go away with the row itself.
	 */
	private void deleteLobValues() throws dbexcpException
	{
		// evaluate the expressions to get the LOB values.
		collxnIEnumerator assignsEnumerator  = getQueryExp().expressions();

		while (assignsEnumerator.hasMoreElements ())
	    {
	    	expInterface exp = (expInterface) assignsEnumerator.nextElement ();
			exp.evaluate();
			//for blob delete the last value of the
			//LOB in term of overflow pages.
			if(!exp.getData().isNull() && !((dtLob)exp.getData()).isDataFitInPage())
			{
				//delete the last value of this lob column in term of lob.
				((dtLob)exp.getData()).getLobAccess().deleteLob(getTable());
			}
	    }
	}

}		//deleteCommand
