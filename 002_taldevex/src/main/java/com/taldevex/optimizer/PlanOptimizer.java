package com.taldevex.optimizer;

import com.taldevex.bexp.AndExpression;
import com.taldevex.bexp.ComparisonExpression;
import com.taldevex.bexp.Optimizer;
import com.taldevex.bexp.OperatorNode;
import com.taldevex.bexp.OrExpression;
import com.taldevex.btree.BTreeControlPage;
import com.taldevex.btree.BTreePages;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSortedVector;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.FilterExpr;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.BufferedFunction;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.exp.OuterRowEntry;
import com.taldevex.exp.SubqueryExpression;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.preopt.PredicateDeriver;
import com.taldevex.query.CompositeExpression;
import com.taldevex.query.QueryBlock;
import com.taldevex.query.QueryCommandNode;
import com.taldevex.query.QueryCostPlan;
import com.taldevex.query.QueryExpression;
import com.taldevex.query.QueryExpression2;
import com.taldevex.query.QueryGroup;
import com.taldevex.query.QueryNodeBase;
import com.taldevex.ref.TableRef;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.set.AbstractSetNode;
import com.taldevex.set.PlanVisitable;
import com.taldevex.set.ProxySetNode;
import com.taldevex.set.QueryNode;
import com.taldevex.set.RowSource;
import com.taldevex.table.TableControlPage;
import com.taldevex.table.TablePageLoader;

/**
 * PlanOptimizer selects an execution plan for each query block, using a
 * branch and bound search over the join orders.
 */
public class PlanOptimizer implements Optimizer {
	// predicates that reference at least one table
	private collxnVector nodes = new collxnVector();

	// predicates that reference no table
	// null if none exist
	private collxnVector leafNodes;

	// query block being optimized
	private CompositeExpression queryBlock;

	// search nodes keyed by table ref
	private collxnHashtable nodeMap;

	// outer join operators whose table stays pending
	private collxnVector joins;

	// statement tag (if any)
	private String tag;

	// prescribed join order (if any)
	private collxnVector orderedNodes;

	// table whose search node is marked as current
	private TableRef currentTable;

	// command plan being resolved
	private CachedCommand command;

	// search nodes of the enclosing blocks
	private collxnHashtable outerMap;

	// current scan
	private OptmzrScan currentPlan;

	// running estimate
	private double costAccum;

	// summed table sizes of the current query block
	private int totalSize;

	// number of buckets in a hash list
	private int hashSize;

	// number of expressions in the block's filter
	private int nodeCount;

	// tables needing statistics, and the columns of each of them
	private collxnVector statColumns;
	/**
	 * This is parallel to statColumns, one column list per recorded table.
	 */
	private collxnVector statValues;

	// synchronization stuff
	private static int lockCount;
	/**
	 * This is set before the loader thread starts and cleared by the loader when the caller may
	 * continue.
	 */
	protected static boolean waiting;
	protected static Object monitor = new Object();

	// table count up to which no join order is prescribed
	private static final int SMALL_TABLE_LIMIT = 6;

	/**
	 * Instantiates an optimizer without enclosing blocks.
	 */
	public PlanOptimizer() {
		nodes = new collxnVector();
		leafNodes = null;

		bestCost = 0;
		bounds = null;
		hasBound = false;

		queryBlock = null;
		nodeMap = new collxnHashtable();
		joins = new collxnVector();
		tag = null;
		orderedNodes = null;
		currentTable = null;
		command = null;

		outerMap = null;

		currentPlan = null;

		costAccum = 0;
		totalSize = 0;

		statColumns = new collxnVector();
		statValues = new collxnVector();

		// The bucket count is read from the current database's properties each time an optimizer
		// is built.
		hashSize = sessionManager.getCurrentDatabase().getDbProps()
				.getIntValue("hash.size");

	}

	/**
	 * Instantiates a subquery optimizer.
	 */
	public PlanOptimizer(collxnHashtable outerMap) {
		this();

		this.outerMap = outerMap;

	}

	public CompositeExpression getQueryBlock() {
		return queryBlock;
	}

	public TableRef getCurrentTable() {
		return currentTable;
	}

	public void setCurrentTable(TableRef currentTable1) {
		currentTable = currentTable1;
	}

	public JoinSearchNode getNode(TableRef tableRef) {
		return (JoinSearchNode) nodeMap.get(tableRef);
	}

	public CachedCommand getCommand() {
		return command;
	}

	public void setCommand(CachedCommand command) {
		this.command = command;
	}

	/**
	 * Grant or deny access to statistics engine.
	 *
	 * @return true if accepted
	 */
	public static synchronized boolean tryAcquire() {
		// This is a single-holder flag, not a counter. Acquire never blocks, and release clears
		// the flag whoever set it.
		if (PlanOptimizer.lockCount == 0) {
			PlanOptimizer.lockCount = 1;
			return true;
		}
		return false;
	}

	/**
	 * Releases the access to the statistics engine.
	 */
	public static synchronized void release() {
		PlanOptimizer.lockCount = 0;
	}

	/**
	 * Optimize a query.
	 *
	 * @param provider
	 *            plan generator
	 * @exception dbexcpException
	 *                if any failure
	 */
	public void optimize(PlanProvider provider) throws dbexcpException {
		// plan tree object
		QueryExpression expr = provider.getPlan();

		// session attribute 1 requests the plan report
		sessionManager.getSessionManager();
		Session session = sessionManager.getCurrentSession();
		Boolean boolObj = (Boolean) session.getAttribute(1);
		// A missing attribute counts as false, and then no writer is created.
		boolean flag = (boolObj != null) && boolObj.booleanValue();

		PlanTableWriter writer = null;

		if (flag) {
			writer = new PlanTableWriter(this.tag);
		}

		// process query block(s)
		// flush to plan table
		processNode(expr, writer);
		if (flag) {
			writer.saveQuery();
		}
	}

	/**
	 * Set statement tag.
	 *
	 * @param tag
	 *            statement tag
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	public OptmzrScan getCurrentPlan() {
		return currentPlan;
	}

	public void setCurrentPlan(OptmzrScan currentPlan) {
		this.currentPlan = currentPlan;
	}

	public double getCostAccum() {
		return costAccum;
	}

	public collxnVector getLeafNodes() {
		return leafNodes;
	}

	public double getTotalSize() {
		return totalSize;
	}

	public int getHashSize() {
		return hashSize;
	}

	/**
	 * A node is ready unless it is the table of an outer join whose other
	 * tables are not fixed yet.
	 */
	boolean isReady(JoinSearchNode node) throws dbexcpException {
		// Only the first join operator whose table maps to this node is checked. The node is ready
		// once all that operator's extra tables are fixed.
		collxnVector vector;
		int size;

		collxnIEnumerator enumerator = joins.elements();
		while (enumerator.hasMoreElements()) {
			QueryCommandNode operator = (QueryCommandNode) enumerator
					.nextElement();

			JoinSearchNode tree = (JoinSearchNode) nodeMap.get(operator
					.getTableRef());
			if (tree == node) {
				vector = operator.getExtras();
				if (vector != null) {
					size = vector.size();
					for (int x = 0; x < size; ++x) {
						JoinSearchNode inner = (JoinSearchNode) nodeMap
								.get(vector.elementAt(x));
						if (inner.isUnfixed()) {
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
	 * With no prescribed order any node may come next. Otherwise a node is allowed only if every
	 * node listed before it is already fixed.
	 */
	boolean isNextInOrder(JoinSearchNode target) throws dbexcpException {
		if (this.orderedNodes == null) {
			return true;
		}

		collxnIEnumerator enumerator = this.orderedNodes.elements();
		while (enumerator.hasMoreElements()) {
			JoinSearchNode scan = (JoinSearchNode) enumerator.nextElement();

			if (scan == target) {
				return true;
			}

			if (scan.isUnfixed()) {
				return false;
			}
		}
		return true;
	}

	boolean withinBound(double rowCost) {
		// Before any bound exists every cost passes. After that a plan must be strictly cheaper,
		// so an equal-cost plan never replaces the first one found.
		return !hasBound || rowCost < bestCost;
	}

	double getBestCost() {
		return bestCost;
	}

	void setBound(double cost, collxnVector plans) {
		bestCost = cost;
		bounds = plans;
		hasBound = true;
	}

	collxnVector getNodes() throws dbexcpException {
		return nodes;
	}

	/**
	 * Estimates the cost of the query block's plan node.
	 *
	 * @param plan
	 *            active plan (if any)
	 * @param passedCost
	 *            parent operator cost
	 * @return computed cost
	 */
	double estimateOrderedCost(OptmzrScan plan, double passedCost)
			throws dbexcpException {
		double result = 0;
		costAccum = passedCost;
		QueryCostPlan expr = getQueryBlock().getPlan();

		if (expr != null) {
			// computed only once
			if (expr.getEstimatedRows() == -1) {
				expr.setEstimatedRows(passedCost);
				expr.resetLimit();
				costAccum = expr.getLimit();

				expr.computeCost();
				expr.computeRatio();
				expr.onPlanned();

			}
			// an ordered plan carries no cost here
			if (plan == null || !plan.isOrdered()) {
				result = expr.getCostEstimate();
			}
		}

		return result;
	}

	/**
	 * Estimates the cost of a query block's source node.
	 *
	 * @param plan
	 *            active plan (if any)
	 * @param passedCost
	 *            parent node cost
	 * @return computed cost
	 */
	double estimateJoinCost(OptmzrScan plan, double passedCost)
			throws dbexcpException {
		double result = 0;
		QueryBlock expr = getQueryBlock().getSource();

		if (expr != null) {
			// computed only once
			if (expr.getLimit() == -1) {
				QueryCostPlan tmp = getQueryBlock().getPlan();
				double limit;

				// Without a plan node, the limit falls back to the parent cost. A materialized
				// plan contributes 0 to the cost.
				if (tmp != null) {
					limit = tmp.getLimit();
				} else {
					limit = passedCost;
				}

				expr.setLimit(limit);
				expr.setOffset(expr.getLimit());
				costAccum = expr.getOffset();

				expr.computeResultCount();
				expr.computeEstimate();

			}
			// a materialized plan carries no cost here
			if (plan == null || !plan.isMaterialized()) {
				result = expr.getEstimate();
			}
		}

		return result;
	}

	/**
	 * Processes a node in the plan tree.
	 *
	 * @param expr
	 *            a child node
	 * @param writer
	 *            report generator (if stats enabled)
	 * @exception dbexcpException
	 *                if optimizer error occurs
	 */
	private void processNode(QueryExpression expr, PlanTableWriter writer)
			throws dbexcpException {

		if (expr instanceof QueryExpression2) {
			QueryExpression2 target = (QueryExpression2) expr;
			collxnIEnumerator enumerator = target.blockEnumerator();
			while (enumerator.hasMoreElements()) {
				QueryExpression item = (QueryExpression) enumerator
						.nextElement();

				// each block is optimized separately
				if (writer != null) {
					writer.nextBlock();
				}

				// Each block gets its own optimizer, and so its own nodeMap, but shares the
				// enclosing map. Block costs are summed into costAccum before optimizeSubquery
				// uses that sum as the source limit.
				PlanOptimizer newNode = new PlanOptimizer(outerMap);
				newNode.setTag(tag);
				newNode.setCommand(command);

				newNode.optimizeBlock((CompositeExpression) item, writer);
				costAccum += newNode.getCostAccum();
			}

			optimizeSubquery(target, writer);

		} else if (expr instanceof CompositeExpression) {
			optimizeBlock((CompositeExpression) expr, writer);
		} else if (expr instanceof QueryGroup) {
			QueryGroup group = (QueryGroup) expr;
			processSubqueries(group.childEnumerator(), writer);
		}

	}

	/**
	 * Processes subqueries attached to a query block.
	 *
	 * @param enumerator
	 *            enumeration of block children
	 * @param writer
	 *            report generator (if stats enabled)
	 * @exception dbexcpException
	 *                if optimizer error occurs
	 */
	private void processSubqueries(collxnIEnumerator enumerator,
			PlanTableWriter writer) throws dbexcpException {
		collxnHashtable keys = null;
		while (enumerator.hasMoreElements()) {
			QueryExpression2 child = (QueryExpression2) enumerator
					.nextElement();
			if (child == null) {
				continue;
			}

			// pass accumulated table refs along
			keys = new collxnHashtable();
			Object item;

			// Enclosing entries are copied first and this block's entries second, so a table ref
			// present in both maps resolves to this block's node. The key and value enumerators
			// are read in step.
			if (outerMap != null) {
				collxnIEnumerator values = this.outerMap.elements();
				collxnIEnumerator keyEnum = this.outerMap.keys();

				while (keyEnum.hasMoreElements()
						&& values.hasMoreElements()) {
					item = (Object) keyEnum.nextElement();
					keys.put(item, (Object) values.nextElement());
				}
			}

			collxnIEnumerator values = this.nodeMap.elements();
			collxnIEnumerator keyEnum = this.nodeMap.keys();

			while (keyEnum.hasMoreElements() && values.hasMoreElements()) {
				item = (Object) keyEnum.nextElement();
				keys.put(item, (Object) values.nextElement());
			}

			// set up optimization
			PlanOptimizer optimizer = new PlanOptimizer(keys);
			optimizer.setTag(tag);
			optimizer.setCommand(command);

			// optimize the child subexpression
			optimizer.processNode(child, writer);

			// propagate the hidden state to the frame's owner
			if (child.isHidden()) {
				QueryNodeBase frame = child.getFrame();
				if (frame instanceof CompositeExpression) {
					((CompositeExpression) frame).getOwner().setHidden(true);

				}
			}
		}
	}

	/**
	 * Processes the union members of a query block.
	 *
	 * @param query
	 *            block owning the union members
	 * @param writer
	 *            report generator (if stats enabled)
	 * @exception dbexcpException
	 *                if optimizer error occurs
	 */
	private void processTables(CompositeExpression query, PlanTableWriter writer)
			throws dbexcpException {
		Object item = null;

		collxnIEnumerator members = query.unionMemberEnumerator();
		while (members.hasMoreElements()) {
			item = (Object) members.nextElement();
			if (item == null) {
				continue;
			}

			// set up optimization
			PlanOptimizer optimizer = new PlanOptimizer();
			optimizer.setTag(tag);
			optimizer.setCommand(command);

			// optimize the child subexpression
			optimizer.processNode((QueryExpression) item, writer);
		}
	}

	/**
	 * Wraps each filter expression, from the given position on, in a
	 * predicate and files it by whether it references any table.
	 *
	 * @param base
	 *            predicate count already processed
	 * @exception dbexcpException
	 *                if error occurs
	 */
	private void collectNodes(int base) throws dbexcpException {
		int i;
		boolean disjoined, conjoined;

		OptmzrPredicate filter;
		OperatorNode arg;
		FilterExpr q = queryBlock.getCommand();
		collxnVector items = q.getPredicates();

		OptmzrPredicate prim = null;

		for (i = base; i < items.size(); i += 1) {
			arg = (OperatorNode) items.elementAt(i);

			filter = new OptmzrPredicate(arg);
			prim = filter;
			conjoined = disjoined = false;
			collectPredicates(prim, arg, conjoined, disjoined);

			// A predicate that references no table is kept apart and later added to the lower
			// filter of the first set node of the final step.
			if (prim.getScanCount() == 0) {
				if (null == leafNodes) {
					leafNodes = new collxnVector(2);
				}

				leafNodes.addElement(prim);
			} else {
				nodes.addElement(prim);
			}
		}
	}

	/**
	 * Walks the qualifier tree, linking the predicate to the search nodes of
	 * the columns it references.
	 */
	private void collectPredicates(OptmzrPredicate filter, Operand item,
			boolean oredOnly, boolean equalOnly) throws dbexcpException {
		collxnIEnumerator members;
		Operand arg;

		if (item instanceof ColumnExpression) {
			ColumnExpression col = (ColumnExpression) item;
			JoinSearchNode found = findNode(col);
			if (found != null) {
				recordStatColumn(found.getTableRef().getTableDef(), col
						.getRef().getColumnDef(), oredOnly, equalOnly);
				found.addPredicate(filter);

				filter.addScan(found);
				filter.addPair(found.getIndex(), col.getPosition());
			}
		} else if (item instanceof SubqueryExpression) {
			// A subquery operand links the predicate only through the outer references of grouped
			// subqueries. It does not walk the operand's own arguments.
			filter.setMerged(true);
			collectJoinPredicates(filter,
					((SubqueryExpression) item).getSubquery());
			return;
		} else if (item instanceof FunctionCall) {
			boolean andFlag = false;
			boolean orFlag = false;
			if (item instanceof AndExpression) {
				andFlag = true;
			} else if (item instanceof OrExpression) {
				orFlag = true;
			}
			// classify the operator for the statistics request
			if ((item instanceof ComparisonExpression)
					|| (item instanceof AndExpression)) {
				// Operator ids 1, 7 and 9 set the flag passed on as positiveBias, and ids 2 to 5
				// set the one passed on as inclusiveBias. The flags flow down to every column
				// below this operator.
				switch (((OperatorNode) item).getOperatorId()) {
				case 1:
				case 7:
				case 9:
					oredOnly = true;
					break;
				case 2:
				case 3:
				case 4:
				case 5:
					equalOnly = true;
					break;
				default:
					break;
				}

			}
			// walk the children
			members = ((FunctionCall) item).getArguments();
			while (members.hasMoreElements()) {
				collectPredicates(filter, (Operand) members.nextElement(),
						oredOnly, equalOnly);
			}
			// mark the pending tables of the predicate as sorted
			if ((andFlag) || ((orFlag) && (filter.getScanCount() >= 2))) {
				members = filter.getScanEnumerator();
				while (members.hasMoreElements()) {
					JoinSearchNode scan1 = (JoinSearchNode) members
							.nextElement();
					if (scan1.getTableRef().isPending()) {
						scan1.setSorted(true);
					}

				}
			}
		} else if (item instanceof FunctionNode) {
			members = ((FunctionNode) item).getArgs().elements();

			while (members.hasMoreElements()) {
				arg = (Operand) members.nextElement();
				// Arguments of a FunctionNode are walked with both flags false, so
				// recordStatColumn returns at once for their columns.
				collectPredicates(filter, arg, false, false);
			}
		}
	}

	/**
	 * Links the predicate to the search nodes referenced by the outer
	 * references of a grouped subquery and of its child groups.
	 */
	private void collectJoinPredicates(OptmzrPredicate outerFilter,
			QueryExpression2 group) throws dbexcpException {
		// Only grouped subqueries are examined, and the predicate becomes complete even when no
		// outer reference is found.
		if (group.isGrouped()) {
			outerFilter.setComplete(true);
			collxnIEnumerator blocks = group.blockEnumerator();
			while (blocks.hasMoreElements()) {
				CompositeExpression block = (CompositeExpression) blocks
						.nextElement();
				collxnIEnumerator tables = block.getDefinition().getConditions()
						.elements();
				while (tables.hasMoreElements()) {
					ColumnExpression col = (ColumnExpression) tables
							.nextElement();
					if (col.isOuterRef()) {
						JoinSearchNode node = findNode(col);
						if (node != null) {
							node.addPredicate(outerFilter);
							outerFilter.addScan(node);
							outerFilter.addPair(node.getIndex(),
									col.getPosition());
						}
					}
				}
				// now check the child groups
				collxnIEnumerator enumerator = block.childEnumerator();
				while (enumerator.hasMoreElements()) {
					collectJoinPredicates(outerFilter, (QueryExpression2) enumerator
							.nextElement());
				}
			}
		}
	}

	/**
	 * Records a column for which statistics should be gathered.
	 *
	 * @param originTable
	 *            owner of the column
	 * @param targetColumn
	 *            column being predicated
	 * @param positiveBias
	 *            column is compared for equality
	 * @param inclusiveBias
	 *            column is compared by range
	 * @exception dbexcpException
	 *            if any failure
	 */
	private void recordStatColumn(TableDefinition originTable,
			ColumnDefinition targetColumn, boolean positiveBias,
			boolean inclusiveBias) throws dbexcpException {
		collxnVector vector = null;

		int column = targetColumn.getOrdinal();
		// Columns with a negative ordinal are never recorded.
		if (column < 0) {
			return;
		}

		// With both flags false nothing is recorded. hasColumn is asked with false for the first
		// flag and with true for the second.
		if (positiveBias) {
			if (originTable.hasColumn(column, false)) {
				return;
			}

		} else {
			if (!inclusiveBias) {
				return;
			}

			if (originTable.hasColumn(column, true)) {
				return;
			}
		}

		// existing records from this table
		for (int i = 0; i < statColumns.size(); i += 1) {
			TableDefinition targetTable = (TableDefinition) statColumns
					.elementAt(i);
			if (targetTable.getTableNumber() == originTable.getTableNumber()) {
				vector = (collxnVector) statValues.elementAt(i);
				break;
			}
		}
		if (vector != null) {
			boolean skip = false;
			for (int i = 0; i < vector.size(); i += 1) {
				// skip if already recorded
				if (column == ((ColumnDefinition) vector.elementAt(i))
						.getOrdinal()) {
					skip = true;
					break;
				}

			}
			if (!skip) {
				vector.addElement(targetColumn);
			}
		} else {
			// no stats on this table yet
			statColumns.addElement(originTable);
			vector = new collxnVector();
			vector.addElement(targetColumn);
			statValues.addElement(vector);
		}
	}

	/**
	 * Walks the block's operators, collecting outer joins and the predicates
	 * of their arguments.
	 */
	private void buildNodes() throws dbexcpException {
		FilterExpr command = queryBlock.getCommand();
		collxnVector items = queryBlock.getOperators();
		int count = items.size();

		OperatorNode arg;
		JoinSearchNode node;
		OptmzrPredicate predicate;
		collxnIEnumerator members;
		QueryCommandNode operator;
		TableRef baseTable;

		boolean common;

		// Operators are walked from last to first, so inserting at index 0 leaves joins in the
		// operators' original order.
		for (int i = count - 1; i >= 0; --i) {
			common = false;
			node = null;

			operator = (QueryCommandNode) items.elementAt(i);

			// outer join kinds
			common = (operator.getKind() == 4)
					|| (operator.getKind() == 5)
					|| (operator.getKind() == 6);

			if (common) {
				baseTable = operator.getTableRef();
				node = (JoinSearchNode) nodeMap.get(baseTable);

				// An outer join stays pending only if every non-outer predicate on its table can
				// be set aside because the node is exhausted. Any other non-outer predicate ends
				// the pending state, and the operator's arguments then move into the block filter.
				if (node.getPredicates().size() > 0) {
					members = node.getPredicates().elements();

					while (members.hasMoreElements()) {
						predicate = (OptmzrPredicate) members.nextElement();

						if (!predicate.isOuter()) {
							if (node.isExhausted()) {
								predicate.setSorted(true);
								continue;
							}

							common = false;
							break;
						}
					}
				}

				if (common) {
					joins.insertElementAt(operator, 0);
				} else {
					baseTable.setPending(false);
				}
			}

			members = operator.argEnumerator();

			while (members.hasMoreElements()) {
				arg = (OperatorNode) members.nextElement();

				OptmzrPredicate prB = null;
				if (common) {
					prB = new OptmzrPredicate(arg, true);

					boolean dup = false;
					collxnIEnumerator temp = node.getPredicates().elements();

					while (temp.hasMoreElements()) {
						if (prB == (OptmzrPredicate) temp.nextElement()) {
							dup = true;
						}
					}

					if (!dup) {
						node.addPredicate(prB);
						prB.addScan(node);
					}

				} else {
					prB = new OptmzrPredicate(arg);

					// move the argument into the block's filter
					++nodeCount;
					command.addExpression(arg);
				}
				collectPredicates(prB, arg, false, false);

				if (prB.getScanCount() == 0) {
					if (null == leafNodes) {
						leafNodes = new collxnVector(2);
					}

					leafNodes.addElement(prB);
				} else {
					nodes.addElement(prB);
				}
			}
		}
	}

	/**
	 * Assigns pure-argument nodes to their initial set operator.
	 *
	 * @param root
	 *            initial set node
	 */
	private void attachCommands(QueryNode root) throws dbexcpException {
		OptmzrPredicate predicate;

		if (leafNodes != null) {
			FilterExpr expr = root.getLower();

			if (expr == null) {
				expr = new FilterExpr();
				root.setLower(expr);
			}

			collxnIEnumerator e = leafNodes.elements();

			while (e.hasMoreElements()) {
				predicate = (OptmzrPredicate) e.nextElement();
				expr.addExpression(predicate.getExpression());
			}
		}
	}

	/**
	 * Estimates plan costs, creating join searches for every search node.
	 */
	private void computeSortedCosts() throws dbexcpException {
		collxnVector refs = getQueryBlock().getTableRefs();

		TableRef ref;

		int count = refs.size();
		int tSize, joinTotal;

		for (int item = 0; item < count; item++) {
			ref = (TableRef) refs.elementAt(item);
			tSize = ref.getRowsPerPage();

			totalSize += tSize;
		}

		collxnSortedVector sp = new collxnSortedVector(count);

		// keep the searches that admit a plan
		collxnIEnumerator members = nodeMap.elements();
		while (members.hasMoreElements()) {
			JoinSearchNode evaluatedNode = (JoinSearchNode) members
					.nextElement();

			evaluatedNode.compact();

			// Each search is given the summed size of every table except its pivot. Searches whose
			// estimate fails are dropped.
			joinTotal = totalSize - evaluatedNode.getTableRef().getRowsPerPage();

			JoinSearch pivotSearch = new JoinSearch(this, evaluatedNode, count, joinTotal);
			if (pivotSearch.estimateCost()) {
				sp.addElement(pivotSearch);
			}

		}

		// Plans are finalized only when the block joins more than one table.
		if (count > 1) {
			members = sp.elements();
			while (members.hasMoreElements()) {
				JoinSearch searchNode = (JoinSearch) members.nextElement();
				searchNode.finalizePlan();
			}
		}

	}

	/**
	 * Builds the row set of a sub-expression from its blocks.
	 */
	private void optimizeSubquery(QueryExpression2 group, PlanTableWriter writer)
			throws dbexcpException {
		ProxySetNode node = null;
		// A proxy node is built only for more than one block. Otherwise null is passed to wrap or
		// setFrame.
		if (group.blockCount() > 1) {
			node = new ProxySetNode(group);
		}

		QueryBlock limitOper = group.getSource();
		if (limitOper != null) {
			limitOper.setLimit(costAccum);
			limitOper.setOffset(limitOper.getLimit());
			limitOper.computeResultCount();
			limitOper.computeEstimate();

			RowSource cte = limitOper.wrap(node);
			group.setRowSet(cte);
			if (writer != null) {
				writer.nextBlock();
				((PlanVisitable) cte).applyOptions(writer);
			}
		} else {
			group.setFrame(node);
		}
	}

	/**
	 * Turns the comparison predicates into access candidates for both of
	 * their sides.
	 */
	void rewritePredicates() throws dbexcpException {
		int op;

		OptmzrPredicate filterNode;
		collxnIEnumerator predicates;

		predicates = nodes.elements();
		while (predicates.hasMoreElements()) {
			filterNode = (OptmzrPredicate) predicates.nextElement();

			OperatorNode tmp = filterNode.getExpression();

			// Predicates marked complete by a grouped subquery are never turned into access
			// candidates.
			if (!((tmp instanceof ComparisonExpression) || (tmp instanceof AndExpression))
					|| filterNode.isComplete()) {
				continue;
			}

			// obtain the two ends
			final Operand left = ((OperatorNode) tmp).getOperand(0);
			Operand right = null;
			if (tmp.getArgCount() >= 2) {
				right = ((OperatorNode) tmp).getOperand(1);
			}
			op = tmp.getOperatorId();

			// the reversed side gets the mirrored operator
			switch (op) {
			case 1:
				addCandidate(filterNode, left, right, op);
				addCandidate(filterNode, right, left, op);
				break;

			case 2:
				addCandidate(filterNode, left, right, op);
				addCandidate(filterNode, right, left, 4);

				break;

			case 3:
				addCandidate(filterNode, left, right, op);
				addCandidate(filterNode, right, left, 5);

				break;

			case 4:
				addCandidate(filterNode, left, right, op);
				addCandidate(filterNode, right, left, 2);

				break;

			case 5:
				addCandidate(filterNode, left, right, op);
				addCandidate(filterNode, right, left, 3);

				break;

			case 7:
				addCandidate(filterNode, left, right, op);
				break;

			case 9:
				// The left column is offered against a null string value instead of a second
				// operand.
				AbstractDataValue value = new StringValue(null);
				value.setSqlType(12);

				addCandidate(filterNode, left, new OuterRowEntry(value), op);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Resets join states in preparation for another run.
	 */
	private void resetNodes() throws dbexcpException {
		collxnIEnumerator enumerator = nodeMap.elements();
		while (enumerator.hasMoreElements()) {
			JoinSearchNode searchNode = (JoinSearchNode) enumerator
					.nextElement();
			searchNode.clear();
			searchNode.setDone(false);
		}

	}

	/**
	 * Finds the search node covering a column.
	 */
	private JoinSearchNode findNode(ColumnExpression found) {
		TableRef tableRef = found.getRef().getTableRef();
		return (JoinSearchNode) nodeMap.get(tableRef);
	}

	/**
	 * Finds the search node of an enclosing block covering a column.
	 */
	private JoinSearchNode findOuterNode(ColumnExpression found) {
		TableRef tableRef = found.getRef().getTableRef();
		return (JoinSearchNode) outerMap.get(tableRef);
	}

	/**
	 * Optimizes a block of the plan tree.
	 *
	 * @param block
	 *            block of plan tree
	 * @exception dbexcpException
	 *            if any failure
	 */
	private void optimizeBlock(CompositeExpression block, PlanTableWriter writer)
			throws dbexcpException {
		this.queryBlock = block;

		// Search nodes must exist before predicates are collected, because findNode resolves every
		// column through nodeMap.
		createNodes();

		// The count is taken before buildNodes and the predicate deriver append expressions. It
		// marks where the second collectNodes pass has to start.
		nodeCount = queryBlock.getCommand().getExpressionCount();
		collectNodes(0);

		buildNodes();

		// add generated preds
		new PredicateDeriver().addDerivedPredicates(queryBlock);

		// collect the derived preds
		collectNodes(nodeCount);

		// Candidates are classified only after the original, operator and derived predicates are
		// all collected. The search state is then cleared before ordering and costing.
		rewritePredicates();
		resetNodes();

		boolean stats = false;

		{
			OptDirectives tmp = queryBlock.getAccessPath();

			if ((tmp != null) && (tmp.getNoneOption() != null)) {
				stats = true;
			}
		}

		// Statistics run when the property is enabled or a NONE directive is given, and at least
		// one column was recorded. For commands 3 and 4 they run only if the owner has a frame.
		if (((sessionManager.getCurrentDatabase().getDbProps()
				.getBooleanValue("updateStatistics.enable")) || stats)
				&& (statColumns.size() > 0)
				&& ((command.getCommandId() != 4)
						&& (command.getCommandId() != 3)
						|| (queryBlock.getOwner().getFrame() != null))) {
			updateStatistics(stats);
		}

		// orderJoins must come before computeSortedCosts, because the searches consult
		// orderedNodes through isNextInOrder.
		orderJoins();
		computeSortedCosts();

		runSteps(writer);

		processSubqueries(block.childEnumerator(), writer);

		processTables(block, writer);
	}

	/**
	 * Offers a comparison to the search node of a column operand.
	 */
	void addCandidate(OptmzrPredicate preds, Operand left, Operand right, int id) {
		if (left instanceof ColumnExpression) {
			// Outer references belong to an enclosing block and never become candidates here. A
			// column not found in this block is looked up in the enclosing blocks' map.
			if (((ColumnExpression) left).isOuterRef()) {
				return;
			}

			JoinSearchNode node;

			AccessCandidate ref = new AccessCandidate();

			ref.setPosition(id);
			ref.setPredicate(preds);
			ref.setTable((ColumnExpression) left);
			ref.setExpression(right);

			node = findNode((ColumnExpression) left);
			if (node == null) {
				node = findOuterNode((ColumnExpression) left);
			}

			// A pending outer-join table accepts only outer-join predicates as access candidates.
			if (!node.getTableRef().isPending() || preds.isOuter()) {
				node.classifyCandidate(ref);
			}
		}

	}

	/**
	 * Creates nodes for search processing.
	 *
	 * @exception dbexcpException
	 *            if any failure
	 */
	private void createNodes() throws dbexcpException {
		collxnVector refs = queryBlock.getTableRefs();
		for (int i = 0; i < refs.size(); i += 1) {

			TableRef tableRef = (TableRef) refs.elementAt(i);
			// The fetch count is the table's position in the block, and the same position is the
			// search node's index.
			tableRef.setFetchCount(i);

			JoinSearchNode scan = new JoinSearchNode(this, tableRef, i);
			if (tableRef.equals(getCurrentTable())) {
				scan.setCurrent(true);
			}
			nodeMap.put(tableRef, scan);
		}
	}

	collxnIEnumerator enumerateNodes() throws dbexcpException {
		return new FilteredEnumerator(nodeMap);
	}

	public void dumpNodes() throws dbexcpException {
		JoinSearchNode node;
		collxnIEnumerator enumerator = nodeMap.elements();
		while (enumerator.hasMoreElements()) {
			node = (JoinSearchNode) enumerator.nextElement();
			System.out.println(node);
		}

		enumerator.releaseResources();
	}

	/**
	 * Computes a forced join order, if appropriate for this query.
	 */
	private void orderJoins() throws dbexcpException {
		OptDirectives tmp = queryBlock.getAccessPath();
		// No order is prescribed when a directive already fixes the order, or when a non-distinct
		// block has at most SMALL_TABLE_LIMIT tables. Distinct blocks always get a prescribed
		// order.
		if (((tmp != null) && (tmp.hasOrder()))
				|| (!queryBlock.isDistinct() && (nodeMap.size() <= SMALL_TABLE_LIMIT))) {
			return;
		}

		// get the tables
		collxnVector hostList = new collxnVector(nodeMap.size());

		collxnIEnumerator refs = queryBlock.tableRefEnumerator();
		while (refs.hasMoreElements()) {
			TableRef tableRef = (TableRef) refs.nextElement();
			hostList.addElement((JoinSearchNode) nodeMap.get(tableRef));
		}

		// keep the table order as given
		if (queryBlock.isDistinct()) {
			orderedNodes = hostList;
			return;
		}

		orderedNodes = new collxnVector(nodeMap.size());
		orderByCost(hostList, orderedNodes);

		// Outer-join tables and their extra tables are moved to the front, in the order of joins,
		// ahead of the cost order. For example, cost order [A, B, C, D] and a join on D with
		// extras [B] give [B, D, A, C]. Each join's own table must still be in orderedNodes when
		// it is removed here.
		collxnVector seen = new collxnVector();

		collxnIEnumerator entries = joins.elements();
		while (entries.hasMoreElements()) {
			QueryCommandNode op = (QueryCommandNode) entries.nextElement();

			JoinSearchNode outerNode = null;

			collxnIEnumerator members = op.getExtras().elements();
			while (members.hasMoreElements()) {
				TableRef item = (TableRef) members.nextElement();
				outerNode = (JoinSearchNode) nodeMap.get(item);

				int offset = orderedNodes.indexOf(outerNode);
				if (offset != -1) {
					seen.addElement(outerNode);
					orderedNodes.removeElementAt(offset);
				}
			}

			outerNode = (JoinSearchNode) nodeMap.get(op.getTableRef());
			int offset = orderedNodes.indexOf(outerNode);
			seen.addElement(outerNode);
			orderedNodes.removeElementAt(offset);
		}

		// splice seen nodes to front of list
		int offset = 0;

		collxnIEnumerator members = seen.elements();

		while (members.hasMoreElements()) {
			Object item = (Object) members.nextElement();
			orderedNodes.insertElementAt(item, offset++);
		}
	}

	/**
	 * Sorts tables by lowest cost based on assigned predicates; the cheapest
	 * table ends up last.
	 */
	private void orderByCost(collxnVector items, collxnVector sorted)
			throws dbexcpException {
		// This is a recursive selection sort. Each call picks the cheapest node, sorts the rest
		// first, then appends the cheapest, so the overall cheapest ends up last. For example,
		// costs A=5, B=2, C=9 give [C, A, B]. Recursion depth equals the table count. If no access
		// of any node is ready, lowest stays null and null is appended.
		double lowCost = Double.MAX_VALUE;
		double target = 0;
		JoinSearchNode lowest = null;

		collxnIEnumerator enumerator = items.elements();

		while (enumerator.hasMoreElements()) {
			double cost;

			final JoinSearchNode node = (JoinSearchNode) enumerator
					.nextElement();
			node.compact();
			node.fix();

			collxnIEnumerator scanEnum = node.getResults().elements();

			while (scanEnum.hasMoreElements()) {
				OptmzrScan possibleAccess = (OptmzrScan) scanEnum.nextElement();

				possibleAccess.collectFilters();
				if (!possibleAccess.isReady()) {
					continue;
				}

				PlanNode model = new JoinSearch(this, node, 1, 0);
				possibleAccess.setCostModel(model);

				possibleAccess.computeCost();
				possibleAccess.setCostModel(null);

				cost = possibleAccess.getCachedCost();

				model.estimateCardinality();

				double cardinality = model.getCardinality();

				// lower cost wins; on a tie the higher cardinality
				if ((cost < lowCost) || ((cost == lowCost) && (cardinality > target))) {
					lowCost = cost;
					target = cardinality;
					lowest = node;
				}

			}
			node.reset();

		}
		enumerator.releaseResources();

		collxnVector rest = new collxnVector();

		enumerator = items.elements();

		while (enumerator.hasMoreElements()) {
			final JoinSearchNode node = (JoinSearchNode) enumerator
					.nextElement();
			if (node != lowest) {
				rest.addElement(node);
			}

		}
		enumerator.releaseResources();

		if ((rest.size() > 0) && (lowest != null)) {
			orderByCost(rest, sorted);
		}

		sorted.addElement(lowest);
	}

	/**
	 * Applies the chosen scan's ordering and materialization to the block.
	 *
	 * @param plan
	 *            chosen scan
	 */
	private void applyPlanStats(OptmzrScan plan) {
		QueryCostPlan tmp;

		QueryBlock source = queryBlock.getSource();

		tmp = queryBlock.getPlan();
		if (tmp != null) {
			tmp.setSorted(plan.isOrdered());

			// disable the sort of the flagged functions
			collxnVector keys = plan.getOrderKeys();
			if (keys != null) {
				collxnVector terms = tmp.getRightList();
				int count = terms.size();
				for (int i = 0; i < count; ++i) {
					// The order keys are read in step with the plan's right list. keys needs a
					// non-null Boolean for every term.
					if ((Boolean) keys.elementAt(i)) {
						((BufferedFunction) terms.elementAt(i)).disableSort();
					}
				}
			}
		}

		if (source != null) {
			source.setMaterialized(plan.isMaterialized());
		}

	}

	private int countQeSteps() throws dbexcpException {
		PredicatedPlanNode qe;
		int hashCount = 0;

		// The last step is the final scan and is never counted as a hash join.
		for (int i = 0; i < bounds.size() - 1; ++i) {
			qe = (PredicatedPlanNode) bounds.elementAt(i);
			if (qe instanceof HashJoinPlan) {
				hashCount += 1;
			}

		}
		return hashCount;
	}

	/**
	 * Launches the statistics process.
	 *
	 * @param stats
	 *            true if mandatory run
	 */
	private void updateStatistics(boolean stats) throws dbexcpException {
		// Only one statistics run may be active in the process; if another optimizer holds the
		// flag, this block is optimized without refreshing statistics. The flag is released here
		// only when no job qualifies or a dbexcpException escapes. Once jobs are started it stays
		// held, and releasing it is left to the code that finishes the run.
		if (!PlanOptimizer.tryAcquire()) {
			return;
		}

		try {

			new BooleanValue();

			collxnVector jobs = new collxnVector(statColumns.size());
			collxnVector statisticsColumns = new collxnVector();

			for (int i = 0; i < statColumns.size(); i++) {

				final TableDefinition table = (TableDefinition) statColumns
						.elementAt(i);

				// Only tables of def type 1 get statistics. Column types 16, 40 and 30 are
				// skipped.
				if (table.getDefType() != 1) {
					continue;
				}

				int freeRows = table.getFreeSpaceCount();
				int rows = table.getRowsPerPage();

				final collxnVector columnDefs = (collxnVector) statValues
						.elementAt(i);

				int j;

				collxnVector colList = null;
				for (j = 0; j < columnDefs.size(); j += 1) {
					ColumnDefinition definition = (ColumnDefinition) columnDefs
							.elementAt(j);

					definition.getOrdinal();

					final int dataType = definition.getType2();

					// skip these column types
					if ((dataType == 16)
							|| (dataType == 40)
							|| (dataType == 30)) {
						continue;
					}

					int evidenceCount = definition.getSequenceNumber();
					// A column qualifies if the run is mandatory, or it has no sequence number yet
					// on a table with at least 100 rows, or the table has at least 500 rows with
					// free space of at least a fifth of them. For example, rows = 500 needs
					// freeRows >= 100.
					if (stats
							|| ((evidenceCount == 0) && (rows >= 100))
							|| ((rows >= 500) && ((freeRows >= 0.2 * rows)))) {
						if (colList == null) {
							colList = new collxnVector();
							jobs.addElement(table);
							statisticsColumns.addElement(colList);
						}
						colList.addElement(definition);
					}
				}
			}

			if (jobs.size() == 0) {
				PlanOptimizer.release();
			} else {
				runStatisticsJobs(jobs, statisticsColumns, stats);
				// The owner is hidden after a statistics run, and processSubqueries passes hidden
				// children on to their frame's owner in the same way.
				queryBlock.getOwner().setHidden(true);
			}
			return;
		} catch (dbexcpException e) {
			PlanOptimizer.release();
			throw e;
		}
	}

	/**
	 * Actually gathers statistics.
	 */
	private void runStatisticsJobs(collxnVector jobs,
			collxnVector columnLists, boolean stats) throws dbexcpException {
		TableControlPage table;
		BTreeControlPage btree;

		for (int i = 0; i < jobs.size(); i += 1) {

			final TableDefinition lockedTable = (TableDefinition) jobs
					.elementAt(i);

			// Type code 2 has B-tree control pages, and the others have table control pages.
			// Either page is released even when setting the mode or resetting the counter fails.
			if (lockedTable.getTypeCode() == 2) {
				btree = null;
				try {
					btree = BTreePages.getControlPageDirect(lockedTable
							.getStorageId());

					btree.setMode((byte) 2);

					btree.resetNodeCount();
				} finally {
					if (btree != null) {
						btree.release();
					}
				}
			} else {
				table = null;

				try {
					table = TablePageLoader.loadControlPage(lockedTable
							.getStorageId());

					table.setMode((byte) 2);

					table.resetWriteOpCounter();
				} finally {
					if (table != null) {
						table.release();
					}
				}

			}
		}

		sessionManager.getSessionManager();

		Session session = sessionManager.getCurrentSession();

		// With caching enabled the session is switched to forward-only before the loader uses it.
		if (session.getCacheEnabled()) {
			session.setForwardOnly(true);
		}

		StatsLoader sLoader = new StatsLoader(session, jobs, columnLists, stats);

		// A mandatory run gathers statistics on this thread. Otherwise the loader runs on its own
		// thread, and this thread still blocks until the loader signals the monitor.
		if (stats) {
			sLoader.run();
		} else {
			Thread statThread = new Thread(sLoader);

			// waiting is set before the thread starts and checked again under the monitor. If the
			// loader clears it and notifies before this thread reaches the synchronized block, the
			// wait is skipped instead of blocking forever. An interrupt or any other exception
			// from wait simply ends the wait.
			waiting = true;
			statThread.start();

			// block until the loader signals
			synchronized (PlanOptimizer.monitor) {
				if (waiting) {
					try {
						PlanOptimizer.monitor.wait();
					} catch (Exception ioe) {
					}
				}
			}
			Thread.yield();
		}

	}

	/**
	 * Walks the chosen plan, building the set operator for each step.
	 */
	private void runSteps(PlanTableWriter writer) throws dbexcpException {
		// No bound means the search found no plan. Error 20002 is raised when a join order was
		// directed and 20003 otherwise.
		if (bounds == null) {
			OptDirectives opts = queryBlock.getAccessPath();

			if ((opts != null) && (opts.hasOrder())) {
				throw new dbexcpException(20002);

			}
			throw new dbexcpException(20003);

		}

		AbstractSetNode join;

		JoinSearch nodePlan;
		QueryNode leg;
		OptmzrScan plan;

		AbstractSetNode last = null;
		PredicatedPlanNode qe;

		int hashCount;

		int steps = bounds.size();

		// chain the set nodes of all but the last step
		if (steps > 1) {
			hashCount = countQeSteps();

			// Every step but the last is a join set node. The first becomes the block's row set,
			// and each later one is hung on the right of the previous one.
			for (int i = 0; i < steps - 1; i += 1) {

				qe = (PredicatedPlanNode) bounds.elementAt(i);
				qe.setRank(hashCount);

				join = qe.getTotalCost();

				if (last == null) {
					queryBlock.setRowSet(join);
				} else {
					last.setRight(join);
				}

				last = join;
			}
		}

		// set up final step ...
		// ... and add trailing commands

		nodePlan = (JoinSearch) bounds.elementAt(steps - 1);
		plan = nodePlan.getScan();

		leg = plan.createSetOperator(true);
		leg.setWildcard(nodePlan);

		attachCommands(leg);

		if (last == null) {
			queryBlock.setRowSet(leg);
		} else {
			last.setRight(leg);
		}

		applyPlanStats(plan);

		// The set nodes are wrapped first by the cursor of the plan node, then by the source node.
		// The source wrap is skipped when the source is distinct and has items.
		QueryCostPlan brain = queryBlock.getPlan();

		if (brain != null) {
			brain.setUnique(plan.isFiltered());

			brain.setReversed(plan.isBlocking());

			queryBlock.setRowSet(brain.wrapCursor(queryBlock.getRowSet()));
		}

		QueryBlock paymaster = queryBlock.getSource();
		if (paymaster != null) {
			if (paymaster.isDistinct() && (paymaster.getItems().size() > 0)) {
			} else {
				queryBlock.setRowSet(paymaster.wrap(queryBlock.getRowSet()));
			}
		}

		if (writer != null) {
			// write out costs & parameters
			writer.setMarked(queryBlock.isDistinct());
			((PlanVisitable) queryBlock.getRowSet()).applyOptions(writer);
		}

	}

	// search controls
	private double bestCost = 0;
	private collxnVector bounds = null;
	private boolean hasBound = false;
}
