package com.taldevex.optmzr;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSortedVector;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.ref.RowHandle;
import com.taldevex.sort.sortISortable;

/**
 * One node per placed table in a branch-and-bound search over join orders; nodes sort by the cost
 * of their cheapest kept step, so cheaper branches are expanded first.
 */
class PlanNode implements sortISortable {
	//	***********************************************************************	//
	//	vars
	//	***********************************************************************	//
	private Query query;
	/**
	 * Cost of the path from the root through this node's current step; reassigned for each step
	 * tried in processSteps.
	 */
	private double cost = 0;
	private double rowEstimate = 1;
	/**
	 * Starts at 1 for the root; a child takes its parent's row estimate, so it holds the rows
	 * arriving from earlier levels rather than a fraction.
	 */
	private double selectivity = 1;
	private double reduction = 1;
	private int levelCount;
	private int position;
	/**
	 * Total size of the tables still unplaced below this node: the root sums every table in scope
	 * and each child subtracts its own table.
	 */
	private long size;
	private PlanNode parent;
	private PlanStep currentStep;
	private double baseCost;
	private RowHandle table;
	private JoinLevel level;
	private collxnSortedVector children;
	private collxnSortedVector steps;

	//	***********************************************************************	//
	//	public
	//	***********************************************************************	//
	public PlanNode(PlanNode parent, Query query, JoinLevel level) throws dbexcpException {
		//	child node constructor. The PlanNode(query) constructor is
		//	called once to construct and initialize the root.
		this.parent = parent;

		this.query = query;
		this.level = level;

		table = this.level.getTable();

		// The parent's row estimate becomes this node's input row count, which computeCost
		// multiplies through.
		selectivity = parent.getRowEstimate();

		baseCost = parent.getCost();

		levelCount = parent.getLevelCount();

		// Positions count from 1 for the first placed table; the root is 0.
		position = parent.getPosition() + 1;

		// Subtract this level's table so size keeps covering only the tables not yet placed.
		size = parent.getSize() - level.getTable().getSize();
	}
	//	***********************************************************************	//
	//	PlanNode
	//	***********************************************************************	//
	public PlanNode(Query query) throws dbexcpException {
		//	this is the root-level constructor. It creates a place-holder step for
		//	the child nodes to have an object to use for branching.
		this.query = query;

		//	add placeholder
		steps = new collxnSortedVector(1);
		// The root has no real level, so one placeholder step lets processSteps run its loop once
		// and start the expansion.
		steps.addElement(new EmptyPlanNode());

		//	assign level count (bad name...it's really a table count)
		collxnVector scope = this.query.getScope().getTables();
		// Counts tables, not join levels, despite the name.
		levelCount = scope.size();
		position = 0;

		//	compute size
		RowHandle table;
		for(int i = 0; i < levelCount; i++) {
			table = (RowHandle)scope.elementAt(i);
			size += table.getSize();
		}
	}
	//	***********************************************************************	//
	//	compareTo
	//	***********************************************************************	//
	public int compareTo(Object other) {
		// Compares doubles by sign only, so tiny cost differences still order nodes; a plain cast
		// to int would truncate them to 0.
		double result = firstStepCost() - ((PlanNode)other).firstStepCost();
		return (result == 0) ?
			0 :
			(result < 0) ?
				-1 : 1;
	}
	//	***********************************************************************	//
	//	prepare
	//	***********************************************************************	//
	boolean prepare() throws dbexcpException {
		// Steps must be loaded before table restrictions and step estimates are read; every return
		// below unloads them again.
		level.loadSteps();

		//	it's off the menu, so don't add this node to the parent
		if(table.isRestricted() && !query.acceptsLevel(level)) {
			level.unloadSteps();
			return false;
		}

		//	only add the level where the query allows it and the table's
		//	position is either unset (0) or this node's position
		if(query.isEligible(level) && (table.getPosition() == 0 || table.getPosition() == position)) {
			//	construct the steps collection so we can estimate
			//	the cost of this node.
			steps = new collxnSortedVector(level.getStepCount());

			collxnIEnumerator	stepsEnum = level.getSteps();
			PlanStep			aStep;

			while(stepsEnum.hasMoreElements()) {
				aStep = (PlanStep)stepsEnum.nextElement();

				aStep.setNode(this);
				aStep.estimate();

				// Steps that would already push the path past the best complete plan are dropped
				// here, before the node is sorted or expanded.
				if(query.isBelowBest(baseCost + aStep.getCost()))
					steps.addElement(aStep);
			}

			// A node with no affordable step is not added to its parent, which prunes the whole
			// subtree.
			if(steps.size() > 0) {
				// Run only once steps exist; the row estimate feeds the selectivity of every
				// child.
				computeCost();

				level.unloadSteps();

				return true;
			} else {
				level.unloadSteps();

				return false;
			}
		}

		level.unloadSteps();

		return false;
	}
	//	***********************************************************************	//
	//	getCost
	//	***********************************************************************	//
	public double getCost() {
		return cost;
	}
	//	***********************************************************************	//
	//	setCost
	//	***********************************************************************	//
	public void setCost(double cost) {
		this.cost = cost;
	}
	//	***********************************************************************	//
	//	getSelectivity
	//	***********************************************************************	//
	public double getSelectivity() {
		return selectivity;
	}
	//	***********************************************************************	//
	//	getRowEstimate
	//	***********************************************************************	//
	public double getRowEstimate() throws dbexcpException {
		return rowEstimate;
	}
	//	***********************************************************************	//
	//	getLevelCount
	//	***********************************************************************	//
	public int getLevelCount() throws dbexcpException {
		return levelCount;
	}
	//	***********************************************************************	//
	//	getPosition
	//	***********************************************************************	//
	public int getPosition() throws dbexcpException {
		return position;
	}
	//	***********************************************************************	//
	//	getSize
	//	***********************************************************************	//
	public long getSize() throws dbexcpException {
		return size;
	}
	//	***********************************************************************	//
	//	expandChildren
	//	***********************************************************************	//
	void expandChildren() throws dbexcpException {
		//	This method adds child nodes of "this". If no levels remain and
		//	our cost is less than the lowest cost we've found to date, then
		//	we hand the path down to this node (from the root) to the query
		//	as the current best path.

		collxnIEnumerator			refs = query.getOpenLevels();
		JoinLevel					aLevel;
		PlanNode					aNode;
		collxnVector				nodes;

		//	have all levels been placed?
		if(!refs.hasMoreElements()) {
			//	yes...end of path.
			if(query.isBelowBest(cost))
				query.addBestPath(cost, buildPath());

			return;
		}

		//	create (and collect) the new children nodes.
		nodes = new collxnVector();

		while(refs.hasMoreElements()) {
			aLevel	= (JoinLevel)refs.nextElement();
			aNode	= new PlanNode(this, query, aLevel);

			if(aNode.prepare())
				nodes.addElement(aNode);
		}

		// Every open level was pruned, so this branch ends without a plan.
		if(nodes.size() == 0)
			return;

		//	now that we have the nodes collected, construct the list for
		//	the current parent.
		children = new collxnSortedVector(nodes);

		//	call the execute guy in each so that they can hit children
		//	on their own action.
		collxnIEnumerator list = children.elements();

		// Children are visited in ascending first-step cost, so cheap plans tighten the bound
		// early and later branches prune more.
		while(list.hasMoreElements())
			((PlanNode)list.nextElement()).processSteps();
	}
	//	***********************************************************************	//
	//	processSteps
	//	***********************************************************************	//
	void processSteps() throws dbexcpException {
		//	load up the steps for this level
		if(level != null)
			level.loadSteps();

		collxnIEnumerator stepList = steps.elements();

		while(stepList.hasMoreElements()) {
			// currentStep is kept in the field because buildPath walks back through each
			// ancestor's currentStep when a leaf is reached.
			currentStep	= (PlanStep)stepList.nextElement();

			currentStep.setNode(this);

			//	if we do this step, what is our cost (cascade)?
			cost = currentStep.getCost() + baseCost;

			//	only go further while we stay below the best cost
			if(query.isBelowBest(cost))
				expandChildren();
		}

		// Reload and unload bracket the whole recursion so the level's steps stay loaded while
		// descendants run.
		if(level != null)
			level.unloadSteps();
	}
	//	***********************************************************************	//
	//	computeCost
	//	***********************************************************************	//
	void computeCost() throws dbexcpException {
		//	we compute the row expectancy on the predicate selectivity and
		//	the number of rows we estimate for the selection.

		//	note: the selectivity is initialized to 1, and child nodes take
		//	their parent's row estimate as their selectivity.
		computeReduction();
		// Example: 200 incoming rows, reduction 0.05 and 30 expected rows give ceil(200 * 0.05 *
		// 30) = 300.
		rowEstimate = Math.ceil(getSelectivity() * reduction * level.getExpectedRows());
	}
	//	***********************************************************************	//
	//	getTable
	//	***********************************************************************	//
	RowHandle getTable() {
		return table;
	}
	//	***********************************************************************	//
	//	getLevel
	//	***********************************************************************	//
	JoinLevel getLevel() {
		return level;
	}
	//	***********************************************************************	//
	//	private
	//	***********************************************************************	//

	//	***********************************************************************	//
	//	appendPath
	//	***********************************************************************	//
	private void appendPath(collxnVector pathNodes) {
		// The root holds only the placeholder step, so the path stops before it.
		if(parent == null)
			return;

		// Recursing first puts the steps in root-to-leaf order.
		parent.appendPath(pathNodes);
		currentStep.setPathNode(this);
		pathNodes.addElement(currentStep);
	}
	//	***********************************************************************	//
	//	buildPath
	//	***********************************************************************	//
	private collxnVector buildPath() {
		collxnVector path = new collxnVector();

		appendPath(path);

		return path;
	}
	//	***********************************************************************	//
	//	firstStepCost
	//	***********************************************************************	//
	private double firstStepCost() {
		// Needs at least one step; prepare only lets nodes with steps into children, and the root
		// has its placeholder.
		return ((PlanStep)steps.elementAt(0)).getCost();
	}
	//	***********************************************************************	//
	//	scaleRows
	//	***********************************************************************	//
	//	Returns an upper estimate of scale*rows/floor
	//	Returns 0 when floor is below 1.
	private int scaleRows(int rows, int floor, int scale) {
		// Example: rows 50, floor 1000, scale 30 give ceil(30 * 0.05) = 2; a floor under 1 yields
		// 0 instead of dividing by zero.
		if (floor < 1)
			return 0;
		else
			return (int)Math.ceil(scale * ((double)rows / (double)floor));
	}
	//	***********************************************************************	//
	//	productOfFactors
	//	***********************************************************************	//
	private double productOfFactors(collxnVector accessPaths) {
		//	multiply the known fractions of the leading single-item access paths
		double factoredFraction = 1;

		if (accessPaths != null) {
			for (int i = 0; i < accessPaths.size(); i++) {
				AccessPath currentPath = (AccessPath)accessPaths.elementAt(i);
				// Only the leading run of single-item paths counts; the first multi-item path ends
				// the product.
				if (currentPath.getItemCount() != 1)
					break;

				double localFraction = currentPath.getCost();
				// A cost of -1 means not yet estimated, so that path contributes no factor.
				if (localFraction != -1)
					factoredFraction *= localFraction;
			}
		}
		return factoredFraction;
	}
	//	***********************************************************************	//
	//	computeReduction
	//	***********************************************************************	//
	private void computeReduction() throws dbexcpException {
		// Reset each call, since the value is a running product over every access path.
		reduction = 1;

		if (!level.hasConditions()) {
			return;
		}

		//	the reduction after the first pass, used for the link expressions
		double niceConstant = 1;

		BooleanValue cached = new BooleanValue();

		collxnVector[] slotPaths = level.getSlotPaths();
		int tableId = level.getTableId();

		//	Iterate through the slots in two passes.  The first pass handles
		// 		single-item access paths, the second pass those with more items.
		for(int pass = 1; pass <= 2; pass++) {
			// The last slot is never visited; slot length-3 only marks lastTwo and length-2 takes
			// the larger statistic of a two-column condition with function 1.
			for(int slot = 0; slot < slotPaths.length - 1; slot++) {
				collxnVector paths = slotPaths[slot];

				if (paths != null) {
					//	Track whether the statistic has been taken for the current slot
					boolean constantFound = false;
					//	statistic for the current slot; -1 if none
					int statisticPartial = -1;
					boolean lastTwo = false;

					// Each slot starts uncached; getStatistic may set the flag, which is then
					// copied to every access path of that slot.
					cached.setBoolean(false);

					for (int pos = 0; pos < paths.size(); pos++) {
						AccessPath access = (AccessPath)paths.elementAt(pos);

						if (
							(access.getItemCount() == 1 && pass == 1)
							|| (access.getItemCount() > 1 && pass == 2)) {

							if (slot == (slotPaths.length - 3)) {
								lastTwo = true;
							} else if (slot == (slotPaths.length - 2)) {
								if ((access.getTable()).getFunctionId() == 1) {
									//	take the larger statistic of both columns
									int columnId0 = access.getSlotColumn(0);
									int columnId1 = access.getSlotColumn(1);

									statisticPartial = Math.max(
										level.getStatistic(columnId0, cached, tableId),
										level.getStatistic(columnId1, cached, tableId));
								}
							} else if (slot < (slotPaths.length - 3)) {
								int functionID = access.getTable().getFunctionId();

								// Only the first uncosted single-value condition of function 1, 7
								// or 9 in a slot fetches the statistic; later ones reuse it.
								if (constantFound == false
									&& (	access.getCost() == -1.0)
									&& (	functionID == 1
										|| functionID == 9
										|| functionID == 7)
									) {
									statisticPartial = level.getStatistic(slot, cached, tableId);
									constantFound = true;
								}
							}

							// Mirrors whether the statistic came from cache for this slot.
							access.setCached(cached.getBoolean());

							double accessCost = computeReductionOne(
								access,
								statisticPartial,
								paths,
								pos,
								lastTwo,
								niceConstant
							);

							// Multiply cost to reduction
							reduction = reduction * accessCost;
						}
					}
				}
			}

			//	set 'niceConstant' to the reduction, for the link expressions
			if (pass == 1)
				niceConstant = reduction;
		}
	}
	//	***********************************************************************	//
	//	computeReductionOne
	//	***********************************************************************	//
	private double computeReductionOne(
		AccessPath access,
		int statisticPartial,
		collxnVector accessPathList,
		int currentSlot,
		boolean lastTwo,
		double niceConstant
	) throws dbexcpException {
		//	Return the cached calculation
		double expressionCost = access.getCost();
		// Any cost of 0 or more was set earlier and is reused; -1 marks not computed.
		if (expressionCost >= 0)
			return expressionCost;

		// A statistic of 0 means no rows qualify, so the cost is fixed at 0 and cached.
		if (statisticPartial == 0) {
			//	If there are no rows to join to, nothing qualifies.
			expressionCost = 0;
			access.setCost(0);
			return expressionCost;
		}

		ConditionNode condition = access.getTable();
		//	functionID is a code for what type of condition is being
		// 	dealt with
		int functionID = condition.getFunctionId();

		if ((functionID == 1 || functionID == 7 || functionID == 9)
			&& access.getItemCount() == 1
			&& lastTwo == false
			&& statisticPartial != -1) {
			//	derive the cost from the statistic
			if (functionID == 7)
				expressionCost = Math.min(1.0, 3.0 / statisticPartial);
			else
				expressionCost = 1.0 / statisticPartial;

			access.setCost(expressionCost);
		} else if (functionID == 1 && access.getItemCount() == 2 && lastTwo == false) {
			//	link between two levels: find the access path with the fewest
			//	expected rows on the other level; all others get a cost of 1
			int bestColumn = 0;
			JoinLevel bestLevel = null;
			AccessPath bestPath = null;
			int bestRows = -1;

			// Every function-1 link from this path onward is compared; only the one with the
			// fewest other-side rows keeps a real cost, the rest are set to 1 so they do not
			// reduce twice.
			for (int pos = currentSlot; pos < accessPathList.size(); pos++) {
				AccessPath linkPath = (AccessPath)accessPathList.elementAt(pos);

				if (linkPath.getTable().getFunctionId() == 1) {
					int tableId0 = linkPath.getSlotTable(0);
					int tableId1 = linkPath.getSlotTable(1);
					int tableId = level.getTableId();
					int otherTableId;
					int otherColumn;

					// The other side is whichever slot table is not this level's table.
					if (tableId0 != tableId) {
						otherTableId = tableId0;
						otherColumn = linkPath.getSlotColumn(0);
					} else {
						otherTableId = tableId1;
						otherColumn = linkPath.getSlotColumn(1);
					}

					RowHandle otherTable = (RowHandle)query.getScope().getTables().elementAt(otherTableId);
					JoinLevel otherLevel = query.getLevel(otherTable);

					BooleanValue cached = new BooleanValue();
					cached.setBoolean(false);

					int otherRows = otherLevel.getStatistic(otherColumn, cached, tableId);

					if (otherRows != -1) {
						otherRows = (int)Math.ceil(otherRows * productOfFactors(otherLevel.getAccessPaths(otherColumn)));

						//	scale down to the rows coming from the parent
						if (selectivity < otherRows) {
							double otherExpected = otherLevel.getExpectedRows();
							if (otherExpected > 0)
								otherRows = (int)Math.ceil(selectivity / otherExpected * otherRows);
						}
					}

					linkPath.setCached(true);

					// An unknown row count never displaces an already chosen best path.
					if (bestPath != null && (otherRows == -1 || bestRows == -1 || otherRows >= bestRows)) {
						linkPath.setCost(1);
					} else {
						if (bestPath != null)
							bestPath.setCost(1);

						bestRows = otherRows;
						bestPath = linkPath;
						bestLevel = otherLevel;
						bestColumn = otherColumn;
					}
				}
			}

			// With no statistic on either side, 0.01 is used.
			if (bestRows == -1 && statisticPartial == -1) {
				//	no statistic on either side
				double defaultCost = 0.01;
				bestPath.setCost(defaultCost);
				return defaultCost;
			}

			if (bestRows == -1 && statisticPartial != -1) {
				// Missing other-side rows are estimated from this side's statistic scaled to the
				// other level's expected rows.
				bestRows = (int)Math.ceil(
					scaleRows(statisticPartial, level.getTable().getRowCount(), bestLevel.getExpectedRows())
					* productOfFactors(bestLevel.getAccessPaths(bestColumn)));
			} else if (bestRows != -1 && statisticPartial == -1) {
				bestRows = scaleRows(bestRows, bestLevel.getExpectedRows(), level.getTable().getRowCount());
			}

			if (bestRows == 0 || statisticPartial == 0)
				return 0;

			int localRows = (int)Math.ceil(statisticPartial * productOfFactors(accessPathList));
			int tableCount = level.getTable().getRowCount();
			int constantRows = (int)Math.ceil(tableCount * niceConstant);

			// Local rows shrink by the share of this table left after pass 1 when that share is
			// smaller.
			if (constantRows < localRows && tableCount > 0)
				localRows = (int)Math.ceil((double)constantRows / tableCount * localRows);

			// The larger of the two row counts gives the smaller selectivity, 1/max.
			bestPath.setCost(1.0 / Math.max(bestRows, localRows));
			expressionCost = access.getCost();
		} else {
			//	fixed estimates by condition type
			switch (functionID) {
			case 1:
				expressionCost = 0.01;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 2:
			case 3:
			case 4:
			case 5:
				expressionCost = 0.2;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 6:
			case 8:
			case 10:
			case 12:
				expressionCost = 0.5;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 7:
				expressionCost = 0.03;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 9:
				expressionCost = 0.01;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 11:
				expressionCost = 0.05;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 13:
				expressionCost = 0.05;
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			case 14:
			// Each child is costed as a fresh one-item path with niceConstant 1; function 14 adds
			// the costs, 15 multiplies them.
			case 15:
				//	recurse on both children
				ConditionNode leftChild = (ConditionNode)condition.getChild(0);
				AccessPath leftAccessPath = new AccessPath(leftChild);

				ConditionNode rightChild = (ConditionNode)condition.getChild(1);
				AccessPath rightAccessPath = new AccessPath(rightChild);

				// set access path for leftAccessPath
				accessPathList = new collxnVector(1);
				accessPathList.addElement(leftAccessPath);

				// compute cost of reduction for leftAccessPath
				double leftCost = computeReductionOne(
					leftAccessPath,
					statisticPartial,
					accessPathList,
					0,
					lastTwo,
					1);

				// re-use accessPathList to hold rightAccessPath
				accessPathList.setElementAt(rightAccessPath, 0);

				// compute cost of reduction for rightAccessPath
				double rightCost = computeReductionOne(
					rightAccessPath,
					statisticPartial,
					accessPathList,
					0,
					lastTwo,
					1);

				double down;

				if (functionID == 14)
					down = leftCost + rightCost;
				else
					down = leftCost * rightCost;

				//	should be in [0, 1]
				expressionCost = Math.min(1.0, down);
				access.setCost(expressionCost);
				break;
			//	***********************************************************
			default:
				expressionCost = 0.01;
				access.setCost(expressionCost);

				break;
			}
		}

		return expressionCost;
	}
}
