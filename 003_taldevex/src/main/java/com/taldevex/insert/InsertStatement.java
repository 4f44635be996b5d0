/*
 * Prepares a parsed insert. It prepares the source query blocks, and for a group it rejects
 * invalid expressions with error 10057. When the view builder has candidates, it resolves the
 * target columns before completing the statement. resolveColumns maps the given column list, or
 * every table column when none is given, to column references, and records the identity column on
 * the command. It also checks the column count against the source's expression count and raises
 * 1016 on a mismatch.
 */
package com.taldevex.insert;

import com.taldevex.api.ColumnMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.StatementBase;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ColumnIdentifier;
import com.taldevex.def.QueryScope;
import com.taldevex.exp.ColumnRef;
import com.taldevex.exp.Expression;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryBlock;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.QueryGroup;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;
import com.taldevex.view.ViewBuilder;

public class InsertStatement extends StatementBase
{
	/**
	 * 0 means the expected column count is not yet computed, and a positive value means it is
	 * known. -1, which prepare sets, leaves the final count check off.
	 */
	int pendingRows = 0;

	public InsertStatement ()
	{
	}

	public void prepare (ParseContext h) throws dbexcpException
	{
		super.prepare (h);

		InsertCommand rc = (InsertCommand) h.getCommand ();

		QueryExpression queryBlock = rc.getContext2 ();

		if (queryBlock instanceof QueryBlock)
		{
			prepareQueryBlock (h, (QueryBlock) queryBlock);
		}
		else
		{
			collxnIEnumerator e =
				((QueryGroup) queryBlock).childEnumerator ();

			while (e.hasMoreElements ())
			{
				QueryBlock child =
					(QueryBlock) e.nextElement ();

				// Only children whose first query has a source are prepared.
				if (child.getQuery (0).getSource () !=  null)
				{
					prepareQueryBlock (h, child);
				}
			}

			e = queryBlock.expressionEnumerator ();

			while (e.hasMoreElements ())
			{
				Expression exp =
					(Expression) e.nextElement ();

				// Every group expression must be valid, and a column reference puts its name in
				// the error.
				if (exp.isValid () == false)
				{
					if (exp instanceof ColumnRef)
					{
						throw new dbexcpException(10057,
								new Object[] { ((ColumnRef) exp).getName ().getStringValue () });
					}
					else
					{
						throw new dbexcpException(10057);
					}
				}
			}
		}

		ViewBuilder vb = getViewBuilder ();

		if ((vb != null) && (vb.getCandidates ().size () > 0))
		{
			vb.clearState ();
			pendingRows = -1;
			resolveColumns (h);
			finishInsert ();
		}

		completeStatement (h);
	}

	protected void writeHeader (ParseContext h) throws dbexcpException
	{
		writeKeyword ("INSERT");
	}

	protected void resolveColumns (ParseContext h) throws dbexcpException
	{
		InsertCommand		 rc 			= (InsertCommand) h.getCommand ();
		QueryExpression			 queryBlock 		= rc.getContext2 ();
		ColumnDef 				columnDef			= null;
		int							 selectCols 	= 0;
		int							 uniqueColumn 	= -1;
		boolean						 retainKeys 	= false;

		if (pendingRows > 0)
		{
			// Once the count is known, only the select expression is bound, and the query supplies
			// the count.
			bindSelectExpr (h.getSelectExpr ());

			selectCols = queryBlock.expressionCount ();
		}
		else
		{
			QueryScope scope = h.getState ();
			collxnVector excpns = scope.getItems ();
			TableRef refRec = (TableRef) scope.getRefs ().firstElement ();
			parseToken refName = refRec.getNameToken ();
			collxnVector colList = refRec.getTableDef ().getColumnDefs ();

			// A table with no columns raises 1016.
			if (colList.size () == 0)
			{
				throw new dbexcpException(1016);
			}

			collxnIEnumerator e = colList.elements ();

			collxnVector rc_fields = rc.getRows ();

			int eptr = 0;

			if (rc_fields == null)
			{
				// Without a column list, scope items already present are skipped, so only
				// references added below are used. For example, with 3 existing items and a
				// 4-column table, items 3 to 6 are read.
				eptr = excpns.size ();
			}

			int numCols = 0;
			ColumnIdentifier rxd = null;

			while (e.hasMoreElements ())
			{
				columnDef = (ColumnDef) e.nextElement ();
				ColumnIdentifier re = columnDef.getColumnName ();
				numCols++;

				if (columnDef.isIdentity() == true)
				{
					uniqueColumn = columnDef.getColumnIndex();

					rc.setTargetRow(uniqueColumn);

					rc.setResultInfo(new ColumnMetaData(new String(sessionManager.getCurrentDatabase ().getDatabaseName ()), refRec.getSchemaToken ().getStringValue (), refRec.getNameToken ().getStringValue (), columnDef.getColumnName ().getName ().getStringValue (), columnDef.getColumnName ().getName ().getStringValue (), utilSQL.columnDisplaySize (columnDef, null), 1, columnDef.getType (), utilSQL.getTypeName (columnDef.getType ()), utilSQL.getTypeClassName (columnDef.getType ()), columnDef.getPrecision (), columnDef.getScale (), columnDef.isNullable () ? 1 : 0, true, columnDef.isIdentity ()));
				}

				boolean found = false;

				if (rc_fields != null)
				{
					collxnIEnumerator e2 = rc_fields.elements ();

					while ((e2.hasMoreElements () == true) && (found == false))
					{
						String refString = ((ColumnRef) e2.nextElement ()).getName ().getStringValue ();

						if (re.getName ().getStringValue ().equals (refString))
						{
							found = true;

							// retainKeys turns on once the identity column is named explicitly, so
							// the given values go to the accessor.
							if (retainKeys == false)
							{
								retainKeys = columnDef.isIdentity ();

								if (retainKeys == true)
								{
									rc.setRetainKeys (retainKeys);
								}
							}
						}
					}
				}

				// an identity column that is not listed is added after all other columns
				if (found == false)
				{
					if (columnDef.isIdentity() == true)
					{
						rxd = re;
					}
					else
					{
						scope.addItem (new ColumnRef (re));
					}
				}
			}

			if (rxd != null)
			{
				scope.addItem (new ColumnRef (rxd));
			}

			collxnVector cols = new collxnVector (excpns.size ());

			for (int j = eptr; j < excpns.size (); j++)
			{
				ColumnRef colRef = (ColumnRef) excpns.elementAt (j);

				// An unqualified reference is kept only when a table column has its name. A
				// qualified one is kept only when its qualifier equals the table's name token.
				if (colRef.getTableToken () == null || colRef.getTableToken ().equals (refName))
				{
					if (colRef.getTableToken () == null)
					{
						e = colList.elements ();

						boolean found = false;

						while (e.hasMoreElements ())
						{
							if (((ColumnDef) e.nextElement ()).getColumnName ().getName ().getStringValue ().equals (colRef.getName ().getStringValue ()))
							{
								found = true;
								break;
							}
						}

						if (found == true)
						{
							cols.addElement (colRef);
						}
					}
					else
					{
						cols.addElement (colRef);
					}
				}
			}

			if (pendingRows == 0)
			{
				if (rc_fields != null)
				{
					pendingRows = rc_fields.size ();
				}
				else
				{
					// Without a list, the identity column is not counted: a 4-column table with
					// identity expects 3 values.
					if (uniqueColumn != -1)
					{
						numCols--;
					}

					pendingRows = numCols;
				}
			}

			rc.setRows (cols);

			if (! (queryBlock instanceof QueryBlock))
			{
				QueryGroup queryGroup = (QueryGroup) queryBlock;
				// A group's per-row count is its total number of expressions divided by its number
				// of row sets, so 6 over 2 gives 3.
				selectCols = queryBlock.expressionCount () / queryGroup.rowSetCount ();
			}
		}

		// Skipped when selectCols is 0 or pendingRows is not positive.
		if ((selectCols != 0) && (pendingRows > 0) && (pendingRows != selectCols))
		{
			throw new dbexcpException(1016);
		}
	}
}
