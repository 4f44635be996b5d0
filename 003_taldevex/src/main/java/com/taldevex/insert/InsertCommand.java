/*
 * Runs an insert. It locks the target and the referenced tables, then walks the source query's
 * projection, which comes from a QueryBlock or a QueryGroup. For each source row it builds a row
 * buffer from value expressions, stores it, and then maintains indexes, output row sets, foreign
 * keys and constraints. A dbexcpException undoes the statement and is rethrown, and the finally
 * block always releases scans and closes table access. The setters control identity-column values:
 * targetRow picks the column, and the value is passed to the accessor or gathered into
 * collectedRows.
 */
package com.taldevex.insert;

import com.taldevex.api.ColumnMetaData;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WriteCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ValueExpression;
import com.taldevex.qexp.QueryBlock;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.QueryGroup;
import com.taldevex.qexp.QueryObject;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.ConstraintRef;
import com.taldevex.ref.ForeignKeyRef;
import com.taldevex.ref.RowSetRef;
import com.taldevex.ref.TableRef;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.tcheck.DefaultTypeChecker;
import com.taldevex.transxn.transxnBase;

public class InsertCommand extends WriteCommand
{
	/**
	 * Holds the column position that is matched against each expression's getTargetSize(). It
	 * stays -1 until setTargetRow is called.
	 */
	private int targetRow = -1;
	/**
	 * When true, values for the targetRow column go to the accessor's addValue instead of
	 * collectedRows.
	 */
	private boolean retainKeys = false;
	private ColumnMetaData resultInfo;
	/**
	 * Gathers targetRow values when retainKeys is false. While it is null, no values are gathered.
	 */
	private collxnVector collectedRows;

	/**
	 * Cap on collectedRows; the check runs before each add, so 5000 values fit and the 5001st
	 * raises error 10053.
	 */
	private static int maxCollectedRows = 5000;

	public InsertCommand ()
	{
	}

	/**
	 * Returns rows, columns and context, in that order, as a three-element array.
	 */
	public Object[] saveState ()
	{
		return new Object [] { getRows (), getColumns (), getContext2 () };
	}

	/*
	 *  execute the Current command.
	 */
	public void execute () throws dbexcpException
	{
		cacheManager.getCacheManager ().checkRestrictedVersionSize ();

		TableAccessor iTabldef = getAccessor ();

		QueryBlock 				queryBlock = null;
		QueryGroup 				queryGroup = null;
		ColumnMap 				tupleData 				= null;
		collxnIEnumerator 				ti 			= null;
		collxnIEnumerator 				matches 	= null;
		int 							rowId 		= 0;
		int							 currentIndex 	= 0;
		collxnIEnumerator 				ci 			= null;
		boolean 						newRows		= false;

		collxnVector cols = getColumns ();

		// The base command runs before the transaction is read and the statement begins.
		super.execute ();

		transxnBase txn = getTransaction ();
		txn.setStmtBeginLSN ();

		try
		{
			beginStatement (0);

			// Target rows are locked with different mode arguments than the referenced tables
			// below.
			lockRows (getRowHandle (), iTabldef, (byte) 2, txn, 2);

			TableRef refRec = null;
			QueryExpression mainContext = getContext2 ();

			if (mainContext instanceof QueryBlock)
			{
				queryBlock = (QueryBlock) mainContext;
				queryBlock.applyTransaction (txn, false, false);

				if (queryBlock.queryCount () > 1)
				{
					// With several queries, the row index returns to 0 for each new pass, so index
					// 0 must also reload expressions.
					newRows = true;
				}
			}
			else
			{
				queryGroup = (QueryGroup) mainContext;
				queryGroup.applyTransaction (txn, false, false);
			}

			ti = ((QueryObject) getQueryObject ()).getConstraints ().elements ();

			while (ti.hasMoreElements ())
			{
				refRec = (TableRef) ti.nextElement ();

				lockRows (refRec, refRec.getAccess (), (byte) 1, txn, 1);
			}

			matches = getQueryObject ().getProjection ();

			// Counts the row being processed from 1. It is the row number given to checkRow, and
			// for a group, row set rowsInserted-1 is used. So row 2 reads row set 1, while row 1
			// keeps getColumns().
			int rowsInserted = 1;

			QueryObject query = (QueryObject) getQueryObject ();

			collxnIEnumerator targets = query.getInputs ().elements ();

			if (targets.hasMoreElements ())
			{
				applyPending (txn, targets, null, null);
			}

			while (matches.hasMoreElements ())
			{
				matches.nextElement ();

				// pick up the value expressions of the next row when the source row changes
				if (queryBlock != null)
				{
					int newIndex = queryBlock.getCurrentIndex ();

					// Example: in a single-query block, index 0 on the first row leaves ci null
					// and cols unchanged, and a move to index 1 loads new expressions.
					if ((newIndex != currentIndex) || (newRows && (newIndex == 0)))
					{
						ci = queryBlock.expressionEnumerator ();
						currentIndex = newIndex;
					}
				}
				else
				{
					if (rowsInserted > 1)
					{
						ci = ((collxnVector) queryGroup.getRowSets ().elementAt (rowsInserted-1)).elements ();
					}
				}

				if (ci != null)
				{
					cols = new collxnVector ();

					// checkRow fills a fresh cols from the row's expressions. Clearing ci
					// afterwards lets later rows reuse cols until the source row changes.
					new DefaultTypeChecker ().checkRow (rowsInserted, this, getRows ().elements (), ci, cols);

					ci = null;
				}

				collxnIEnumerator values = cols.elements ();

				tupleData = newRowBuffer ();

				while (values.hasMoreElements ())
				{
					ValueExpression et = (ValueExpression) values.nextElement ();

					et.evaluate ();

					// An expression without data gets an empty ByteStream flagged null, so the row
					// buffer always receives a buffer.
					if (et.getDataBuffer () == null)
					{
						ByteStream t = new ByteStream ();
						t.setNull (true);
						t.setMarked (false);
						et.setDataBuffer (t);
					}

					tupleData.setColumnDataAndDirty (et.getTargetSize (), et.getDataBuffer (), et.isNotNull ());
					tupleData.setColumnCopy (et.getTargetSize (), et.getDataBuffer ());

					// Only the column at targetRow is kept, either through the accessor or in
					// collectedRows.
					if ((this.targetRow == et.getTargetSize ()))
					{
						if (retainKeys == true)
						{
							getAccessor ().addValue ((DataValue) et.getValue (), true);
						}
						else if (collectedRows != null)
						{
							if (collectedRows.size () == maxCollectedRows)
							{
								Object[] args1 = {new Integer(maxCollectedRows) };
								throw new dbexcpException(10053, args1);
							}

							collectedRows.addElement (et.getValue ());
						}
					}
				}

				collxnIEnumerator sortKeys = iTabldef.getQueryNode ().getSortKeys ().elements ();

				// applyIndexChanges may return a different buffer, and that buffer is the one
				// stored.
				if (sortKeys.hasMoreElements ())
				{
					tupleData = applyIndexChanges (txn, sortKeys, tupleData, cols);
				}

				collxnIEnumerator filters = ((QueryObject) getQueryObject ()).getFilters ().elements ();

				collxnVector triggers = null;

				// A filter whose spec touches an affected column is deferred to updateIndex after
				// storeRow. Every other filter is processed before the row is stored.
				while (filters.hasMoreElements ())
				{
					ConstraintRef rdef = (ConstraintRef) filters.nextElement ();

					if (hasAffectedColumn (rdef.getSpec ()) == true)
					{
						if (triggers == null)
						{
							triggers = new collxnVector ();
						}

						triggers.addElement (rdef.getSpec ());
					}
					else
					{
						processColumnDef (rdef);
					}
				}

				filters.releaseResources ();

				iTabldef.storeRow (tupleData, txn);

				if (triggers != null)
				{
					for (int x = 0; x < triggers.size (); x++)
					{
						updateIndex ((ConstraintSpec) triggers.elementAt (x));
					}
				}

				RowSetRef output = (RowSetRef) iTabldef.getQueryNode ().getOutputs ();
				if (output != null)
				{
					output.fillRowSet (tupleData, false);
				}

				collxnVector embeddedWSI = getForeignKeyList ();

				if (embeddedWSI != null)
				{
					collxnIEnumerator fkeys = embeddedWSI.elements ();

					while (fkeys.hasMoreElements ())
					{
						ForeignKeyRef fd = (ForeignKeyRef) fkeys.nextElement ();

						// Foreign keys on affected columns update the index, and all others are
						// enforced against the new row.
						if (hasAffectedColumn (fd.getSpec ()) == true)
						{
							updateIndex (fd.getSpec ());
						}
						else
						{
							enforceForeignKey (fd, tupleData);
						}
					}
				}

				collxnIEnumerator checks = iTabldef.getQueryNode ().getConstraints ().elements ();

				if (checks.hasMoreElements ())
				{
					applyConstraints (txn, checks, tupleData, null);
				}

				rowsInserted++;

				// Per-row statement state is cleared before the next projection element.
				clearStatement ();
			}

			query = (QueryObject) getQueryObject ();

			// After all rows, the query's outputs are checked once, with no row buffer.
			collxnIEnumerator oti = query.getOutputs ().elements ();

			if (oti.hasMoreElements ())
			{
				applyConstraints (txn, oti, (ColumnMap) null, null);
			}
		}
		catch (dbexcpException iex)
		{
			// Rolls back the statement's changes before propagating the error.
			RecoveryManager.getInstance ().undoStatement ();
			throw iex;
		}
		finally
		{
			if (ti != null)
			{
				ti.releaseResources ();
			}

			if (matches != null)
			{
				matches.releaseResources ();
			}

			// Access is flushed only when status is 0, but it is closed in every case.
			if (getStatus () == 0)
			{
				iTabldef.flushAccess ();
			}

			iTabldef.closeAccess ();

			if (queryBlock != null)
			{
				queryBlock.releaseScans ();
				queryBlock.finish ();
			}
			else if (queryGroup != null)
			{
				queryGroup.releaseScans ();
				queryGroup.finish ();
			}

			iTabldef.getQueryNode ().getInputs ();
		}
		return;
	}

	public int getCommandId ()
	{
		// Identifies this command as kind 2.
		return 2;
	}

	public void setTargetRow (int row)
	{
		targetRow = row;
	}

	public void setRetainKeys (boolean keys)
	{
		retainKeys = keys;
	}

	public void setResultInfo(ColumnMetaData rc)
	{
		this.resultInfo = rc;
	}

	public ColumnMetaData getResultInfo() 
	{
		return this.resultInfo;
	}

	public void setCollectedRows (collxnVector i)
	{
		collectedRows = i;
	}
}
