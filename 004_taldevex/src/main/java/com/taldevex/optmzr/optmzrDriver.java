package com.taldevex.optmzr;

import com.taldevex.bexp.bexpConstants;
import com.taldevex.bexp.bexpPredicate;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIndex;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.exp.expSubQuery;
import com.taldevex.parse.parseConstants;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refTable;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;
import com.taldevex.set.setEnd;
import com.taldevex.set.setJoin;
import com.taldevex.set.setWhere;

/**
* The Basic Planner/Optimizer.
*
*/
public class optmzrDriver implements bexpConstants
{
	/**
	 * Holds outer join expressions first (from processJoinConditions), then the where clause
	 * expressions, including inner join expressions moved there.
	 */
	private collxnVector m_Expressions = new collxnVector();
	/**
	 * Meaningful only once m_PlanFound is true. Until then minimumPlan accepts any cost.
	 */
	private long m_MinimumCost = 0;
	private collxnVector m_MinimumPlan = null;
	private boolean m_PlanFound = false;
	private qexpQueryBlock m_QueryBlock = null;
	private collxnHashtable m_Tables = new collxnHashtable();

	/**
	* collects all the join conditions for outer join expressions
	*/
	private collxnVector m_OuterJoinConditions = new collxnVector();

	/**
	* The SQL String.
	*/
	private String m_SQLString;

	/**
	* Fixed Order If there are more than x Tables.
	*/
	private collxnVector m_JoinList = null;

	private refTable m_DMLTable = null;

	/**
	* The columns an UPDATE assigns in the DML table.
	*/
	private collxnVector m_DMLColumns = collxnVector.m_nullVector;

	/**
	* Is used for searching for the references of the table in the current query block.
	* If the refTable is not found in this query block, then the parent query block
	* is consulted, and so on.
	* This value when not null is only non-null in the case where we are optimizing
	* a subquery.
	*/
	private collxnHashtable m_MainTables = null;

	/**
	* <P>Joins are reordered heuristically when there are more table references than this.
	*/
	private static final int NumTablesForHeuristics = 6;

	public optmzrDriver()
	{
	}

	/**
	 * Used for subqueries: mainTables lets columns of enclosing blocks resolve when this block's
	 * own tables do not match.
	 */
	public optmzrDriver(collxnHashtable mainTables)
	{
		m_MainTables = mainTables;
	}

	public refTable getDMLTable()
	{
		return m_DMLTable;
	}

	/**
	* Returns the query block for which this optimizer is operating.
	*
	* @return The query block.
	*/
	public qexpQueryBlock getQueryBlock()
	{
		return m_QueryBlock;
	}

	public void setDMLTable(refTable Table)
	{
		m_DMLTable = Table;
	}

	public void setDMLColumns(collxnVector columns)
	{
		m_DMLColumns = columns;
	}

	/**
	* Whether the UPDATE assigns a key column of the index; with a BEFORE trigger it may assign any.
	*/
	boolean assignsKeyColumn(defIndex index) throws dbexcpException
	{
		if (!m_DMLColumns.isEmpty() && !m_QueryBlock.getBTriggerConstraints().isEmpty())
			return true;
		collxnIEnumerator e = m_DMLColumns.elements();
		while (e.hasMoreElements())
			if (index.isIndexColumn(((expColumn)e.nextElement()).getColumnId()))
				return true;
		return false;
	}

	/**
	* Parse/plan a query.
	*
	* @param QueryBlockContainer Container of the query tree to plan.
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	public void optimizeQueryBlockContainer(optmzrIQueryBlockContainer QueryBlockContainer) throws dbexcpException
	{
		// mark our starting ...
		qexpInterface QueryBlock = QueryBlockContainer.getQueryExp();

		// explain query plan
		Boolean EXPLAIN = (Boolean)sessionManager.getSessionManager().getCurrentSession().getProperty(1);
		// EXPLAIN may only be used on a selectCommand container; any other container fails with
		// 25010 before any planning.
		boolean ExplainQueryPlan = (EXPLAIN != null && EXPLAIN.booleanValue());
		if (ExplainQueryPlan) {
			if (!(QueryBlockContainer instanceof selectCommand))
				throw new dbexcpException(dbexcpException.dbexcpInvStmtForPlanOnly);
		}

		optmzrPlanExplain PlanExplain = null;
		if (ExplainQueryPlan) {
			// initialize query plan explain
			PlanExplain = new optmzrPlanExplain(m_SQLString);
		}

		// handle this as a query block or a union of query blocks ...
		optimizeQueryBlockUnion(QueryBlock, PlanExplain);

		if (ExplainQueryPlan) {
			// send out the query plan into the cursor
			PlanExplain.commit();
		}
	}


	/**
	* Set SQL String for error messages.
	*
	* @param SQLString Original SQL String.
	*/
	public void setSQLString(String SQLString)
	{
		m_SQLString = SQLString;
	}


	collxnIEnumerator availableExpressions() throws dbexcpException
	{
		// Only expressions whose available() is true are returned.
		return new optmzrAvailableEnum(m_Expressions);
	}

	/**
	* check if OK to add a NULL-instantiated table to the current set that need not be
	* NULL instantiated as yet.
	*
	* @param table table to be NULL instantiated
	*/
	boolean okToAddNullInstantiatedTable (optmzrTable table) throws dbexcpException
	{
		// Only the first outer join condition whose right table is this table decides. The table
		// may be null-instantiated only when none of that condition's dependent tables is still
		// available.
		collxnIEnumerator e = m_OuterJoinConditions.elements();
		qexpJoinCondition joinCondition;

		while (e.hasMoreElements()) {
			joinCondition = (qexpJoinCondition)e.nextElement();

			optmzrTable rightTable = (optmzrTable)m_Tables.get(joinCondition.getRightTable());
			if (rightTable == table) {
				// check if all dependent tables of this non-inner join condition have already been joined
				// if not it is not OK to NULL instantiate the right table at the this point.
				// e.g -> select * from hr.employee left outer join sh.customers on country_id = cust_city_id,
				// hr.countries where hr.countries.country_id = sh.customers.country_id
				// in this case, since we are clubbing the inner and outer join conditions of the sort
				// that are on the same level, and since the result from the left outer join conditions
				// are being iterated over as the outer rows, the join with hr.countries, which
				// involves a different table than the one mentioned in the outer join condition, is
				// where the table should be linked in so that the NULL-instantiation of the joined
				// row with the customers account for the change in the country_id satisfies the
				// statement success.
				collxnVector dependentTables = joinCondition.getDependentTables();
				// A condition with no dependent tables never blocks the right table.
				if (dependentTables != null) {
					int position, size = dependentTables.size();

					for (position = 0; position < size; position++) {
						optmzrTable dependentTable = (optmzrTable)m_Tables.get(dependentTables.elementAt(position));
						if (dependentTable.available()) {
							return false;
						}
					}
				}
				return true;
			}
		}

		return true;
	}

	/**
	* Check that the set of table plans picked by the Join Plan does satisfy
	* the constraint on the order of the join list of the tables for the plan
	* to be generated.
	*
	* @param  table new table to be joined.
	* @return boolean indication whether the plan can be generated.
	*/
	boolean isJoinListSatisfied(optmzrTable table) throws dbexcpException
	{
		// constraint does not apply.
		if (m_JoinList == null) {
			return true;
		}

		// A table may be joined only when every table ahead of it in m_JoinList is no longer
		// available. With join list [A, B, C], C is refused while B is still available. A table
		// not in the list is always allowed.
		collxnIEnumerator e = m_JoinList.elements();
		optmzrTable listedTable;

		while (e.hasMoreElements()) {
			listedTable = (optmzrTable)e.nextElement();

			if (listedTable == table) {
				return true;
			}

			if (listedTable.available()) {
				return false;
			}
		}

		return true;
	}

	boolean minimumPlan(long cost)
	{
		// The first plan always wins. Later plans must be strictly cheaper, so on a tie the
		// earlier plan is kept.
		return !m_PlanFound || (cost < m_MinimumCost);
	}

	void setMinimumPlan(long minCost, collxnVector bestPlan)
	{
		m_MinimumCost = minCost;
		m_MinimumPlan = bestPlan;

		m_PlanFound = true;
	}

	collxnIEnumerator getExpressions() throws dbexcpException
	{
		return m_Expressions.elements();
	}


	/**
	* Enumerate all the Query Block expressions.
	*
	* 1. Used to initialize optmzrJoinPlan.
	* 2. Used to derive the distinct string.
	*
	* @return Enumerator of query block ie getExpressions of the query block.
	*/
	collxnIEnumerator getQueryExpressions() throws dbexcpException
	{
		return m_QueryBlock.expressions();
	}

	/**
	* Driver for optimizing an Query Block.
	*
	* @param queryBlock Base of the query tree to plan.
	* @param planExplain Query Plan Explain instance, is used to associate
	* the explain entries into this instance if ExplainQueryPlan is true.
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	private void optimizeQueryBlockUnion(qexpInterface queryBlock, optmzrPlanExplain planExplain) throws dbexcpException
	{
		// Any other qexpInterface kind is ignored. A single block is planned by this driver; each
		// member of a union gets its own fresh driver, so tables and expressions of different
		// members never mix.
		if (queryBlock instanceof qexpQueryBlock) {
			optimizeQueryBlock((qexpQueryBlock)queryBlock, planExplain);
		}
		else if (queryBlock instanceof qexpQueryTop) {

			qexpQueryTop queryTop = (qexpQueryTop)queryBlock;
			collxnIEnumerator queryBlockEnum = queryTop.getQueryBlockEnum();

			// optimize each of the query blocks.
			while (queryBlockEnum.hasMoreElements()) {
				qexpInterface queryBlockIns = (qexpInterface)queryBlockEnum.nextElement();
				if (queryBlockIns instanceof qexpQueryBlock) {
					// Union members get the enclosing tables, if any, and no DML table.
					optmzrDriver driver = new optmzrDriver(m_MainTables);

					// set the SQl string, that is used for
					// error messages
					driver.setSQLString(m_SQLString);
					driver.optimizeQueryBlock((qexpQueryBlock)queryBlockIns, planExplain);

					if (planExplain != null) {
						// Starts a new explain block so that each member's entries stay separate.
						planExplain.newBlock();
					}
				}
			}
		}
	}

	/**
	* Generate plans for all the subqueries in a query block.
	*
	* @param src QueryBlock
	* @param planExplain
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	private void optimizeSubqueries(qexpQueryBlock src, optmzrPlanExplain planExplain) throws dbexcpException
	{
		qexpInterface subQueryExpInt = null;

		collxnIEnumerator iter = src.getSubQueryElements();

		while (iter.hasMoreElements()) {

			subQueryExpInt = (qexpInterface)iter.nextElement();

			if (subQueryExpInt != null) {

				// for each subquery optimize it...

				collxnHashtable mainTables = new collxnHashtable();
				collxnIEnumerator tableValues = null;
				collxnIEnumerator tableKeys = null;

				// add the tables from the previous dictionary into the
				// new dictionary

				// get the parent's main dictionary.
				if (m_MainTables != null) {
					tableValues = m_MainTables.elements();
					tableKeys = m_MainTables.keys();

					// Keys and values are paired by position, so this relies on keys() and
					// elements() enumerating in the same order.
					while (tableKeys.hasMoreElements() && tableValues.hasMoreElements()) {
						mainTables.put(tableKeys.nextElement(), tableValues.nextElement());
					}
				}

				// get the current query block's dictionary
				tableValues = m_Tables.elements();
				tableKeys = m_Tables.keys();

				while(tableKeys.hasMoreElements() && tableValues.hasMoreElements()) {
					mainTables.put(tableKeys.nextElement(), tableValues.nextElement());
				}

				// The subquery gets its own driver, and its columns fall back to the merged
				// dictionary through getMainTableFromColumn.
				optmzrDriver driver = new optmzrDriver(mainTables);
				driver.setSQLString(m_SQLString);
				driver.optimizeQueryBlockUnion(subQueryExpInt, planExplain);

			  if (planExplain != null)
					planExplain.newBlock();
			}
		}
	}

	/**
	* Generate plans for all the views in a query block.
	*
	* @param src QueryBlock
	* @param planExplain
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	private void optimizeViews(qexpQueryBlock src, optmzrPlanExplain planExplain) throws dbexcpException
	{
		qexpInterface viewExpInt = null;

		collxnIEnumerator iter = src.getViewElements();

		while (iter.hasMoreElements()) {

			viewExpInt = (qexpInterface)iter.nextElement();

			if (viewExpInt != null && viewExpInt instanceof qexpInterface) {

				// for each view optimize it...

				optmzrDriver driver = new optmzrDriver();
				driver.setSQLString(m_SQLString);
				driver.optimizeQueryBlockUnion(viewExpInt, planExplain);

			  if (planExplain != null)
					planExplain.newBlock();
			}
		}
	}

	/**
	* Flatten and extract the expressions from the where clause.
	*
	* some explanation of the logic:
	*	Something like select * from a, b, c where a = b and b = c will come out as a binaryTree
	*	with the operands as Tables with one of the operands an expColumn instance whereas
	*	something like select * from a, b, c where a = b will come out as a binaryTree with the
	*	operands themselves as expColumn instances. That is the join expressions are converted into
	*	BinaryTree instances if the number of columns is more than 1 and if the number of columns
	*	is 1, the operand is the expColumn itself,
	*
	* pseudocode: associateExpressionsWithTables
	*			for each expression in expressionList
	*				expressionInstance = new optmzrExpression ()
	*				boolean status = expressionInstance->addDependentTables (dependentTablesList)
	*				boolean status = tempExpressionList->add (expressionInstance)
	*/
	private void associateExpressionsWithTables() throws dbexcpException
	{
		expInterface exp;

		// This must run after processJoinConditions, because inner join expressions are appended
		// to this same where clause there.
		collxnIEnumerator expressionIterator = m_QueryBlock.getWhereClause().elements();

		while (expressionIterator.hasMoreElements()) {

			exp = (expInterface)expressionIterator.nextElement();

			optmzrExpression expr = new optmzrExpression(exp);

			// associate each expression with its tables
			associateExpressionWithTable(expr, exp);

			m_Expressions.addElement(expr);
		}
	}

	/**
	* This is a recursive function that associates one expression with the list of tables
	* referenced by that expression. This function can assume the list of available tables
	* are in the hashtable maintained by the class.
	*
	* pseudocode: associateExpressionWithTable (optmzrExpression)
	*			if (exp is a column) then
	*				lookup the table from the list of available tables and add it to the expression.
	*			else if exp is an operator then
	*				loop thru its children and call this function
	*/
	private void associateExpressionWithTable(optmzrExpression expr, expInterface exp) throws dbexcpException
	{
		// A column whose table is not in this block contributes no table to the expression.
		if (exp instanceof expColumn) {
			expColumn expCol = (expColumn)exp;

			optmzrTable table = getTableFromColumn(expCol);
			if (table != null) {
				table.addDependentExpression(expr);
				expr.addTable(table);
			}
		}
		else if (exp instanceof expOperator && !(exp instanceof expSubQuery)) {

			// traversing the tree for querry operators might actual
			// change the structure of the tree and might not be optimal
			expOperator expOpr = (expOperator)exp;
			collxnIEnumerator expIter = expOpr.elements();

			while (expIter.hasMoreElements()) {
				exp = (expInterface)expIter.nextElement();
				associateExpressionWithTable(expr, exp);
			}
		}
		else if (exp instanceof expSubQuery) {

			// for expSubQuery, associate the tables containing the columns
			// it refers to in this query block to the expression.
			collxnVector corrRefs = new collxnVector();
			expSubQuery.scanSubqueryCorrRefs(((expSubQuery)exp).getQueryBlock(), corrRefs, new collxnVector(), m_QueryBlock.getTableVector());
			for (int i = 0; i < corrRefs.size(); i++)
				associateExpressionWithTable(expr, (expInterface)corrRefs.elementAt(i));
		}
	}

	/**
	* Design Notes/pseudocode: extract the join conditions from the query block and
	* associate set of columns in each expression of the join conditions with its tables so as
	* just as we did for where clause above
	* pseudocode: processJoinConditions
	*			for each joincondition in queryBlock->joinConditionList
	*				joinConditionList = joincondition->ExpressionList ()
	*				for expression in joinConditionList
	*					expressionInstance = new optmzrExpression ()
	*					boolean status = expressionInstance->setOuterJoinExpressionFlag ()
	*					boolean status = expressionInstance->addDependentTables (dependentTablesList)
	*/
	private void processJoinConditions() throws dbexcpException
	{
		// The right table of the latest outer join condition. It is read only for outer join
		// expressions.
		refTable outerJoinRightTable = null;
		commandWhere whereClause = m_QueryBlock.getWhereClause();
		collxnIEnumerator joinIterator = m_QueryBlock.getJoinConditionEnum();

		// for each table reference in the join condition (there will be atleast 2),
		// add the expression alongwith the table to the dependentExpressions ...
		while (joinIterator.hasMoreElements()) {
			boolean addToWhereClause = false;

			// get the join condition.
			qexpJoinCondition joinCondition = (qexpJoinCondition)joinIterator.nextElement();

			// if the join condition is an outer join, add it to the
			// list of outer join conditions for further processing.
			int joinType = joinCondition.getJoinType();

			if (joinType == parseConstants.JOIN_TYPE_LEFT_OUTER || joinType == parseConstants.JOIN_TYPE_RIGHT_OUTER ||
					joinType == parseConstants.JOIN_TYPE_FULL_OUTER) {
				// Outer join expressions go only to m_Expressions and never to the where clause,
				// so their filtering can be deferred.
				m_OuterJoinConditions.addElement(joinCondition);

				// save the rightTable to avoid querying the tree during
				// processing
				outerJoinRightTable = joinCondition.getRightTable();
			} else
				addToWhereClause = true;

			// get each of the "join conditions" within the join  (Expression) ...
			collxnIEnumerator expressionIterator = joinCondition.elements();

			while (expressionIterator.hasMoreElements()) {
				expInterface exp = (expInterface)expressionIterator.nextElement();

				if (addToWhereClause)
					whereClause.addBooleanExpression(exp);
				else {
					// create a new optmzrExpression out of the expression...
					// note: associating the left expression with the optmzrExpression
					// since the optmzr* classes are to operate on the left expressions
					// in the cases of joins just like a where clause
					optmzrExpression expr = new optmzrExpression(exp, true);

					associateExpressionWithTable(expr, exp);

					// but in case of outer join add the right expression too to the
					// associated tables.

					// get the right table and associate it to the optmzrExpression
					// since it is not in the where clause. check for duplicates in
					// the case of multi-column primary key.
					optmzrTable rightTable = (optmzrTable)m_Tables.get(outerJoinRightTable);

					boolean added = false;
					collxnIEnumerator dependentIter = rightTable.getDepExpressions().elements();

					optmzrExpression expr1 = null;

					// Skips the link when associateExpressionWithTable already added this
					// expression to the right table. For example, with a.x = b.y and b as the
					// right table, b is already linked through b.y.
					while (dependentIter.hasMoreElements()) {
						expr1 = (optmzrExpression)dependentIter.nextElement();

						if (expr1 == expr) {
							added = true;
						}
					}

					if (!added) {
						rightTable.addDependentExpression(expr);
						expr.addTable(rightTable);
					}

					m_Expressions.addElement(expr);
				}
			}
		}
	}

	/**
	* This is where the explain plan also gets generated. Each table plan is added
	* as a step into the explain plan, depending on what its type is.
	*
	* @param planExplain
	*/
	private void generateExecutionPlan(optmzrPlanExplain planExplain) throws dbexcpException
	{
		commandWhere tableAccess = null;
		commandWhere joinAccess = null;
		int Explain_Steps = 0;
		setJoin joinSet = null;
		setJoin nullInstantiatedJoinSet = null;
		boolean explaining = (planExplain != null);
		// The first table plan of the chosen order decides whether group by, distinct aggregates
		// and order by still need to sort. This requires generateJoinPlan to have stored a
		// non-empty plan.
		optmzrTablePlan tableplan = (optmzrTablePlan)m_MinimumPlan.elementAt(0);

		transferSortingNeededFlags (tableplan);

		collxnIEnumerator tablePlans = m_MinimumPlan.elements();

		while (tablePlans.hasMoreElements()) {
			optmzrITablePlan tablePlan = (optmzrITablePlan)tablePlans.nextElement();
			setJoin newSetJoin = new setJoin();

			// Each table plan becomes a setJoin. The first becomes the query block's top set and
			// the rest are chained after it.
			if (joinSet == null) {

				// build top node
				m_QueryBlock.setSet(newSetJoin);
			}
			else {

				// chain into top node
				joinSet.setNextSet(newSetJoin);
			}
			newSetJoin.setJoinSet(tablePlan.generateSet());

			if (explaining) {
				// Add an entry into the plan for the
				//	newly formed table plan
				Explain_Steps++;
				// Explain steps are numbered from 1, one per table plan. Later updates for this
				// plan reuse the same number.
				planExplain.addEntry(Explain_Steps, newSetJoin, tablePlan);
			}

			joinSet = newSetJoin;

			tablePlan.fixTable();

			// fix predicate order
			// fix table to get table in the part of the predicate.
			// if there is a predicate belonging to the table
			// then create the set ot filter these predicates.
			tableAccess = null;
			joinAccess = null;
			nullInstantiatedJoinSet = null;
			collxnIEnumerator expressions = tablePlan.getTable().expressions();

			while (expressions.hasMoreElements()) {
				optmzrExpression expr = (optmzrExpression)expressions.nextElement();

				if (!expr.isJoinExpression()) {
					// this is a table access restriction
					if (tableAccess == null) {

						tableAccess = new commandWhere();
						setWhere whereSet = new setWhere();
						whereSet.setWhereClause(tableAccess);

						// The table predicates would be intermixed if we
						// pull the null filters to execute before these filters
						// hence add the table predicates into a new setJoin
						// and then Add the null filters if any to evaluate at the
						// end.
						setJoin accessSet = new setJoin();
						accessSet.setJoinSet(whereSet);

						joinSet.setNextSet(accessSet);
						joinSet = accessSet;
					}

					tableAccess.addBooleanExpression(expr.getBaseExpression());
				}
				else {
					// if this is part of the outer join then the
					// predicates have to be postponed to be run at the
					// end hence the join access.
					if (joinAccess == null) {

						joinAccess = new commandWhere();
						setWhere accessSet = new setWhere();
						accessSet.setWhereClause(joinAccess);

						nullInstantiatedJoinSet = new setJoin ();
						nullInstantiatedJoinSet.setJoinSet(accessSet);

						// set the new null filters identified above as
						// the secondary set to the joinSet for easy handling
						// at this query plan. This is similar to whereClause
						// handling in sort and unique
						joinSet.setOuterJoinSet(nullInstantiatedJoinSet);

						if (explaining) {
							planExplain.updateEntry(Explain_Steps, joinSet);
						}
					}

					joinAccess.addBooleanExpression(expr.getBaseExpression());
				}
			}

			// Chain the end to join predicates
			if (nullInstantiatedJoinSet != null) {

				// here we add a fake set that evaluates to true all the time
				// without touching the PB exe model.
				setEnd setEnd = new setEnd();
				nullInstantiatedJoinSet.setNextSet(setEnd);
			}

			if (explaining) {
				if (tableAccess != null) {
					planExplain.updateEntry(Explain_Steps, tableAccess);
				}

				if (joinAccess != null) {
					planExplain.updateEntry(Explain_Steps, joinAccess);
				}
			}
		}

		// Chain the end to top joinset ...
		setEnd end = new setEnd();
		// joinSet is never null here, because the plan holds at least one table plan.
		joinSet.setNextSet(end);

		// insert group by if any ...
		qexpGroupBy groupBy = m_QueryBlock.getGroupBy();
		if (groupBy != null) {
			// Group by wraps the whole join chain. Order by is applied after it, so it sorts
			// grouped rows.
			m_QueryBlock.setSet(groupBy.generateSet(m_QueryBlock.getSet()));
			if (explaining) {
				planExplain.incrementSteps();
				planExplain.addEntry(1, groupBy);
			}
		}

		// insert order by if any ...
		qexpOrderBy orderBy = m_QueryBlock.getOrderBy();
		if (orderBy != null) {
			boolean notNeeded = orderBy.sortNotNeeded();
			boolean justCheckingExprs = (orderBy.getOrderByExprs().size() == 0);

			// The order by set is still built when there are no order by expressions, even if no
			// sort is needed.
			if (! notNeeded || justCheckingExprs) {

				m_QueryBlock.setSet(orderBy.generateSet(m_QueryBlock.getSet()));
				if (explaining) {
					planExplain.incrementSteps();
					planExplain.addEntry(1, orderBy);
				}
			}
		}
	}

	private void transferSortingNeededFlags (optmzrTablePlan tableplan)
	{
		qexpOrderBy orderBy = m_QueryBlock.getOrderBy();
		qexpGroupBy groupBy = m_QueryBlock.getGroupBy();
		boolean sortNotNeeded;

		if (groupBy != null) {
			sortNotNeeded = tableplan.getGBSortNotNeeded();
			groupBy.setSortNotNeeded(sortNotNeeded);

			// transfer sorting flags for aggregate functions
			collxnVector distinctFlags = tableplan.getAggDistinctSortsNotNeeded();
			// distinctFlags must hold one Boolean per aggregate, in the same order as
			// getAggFunctions.
			if (distinctFlags != null) {

				collxnVector aggs = groupBy.getAggFunctions();

				for (int i = 0, numAggs = aggs.size(); i < numAggs; i++) {

					Object obj = distinctFlags.elementAt (i);
					if ((Boolean) obj) {

						((expAggFunction) aggs.elementAt(i)).disableSorting();
					}
				}
			}
		}

		if (orderBy != null) {

			sortNotNeeded = tableplan.getOBSortNotNeeded();
			orderBy.setSortNotNeeded(sortNotNeeded);
		}
	}

	/**
	* Decide on the join order and the join methods.
	* main routine to do a 'hard' search for the minimum cost plan by doing a permutation of all the table plans
	* and tries to recursively search for a pair that can be joined and stacks up the table plans so far
	* in what would be a nested loop though unlike a nested loop the binding tables are not used in the
	* second retrieval plan. The search generates plans for each permutation of n! tables
	*
	* pseudocode: generateJoinPlan (create instance of a joinPlan inner class and execute the plan) ...
	*					result = planTree->joinSearch();
	*/
	private void generateJoinPlan() throws dbexcpException
	{
		optmzrJoinPlan joinPlan = new optmzrJoinPlan(this);
		joinPlan.joinSearch();
	}

	void generatePredicates() throws dbexcpException
	{
		collxnIEnumerator expressions = m_Expressions.elements();

		while (expressions.hasMoreElements()) {

			optmzrExpression expr = (optmzrExpression)expressions.nextElement();

			// base expression, is the original expression
			expInterface exp = expr.getExpression();

			// if the expression is a predicate
			if (exp instanceof bexpPredicate) {

				// derive the indexable condition
				bexpPredicate predicate = (bexpPredicate)exp;

				expInterface operand1 = predicate.getOperand(0);
				expInterface operand2 = predicate.getOperand(1);

				int operator = predicate.getRelationalOperator();
				int revoperator = predicate.getComplimentOperator();

				// symmetric operators (1 and 6) keep the same operator with swapped operands
				if (operator == 1 || operator == 6)
					revoperator = operator;

				processOperandPair(expr, operand1, operand2, operator);
				processOperandPair(expr, operand2, operand1, revoperator);
			}
		}
	}

	private void generateTablePlans() throws dbexcpException
	{
		collxnIEnumerator tables = m_Tables.elements();

		while (tables.hasMoreElements()) {
			optmzrTable table = (optmzrTable)tables.nextElement();
			table.consolidatePredicates();
			table.generatePlans();
		}
	}

	/**
	* Get the table reference of this column reference.
	*
	*
	* @param expr Column Expression.
	* @return optmzrTable.
	*/
	private optmzrTable getTableFromColumn(expColumn expr)
	{
		return (optmzrTable)m_Tables.get(expr.getColumnRef().getTableRef());
	}

	/**
	* Get the table reference of this column reference from the
	* tables of the enclosing query blocks.
	*
	* @param expr Column Expression.
	* @return optmzrTable.
	*/
	private optmzrTable getMainTableFromColumn(expColumn expr)
	{
		return (optmzrTable)m_MainTables.get(expr.getColumnRef().getTableRef());
	}

	private void optimizeQueryBlock(qexpQueryBlock queryBlock, optmzrPlanExplain planExplain) throws dbexcpException
	{
		// Order matters here. Join conditions come before the where clause, which they extend.
		// Predicates need the table links made before them. Table plans must exist before the
		// sequence heuristic costs them. The join plan must exist before the execution plan is
		// built.
		m_QueryBlock = queryBlock;

		// process the FROM clause
		processTableList();

		// hence process join conditions first like we do for a where clause
		processJoinConditions();

		// flatten and extract the expressions from the where clause ...
		associateExpressionsWithTables();

		// derive the indexable conditions from the set of expressions computed
		// above and associate those predicates to the table instances
		// to help generate the table plans ...
		generatePredicates();

		// generate table plans for each table using predicates and the expressions
		// associated with the table in question ...
		generateTablePlans();

		// heuristically find a table sequence if necessary ...
		generateTableSequence();

		// generate the join plan ...
		generateJoinPlan();

		// generate execution plan and generate explain entry for each step if this is an explain query
		generateExecutionPlan(planExplain);

		// generate a query plan for an subquery that is part of this query
		// plan.
		// note that the subquery tables generated added to the parent plan and
		// added to the current explain plan
		optimizeSubqueries(queryBlock, planExplain);

		// generate a query plan for an view that is part of this query
		// plan.
		// note that the view tables generated added to the parent plan and
		// added to the current explain plan (if current explain plan is not null)
		optimizeViews(queryBlock, planExplain);
	}

	/**
	* Basically, for each comparison operator, determine if an operand happens to be
	* an indexable column. If it is, create an instance of optmzrPredicate, set the index
	* and the comparison values and add it to the table plan (dependent table of the column)
	*
	* 1. operand1 is an expColumn
	* 2. operand2 (any expOperator including a Column, or a literal).
	*
	* @param expr Expression which has the relation between the two Columns.
	* @param operand1 Can be expColumn or expOpr containing the column.
	* @param operand2 Can be expColumn or expOpr containing the column.
	* @param relOp Operator.
	*/
	void processOperandPair(optmzrExpression expr,
			expInterface operand1,
			expInterface operand2,
			int relOp)
	{
		if (operand1 instanceof expColumn) {

			int predicateType = 0;
			optmzrTable table = null;

			// map the relational operator to the predicate type
			switch (relOp) {
			case 1:
				predicateType = 1;
				break;
			case 2:
			case 3:
				predicateType = 2;
				break;
			case 4:
			case 5:
				predicateType = 4;
				break;
			case 6:
				predicateType = 6;
				break;
			case 7:
				predicateType = 7;
				break;
			default:
				break;
			}

			// if the operand is a CorrelatedSubquery then check the hash
			// for further details and then decide if we need to
			// optimize this operand...
			if (predicateType != 0 &&
					((operand2 instanceof expSubQuery) &&
					 (((expSubQuery)operand2).getQueryBlock().getCorrSubqueryFlag()))) {
				predicateType = 0;
			}

			if (predicateType != 0) {
				optmzrPredicate predicate = new optmzrPredicate();

				predicate.setType(predicateType);

				// Keep the indexable relationship to the original expression.
				predicate.setBaseExpression(expr);

				predicate.setColumn((expColumn)operand1);

				predicate.setComparisonExpression(operand2);

				table = getTableFromColumn((expColumn)operand1);

				// if table found is NULL then it might be present
				// in the mainDictionary passed into this query block
				if (table == null)
					table = getMainTableFromColumn((expColumn)operand1);

				// do no add filters to NullInstantiatedTables unless
				// the predicate forms part of the Outer Join condition
				if (!table.getRefTable().isNullInstantiatedTable() || expr.isJoinExpression()) {
					table.addPredicate(predicate);
				}
			}
		}
	}

	/**
	* Create an optmzrTable for each table referenced in the query block.
	*
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	private void processTableList() throws dbexcpException
	{
		collxnIEnumerator iter = m_QueryBlock.tables();
		while (iter.hasMoreElements()) {
			refTable table = (refTable)iter.nextElement();

			optmzrTable tableFound = new optmzrTable(this, table);

			// Marks the table that is the DML target.
			if (table.equals(getDMLTable())) {
				tableFound.setDMLFlag(true);
			}
			// Keys are refTable instances. A reference equal to one already stored replaces its
			// entry.
			m_Tables.put(table, tableFound);
		}
	}

	collxnIEnumerator remainingTables() throws dbexcpException
	{
		// Only tables that are still available are returned.
		return new optmzrAvailableEnum(m_Tables);
	}

	public void showPlans() throws dbexcpException
	{
		collxnIEnumerator tables = m_Tables.elements();

		while (tables.hasMoreElements()) {
			optmzrTable table = (optmzrTable)tables.nextElement();

			System.out.println(table);
		}

		tables.releaseResources();
	}

	/**
	* Find a reordering of joins between tables, based on the table stats. Reordering
	* is attempted only when there are more than NumTablesForHeuristics
	* table references.
	*
	* @exception com.taldevex.dbexcp.dbexcpException
	*/
	private void generateTableSequence () throws dbexcpException
	{
		// do not require a table sequence
		if (m_Tables.size() <= NumTablesForHeuristics)
			return;

		collxnVector tables = new collxnVector (m_Tables.size());

		collxnIEnumerator iter = m_Tables.elements();

		// extract the tables from the hashtable
		while (iter.hasMoreElements())
			tables.addElement (iter.nextElement());

		m_JoinList = new collxnVector (m_Tables.size());

		// find a sequence based on cost
		generateTableSequence (tables, m_JoinList);

		// since we are re-ordering the sequence of table references without actually computing the join
		// costs, the tables of the outer join conditions are kept together at the front of the
		// join list. Else the filter conditions that are associated with the outer join expressions are
		// gong to be jumbled up for each table.

		collxnVector nullInstantiatedTablesList = new collxnVector ();

		// For each outer join condition, its left tables still in the list are moved first, then
		// its right table. All of these end up at the front, in condition order.
		iter = m_OuterJoinConditions.elements();

		while (iter.hasMoreElements()) {
			qexpJoinCondition condition = (qexpJoinCondition) iter.nextElement();
			optmzrTable table = null;

			condition.getDependentTables();

			collxnIEnumerator iter1 = condition.getLeftTables().elements();

			// separate out all the left tables
			while (iter1.hasMoreElements()) {

				refTable leftTable = (refTable) iter1.nextElement();
				table = (optmzrTable)m_Tables.get(leftTable);

				int index = m_JoinList.indexOf(table);
				if (index != -1) {

					nullInstantiatedTablesList.addElement(table);
					m_JoinList.removeElementAt (index);
				}
			}

			// now we can add the right table of this outer join condition
			table = (optmzrTable)m_Tables.get(condition.getRightTable());

			int index = m_JoinList.indexOf(table);

			nullInstantiatedTablesList.addElement(table);
			// This relies on the right table still being in m_JoinList at this point.
			m_JoinList.removeElementAt (index);
		}

		// now we can insert the outer join tables at the front of the
		// table reference sequence

		int index = 0;
		iter = nullInstantiatedTablesList.elements();
		while (iter.hasMoreElements()) {
			m_JoinList.insertElementAt (iter.nextElement(), index++);
		}
	}

	/**
	 * Greedy ordering. The cheapest single table is picked, the rest are ordered recursively, and
	 * the pick is appended after them, so the first pick ends up last. For tables A, B, C with A
	 * cheapest overall and then B cheapest of B and C, the result is [C, B, A].
	 */
	private void generateTableSequence (collxnVector tables, collxnVector joinList) throws dbexcpException
	{
		// Set a flag for each table as "not done"
		collxnIEnumerator iter = tables.elements();

		// Every table is fixed first, so that each candidate below is costed with only itself
		// unfixed.
		while (iter.hasMoreElements()) {
			optmzrTable table = (optmzrTable) iter.nextElement();
			table.fix();
		}
		iter.releaseResources();

		// compute the best join plan, and compute the cost upto that point for each table
		long minCost = Long.MAX_VALUE;
		optmzrTable optimumTable = null;
		iter = tables.elements();
		while (iter.hasMoreElements()) {

			optmzrTable table = (optmzrTable) iter.nextElement();
			table.unfix();

			collxnIEnumerator availablePlansIter = table.availablePlans ();

			while (availablePlansIter.hasMoreElements()) {

				optmzrITablePlan plan = (optmzrITablePlan) availablePlansIter.nextElement();

				plan.setJoinPlan(new optmzrJoinPlan(new optmzrJoinPlan(this), this, table));

				plan.computeResults();

				// here we factor in the number of rows that are going to
				// be faulted into the buffers during join processing ...
				long cost = (plan.getCost() * plan.getOutputRows());
				if (cost < minCost) {
					minCost = cost;
					optimumTable = table;
				}
			}

			table.fix();
		}
		iter.releaseResources();

		// remove the first table in the sequence
		collxnVector remainingTables = new collxnVector ();

		iter = tables.elements();
		while (iter.hasMoreElements()) {

			optmzrTable table = (optmzrTable) iter.nextElement();

			if (table != optimumTable)
				remainingTables.addElement (table);

			// All tables of this level are unfixed again before recursing. The recursion depth
			// equals the number of tables.
			table.unfix();
		}
		iter.releaseResources();

		if (remainingTables.size() > 0)
			generateTableSequence (remainingTables, joinList);

		// add the table that has the least join cost for this chain to the sequence list
		joinList.addElement(optimumTable);
	}
}
