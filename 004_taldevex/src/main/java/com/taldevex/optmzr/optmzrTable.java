/*
 * Builds the candidate access plans for one table of a query and tracks whether the table is fixed
 * in the join order being tried. Predicates arrive through addPredicate, are sorted into buckets,
 * and are then appended in a set order by consolidatePredicates. generatePlans then walks each
 * index of the table. For each index it sets the index-only and sorting fields, which
 * generateIndexPlan and generateIndexPlanWithNoPredicate copy into every plan they build. It then
 * adds a full scan unless the table organisation type is 2. fix and unfix change the dependency
 * counts of registered expressions and plans by -1 and +1, so they have to be called in pairs.
 */
package com.taldevex.optmzr;

import com.taldevex.bexp.bexpConstants;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.bexp.bexpLike;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;

public class optmzrTable implements optmzrIAvailable, bexpConstants
{
	/**
	 * The driver supplies the query block, the available expressions and the key-assignment check;
	 * the table supplies the definition, the columns and the row count.
	 */
	public optmzrTable(optmzrDriver driver, refTable table)
	{
		m_Driver = driver;
		m_Table = table;
	}

	/**
	 * A table counts as available for placement only while it is not fixed.
	 */
	public boolean available()
	{
		return !m_Fixed;
	}

	public collxnSet getDepExpressions()
	{
		return m_DepExpressions;
	}

	/**
	 * Registered expressions have their dependency count changed by fix and unfix through
	 * adjustDependencies.
	 */
	void addDependentExpression(optmzrExpression expr)
	{
		m_DepExpressions.addElement(expr);
	}

	/**
	 * Called for plans whose predicates refer to this table, so that fixing this table lowers
	 * those plans' dependency counts.
	 */
	void addDependentPlan(optmzrITablePlan plan)
	{
		m_DepPlans.addElement(plan);
	}

	/**
	 * Runs after all addPredicate calls and before generatePlans. m_Predicates ends up ordered as:
	 * the directly added predicates, then single-table types 2 to 5, then type 1 with other than
	 * one dependent table, then multi-table types 2 to 5. The buckets are not cleared, so a second
	 * call appends them again.
	 */
	void consolidatePredicates()
	{
		m_Predicates.addElements(m_RangePreds);
		m_Predicates.addElements(m_EquiJoinPreds);
		m_Predicates.addElements(m_NonEquiJoinPreds);
	}

	/**
	 * Type 1 with one dependent table and types 6 and 7 go straight to m_Predicates. Types 2 to 5
	 * with one dependent table go to m_RangePreds. Other type 1 and types 2 to 5 go to the join
	 * buckets, and any other type is dropped.
	 */
	void addPredicate (optmzrPredicate pred)
	{
		// predicates get added in two phases. First they are collected,
		// then placed in the correct order.
		switch (pred.getType())
		{
			case 1:
				if (pred.getNumDepTables() == 1)
					m_Predicates.addElement(pred);
				else
					m_EquiJoinPreds.addElement(pred);
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				if (pred.getNumDepTables() == 1)
					m_RangePreds.addElement(pred);
				else
					m_NonEquiJoinPreds.addElement(pred);
				break;
			case 6:
				m_Predicates.addElement(pred);
				break;
			case 7:
				m_Predicates.addElement(pred);
				break;
		}
	}

	void addTablePlan (optmzrTablePlan tplan)
	throws dbexcpException
	{
		m_Plans.addElement(tplan);
	}

	public boolean hasPredicates ()
	{
		return !m_Predicates.isEmpty();
	}

	/**
	 * The enumerator is built by optmzrAvailableEnum over every generated plan.
	 */
	collxnIEnumerator availablePlans ()
	throws dbexcpException
	{
		return (new optmzrAvailableEnum(m_Plans));
	}

	collxnIEnumerator expressions ()
	{
		return m_Expressions.elements();
	}

	/**
	 * Lowers the dependency counts of every registered expression and plan by one. It then claims
	 * each expression returned by the driver's availableExpressions and marks it used, so
	 * getProbability multiplies only over those.
	 */
	void fix()
	throws dbexcpException
	{
		adjustDependencies(-1);
		collxnIEnumerator expEnum = m_Driver.availableExpressions();
		while (expEnum.hasMoreElements())
		{
			optmzrExpression exp = (optmzrExpression)expEnum.nextElement();
			m_Expressions.addElement(exp);
			exp.setUsed(true);
		}
		m_Fixed = true;
	}

	/**
	 * Recursively builds index scan plans for key column colPos, trying predicates from position
	 * predIndex on. prevType is -1 for the first bound on a column; otherwise it is the type of
	 * the bound the current predicate may pair with. prevPlan is the plan from the previous column
	 * or bound, and is null at the top call.
	 */
	void generateIndexPlan(defIndex index, int colPos, int predIndex, int prevType, optmzrPlanIndexScan prevPlan)
	throws dbexcpException
	{
		boolean found = false;
		boolean sameAsPrev = false;
		// A bound may set an end key only on or before the column where prevPlan recorded its
		// range start. For example, with a range start at column 0, a call for column 1 gets false
		// here.
		boolean rangePredOkHere =
			(prevPlan == null) ||
				(prevPlan.getStartKeyRangePredPos() == -1) ||
				 (colPos <= prevPlan.getStartKeyRangePredPos());

		for (int i = predIndex;
			 i < m_Predicates.size() && !found;
			 i++)
		{
			optmzrPredicate pred = (optmzrPredicate)m_Predicates.elementAt(i);
			int predType = pred.getType();
			// Type 6 never yields a bound. A second bound on a column must take the opposite side:
			// types 4 or 5 pair with types 2 or 3, either way round. A predicate already consumed
			// as a paired bound is skipped.
			if ((predType == 1 ||
				 predType == 4 ||
				 predType == 5 ||
				 predType == 2 ||
				 predType == 3 ||
				 predType == 7) &&
				(index.getKeyColumnId(colPos) == pred.getColumnId()) &&
				(pred.validateComparisonExp(pred.getComparisonExpression())) &&
				(!pred.getAlreadyUsedAsCompPredFlag()) &&
				(prevType == -1 || // no previous predicate on this column
					(((prevType == 4) || (prevType == 5)) &&
					 ((predType == 2) || (predType == 3))) ||
					(((prevType == 2) || (prevType == 3)) &&
					 ((predType == 4) || (predType == 5))))
			   )
			{
				char escapeChar = 0;
				int numStrChars = 0;
				String string = "";
				String pattern = ""; // the prefix as written, escapes kept
				boolean maxValText = false;
				bexpLike likeExpression = null;
				// Type 7 is a LIKE, and only its literal prefix before the first unescaped % or _
				// can bound the scan.
				if (predType == 7)
				{
					likeExpression = (bexpLike)pred.getBaseExpression();
					escapeChar = likeExpression.getEscapeChar();
					if (index.isDescIndexCol(colPos)) // Descending Index
					{
						// LIKE prefixes are not used on descending index columns
						continue;
					}
					else
					{
						expInterface compExp = pred.getComparisonExpression();
						numStrChars = 0;
						if (compExp instanceof expLiteral)
						{
							String operand = ((expLiteral)compExp).getData().toString();
							int operandLen = operand.length();
							char prevChar = ' ';
							char currChar = 0;
							// collect the literal prefix up to the first unescaped wildcard
							for (numStrChars = 0; numStrChars < operandLen; numStrChars++)
							{
								currChar = operand.charAt(numStrChars);
								if ((prevChar != escapeChar) &&
									((currChar == '%') ||
									 (currChar == '_')))
									break;
								if (currChar != escapeChar || prevChar == escapeChar)
									string += currChar;
								// an escaped escape character escapes nothing after it
								prevChar = (prevChar == escapeChar && currChar == escapeChar) ? (char)(escapeChar + 1) : currChar;
							}
							// With backslash as the escape character, operand a\_b% gives string
							// a_b, numStrChars 4, pattern a\_b and maxValText true. Operand abc
							// has no wildcard, so maxValText stays false.
							if (numStrChars < operandLen)
								maxValText = true;
							pattern = operand.substring(0, numStrChars);
						}

						// no literal prefix to scan on
						if (numStrChars == 0)
							continue;
					}
				}
				// Types 1, 7, 2 and 3 give a start key; types 4 and 5 give only an end key unless
				// the column is descending.
				boolean hasStartKey =
					(predType == 1) ||
					(predType == 7) ||
					(predType == 3) ||
					(predType == 2);
				// reverse the use of start and end
				// for descending indexes
				boolean reversed =
					(index.isDescIndexCol(colPos)) &&
					((predType == 3) ||
					 (predType == 2) ||
					 (predType == 5) ||
					 (predType == 4));
				// On a descending column a range bound moves to the other end of the scan: type 2
				// or 3 becomes an end key and type 4 or 5 a start key. Type 1 still gives both
				// keys.
				if (reversed)
					hasStartKey = !hasStartKey;

				// equalities and ranges that don't start the scan give a
				// terminate key, as long as no earlier range start forbids it
				boolean hasEndKey =
					(!hasStartKey || (predType == 1)) &&
					rangePredOkHere;

				// Type 7 sets its terminate key inside the start-key branch below. An end-only
				// bound is dropped when rangePredOkHere is false.
				if (hasStartKey || hasEndKey)
				{
					optmzrPlanIndexScan indexPlan = null;

					// The first predicate that pairs with prevPlan's bound on the same column and
					// adds no new table dependency extends prevPlan in place; one that adds a
					// dependency, or one on the next column (prevPlan goes on to pair on its own
					// column) works on a copy. Any later pairing one gets a new plan on the first
					// column and is skipped on a deeper one, where a new plan would lack the
					// earlier columns' keys.
					if ((prevPlan != null) && !sameAsPrev)
					{
						if (prevPlan.predIntroducesNewDependency(pred) || (prevType == -1))
						{
							indexPlan = new optmzrPlanIndexScan();
							prevPlan.copyTo(indexPlan);
						}
						else
						{
							indexPlan = prevPlan;
							sameAsPrev = true;
						}
					}
					else if ((prevPlan != null) && (colPos > 0))
						continue;
					else
					{
						// In every call shown, prevPlan is null only when colPos is 0, so this
						// branch sets the table, type and index of a fresh plan.
						indexPlan = new optmzrPlanIndexScan();
						if (colPos == 0)
						{
							indexPlan.setTable(this);
							indexPlan.setType(predType);
							indexPlan.setIndex(index);
						}
					}
					// Reapplied on every path, copies included, because the sorting fields are
					// kept per plan.
					setPlanSortingFlags(indexPlan);
					// Sets the plan's dependency count to its number of dependent tables, so the
					// plan stays unavailable until those tables are fixed.
					indexPlan.addPredicateDependencies(pred);
					if (hasStartKey)
					{
						if (predType == 7)
						{
							// Example: prefix abc gives start key abc and terminate key abd, with
							// the last character raised by one, so the scan covers every key
							// beginning with abc.
							indexPlan.addStartKeyValue(new expLiteral(new dtString(string)));
							indexPlan.addStartExpression(pred.getBaseExpression());
							String maxStr = "";
							// this leaves out the LAST character
							// of the string
							for (int x = 0; x < (string.length() - 1); x++)
								maxStr = maxStr + string.charAt(x);
							// this grabs the next higher character
							// after the last character.
							maxStr = maxStr + (char)((int)string.charAt(string.length()-1) + 1);
							indexPlan.addTerminateKeyValue(new expLiteral(new dtString(maxStr)));
							// With no wildcard, the original LIKE checks the end of the scan.
							// Otherwise a new LIKE on the same column operand with the pattern
							// plus % does the check; for operand abc%d this is abc%, with escapes
							// kept as written.
							if (!maxValText)
								indexPlan.addTerminateExpression(pred.getBaseExpression());
							else
							{
								expLiteral newLit = new expLiteral(new dtString(pattern + '%'));
								bexpLike newLike = new bexpLike();
								newLike.setEscapeChar(likeExpression.getEscapeChar());
								newLike.addOperand(likeExpression.getOperand(0));
								newLike.addOperand(newLit);
								newLike.setData(new dtBoolean());
								indexPlan.addTerminateExpression(newLike);
							}
						}
						else
						{
							indexPlan.addStartKeyValue(pred.getComparisonExpression());
							// On a descending column the start expression is the negated
							// predicate, because its key came from the opposite side.
							if (!reversed)
								indexPlan.addStartExpression(pred.getBaseExpression());
							else
								indexPlan.addStartExpression(((bexpInterface)pred.getBaseExpression()).not());
						}
						// The recorded column limits later end keys through rangePredOkHere.
						if ((predType != 1) && rangePredOkHere)
							indexPlan.setStartKeyRangePredPos(colPos);
						// Only a pairing predicate that extended prevPlan in place is marked, so
						// it is not paired again in a later recursive call.
						if ((prevType != -1) && (indexPlan == prevPlan))
							pred.setAlreadyUsedAsCompPredFlag(true);
					}

					if (hasEndKey)
					{
						indexPlan.addTerminateKeyValue(pred.getComparisonExpression());
						indexPlan.addTerminateExpression(pred.getBaseExpression());
						if ((prevType != -1) && (indexPlan == prevPlan))
							pred.setAlreadyUsedAsCompPredFlag(true);
					}

					// generatePlans sets m_IndexOnly for this index before the top call.
					indexPlan.setIndexOnly(m_IndexOnly);
					// A plan extended in place is already in m_Plans.
					if (indexPlan != prevPlan)
						m_Plans.addElement (indexPlan);

					// Moves on to the next key column only when this column got a start key or
					// this call is pairing a second bound. A lone end key from a first bound stops
					// the deeper columns.
					if (colPos < (index.getNumberOfKeyColumns() - 1) &&
						(hasStartKey || prevType != -1))
						generateIndexPlan(index, colPos + 1, 0, -1, indexPlan);

					// On the first bound of a column, looks for a partner among later predicates,
					// passing this type as prevType. For example, a type 4 at i can pair with a
					// type 2 or 3 after it.
					if (prevType == -1)
						generateIndexPlan(index, colPos, i + 1, predType, indexPlan);

					// A type 1 predicate with one dependent table ends the search on this column,
					// so later predicates are not tried as alternatives.
					if ((predType == 1) &&
						(pred.getNumDepTables() == 1))
						found = true;
				}
			}
		}
	}

	/**
	 * The plan is kept only when the index covers every referenced column; otherwise it is built
	 * and discarded.
	 */
	void generateIndexPlanWithNoPredicate(defIndex index)
		throws dbexcpException
	{
		optmzrPlanIndexScan indexBaseScan = new optmzrPlanIndexScan();
		setPlanSortingFlags(indexBaseScan);
		indexBaseScan.setTable(this);
		indexBaseScan.setIndex(index);
		if (m_IndexOnly)
		{
			indexBaseScan.setIndexOnly(true);
			m_Plans.addElement(indexBaseScan);
		}
	}

	void generatePlans()
	throws dbexcpException
	{
		defTable def = m_Table.getTableDef();

		// Generate all plans involving indexes.
		collxnIEnumerator indexes = def.indexes();

		while (indexes.hasMoreElements ())
		{
			defIndex index = (defIndex) indexes.nextElement ();
			// generateIndexPlan reads m_IndexOnly and the sorting fields, so both are set for each
			// index before it runs.
			m_IndexOnly = indexOnlyAccess(index);
			checkIfIndexAvoidsSorting(index);
			// An UPDATE does not choose its rows through an index on a column it assigns: a row
			// whose new key lies ahead of the scan would come up again.
			if (!getDMLFlag() || !m_Driver.assignsKeyColumn(index))
				generateIndexPlan(index, 0, 0, -1, null);
			generateIndexPlanWithNoPredicate(index);
		}

		// The sorting fields are first reset as if no index order helps, so the full scan keeps
		// every sort the query needs.
		if (def.getTableOrgType() != 2)
		{
			checkIfSortingNeeded(false, false, null);
			optmzrTablePlan fullScanPlan = new optmzrPlanFullTable();
			setPlanSortingFlags(fullScanPlan);
			fullScanPlan.setTable(this);
			m_Plans.addElement(fullScanPlan);
		}
	}

	public int getNumberOfPlans()
	{
		return m_Plans.size();
	}
	int getNumberOfRows()
	{
		return m_Table.getNumberOfRows();
	}

	/**
	 * Multiplies the selectivity of every expression claimed by fix and returns 1.0 when there are
	 * none. Example: 0.5 and 0.2 give 0.1.
	 */
	double getProbability (int numRows)
	throws dbexcpException
	{
		double prob = 1.0;
		collxnIEnumerator expEnum = m_Expressions.elements();
		while (expEnum.hasMoreElements())
		{
			optmzrExpression exp = (optmzrExpression)expEnum.nextElement();
			prob *= exp.getProbability(numRows);
		}
		return prob;
	}

	refTable getRefTable() 
	{ 
		return m_Table; 
	}

	boolean getDMLFlag()
	{
		return m_DMLFlag;
	}
	
	void setDMLFlag(boolean dmlFlag)
	{
		m_DMLFlag = dmlFlag;
	}

	/**
	 * Undoes fix: raises the dependency counts by one, releases the claimed expressions and
	 * empties m_Expressions.
	 */
	void unfix()
	throws dbexcpException
	{
		adjustDependencies(1);
		collxnIEnumerator expEnum = m_Expressions.elements();
		while (expEnum.hasMoreElements())
		{
			optmzrExpression exp = (optmzrExpression)expEnum.nextElement();
			exp.setUsed(false);
		}
		m_Expressions.setSize(0);
		m_Fixed = false;
	}

	void setRefTable (refTable table)
	{
		m_Table = table;
	}

				/* Private methods */

	private void adjustDependencies (int val)
	throws dbexcpException
	{
		// Applies val to every registered expression, then to every registered plan.
		collxnIEnumerator expEnum = m_DepExpressions.elements();
		while (expEnum.hasMoreElements())
		{
			optmzrExpression exp = (optmzrExpression)expEnum.nextElement();
			exp.adjustDependency(val);
		}

		collxnIEnumerator planEnum = m_DepPlans.elements();
		while (planEnum.hasMoreElements())
		{
			optmzrITablePlan itplan = (optmzrITablePlan)planEnum.nextElement();
			itplan.adjustDependency(val);
		}
	}

	public String toString()
	{
		return m_Table.getTableName().getStringValue() + ".." + (m_Fixed ? "FIXED " : "UN FIXED ");
	}

				/* Private helper methods */

	private boolean indexOnlyAccess(defIndex index)
	throws dbexcpException
	{
		// DML operations never use index-only access.
		// A clustered primary index always qualifies; otherwise
		// every referenced column must be an index column.
		boolean indexOnly = true;
		if (getDMLFlag())
		{
			indexOnly = false;
		}
		else
		{
			if (index.isClustered() &&
				index.isPrimary())
				indexOnly = true;
			else
			{
				// A table with no referenced columns keeps indexOnly true.
				collxnIEnumerator cEnum = m_Table.getColumns();
				while (cEnum.hasMoreElements() && indexOnly)
				{
					refColumn col = (refColumn)cEnum.nextElement();
					if (!index.isIndexColumn(col.getColumnId()))
						indexOnly = false;
				}
			}
		}
		return indexOnly;
	}

	/**
	 * Recomputes the three current sorting fields from the query block's GROUP BY and ORDER BY and
	 * from whether the index order satisfies them. setPlanSortingFlags copies these fields into
	 * each plan made next.
	 */
	private void checkIfSortingNeeded(boolean indexKeysSatisfyGBCols, boolean indexKeysSatisfyOBCols, 
									  collxnVector indexKeysSatisfyAggDistincts)
	throws dbexcpException
	{
		// All three fields are reset first, so values from the previous index never carry over.
		m_CurrentPlanGBSortNotNeeded = false;
		m_CurrentPlanOBSortNotNeeded = false;
		m_CurrentPlanAggDistinctSortsNotNeeded = null;
		qexpQueryBlock queryBlock = m_Driver.getQueryBlock();
		qexpGroupBy groupBy = queryBlock.getGroupBy();
		qexpOrderBy orderBy = queryBlock.getOrderBy();

		boolean presentGroupByExprs = (groupBy != null && groupBy.getGroupingExprs().size() > 0) ? true : false;

		if (groupBy != null)
		{
			// Without grouping expressions the group-by sort stays required
			if (!presentGroupByExprs)
			{
				m_CurrentPlanGBSortNotNeeded = false;
			}
			else if (indexKeysSatisfyGBCols)
			{
				m_CurrentPlanGBSortNotNeeded = true;
			}
			else
			{
				// The index does not give the grouping order here, so one Boolean is stored per
				// aggregate function, in the order of getAggFunctions.
				int numAggFuncs = groupBy.getAggFunctions().size();
				if (numAggFuncs > 0)
				{
					// A DISTINCT aggregate on the first aggregate column needs no sort
					m_CurrentPlanAggDistinctSortsNotNeeded = new collxnVector(numAggFuncs);
					collxnVector aggColumns = groupBy.getAggColumns();

					collxnIEnumerator aggEnum2 = groupBy.getAggFunctions().elements();
					while (aggEnum2.hasMoreElements())
					{
						expAggFunction currAgg = (expAggFunction)aggEnum2.nextElement();
						expColumn distinctAggCol = currAgg.checkDistinctAggColumn();
						if ((distinctAggCol != null) && distinctAggCol.equals((expColumn)aggColumns.elementAt(0)))
							m_CurrentPlanAggDistinctSortsNotNeeded.addElement(new Boolean(true));
						else
							m_CurrentPlanAggDistinctSortsNotNeeded.addElement(new Boolean(false));
					}
				}
			}

			// With no grouping expressions, or with an index that gives the grouping order, the
			// per-aggregate flags are the index's own and may be null.
			if ((!presentGroupByExprs) ||
				(presentGroupByExprs && (indexKeysSatisfyGBCols)))
				m_CurrentPlanAggDistinctSortsNotNeeded = indexKeysSatisfyAggDistincts;
		}

		if (orderBy != null)
		{
			if (!presentGroupByExprs)
			{
				if (indexKeysSatisfyOBCols)
				{
					m_CurrentPlanOBSortNotNeeded = true;
				}
			}
			else if ((indexKeysSatisfyOBCols && indexKeysSatisfyGBCols) ||
					 (!groupBy.sortNotNeeded() && orderBy.OBSortCoveredByGBSort()))
					 {
						// With grouping expressions, the ORDER BY sort is skipped when the index
						// satisfies both orders, or when the GROUP BY sort still runs and covers
						// the ORDER BY. groupBy is non-null here because presentGroupByExprs is
						// true.
						m_CurrentPlanOBSortNotNeeded = true;
					 }
		}
	}

	/**
	 * Asks the GROUP BY and ORDER BY whether this index's key order satisfies them, then passes
	 * the answers to checkIfSortingNeeded.
	 */
	private void checkIfIndexAvoidsSorting(defIndex index)
	throws dbexcpException
	{
		boolean indexKeysSatisfyGBCols = false;
		boolean indexKeysSatisfyOBCols = false;
		collxnVector indexKeysSatisfyAggDistincts = null;

		qexpQueryBlock queryBlock = m_Driver.getQueryBlock();
		qexpGroupBy groupBy = queryBlock.getGroupBy();
		qexpOrderBy orderBy = queryBlock.getOrderBy();

		if (groupBy != null)
		{
			indexKeysSatisfyGBCols = groupBy.indexKeysSatisfyGroupByCols(index);
			indexKeysSatisfyAggDistincts = groupBy.indexKeysSatisfyAggDistincts(index);
		}

		if (orderBy != null)
		{
			indexKeysSatisfyOBCols = orderBy.indexKeysSatisfyOrderBy(index);
		}
		checkIfSortingNeeded(indexKeysSatisfyGBCols, indexKeysSatisfyOBCols, indexKeysSatisfyAggDistincts);
	}

	private void setPlanSortingFlags(optmzrTablePlan plan)
	{
		plan.setGBSortNotNeeded(m_CurrentPlanGBSortNotNeeded);
		plan.setOBSortNotNeeded(m_CurrentPlanOBSortNotNeeded);
		plan.setAggDistinctSortsNotNeeded(m_CurrentPlanAggDistinctSortsNotNeeded);
	}

		/* Private attribute */

	private collxnSet		m_DepExpressions = new collxnSet();		// set<optmzrExpression>
	/**
	 * Plans whose dependency counts fix and unfix adjust, registered through addDependentPlan.
	 */
	private collxnSet		m_DepPlans = new collxnSet();				// set<optmzrITablePlan>
	private optmzrDriver	m_Driver = null;
	/**
	 * Expressions claimed by fix, which getProbability multiplies over.
	 */
	private collxnVector	m_Expressions = new collxnVector();			// vector<optmzrExpression>
	private boolean			m_Fixed = false;				// true iff fixed in a permutation
	/**
	 * Every plan built by generatePlans and generateIndexPlan, available or not.
	 */
	private collxnVector	m_Plans = new collxnVector();				// vector<optmzrTablePlan*>

	private collxnVector	m_Predicates = new collxnVector();			// vector<OPTMZR_PREDICATE*> - consolidation of below 3
	private collxnVector	m_RangePreds = new collxnVector();			// vector<OPTMZR_PREDICATE*>
	private collxnVector	m_EquiJoinPreds = new collxnVector();		// vector<OPTMZR_PREDICATE*>
	private collxnVector	m_NonEquiJoinPreds = new collxnVector();		// vector<OPTMZR_PREDICATE*>

	private boolean			m_IndexOnly = false;			// Used by generateIndexPlan*
	private refTable		m_Table = null;

	// Set for DML operations; disables index-only access.
	private boolean			m_DMLFlag = false;

	// At the time when index plans are generated, we determine
	// whether a result sort can be avoided.
	private boolean 	m_CurrentPlanGBSortNotNeeded = false;
	private boolean 	m_CurrentPlanOBSortNotNeeded = false;
    private collxnVector m_CurrentPlanAggDistinctSortsNotNeeded = null;
}
