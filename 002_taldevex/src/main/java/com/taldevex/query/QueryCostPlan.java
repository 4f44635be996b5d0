package com.taldevex.query;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FilterTerm;
import com.taldevex.exp.Operand;
import com.taldevex.ref.TableRef;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.set.RowSource;
import com.taldevex.set.SortedSetNode;
import com.taldevex.sort.ExternalSorter;

// Plan information of a query node: the outer, inner, left and right
// lists, the command, and row count and cost estimates.
public class QueryCostPlan extends QueryListBase
{

	private QueryNodeBase	node		= null;
	private collxnVector		innerList	= null;
	private collxnVector		leftList	= null;
	private collxnVector		rightList	= null;
	private collxnVector		outerList	= null;
	private FilterExpr	command		= null;
	private collxnVector		combinedList= null;
	private collxnVector		heads		= null;
	private boolean					sorted		= false;
	private collxnVector		keys		= null;
	private boolean					unique		= false;
	private boolean					reversed	= false;
	private TableRef				table		= null;
	/**
	 * limit, selectivity and estimatedRows stay at -1 until set or computed.
	 */
	private long limit = -1;
	private double costEstimate = 0.0;
	private int selectivity = -1;
	private int baseCount = 0;
	private long estimatedRows = -1;


	public QueryCostPlan( QueryNodeBase node )
	{
		this.node = node;
	}

	/**
	 * Sets the lists and registers this plan with every term of the right list.
	 *
	 * @param outerList
	 * @param innerList
	 * @param leftList
	 * @param rightList
	 */
	public void initLists(collxnVector outerList, collxnVector innerList, collxnVector leftList, collxnVector rightList)
	{
		this.outerList = outerList;
		this.innerList = innerList;
		this.leftList =  leftList;
		this.rightList =  rightList;
		FilterTerm op = null;

		// rightList must be non-null and hold only FilterTerm entries. Each entry gets this plan
		// as its filter.
		for (int i = 0; i < this.rightList.size(); i++)
		{
			op = (FilterTerm)this.rightList.elementAt(i);
			op.setFilter( this );
		}
	}

	/**
	 * Returns the command of this plan.
	 *
	 * @return The command for the query expression.
	 */
	public FilterExpr getCommand() { return command; }

	/**
	 * Registers a command for use with this plan.
	 *
	 * @param command
	 */
	public void setCommand( FilterExpr command ) { this.command = command; }

	/**
	 * Returns the outer list of this plan.
	 */
	public collxnVector getOuterList() { return outerList; }

	/**
	 * Returns the inner list of this plan.
	 */
	public collxnVector getInnerList() { return innerList; }

	/**
	 * Returns the left list of this plan.
	 *
	 * @return The left list.
	 */
	public collxnVector getLeftList() { return leftList; }

    // Replaces the left list.
    public void setLeftList( collxnVector leftList ) { this.leftList = leftList; }
	/**
	 * Returns the right list of this plan.
	 */
	public collxnVector getRightList() { return rightList; }

	public QueryNodeBase getNode()
	{
		return node;
	}

	public RowSource wrapCursor( RowSource cursor )
	{
		return new SortedSetNode( this, cursor );
	}

	public void buildCombined()
	{
		// leftList and innerList must both be set, with left entries first. For example, 2 left
		// and 3 inner entries give a count of 5. The count is fixed here and does not follow later
		// list changes.
		combinedList = new collxnVector();
		combinedList.addElements( leftList );
		combinedList.addElements( innerList );

		// Set the count for the total to be processed
		baseCount = combinedList.size();
	}

	public void setHeads( collxnVector heads )
	{
		this.heads = heads;
	}

	public collxnVector getHeads()
	{
		return heads;
	}

	public collxnVector getCombined()
	{
		return combinedList;
	}

	public boolean isSorted()
	{
		return sorted;
	}

	public void setSorted(boolean sorted)
	{
		this.sorted = sorted;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	public boolean isReversed()
	{
		return reversed;
	}

	public void setReversed(boolean reversed)
	{
		this.reversed = reversed;
	}

	public final collxnVector getKeys()
	{
		return keys;
	}

	public void setKeys(collxnVector keys)
	{
		this.keys = keys;
	}

	/**
	 * Returns the size of the combined list as of buildCombined().
	 *
	 * @return Returns the number of entries in the combined list.
	 */
	public int getCount()
	{
		return baseCount;
	}

	public long getEstimatedRows()
	{
		return estimatedRows;
	}

	// Stores the estimate, capped at Long.MAX_VALUE.
	public void setEstimatedRows( double val )
	{
		long l = 0;
		// Values above Long.MAX_VALUE are capped. The cast truncates toward zero, so 12.9 becomes
		// 12, and NaN becomes 0.
		if ( val > Long.MAX_VALUE  )
			l = Long.MAX_VALUE;
		else
			l = (long) val;

		estimatedRows = l;
	}

	/**
	 * Returns the limit.
	 *
	 * @return Returns the limit.
	 */
	public long getLimit()
	{
		return limit;
	}

	/**
	 * Sets the limit.
	 *
	 * @param limit The limit to set
	 */
	public void setLimit( long limit )
	{
		this.limit = limit;
	}

	public void resetLimit()
	{
		// The limit becomes the row estimate, which is -1 if none was set.
		this.limit = estimatedRows;
	}

	/**
	 * Returns the estimated number of rows.
	 *
	 * @return Returns the estimated number of rows.
	 */
	public long getBaseCount()
	{
		// Returns estimatedRows. The combined-list size comes from getCount.
		return estimatedRows;
	}

	/**
	 * Returns the selectivity.
	 *
	 * @return The selectivity computed by computeCost()
	 */
	public int getSelectivity( )
	{
		return selectivity;
	}

	public void computeCost( ) throws dbexcpException
	{
		// Needs buildCombined first, because combinedList is null before it.
		selectivity = ExternalSorter.estimateTotalSize ( combinedList, baseCount );
	}

	public double getCostEstimate()
	{
		return costEstimate;
	}


	public void computeRatio( ) throws dbexcpException
	{
		// With an empty left list the cost estimate stays as it was. The selectivity used is the
		// one from computeCost.
		if (leftList.size() > 0)
			costEstimate = ExternalSorter.estimateCost( estimatedRows, selectivity );
	}

	/**
	 * Returns the filter list.
	 *
	 * @return Always null.
	 **/
	public collxnVector getFilterList()
	{
		return null;
	}

	/**
	 * A callback into the plan; does nothing here.
	 */
	public void onPlanned() { }


	public TableRef getTable()
	{
		return table;
	}


	public void setTable( TableRef table )
	{
		this.table = table;
	}

	/**
	 * Checks the right list against the index column that follows the
	 * left list's length. Returns null if the right list is empty, the
	 * left list is at least as long as the index, or nothing matches.
	 *
	 * @param key  The index to check against
	 * @param table  The table containing the key
	 * @return collxnVector One flag per right list entry, true where the entry's
	 *                      column binding matches the index column and table.
	 */
	public collxnVector matchFlags( IndexDescriptor key, TableRef table ) throws dbexcpException
	{
		int rt = 0;
		if (( rt = rightList.size()) == 0)
			return null;

		int bcSize = leftList.size();
		if (bcSize >= key.getColumnCount())
			return null;

		// The key column checked is the one just after the left list's length. For example, 2 left
		// entries check key column 2, counting from zero.
		ColumnDefinition f = key.getOwner().findColumnById( key.getColumnId( bcSize ) );
		boolean match = false;
		collxnVector vec = new collxnVector( rt );
		collxnIEnumerator en = rightList.elements();
		while (en.hasMoreElements())
		{
			ColumnExpression ce = ((FilterTerm) en.nextElement()).getCursorNode();

			// A term gets false if it has no cursor node, is bound to another column definition,
			// or is bound to another table reference. Both tests compare by identity.
			if ( ce == null || f != ce.getBinding().getKey() )
			{
				vec.addElement ( new Boolean ( false ) );
				continue;
			} else if (table != ce.getBinding().getTableRef())
			{
				vec.addElement ( new Boolean ( false) );
				continue;
			}

			vec.addElement( new Boolean ( true ) );
			match = true;
		}

		// Return the vec result if we had a match
		if (match)
			return vec;


		return null;
	}

	/**
	 * Returns true if the left list covers the index columns.
	 */
	public boolean hasMatch( IndexDescriptor key, TableRef table ) throws dbexcpException
	{
		return allKeysMatch( leftList, key, table, 0, 0 );
	}

	public static boolean allKeysMatch( collxnVector outer, IndexDescriptor key, TableRef table, int offset, int start ) throws dbexcpException
	{
		int rt = 0;
		// Entries before offset are ignored. For example, 5 entries with offset 2 leave 3 to
		// match.
		if (( rt = outer.size() - offset) <= 0)
			return false;

		int cc = key.getColumnCount();
		if (start >= cc)
			return false;

		TableDefinition def = key.getOwner();
		// For example, with key columns a, b, c, start 0 and entries for b and a, both are
		// consumed and the match fails at c, leaving nothing, so the result is true. A lone entry
		// for c fails at a and returns false.
		boolean check = true;
		collxnVector rem = new collxnVector( rt );
		for (int ii = offset; ii < outer.size(); ii++)
		{
			// Every entry must be a ColumnExpression
			Operand o = (Operand) outer.elementAt(ii);
			if (!(o instanceof ColumnExpression))
				return false;

			rem.addElement( o );
		}

		// Walk the key columns from start and remove the matching entry
		// for each; stop at the first column without a match.
		for (int ii = start; ii < cc && check; ii++)
		{
			check = false;

			ColumnDefinition kf =  def.findColumnById ( key.getColumnId ( ii ) );

			int len = rem.size ( );
			for (int jj = 0; jj < len && !check; jj++)
			{
				ColumnBinding bind = ((ColumnExpression) rem.elementAt(jj)).getBinding ( );

				if (kf == bind.getKey( ) && table == bind.getTableRef())
				{
					check = true;
					// Each match consumes its entry, so one entry satisfies at most one key
					// column.
					rem.removeElementAt( jj );
				}
			}
		}

		// If we removed everything we found a match
		return (rem.size ( ) == 0);
	}

}
