/*
 * Collects the parts of a join: value, left, right and filter expression lists, an optional where
 * clause, a combined list, a collator, several flags, a counter and a row handle. matches and
 * matchFlags test the right-side key list and the filters against an index on one table reference.
 * They tell a caller whether the keys cover leading index columns and which filters hit the next
 * column. wrapCursor puts a cursor behind a SortSource bound to this spec.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.IndexDef;
import com.taldevex.def.TableDef;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.AggregateFunction;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.RowHandle;
import com.taldevex.set.RowSet;
import com.taldevex.set.SortSource;

import java.text.Collator;

public class JoinSpec extends RowSetList
{
	private QueryNodeBase owner = null;
	private collxnVector left = null;
	private collxnVector right = null;
	private collxnVector filterList = null;
	private collxnVector values = null;
	private WhereClause command = null;

	private collxnVector combined = null;
	private collxnVector extras = null;
	private boolean flagged = false;
	private collxnVector pending = null;
	private Collator collator;
	private boolean reversed = false;
	private boolean exclusive = false;
	/**
	 * Starts at 1, not 0.
	 */
	private long counter = 1;

	private RowHandle ref = null;

	public JoinSpec(QueryNodeBase owner)
	{
		this.owner = owner;
	}

	public void setLists(collxnVector values, collxnVector left, collxnVector right, collxnVector filterList)
	{
		this.values = values;
		this.left = left;
		this.right = right;
		this.filterList = filterList;
	}

	public WhereClause getCommand()
	{
		return command;
	}

	public void setCommand(WhereClause command)
	{
		this.command = command;
	}

	public collxnVector getValues()
	{
		return values;
	}

	public collxnVector getLeft()
	{
		return left;
	}

	public collxnVector getRight()
	{
		return right;
	}

	public void setRight(collxnVector right)
	{
		this.right = right;
	}

	public collxnVector getFilters()
	{
		return filterList;
	}

	public QueryNodeBase getOwnerQuery()
	{
		return owner;
	}

	public RowSet wrapCursor(RowSet cursor)
	{
		return new SortSource(this, cursor);
	}

	/**
	 * Must follow setLists. Right entries come first, then left entries, and getCombined returns
	 * null until this runs.
	 */
	public void buildCombined()
	{
		combined = new collxnVector();

		combined.addElements(right);
		combined.addElements(left);
	}

	public void setExtras(collxnVector extras)
	{
		this.extras = extras;
	}

	public collxnVector getExtras()
	{
		return extras;
	}

	public collxnVector getCombined()
	{
		return combined;
	}

	public void setFlagged(boolean flagged)
	{
		this.flagged = flagged;
	}

	public boolean isFlagged()
	{
		return flagged;
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public boolean isExclusive()
	{
		return exclusive;
	}

	public void setExclusive(boolean exclusive)
	{
		this.exclusive = exclusive;
	}

	public final collxnVector getPending()
	{
		return pending;
	}

	public void setPending(collxnVector pending)
	{
		this.pending = pending;
	}

	public Collator getCollator()
	{
		return collator;
	}

	public void setCollator(Collator collator)
	{
		this.collator = collator;
	}

	public long getCounter()
	{
		return counter;
	}

	public void setCounter(long counter)
	{
		this.counter = counter;
	}

	public RowHandle getRef()
	{
		return ref;
	}

	public void setRef(RowHandle ref)
	{
		this.ref = ref;
	}

	/**
	 * Looks at the index column just past those covered by right. With two right entries and a
	 * three-column index it checks column position 2. Returns one Boolean per filter, in filter
	 * order, true where the filter's source row is that column on handle. Returns null when there
	 * are no filters, when right already spans every index column, or when no flag is true.
	 */
	public collxnVector matchFlags(IndexDef indexDef, RowHandle handle)
		throws dbexcpException
	{
		int listCount = filterList.size();
		if (listCount == 0) return null;

		int joinCount = right.size();
		if (joinCount >= indexDef.getColumnCount()) return null;

		int columnId = indexDef.getColumnId(joinCount);
		TableDef tableDef = indexDef.getTable();
		ColumnDef columnDef = tableDef.findColumnById(columnId);

		collxnVector flags = new collxnVector(listCount);

		boolean result = false;
		collxnIEnumerator filterEnum = filterList.elements();
		while (filterEnum.hasMoreElements())
		{
			// Each filter entry must be an AggregateFunction; an entry with no source row gets
			// false.
			AggregateFunction agg = (AggregateFunction)filterEnum.nextElement();
			ColumnExpression source = agg.getSourceRow();

			if (source != null &&
				columnDef == source.getColumnRef().getColumn() &&
				handle == source.getColumnRef().getTable())
			{
				flags.addElement(new Boolean(true));
				result = true;
			}
			else
				flags.addElement(new Boolean(false));
		}

		if (result) return flags;

		return null;
	}

	public boolean matches(IndexDef indexDef, RowHandle metaData)
		throws dbexcpException
	{
		return consumeMatches(right, indexDef, metaData, 0, 0);
	}

	/**
	 * Returns true when the entries from index onward are all ColumnExpressions on reference and
	 * exactly cover consecutive index columns starting at position, in any order. With index
	 * columns (A,B,C) and entries [B,A], A and B are each matched and removed, C finds nothing,
	 * and the empty list gives true. Entries [A,C] stop at B with C left over, giving false. No
	 * remaining entries, position past the last column, or any non-column entry all give false.
	 */
	public static boolean consumeMatches(collxnVector keyEntries, IndexDef indexDef, RowHandle reference, int index, int position)
		throws dbexcpException
	{
		int entryCount = keyEntries.size();
		int totalCount = entryCount - index;
		if (totalCount <= 0) return false;

		int indexColumns = indexDef.getColumnCount();
		if (position >= indexColumns) return false;

		TableDef tableDef = indexDef.getTable();

		boolean hit = true;
		// A working copy, so matched entries can be removed without changing keyEntries.
		collxnVector exprList = new collxnVector(totalCount);

		for (int i = index; i < keyEntries.size(); i++)
		{
			Expression expression = (Expression) keyEntries.elementAt(i);
			if (!(expression instanceof ColumnExpression)) return false;
			exprList.addElement(expression);
		}

		for (int i = position; i < indexColumns; i++)
		{
			// A column with no matching entry ends the scan, so only a contiguous run of columns
			// can be consumed.
			if (hit == false)
				break;

			hit = false;
			
			int columnId = indexDef.getColumnId(i);
			ColumnDef columnDef = tableDef.findColumnById(columnId);
			int elements = exprList.size();

			for (int m = 0; m < elements; m++)
			{
				// After a removal the rest of this pass is skipped, so at most one entry is
				// consumed per column and the shifted list is not read again in this pass.
				if (hit == false)
				{
					ColumnRef source = ((ColumnExpression) exprList.elementAt(m)).getColumnRef();

					if (columnDef == source.getColumn() && reference == source.getTable())
					{
						hit = true;
						exprList.removeElementAt(m);
					}
				}
			}
		}

		return (exprList.size() == 0);
	}
}
