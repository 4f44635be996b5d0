/*
 * Runs a compiled DELETE, then cleans up afterward. execute locks the target and the related
 * tables and runs referential checks, then deletes each row the query node yields, along with its
 * dependent objects, query refs and cascaded rows. Any dbexcpException aborts through
 * RecoveryManager. checkReferentialIntegrity is a per-reference callback that uses the transaction
 * field stored by execute, so it is only usable while execute is running.
 */
package com.taldevex.delete;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.Operand;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.QueryRef;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.TempTableRef;
import com.taldevex.ri.CascadeNode;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableRow;
import com.taldevex.transxn.transxnBase;

public class DeleteExecutor extends QueryCommand
{

	private transxnBase transaction;

	public void execute()
		throws dbexcpException
	{
		StorageInfo tableInfo = getStorageInfo();
		collxnIEnumerator enum1 = null;
		collxnIEnumerator enum2 = null;
		collxnIEnumerator enum3 = null;
		CompositeExpression compositeExpression = (CompositeExpression)getQueryNode();
		transaction = getCurrentTransaction();
		// A read-only transaction is rejected before any lock is taken or any page is marked
		// dirty.
		if(transaction.isReadOnly())
		    throw new dbexcpException(25417);
		if(transaction.getTableLogSwitch(tableInfo.getRootPageNum()) != null)
			throw new dbexcpException(25418);
		// The statement begin point is recorded before the try block, so an abort in the catch
		// below happens after it is set.
		transaction.setStmtBeginLSN();
		try 
		{
			setStatementLevel(0);
			tableInfo.markDirty();
			// The target table gets lock mode 2 before the individual rows are locked through the
			// composite expression.
			lockTarget(getTargetRow(), tableInfo, (byte) 2, transaction, 3);
			compositeExpression.lockRows(transaction, false, false);
			TableRef tableRef;
			
			// Pending referenced tables are locked with mode 2 and marked dirty because rows in
			// them may change. Deleted references, below, only get mode 1.
			enum1 = ((CompositeExpression) getQueryNode()).getPendingRefs().elements();
			while (enum1.hasMoreElements()) {
				tableRef = (TableRef) enum1.nextElement();
				lockRefTable(tableRef, tableRef.getTable(), (byte) 2, transaction, 3);
				tableRef.getTable().markDirty();
			}

			enum1 = ((CompositeExpression) getQueryNode()).getDeletedRefs().elements();
			while (enum1.hasMoreElements()) {
				tableRef = (TableRef) enum1.nextElement();
				lockRefTable(tableRef, tableRef.getTable(), (byte) 1, transaction, 1);
			}
			
			// Referential checks on the right keys run once, before any row is removed.
			collxnIEnumerator rightKeys = ((QueryNodeBase)getQueryNode()).getRightKeys().elements();
			if(rightKeys.hasMoreElements())
				processReferentialChecks(transaction, rightKeys, null, null);
					
			enum1 = getQueryNode().openEnumerator();
			while(enum1.hasMoreElements()) 
			{
				enum1.nextElement();
				// Each row deletion sits between checkRowLock(5) and checkRowLock(6), which
				// bracket the flushChanges call.
				tableInfo.checkRowLock((byte) 5);
				TableRow tableRow = createRow();
				collxnIEnumerator projectionKeys = tableInfo.getTableDef().getProjectionKeys().elements();
				if(projectionKeys.hasMoreElements())
					tableRow = projectRow(transaction, projectionKeys, tableRow, null);
				notifyDependents();
				tableInfo.flushChanges(transaction);
				tableInfo.checkRowLock((byte) 6);
				TempTableRef ref = (TempTableRef) tableInfo.getTableDef().getLeftRef();
				if( ref != null )
				    ref.fillRowSet(tableRow, false);
				// A query ref whose definition is still pending is removed instead of applied to
				// the row.
				collxnVector vec = getQueryRefs();
				if(!vec.isEmpty())
				{
					collxnIEnumerator enu2 = vec.elements();
					do
					{
						if(!enu2.hasMoreElements())
							break;
						QueryRef queryRef = (QueryRef)enu2.nextElement();
						if(hasPendingDefinition( queryRef.getDefinition()))
							removeDefinition( queryRef.getDefinition());
						else
							applyQueryRef(queryRef, tableRow);
					} while(true);
				}
				// Drains the cascade node's pending rows into one queue, loading one queued row
				// into tableRow per pass. Example: the first pass returns 2 rows, so one is loaded
				// and 1 stays; the next pass returns null and the last row is loaded; the third
				// pass finds no new rows and an empty queue, so the loop stops.
				if(getCurrentNode() != null)
				{
					collxnVector vec2 = null;
					do
					{
						enum3 = getCurrentNode().getEnumerator();
						enum3.releaseResources();
						collxnVector vec3 = ((CascadeNode)getCurrentNode()).getPendingRows();
						if(vec3 == null && (vec2 == null || vec2.size() == 0))
							break;
						if(vec2 == null)
							vec2 = vec3;
						else
						if(vec3 != null)
							vec2.addElements(vec3);
						if(vec2.size() == 0)
							break;
						tableRow.assignFrom((TableRow)vec2.elementAt(0));
						vec2.removeElementAt(0);
					} while(true);
				}
				collxnIEnumerator sortKeys = tableInfo.getTableDef().getSortKeys().elements();
				if(sortKeys.hasMoreElements())
					processSortKeys(transaction, sortKeys, tableRow, null);
				finishRow();
			}
			// Left-key processing runs once after all rows, with a null descriptor.
			collxnIEnumerator leftKeys = ((QueryNodeBase)getQueryNode()).getLeftKeys().elements();
			Object indexDescriptor = null;
			if(leftKeys.hasMoreElements())
				applyKeys(transaction, leftKeys, indexDescriptor, null);
		} 
		catch (dbexcpException e) 
		{
			// On any engine error the recovery manager aborts before the exception is rethrown to
			// the caller.
			RecoveryManager recoveryManager = RecoveryManager.getInstance();
			recoveryManager.abort();
			throw e;
		} 
		finally 
		{
			if(enum2 != null)
				enum2.releaseResources();
			if(enum1 != null)
				enum1.releaseResources();
			if(enum3 != null)
				enum3.releaseResources();
			// The table lock is released only at statement level 0, which execute sets at the
			// start of the try block. Row locks, the table handle and the definition's children
			// are always reset.
			if(getStatementLevel() == 0)
				tableInfo.releaseLock();
			compositeExpression.releaseLocks();
			tableInfo.close();
			compositeExpression.reset();
			tableInfo.getTableDef().resetChildren();
		}
	}

    public int getCommandId()
    {
        return 3;
    }

	/**
	 * ri_pos selects the QueryRef in the composite's list. A ref with a sorter but no check list
	 * fails with error 85000, naming the secondary table and tableRef2.
	 */
	public void checkReferentialIntegrity(TableRef tableRef, int ri_pos)
		throws dbexcpException
	{
		collxnIEnumerator enum1 = null;
		collxnVector vec = null;
		QueryRef queryRef = (QueryRef) ((CompositeExpression)getQueryNode()).getQueryRefList().elementAt(ri_pos);
		vec = queryRef.getCheckList();
		StorageInfo tableInfo = tableRef.getTable();
		TableRow tableRow = tableInfo.getRowContext();
		
		if(queryRef.getSorter() != null && vec == null)
		{
			String args[] = {
				queryRef.getSecondaryRef().getNameToken().getStringValue(),
				queryRef.getSecondaryRef().getOwnerToken().getStringValue(),
				queryRef.getTableRef2().getNameToken().getStringValue(),
				queryRef.getTableRef2().getOwnerToken().getStringValue()
			};
			throw new dbexcpException(85000, args);			
		}
		tableInfo.checkRowLock((byte)5);
		
		boolean modified = false;
		boolean grpby = false;
		enum1 = tableRef.getProjectionKeys().elements();
		if(enum1.hasMoreElements())
			tableRow = projectRow(transaction, enum1, tableRow, null);
            
		if(vec != null)
		{
			enum1 = vec.elements();
			do
			{
				if(!enum1.hasMoreElements())
					break;
                // Each check call writes its collator value into the row at its precision index.
                // modified becomes true when the row value there then compares equal. grpby
                // becomes true when any collator value is null.
                ScaledBinaryCall scaledBinaryCall = (ScaledBinaryCall)enum1.nextElement();
				scaledBinaryCall.prepare();
				tableRow.setValueCopy(scaledBinaryCall.getPrecision(), scaledBinaryCall.getCollator());
				if(tableRow.getValueAt(scaledBinaryCall.getPrecision()).compareTo(scaledBinaryCall.getCollator()) == 0)
					modified = true;
				 if(scaledBinaryCall.getCollator().isNull())
					grpby = true;
			} while(true);
			
			// When no value matched, the update is logged under the 5/6 row-lock bracket. Unless
			// some value was null, the sorter must then yield at least one row, or error 85000 is
			// raised.
			if(!modified)
			{
				tableInfo.checkRowLock((byte)5);
				tableInfo.logUpdate(transaction);
				tableInfo.checkRowLock((byte)6);
				
                if(!grpby && queryRef.getSorter() != null)
				{
					enum1 = queryRef.getSorter().openEnumerator();
					if(!enum1.hasMoreElements())
					{
						enum1.releaseResources();
						String args[] = {
							queryRef.getSecondaryRef().getNameToken().getStringValue(),
							queryRef.getSecondaryRef().getOwnerToken().getStringValue(),
							queryRef.getTableRef2().getNameToken().getStringValue(),
							queryRef.getTableRef2().getOwnerToken().getStringValue()
						};
						throw new dbexcpException(85000, args);
					}
					enum1.nextElement();
					enum1.releaseResources();
				}
				
				enum1 = vec.elements();
				while(enum1.hasMoreElements()) 
				{
					ScaledBinaryCall scaledBinaryCall = (ScaledBinaryCall)enum1.nextElement();
					// Swaps the values at each check position: the current value is kept as the
					// copy, and the original page is put back as the live value.
					BufferPage tmpPage = tableRow.getOriginalValue(scaledBinaryCall.getPrecision());
					tableRow.setValueCopy(scaledBinaryCall.getPrecision(), tableRow.getValueAt(scaledBinaryCall.getPrecision()));
					tableRow.setValueAt(scaledBinaryCall.getPrecision(), tmpPage);
				}
			}
		} 
		else
		{
			// Without a check list, the row's changes are flushed directly.
			tableInfo.flushChanges(transaction);
		}
		enum1 = tableRef.getSortKeys().elements();
		if(enum1.hasMoreElements())
			processSortKeys(transaction, enum1, tableRow, null);
	}

	/**
	 * The only argument is the query node.
	 */
	public Object[] buildArgs()
	{
	    return new Object[] {
	        getQueryNode()
	    };
	}

	/**
	 * Prepares every expression operand on the query node. Each non-empty, non-null value is cast
	 * to StreamValue, and its LOB is bound to the target row, so these expressions must produce
	 * stream values.
	 */
	private void notifyDependents() throws dbexcpException
	{
	    collxnIEnumerator e = getQueryNode().expressionEnumerator();
	    while(e.hasMoreElements())
	    {
	        Operand operand = (Operand)e.nextElement();
	        operand.prepare();
	        if(!operand.getValue().isEmptyValue() && !((StreamValue)operand.getValue()).isNullValue())
	            ((StreamValue)operand.getValue()).toLob().setRow(getTargetRow());
	    }
	}
}
