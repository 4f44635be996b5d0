package com.taldevex.insert;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refReferentialAction;
import com.taldevex.ref.refTable;
import com.taldevex.ri.riConstants;
import com.taldevex.set.setIndexScan;
import com.taldevex.set.setJoin;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRow;
import com.taldevex.tcheck.tcheckAssignment;
import com.taldevex.transxn.transxnBase;

/**
 * Executes one INSERT: evaluates each source row, runs triggers and checks, stores the row and
 * verifies referential actions.
 */
public class insertCommand extends commandInsertUpdate {

	public void execute()
		throws dbexcpException {

		//check if we can increase the number of version for restricted version
		cacheManager.getCacheManager().checkRestrictedVersionSize();	

		// get the table
		tableAccess table = getTableAccess();

        collxnIEnumerator rows 		 = null;
        collxnIEnumerator ri_tables  = null;
        collxnIEnumerator rs         = null;
	    qexpQueryBlock    query_block = null;
	    // the assign list of the first row, made at compile time; later rows replace it
	    collxnVector firstRowAssigns = getAssignList();

		super.execute();
		
		// Get the transaction object
		transxnBase trans = getCurrentTransaction();
        //set the beginLSN 
        trans.setStmtBeginLSN();

		try {
			//Initialize rows affected
			setRowsAffected(0);
			
			//check table existence and get the lock based on isolation level.
			lockAndCheckTableExistence(getTable(),
					table, (byte)2, trans, commandConstants.INSERT);
			
			qexpInterface values = getValues();
			if(values instanceof qexpQueryBlock) {
				query_block = (qexpQueryBlock) values;
				query_block.lockTablesInQueryBlock(query_block, false, trans);
			}
			
			//get the ri table enumerator and get the lock for all ri tables in the insert statement
			ri_tables =
			    ((qexpBase)getQueryExp()).getRIVerifyTables().elements();

			refTable l_ref_table;
			
			//using an iterator get lock on all tables.		
			while(ri_tables.hasMoreElements()) {
			    
			    l_ref_table = (refTable)ri_tables.nextElement();
			    
				//check table existence and get the lock based on isolation level.
				this.lockAndCheckTableExistence(l_ref_table,
						l_ref_table.getTableAccess(), (byte)1, trans, commandConstants.SELECT);
			}

			//Get the rows to be inserted
			rows = getQueryExp().rows();

			boolean is_lob_column_in_command = false;
			// row_num counts from 1. Only rows 2 onward get the size checks here.
			for (int row_num = 1; rows.hasMoreElements(); row_num++) {
 				rows.nextElement();
 
 				//typecheck row only for multi-row queries or subqueries
 				if(row_num > 1) {
 					//This is to provide the size checks.
 					new tcheckAssignment().tcheckInsertUpdate(row_num, this,
 							 getColumnList().elements(), getValues());
 				}
 
 			    //get the enumerator and loop through all the elements
 			    collxnIEnumerator assigns = getAssignList().elements();
 
 				//Get the row expression
 				tableRow row = getRow();
 
 			    expAssign assign;
 			    while(assigns.hasMoreElements()) {
 					assign = (expAssign)assigns.nextElement();
 
 					assign.evaluate();
 
                    //If any column is of LOB type, we need to flush the input
 					//buffer to the LOB var file on disk.
                    if(!is_lob_column_in_command) {
    					if(isLobColumn(((expColumn)assign.getTargetOperand()).getSQLDataType())) {
    					    is_lob_column_in_command  =  assign.getResultBuffer()
    					            					                      .isIndirect();
    					}
                    }

 					//Add the column to the row expression
 					row.addField(assign.getColumnId(),
 						  assign.getResultBuffer(),
 						  assign.getIndexToDataFlag());
 			    }
 
 			    //hit beforeTriggers and get trigger constraints.
 				collxnIEnumerator beforeConstraints =
 				    ((qexpBase)getQueryExp()).getBTriggerConstraints().elements();
 
 				if(beforeConstraints.hasMoreElements()) {
 					// Before-row triggers may return a different row, and that row is the one that
 					// gets checked and inserted.
 					row = processBeforeTriggers(beforeConstraints, row);
 				}
 
				//evaluate rest of the constraints
				collxnIEnumerator constraints =
					((qexpBase)getQueryExp()).getCheckConstraints().elements();

				//Perform the constraint checks
				refCheckConstraint cons;
				// Check constraints run after the before triggers, so they see any values the
				// triggers changed. A false condition throws 26803 with the constraint name.
				while(constraints.hasMoreElements()) {
					//Get the next consrtaint and evaluate it
					cons = (refCheckConstraint)constraints.nextElement();

					//if fails, ERROR
					if(!cons.getSearchCondition().isNotFalse()) {
						Object[]page = {cons.getRefDefConstraint().
											   getConstraintName().getStringValue()};

						throw new dbexcpException(dbexcpException.dbexcpIntegrityConstraintViolation, page);
					}
				}

				constraints.releaseResources();

				//Insert the row into the table
				table.insertRow(row, trans);

		        //Perform RI for insert 
		        collxnVector RISet = getRIVerifySet();
		    
		        if(RISet != null)
		        {
			        collxnIEnumerator ri_set = RISet.elements();
			        
			        refReferentialAction refRA =null;
			        setJoin setJ=null;
			        while(ri_set.hasMoreElements())
			        {
			            refRA = (refReferentialAction)ri_set.nextElement();
			            setJ = (setJoin)refRA.getVerifySet();
			            
			            //only process this ri if none of the source operands is null
			            if( !((setIndexScan)setJ.getJoinSet()).isAnyNullSourceOperand() )
				        {
				            rs = setJ.rows();

						    // VERIFYNOTEXISTS fails when a matching row exists. VERIFYEXISTS fails
						    // when none does. The message gets the parent schema and table, then
						    // the child schema and table.
						    if (((refRA.getAction() == riConstants.RI_VERIFYNOTEXISTS) &&
								rs.hasMoreElements())
							||((refRA.getAction() == riConstants.RI_VERIFYEXISTS)
								 && !rs.hasMoreElements())) {
								String[] params = new String[4];
								params[0] = refRA.getParentRefTable().
												getSchemaName().getStringValue();
								params[1] = refRA.getParentRefTable().
												getTableName().getStringValue();
	
								params[2] = refRA.getChildRefTable().
												getSchemaName().getStringValue();
								params[3] = refRA.getChildRefTable().
												getTableName().getStringValue();
								
								throw new dbexcpException(dbexcpException.dbexcpRefIntegrityViolation, params);
							}

			                rs.releaseResources();
			                // Cleared so the finally block does not release the same enumerator
			                // again.
			                rs=null;   
						}
			        }
		        }
	
		        // Is there any triggers after row?
		        
			    collxnIEnumerator rowTriggers = 
			        ((qexpBase)getQueryExp()).getARowTriggerConstraints().elements();

		        if (rowTriggers.hasMoreElements()) {
		            processAfterRowTriggers(rowTriggers, row);
		        }

				constraints = null;

				incrementRowsAffected();

				if(is_lob_column_in_command)
				    setFlushPages();
			}

			// After table trigger constraints
			collxnIEnumerator afterTableTriggers = 
			    ((qexpBase)getQueryExp()).getATableTriggerConstraints().elements();
			
			if (afterTableTriggers.hasMoreElements()) {
			    // After-table triggers fire once, after all rows, even when no row was inserted.
			    processAfterTableTriggers(afterTableTriggers, null);
			}
		
			
		} catch(Throwable e) {
			// Any failure undoes the statement; one that is not a dbexcpException is raised as one.
			recoveryManager.getRecoveryManager().rollbackStmt();
			if (e instanceof dbexcpException)
				throw (dbexcpException) e;
			throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution, e.toString());
		} finally {
			setAssignList(firstRowAssigns);
			if (ri_tables != null)
		      ri_tables.releaseResources();

			if (rs != null)
			    rs.releaseResources();
		   
			if (rows != null)
  		        rows.releaseResources();

			// Outside serializable isolation the table lock is kept once any row is inserted, and
			// released only when none was.
			if (!trans.isSerializable())
			{	
				//release the lock on the table
				if(getRowsAffected() == 0)
				    table.releaseTableLock();
			     	
				//release the locks on all tables in the query block
				if(query_block != null)
				    query_block.releaseLocksInQueryBlock(query_block);
			}

			table.releaseResources();

			//release table usage
			if(query_block != null)
			    query_block.releaseTablesInQueryBlock(query_block);
		}
	}

	public int getCommandId() {
		return commandConstants.INSERT;
	}
}
