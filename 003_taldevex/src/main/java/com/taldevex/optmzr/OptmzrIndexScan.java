/*
 * Plan step for an index range scan. It keeps start and end conditions, each matched by a leading
 * or trailing access path, and uses them to build a KeyedRow row set over the index. computeCost
 * first estimates the fraction of the keyspace the range covers. For all-literal ranges this comes
 * from descending the B-tree; otherwise it comes from index selectivity statistics. That fraction
 * is then turned into page fetches and adjusted for cache size and the plan's working set.
 */
package com.taldevex.optmzr;

import com.taldevex.bexp.IndexScanPlan;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.BtreePage;
import com.taldevex.btree.BtreePageFactory;
import com.taldevex.btree.BtreeRetryException;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.IndexDef;
import com.taldevex.exp.Expression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.set.KeyedRow;
import com.taldevex.set.ResettableCursor;
import com.taldevex.set.RowSet;

/**
 * 
 * 
 * OptmzrIndexScan is a representation of an index range scan plan
 * 
 */

public class OptmzrIndexScan extends BasePlanNode
		implements
			IndexScanPlan
{
	private int				tableKind		= 6;
	private IndexDef		indexDef		= null;
	private boolean			sharedAccess	= false;

	private collxnVector	leadingPaths	= new collxnVector();
	private collxnVector	startConditions = new collxnVector();
	private collxnVector	trailingPaths	= new collxnVector();
	private collxnVector	endConditions	= new collxnVector();
	/**
	 * -1 means no prefix length is set; that value rules out the literal-range estimate in
	 * computeCost.
	 */
	private int				prefixLength	= -1;
	private boolean			unique			= false;
	private boolean			rangeOnly		= false;
	private boolean			ordered			= false;
	/**
	 * -1 means no limit; any other value also rules out the literal-range estimate.
	 */
	private int				limit           = -1;
	private JoinEntry       entry           = null;

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int newValue)
	{
		limit = newValue;
	}

	public void setEntry(JoinEntry newValue)
	{
		this.entry = newValue;
	}
	
	public collxnVector getStartConditions()
	{
		return startConditions;
	}

	public collxnVector getEndConditions()
	{
		return endConditions;
	}

	void addStartCondition(Expression startCondition)
	{
		startConditions.addElement(startCondition);
	}

	void addEndCondition(Expression endCondition)
	{
		endConditions.addElement(endCondition);
	}

	void addTrailingPath(AccessPath path)
	{
		trailingPaths.addElement(path);
	}

	void addLeadingPath(AccessPath path)
	{
		leadingPaths.addElement(path);
	}

	IndexDef indexDefinition()
	{
		return indexDef;
	}

	collxnVector getLeadingPaths()
	{
		return leadingPaths;
	}

	/**
	 * Conditions and paths are appended to the clone's vectors, so a fresh clone ends up with the
	 * same elements in the same order. sharedAccess, limit and entry are not copied.
	 */
	void copyTo(OptmzrIndexScan clone) throws dbexcpException
	{
		super.copyTo(clone);

		// copy the fixed fields
		clone.tableKind = tableKind;
		clone.indexDef = indexDef;

		// copy the vectors
		collxnIEnumerator e = startConditions.elements();
		while (e.hasMoreElements())
		{
			clone.addStartCondition((Expression) e.nextElement());
		}

		e = endConditions.elements();
		while (e.hasMoreElements())
		{
			clone.addEndCondition((Expression) e.nextElement());
		}

		e = leadingPaths.elements();
		while (e.hasMoreElements())
		{
			clone.addLeadingPath((AccessPath) e.nextElement());
		}

		e = trailingPaths.elements();
		while (e.hasMoreElements())
		{
			clone.addTrailingPath((AccessPath) e.nextElement());
		}

		// copy the computed fields
		clone.setPrefixLength(prefixLength);
		clone.setUnique(unique);
		clone.setRangeOnly(rangeOnly);
		clone.setOrdered(ordered);
	}

	/**
	 * Sets up the owner's row handle in place: root page, index, and the shared, unique and
	 * ordered flags. It then collects the tables of the leading and trailing paths into two where
	 * clauses. The handle stays changed after this call.
	 */
	public RowSet createRowSet() throws dbexcpException
	{

		RowHandle rowHandle = getOwner().getRowHandle();

		rowHandle.setTableId(indexDef.getRootPageId());
		rowHandle.setColumn(indexDef);

		rowHandle.setSharedAccess(sharedAccess);
		rowHandle.setUnique(unique);
		rowHandle.setOrdered(ordered);

		WhereClause leadingSelection = new WhereClause();
		{
			collxnIEnumerator e = leadingPaths.elements();
			while (e.hasMoreElements())
			{
				leadingSelection.addItem(((AccessPath) e.nextElement())
						.getTable());
			}
		}

		WhereClause trailingSelection = new WhereClause();
		{
			collxnIEnumerator e = trailingPaths.elements();
			while (e.hasMoreElements())
			{
				trailingSelection.addItem(((AccessPath) e.nextElement())
						.getTable());
			}
		}
		
		return new KeyedRow(rowHandle, leadingSelection, trailingSelection,
				startConditions, limit,indexDef,entry);
	}

	/**
	 * Returns true as soon as a level on the entry's path has a row handle equal to none of this
	 * step's levels. For example, path levels A and B against step levels A and C return true at
	 * B. An empty path returns false.
	 */
	public boolean hasUnmatched(JoinEntry entry) throws dbexcpException
	{
		collxnIEnumerator e = entry.getPathItems();
		while (e.hasMoreElements())
		{
			JoinLevel level = (JoinLevel) e.nextElement();

			boolean found = false;
			collxnIEnumerator e2 = getLevelEnumerator();
			while (e2.hasMoreElements() && !found)
			{
				JoinLevel other = (JoinLevel) e2.nextElement();

				if (level.getRowHandle().equals(other.getRowHandle()))
				{
					found = true;
				}
			}

			if (!found)
			{
				return true;
			}
		}

		return false;
	}

	public int getTableKind()
	{
		return tableKind;
	}

	public IndexDef getIndexDef()
	{
		return indexDef;
	}

	public int getPrefixLength()
	{
		return prefixLength;
	}

	public void setPrefixLength(int length)
	{
		prefixLength = length;
	}

	public boolean isSharedAccess()
	{
		return sharedAccess;
	}

	public boolean isUnique()
	{
		return unique;
	}

	public boolean isRangeOnly()
	{
		return rangeOnly;
	}

	public boolean isOrdered()
	{
		return ordered;
	}

	public void setSharedAccess(boolean sharedAccess)
	{
		this.sharedAccess = sharedAccess;
	}

	public void setUnique(boolean unique)
	{
		this.unique = unique;
	}

	public void setRangeOnly(boolean rangeOnly)
	{
		this.rangeOnly = rangeOnly;
	}

	public void setOrdered(boolean ordered)
	{
		this.ordered = ordered;
	}

	public void setTableKind(int kind)
	{
		tableKind = kind;
	}

	public void setIndexDef(IndexDef index)
	{
		indexDef = index;
	}

	public String toString()
	{
		String s = "";
		try
		{
			s = "optmzrPlanIndexScan: " + getOwner() + " Cost: "
					+ getStoredCost() + " Input Rows: " + getSelectivity()
					+ " Output Rows: " + getRowEstimate();
		}
		catch (dbexcpException e)
		{}
		return s;
	}

	protected double computeCost() throws dbexcpException
	{
		double keyspaceSelectivity;

		int ls = startConditions.size();
		int le = endConditions.size();

		boolean literal_range = false;

		// A literal range needs a prefix length, no limit and a nonzero root page, and then every
		// start and end condition must be a LiteralExpression.
		if ((prefixLength == -1) || (limit != -1)
				|| (indexDef.getRootPageId() == 0))
		{
			// keep the literal range inconclusive
		}
		else
		{
			literal_range = true;
			for (int i = 0; i < ls; i++)
			{
				if (!(startConditions.elementAt(i) instanceof LiteralExpression))
				{
					literal_range = false;
					break;
				}
			}
			for (int i = 0; i < le; i++)
			{
				if (!(endConditions.elementAt(i) instanceof LiteralExpression))
				{
					literal_range = false;
					break;
				}
			}
		}

		// Compute selectivity across keyspace
		if (ls == 0)
		{
			// With no start conditions the scan covers the whole keyspace.
			keyspaceSelectivity = 1.0f;
		}
		else
		// define the range cost
		if (literal_range)
		{
			/*
			 * if we have a literal range scan, then get an accurate estimate
			 */
			keyspaceSelectivity = keyRangeCost();

			// store the cost of each component
			if (ls == 1)
			{
				((AccessPath) leadingPaths.elementAt(0))
						.setCost(keyspaceSelectivity);
				// With exactly one start condition, its leading path takes the measured fraction,
				// and a single end condition's trailing path gets cost 1.
				if (le == 1)
				{
					((AccessPath) trailingPaths.elementAt(0)).setCost(1.0f);
				}
			}

		}
		else
		{
			int condition_selectivity;

			// For kinds 1 and 7 the statistic comes from the index entry at position ls-1, or at
			// prefixLength-1 when a prefix is set. With a prefix it is multiplied by 5 when start
			// and end counts match, else by 3. The fraction is its inverse: a statistic of 40 with
			// matched counts gives 200, so the fraction is 0.005. Zero gives 0, and a negative
			// value is logged and gives 1.
			if (tableKind == 1 || tableKind == 7)
			{
				if (prefixLength == -1)
				{
					condition_selectivity = indexDef
							.getSelectivity(ls - 1);
				}
				else
				{
					condition_selectivity = (indexDef
							.getSelectivity(prefixLength - 1));
					if (ls == le)
					{
						condition_selectivity = condition_selectivity
								* 5;
					}
					else
					{
						condition_selectivity = condition_selectivity
								* 3;
					}
				}

				if (condition_selectivity == 0)
				{
					keyspaceSelectivity = 0.0f;
				}
				else
				{
					if (condition_selectivity < 0)
					{
						// in case the index selectivity is negative then default to one
						keyspaceSelectivity = 1.0f;
						sessionManager.getSessionManager()
								.printErrorInfo(
										"INTERNAL ERROR: Index "
												+ indexDef
														.getIndexDef()
														.getName()
												+ " of table "
				                                + indexDef.getTable().getQualifiedName().getSchema().getStringValue()
				                                + "."
				                                + indexDef.getTable().getQualifiedName().getName().getStringValue()
												+ " has a negative selectivity factor");

					}
					else
					{
						keyspaceSelectivity = 1.0
								/ condition_selectivity;
					}
				}
			}

			else
			{
				// Other kinds get a fraction only when start and end counts match, using the first
				// column's statistic. Values under 100 give 0.2, and larger ones give 20 divided
				// by the value, so 400 gives 0.05. Zero or mismatched counts give 0.
				if (ls == le)
				{
					condition_selectivity = indexDef
							.getSelectivity(0);

					// check if column has high or low cardinality
					if (condition_selectivity == 0)
					{
						keyspaceSelectivity = 0.0f;
					}
					else
					{
						if (condition_selectivity < 100)
						{
							keyspaceSelectivity = 0.2;
						}
						else
						{
							keyspaceSelectivity = 20.0 / condition_selectivity;
						}
					}
				}
				else
				{
					keyspaceSelectivity = 0.0f;
				}
			}
		}

		// now figuring out the cache considerations of this scan:
		long cacheSize = (long) ((dbgaProperties.getGlobaldbgaProperties()
				.getPropertiesCacheSize()) * 0.8);

		// cacheSize above is 80% of the configured cache size, truncated to a long; a cache of
		// 1000 gives 800.
		PlanNode tplan = getPlanNode();
		RowHandle row = getRowHandle();

		// cache block usage for range scan
		long leadingPages = indexDef.getLeafPages();
		// Bad index statistics return Float.MAX_VALUE, giving this plan a very large cost.
		if (leadingPages < 0)
		{
			sessionManager.getSessionManager().printErrorInfo(
					"INTERNAL ERROR: Index " + indexDef.getIndexDef().getName()
							+ " of table " + indexDef.getTable().getQualifiedName().getSchema().getStringValue()
		                    + "." + indexDef.getTable().getQualifiedName().getName().getStringValue()
							+ " has a negative number of leaf pages ");
			return Float.MAX_VALUE;
		}

		// Leaf fetches are the leaf pages scaled by the keyspace fraction and rounded up; 500
		// pages at 0.05 gives 25.
		long leafFetches = (long) Math.ceil(leadingPages * keyspaceSelectivity);
		long dataWorkingSet = 0;
		long dataFetches = 0;
		// Without shared access, data fetches scale row.getTypeCode() by the fraction. They are
		// capped at row.getOwnerId() when that many pages plus the plan size fit under cacheSize.
		if (!isSharedAccess())
		{
			// like index scan we assume the same distribution of access across the pages
			// of the data to consider from the index.
			dataFetches = (long) Math.ceil(row.getTypeCode()
					* keyspaceSelectivity);
			dataWorkingSet = row.getOwnerId();
			if (dataFetches > dataWorkingSet)
			{
				if (dataWorkingSet + tplan.getSize() < cacheSize)
				{
					dataFetches = dataWorkingSet;
				}
			}
		}

		// internal node fetches depend on the depth of the index
		int level_count = indexDef.getDepth();
		if (level_count <= 0)
		{
			sessionManager.getSessionManager().printErrorInfo(
					"INTERNAL ERROR: Index " + indexDef.getIndexDef().getName()
							+ " of table " + indexDef.getTable().getQualifiedName().getSchema().getStringValue()
		                    + "." + indexDef.getTable().getQualifiedName().getName().getStringValue()
							+ " has zero or fewer index levels");
			return Float.MAX_VALUE;
		}

		int internalFetches;
		// page fetch considerations
		if (level_count > 1)
		{
			// Two levels are excluded from the internal-page count, so depth 4 gives 2, and depths
			// 1 and 2 give 0.
			internalFetches = level_count - 2;
		}

		else
		{
			internalFetches = 0;
		}

		double pageFetches;
		// A range-only scan reads the internal pages, one leaf page and, without shared access,
		// one data page.
		if (isRangeOnly())
		{
			pageFetches = internalFetches + 1
					+ (isSharedAccess() ? 0 : 1);
		}
		else
		{
			pageFetches = internalFetches + leafFetches + dataFetches;
		}

		long totalWorkingSet = internalFetches
				+ leadingPages + Math.max(dataFetches, dataWorkingSet);

		// Working set of the plan: one, plus the levels after this node's position, plus the plan
		// size.
		long workingSet = 1 + (tplan.getLevelCount() - tplan.getPosition())
				+ tplan.getSize();

		// Scaled by the plan node's selectivity. When everything fits in the cache, fetches above
		// totalWorkingSet drop to the larger of totalWorkingSet and a quarter of the fetches: 1000
		// against 300 becomes 300.
		pageFetches *= getSelectivity();
		// when everything fits in the cache the fetches are capped by the working set
		if (totalWorkingSet + workingSet <= cacheSize)
		{
			if (pageFetches > totalWorkingSet)
			{
				pageFetches = Math.max(totalWorkingSet, pageFetches * .25);
			}
		}

		// Adds a term of row.getTypeCode() times both selectivities divided by 100, doubled
		// without shared access. With 10000, 1 and 0.05 it adds 5 when shared and 10 when not.
		if (isSharedAccess())
		{
			pageFetches += Math.ceil((row.getTypeCode()
					* getSelectivity() * keyspaceSelectivity)
					/ 100);
		}
		else
		{
			pageFetches += Math.ceil((2.0 * row.getTypeCode()
							* getSelectivity() * keyspaceSelectivity)
							/ 100);
		}

		return pageFetches;
	}

	/**
	 * The range fraction is the fraction at or beyond the start key minus the fraction beyond the
	 * end key; for example 0.7 minus 0.6 gives 0.1.
	 */
	private double keyRangeCost() 
		throws dbexcpException
	{
		double fraction = 0;
		boolean isDataRows = indexDef.getTable().getStorageType() == 2;

		BtreeKey key = new BtreeKey();

		ResettableCursor.fillKeyRow(startConditions, -1,
				key, indexDef, isDataRows);
		fraction = scanIndex( key, unique);

		// then get the end range if needed
		if (endConditions.size() > 0)
		{
			// The last end condition is paired by index with a trailing path, so there must be at
			// least as many trailing paths as end conditions. That path table's name index picks
			// the comparison mode for the end key.
			int right_qe_kind = ((AccessPath) trailingPaths
					.elementAt(endConditions.size() - 1)).getTable()
					.getNameIndex();
			boolean aLessThan = right_qe_kind != 4 && right_qe_kind != 2;

			BtreeKey key2 = new BtreeKey();
			ResettableCursor.fillKeyRow(endConditions, -1,
					key2, indexDef, isDataRows);
			fraction -= scanIndex( key2, aLessThan);
		}

		// An empty or inverted range is raised to a small positive fraction, so the cost is never
		// zero or negative.
		if (fraction <= 0)
		{
			fraction = 4.656612875245797e-10;
		}

		return fraction;
	}

	/**
	 * Estimates the fraction of the index beyond the given key by
	 * descending from the root to a leaf; restarts from the root when
	 * the descent has to be retried.
	 */
	private double scanIndex(BtreeKey row, boolean aLessThan)
			throws dbexcpException
	{
		// factor is the share of the index one entry on the current page stands for, and top sums
		// the shares lying past the key.
		double factor = 1;
		double top = 0;

		int root_page_id = indexDef.getRootPageId();
		BtreePage prevbt = null;
		BtreePage bt = BtreePageFactory.fetchDataPage(
				root_page_id);
		int i = 0;

		for (;;)
		{
			try
			{
				for (;;)
				{
					// Latch coupling: the child is latched while the parent is still held, and the
					// parent is released only afterwards.
					bt.latch(prevbt, false);

					if (prevbt != null)
					{
						prevbt.release();
					}

					int branch_factor = bt.getKeyCount();
					if (branch_factor > 0)
					{
						i = bt.findPosition(row, aLessThan, false);
						// Example: a root with 4 keys and inner position 1 leaves 2 entries,
						// adding 2/4 = 0.5. A leaf with 10 keys at position 3 leaves 7, adding
						// 7/40 = 0.175, for a total of 0.675. Inner pages skip one more entry
						// because the child at i is descended into rather than counted.
						factor /= branch_factor;
						int remaining;
						if (bt.isLeafPage())
						{
							remaining = branch_factor - i;
						}
						else
						{
							remaining = branch_factor - (i + 1);
						}
						top += remaining * factor;
					}

					if (bt.isLeafPage())
					{
						bt.close();
						return top;
					}

					int page_id = bt.getChildPageId(i);

					prevbt = bt;
					bt = BtreePageFactory.fetchIndexPage(
							page_id);
				}
			}
			catch (BtreeRetryException e)
			{
				// release the pages and restart the descent from the root
				bt.release();
				if (prevbt != null)
				{
					prevbt.release();
					prevbt = null;
				}
				bt = BtreePageFactory.fetchDataPage(root_page_id);
				// The partial descent is thrown away, so the accumulated share must restart from
				// the root's values.
				top = 0;
				factor = 1;
			}
		}
	}

}
