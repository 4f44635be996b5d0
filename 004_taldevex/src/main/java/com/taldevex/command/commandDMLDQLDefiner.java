/*
 * Resolves query blocks for SELECT-style statements and, for DML statements, loads the target
 * table's triggers and constraints from the system catalog. Query compilation goes from
 * defineQueryBlockUnion into defineQueryBlock, which recurses into nested blocks. It then runs
 * subquery rewriting, view composition, SQL routine definition, join checks, aggregate collection,
 * ORDER BY mapping and GROUP BY checks, in that order. DML compilation goes through
 * defineConstraints, which adds before triggers, primary keys, referential integrity, check
 * constraints and after triggers to the statement's query expression. The context's current query
 * block and the inherited view composer are saved and restored around each block.
 */
package com.taldevex.command;

import com.taldevex.bexp.bexpEquals;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.def.defTrigger;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expAggFunction;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.exp.expOperator;
import com.taldevex.exp.expRoutine;
import com.taldevex.exp.expSubQuery;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseSQLRunStmts;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refConstraint;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTrigger;
import com.taldevex.ri.riContext;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatCheckConstraints;
import com.taldevex.syscat.syscatKeyConstraintColumns;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTriggerColumns;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.unisynccmds.unisynccmdsCommand;
import com.taldevex.view.viewComposer;

/**
 * Abstract base over defBase; it reuses defBase's define, error reporting, view-composer slot and
 * target-table slot, so every method here works on that inherited state.
 */
public abstract class commandDMLDQLDefiner
    extends defBase
{

	/**
	 * Defines each member of a union in order and checks that all members have the same column
	 * count. The first block's element count is the reference. For example, with members of 3, 3
	 * and 2 columns, qbSize becomes 3 and the third member is rejected with
	 * dbexcpNumberOfExpressionsDifferentInUnion. A unisynccmdsCommand skips this check. If the
	 * first block has 0 elements, qbSize stays 0 and no member is checked.
	 */
	public void defineQueryBlockUnion(compileContext context, qexpQueryTop qET)
											  throws dbexcpException
	{
		// -1 means no reference count has been taken yet; the first block replaces it.
		int qbSize = -1;

		collxnIEnumerator qbs = qET.getQueryBlockEnum();
		while (qbs.hasMoreElements())
		{    
			qexpQueryBlock qb = (qexpQueryBlock) qbs.nextElement();
		
			// The block is marked current on the top query before it is defined, so the top query
			// points at the union member being worked on.
			qET.setCurrentQueryBlockIndex(qb);
			
			defineQueryBlock(context, qb);
			
			// verify that all the union query blocks have same
			// number of columns.
			if (qbSize < 0)
			{
				qbSize = qb.getElementCount();
			}
		
			if ((qbSize > 0) && (qb.getElementCount() != qbSize))
			{
				if (!(context.getCommand() instanceof unisynccmdsCommand))
				{					
					error(dbexcpException.dbexcpNumberOfExpressionsDifferentInUnion, (expInterface) null);
				}
			}
		}
	}

	/**
	 * Defines one query block and, through recursion, every nested block that has a definition
	 * area. The order of steps matters. prepareColumnAndExprVectors may create an implicit GROUP
	 * BY, which checkOrderBy and checkIfOBSortCoveredByGBSort both consult.
	 * checkIfOBSortCoveredByGBSort may reorder the grouping expressions before checkGroupBy builds
	 * the sort input from them.
	 */
	protected void defineQueryBlock(compileContext context, qexpQueryBlock qBlock)
													  throws dbexcpException
	{
	   // Remember the current query block. This will be restored before method
	   // exits
	   qexpQueryBlock previousQB = context.getCurrentQueryBlock();
	   // The enclosing block's view composer is set aside and cleared, so processView starts a new
	   // composer for views referenced inside this block; the saved one is put back at the end.
	   viewComposer vc = getViewComposer();
	   setViewComposer(null);

	   context.setCurrentQueryBlock(qBlock);

	   // The inherited define runs while this block is the context's current block.
	   super.define(context);

	   collxnIEnumerator subQBs = qBlock.getSubQueryElements();
	   while (subQBs.hasMoreElements())
	   {
		  qexpQueryBlock ssqb = (qexpQueryBlock) subQBs.nextElement();
		  // Sub-blocks without a definition area are skipped. Each recursive call restores the
		  // current block to this one before it returns.
		  if (ssqb.getDefArea() != null)
		  {
			 defineQueryBlock(context, ssqb);
		  }
	   }
	   
	   // Subquery rewriting happens only after all nested blocks have been defined.
	   defineSubquery(qBlock);
	   
	   viewComposer blockVc = getViewComposer();
	   // View composition runs only when this block actually referenced a composable view.
	   if ((blockVc != null) && (blockVc.getComposableViewRefs().size() > 0))
	   {
			 boolean redoTableRefFlag = blockVc.redoViewTablesRefTables();
			 blockVc.viewComposeSelect();
			 // each and every time we create a tableref and modify the query block
			 // the entire query block must be retraversed if there is an expColumn
			 // that is not already resolved in the definition area

			 if (redoTableRefFlag)
			 {
				// Table access is set up again only when the composer rebuilt the view's table
				// references.
				setUpTableAccess();
			 }
	   }

	   // For all the expressions in the query block
	   defineSQLRoutinesForExpressions(qBlock.getWhereClause().elements());

	   // Join conditions are checked after the WHERE routines are defined, using the block's own
	   // join list.
	   checkJoinConditions(qBlock.getJoinConditionEnum());
	   
	   // prepare the column and the expression vectors
	   prepareColumnAndExprVectors(qBlock);

	   // ORDER BY handling runs only when the block has an ORDER BY. Its routines are defined
	   // first, then its items are mapped onto the select list.
	   qexpOrderBy ob = qBlock.getOrderBy();
	   if (null != ob)
	   {
			 defineSQLRoutinesForExpressions(ob.getOrderByExprs().elements());
			 checkOrderBy(ob, qBlock);
			 checkIfOBSortCoveredByGBSort(qBlock);
	   }

	   checkGroupBy(qBlock);

	   // restore the current query block and view composer
	   context.setCurrentQueryBlock(previousQB);
	   // Restoring the saved composer lets later references in the enclosing block keep using it.
	   setViewComposer(vc);
	}

	/**
	 * Generates equality predicates for NATURAL JOIN and JOIN ... USING. Each right-table column
	 * is paired with every left-table column of the same name, compared case-insensitively. With
	 * USING, only names in the USING list are paired. Each pair becomes leftCor.col =
	 * rightCor.col, added to the join condition, and both column expressions go into the block's
	 * definition area. For example, L(a,b) NATURAL JOIN R(b,c) yields only L.b = R.b. A null block
	 * returns at once.
	 */
	protected void defineJoinConditions(qexpQueryBlock qBlock)
										  throws dbexcpException
	{
	 // This method generates join conditions for Natural Join and Join using
	 // conditions from the existing QB definition.

	   if (null == qBlock)
	   {
		  return;
	   }

	   defArea qBlockDefArea = qBlock.getDefArea();
	   refTable leftTable = null;

		collxnIEnumerator jc = qBlock.getJoinConditionEnum();
		while (jc.hasMoreElements())
		{
			qexpJoinCondition qexpJoinCondition =
							(qexpJoinCondition)jc.nextElement();

			collxnVector usingColVector =
			   qexpJoinCondition.getUsingJoinColumns();
			// Joins written with ON carry their own predicates, so they are skipped here.
			if ((qexpJoinCondition.isNaturalJoin() == false) &&
					 (usingColVector == null))
				continue;

			// Go thru the join condition and generate expressions
			collxnIEnumerator rightCols =
			   qexpJoinCondition.getRightTable().getTableDef().getColDef();

			 // rightCols - cols of righttable
			 while (rightCols.hasMoreElements())
			 {
				 defColumn col =
								 (defColumn)rightCols.nextElement();

				 String colName = col.getColumnName().getColumnName().getStringValue();

				 boolean useThisColForJoin = true;
				 // With a USING list, a right column is used only if the list names it. A natural
				 // join uses every right column.
				 if (usingColVector != null)
				 {
					useThisColForJoin = false;
					collxnIEnumerator usingCols = qexpJoinCondition.getUsingJoinColumnsEnum();
					while (usingCols.hasMoreElements() && useThisColForJoin == false)
					{
						expColumn expCol = (expColumn)usingCols.nextElement();
						String expColName = expCol.getColumnName().getStringValue();
						if (expColName.equalsIgnoreCase(colName))
						{
							useThisColForJoin = true;
						}
					}
				 }

				 // match against the columns of each left table
				 collxnIEnumerator leftTablesEnum = qexpJoinCondition.getLeftTables().elements();
				 // When the column is not in the USING list, the left tables are not searched at
				 // all.
				 while (leftTablesEnum.hasMoreElements() && useThisColForJoin)
				 {
					leftTable = (refTable)leftTablesEnum.nextElement();

					collxnIEnumerator cols = leftTable.getTableDef().getColDef();
					while (cols.hasMoreElements())
					{
						defColumn leftCol = (defColumn) cols.nextElement();
						String leftColName =
											  leftCol.getColumnName().getColumnName().
											  getStringValue();
						if (leftColName.equalsIgnoreCase(colName))
						{
							// Both sides are qualified by correlation name, so each expression
							// points at a specific table instance even if the same table appears
							// twice.
							expColumn expLCol =
								  new expColumn(new defColumnName(new parseToken(leftTable.getCorName().getStringValue()),
												 leftCol.getColumnName().getColumnName()));
							expColumn expRCol =
								new expColumn(new defColumnName(new parseToken(qexpJoinCondition.getRightTable().getCorName().getStringValue()),
									  col.getColumnName().getColumnName()));

							// Registering the generated columns in the definition area puts them
							// alongside the user-written column references of the block.
							qBlockDefArea.addColumnExpression(expLCol);
							qBlockDefArea.addColumnExpression(expRCol);

							expIOperator expOper = new bexpEquals();
							expOper.addOperand(expLCol);
							expOper.addOperand(expRCol);
							qexpJoinCondition.addExpression(expOper);
						 }
					 }
				 }
			 }
		}
	}

	/* For every expression in a query block, define SQL routines, if any present
	 */
	protected void defineSQLRoutines(compileContext context)
												  throws dbexcpException
	{
		collxnIEnumerator itr = null;
		// Takes expressions from the current query block when there is one. Without one, a DML
		// statement's own query expression supplies them. A query block or top query with no
		// current block leaves itr null, so nothing is defined.
		qexpBase currentQB = context.getCurrentQueryBlock();
		if (currentQB != null)
			itr = currentQB.expressions();
		else
		{
			qexpInterface queryExp = ((commandDMLDQL) context.getCommand()).getQueryExp();

			// for DQL queryExp will either be a qexpBlock or a qexpTopBlock
			// and we would have got into the above section. For DML queryExp
			// would be neither of them
			if (!((queryExp instanceof qexpQueryBlock) || (queryExp instanceof qexpQueryTop)))
			{
				itr = queryExp.expressions();
			}
		}

		if (itr != null)
			defineSQLRoutinesForExpressions(itr);
	}

	protected void defineConstraints(compileContext context)
												  throws dbexcpException
	{
		// The command is assumed to be DML here; its target table supplies the catalog ids.
		// viewName holds the target's table name.
		commandInterface command = context.getCommand();

		refTable rTable =
			 ((commandDML)command).getTable();
		String viewName = rTable.getTableName().getStringValue();
	   String schemaName = rTable.getSchemaName().getStringValue();
		int _schemaId = syscatStatic.getSchemaId(schemaName);
		int _tableId = syscatStatic.getTableId(schemaName, viewName);

		qexpBase queryExp =
			 (qexpBase)((commandDML)command).getQueryExp();

		// The order of these calls sets the order in which the definitions are added to queryExp:
		// before triggers, primary keys, referential integrity, checks, then after triggers.
		defineTriggerConstraints(_schemaId, _tableId, true, queryExp, command);

		// Load up the primary keys for the table
		definePKeyConstraints(_schemaId, _tableId, queryExp);

		// Load up Refintegrity constraints
		defineReferentialConstraints(_schemaId, _tableId, queryExp, rTable, command, context);

		// Check constraints are loaded for every command except DELETE.
		if (command.getCommandId() != commandConstants.DELETE)
		{
		// Load up Check constraints
			defineCheckConstraints(_schemaId, _tableId, queryExp, rTable, command);
		}

		defineTriggerConstraints(_schemaId, _tableId, false, queryExp, command);
	}

	/**
	 * Hands a referenced table to view composition when its definition is a view, except while
	 * compiling CREATE VIEW. The composer is created lazily and stored, so later views in the same
	 * block share it. A non-null result from the composer becomes the new target table reference.
	 */
	protected void processView(compileContext context,
									   refTable rTable,
									   defTable tDef)
								throws dbexcpException
	{
		if (tDef.getDefView() != null &&
			 getCommand().getCommandId() != commandConstants.CVIEW)
		{
			viewComposer vc = getViewComposer();
			if (vc == null)
			{
				vc = new viewComposer(context);
				setViewComposer(vc);
			}
			refTable vRef = vc.processView(rTable, tDef,
			getCascadedCheckOption(), getRefTargetTable());
			if (vRef != null)
				setRefTargetTable(vRef);
		}
	}

	/**
	 * Post-processes a block that belongs to a subquery expression. A subquery that is not
	 * single-row, not EXISTS and not correlated has its query block rewritten by modifyQB. A
	 * correlated flag is copied to the parent only when that parent is itself nested, so the
	 * outermost block never gets the flag.
	 */
	private void defineSubquery(qexpQueryBlock qBlock)
				throws dbexcpException
	{
		expSubQuery ssExp = qBlock.getSubqueryExp();
		
		if (null != ssExp)
		{
			if (qBlock.getSingleRowOutputFlag() == false && 
				qBlock.getExistsSubqueryFlag() == false && 
				qBlock.getCorrSubqueryFlag() == false)
			{
				ssExp.modifyQB();
			}
			
			if (qBlock.getCorrSubqueryFlag())
			{
				qexpQueryBlock parentQB = qBlock.getParent();				
				if (parentQB.getParent() != null)
				{
					parentQB.setCorrSubqueryFlag(true);
				}
			}
		}
	}

	/**
	 * Validates the select and HAVING expressions against the grouping expressions, stores the
	 * validated list and builds the sort input. It then turns off sorting for any DISTINCT
	 * aggregate whose distinct column is also a grouping column, since every row of a group holds
	 * the same value of that column.
	 */
	private void checkGroupBy(qexpQueryBlock qBlock)
				throws dbexcpException
	{
		qexpGroupBy qGB = qBlock.getGroupBy();
		
		if (null == qGB)
		{
			return;
		}
		
		collxnVector groupingExprs = qGB.getGroupingExprs();

		collxnVector checkedGBExps = checkGroupingExprs(
											qGB.getSelectHavingExprs(), groupingExprs);
			
		qGB.setSelectHavingGBExprs(checkedGBExps);

		qGB.makeSortInputVector();

		// DISABLE SORTING FOR DISTINCT AGGREGATES

		if (groupingExprs.size() > 0)
		{				
			// Each aggregate is checked separately; only one whose distinct column equals a
			// grouping column by equals() has sorting disabled.
			collxnIEnumerator aggFuncs = qGB.getAggFunctions().elements();
			while (aggFuncs.hasMoreElements())
			{
				expAggFunction aggFunc =
							(expAggFunction)aggFuncs.nextElement();
				expColumn distCol = null;
				if ((distCol = aggFunc.checkDistinctAggColumn()) != null)
				{
					collxnIEnumerator gbCols = groupingExprs.elements();
					while (gbCols.hasMoreElements())
					{
						expInterface ei = (expInterface)gbCols.nextElement();
						if ((ei instanceof expColumn) && ((expColumn)ei).equals(distCol))
						{
							aggFunc.disableSorting();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Maps each select or HAVING expression to its grouping form through
	 * expOperator.checkIfGroupingExpr. The output is parallel to the input. A null result raises
	 * dbexcpNotGroupColumn with the expression's column name, so one failure stops the whole
	 * check.
	 */
	private collxnVector checkGroupingExprs(collxnVector selectHavingExprs,
		collxnVector groupingExprs) throws dbexcpException
	{
		collxnVector checkedGBExps = new collxnVector();
		
		for (int i = 0; i < selectHavingExprs.size(); i++)
		{
			expInterface ei = expOperator.checkIfGroupingExpr(
				(expInterface)selectHavingExprs.elementAt(i),
				groupingExprs);
			
			if (ei == null)
			{
				throw new dbexcpException(
					dbexcpException.dbexcpNotGroupColumn,
					((expColumn)selectHavingExprs.elementAt(i)).getColumnName().getStringValue());
			}
			else
			{
				checkedGBExps.addElement(ei);
			}
		}

		return checkedGBExps;
	}
	
	private void checkJoinConditions(collxnIEnumerator joinConds)
										   throws dbexcpException
	{
		while (joinConds.hasMoreElements())
		{
			checkJoinCondition((qexpJoinCondition)
						  joinConds.nextElement());
		}
	}
	
	/**
	 * Checks every ON predicate of one join. A join without a right table is not checked. For a
	 * left outer join, the left tables that the predicates reference are collected and stored as
	 * the condition's dependent tables.
	 */
	private void checkJoinCondition(qexpJoinCondition joinCond)
										   throws dbexcpException
	{
		collxnVector leftTables = joinCond.getLeftTables();
		refTable rTable = joinCond.getRightTable();
		if (rTable == null) return;

		collxnVector depTabs = null;

		// a left outer join collects the tables the condition depends on
		if (joinCond.getJoinType() == parseConstants.JOIN_TYPE_LEFT_OUTER)
		{
			depTabs = new collxnVector();
		}

		collxnIEnumerator exps = joinCond.elements();
		while (exps.hasMoreElements())
		{
			expBase expr = (expBase)exps.nextElement();

			checkJoinOnClause(expr, leftTables, rTable, depTabs);
		}

		if (depTabs != null)
		{
			joinCond.setDependentTables(depTabs);
		}
	}
	
	/**
	 * Walks an ON expression recursively through operators and routine operands; other expression
	 * kinds are not examined. A column is accepted if it belongs to the right table, is a
	 * correlated outer reference, or belongs to one of the left tables. Any other column raises
	 * dbexcpInvalidJoinColumnReference. Tables are matched by identity, so two references to the
	 * same table are kept apart.
	 */
	private void checkJoinOnClause(expBase expr, 
									collxnVector leftTables, 
									refTable rTable, 
									collxnVector depTabs) throws dbexcpException
	{
		if (expr instanceof expColumn)
		{
			boolean colOK = false;
			
			expColumn col = (expColumn)expr;
			refTable theTable = col.getColumnRef().getTableRef();
			
			// Right-table and correlated columns are accepted before the left tables are searched,
			// so they are never added to depTabs.
			if (theTable == rTable || col.getCorrelatedRefFlag())
			{
				colOK = true;
			}
			
			collxnIEnumerator tables = leftTables.elements();
			while (tables.hasMoreElements() && colOK == false)
			{
				refTable tab = (refTable)tables.nextElement();
				if (theTable == tab)
				{
					colOK = true;
					
					// Only left-table matches are recorded. For example, t1 LEFT JOIN t2 ON t1.a =
					// t2.b + 1 records t1 once. A left column used twice is added twice.
					if (depTabs != null)
						depTabs.addElement(tab);
				}
			}
			
			if (!colOK)
			{
				error(dbexcpException.dbexcpInvalidJoinColumnReference, col.getColumnName());
			}
		}
		else if (expr instanceof expOperator)
		{
			collxnIEnumerator exps = ((expOperator)expr).elements();
			while (exps.hasMoreElements())
			{
				expBase eb = (expBase)exps.nextElement();
				checkJoinOnClause(eb, leftTables, rTable, depTabs);
			}
		}
		else if (expr instanceof expRoutine)
		{
			collxnIEnumerator exps = ((expRoutine)expr).getOperands().elements();
			while (exps.hasMoreElements())
			{
				expBase eb = (expBase)exps.nextElement();
				checkJoinOnClause(eb, leftTables, rTable, depTabs);
			}
		}
	}

	/**
	 * Maps ORDER BY items onto the select list and builds the execution order: ORDER BY items
	 * first, then the remaining select items. For example, SELECT a, b, c ORDER BY 2 gives exec
	 * list [b, a, c] and position map [1, 0, 2], meaning select item i sits at map[i] in the exec
	 * list.
	 */
	private void checkOrderBy(qexpOrderBy theOrderBy, qexpQueryBlock theQB) 
		throws dbexcpException
	{
		int qbSize = theQB.getElementCount();
		collxnVector theSelectPosMap = new collxnVector(qbSize);
		// setSize fills one null slot per select item; null means no ORDER BY item has claimed
		// that item yet.
		theSelectPosMap.setSize(qbSize);
		collxnVector ordbyExprs = theOrderBy.getOrderByExprs();
		theOrderBy.getSortDirection();
		int ordListSize = ordbyExprs.size();
		collxnVector theExecList =
			new collxnVector(qbSize + ordListSize);
		boolean usingInvalidOrderBy = false;
		
		for (int i = 0; i < ordListSize; i++)
		{
			expInterface ei;
			
			// a non-negative integer literal is a select list position
			if (((ei = (expInterface)ordbyExprs.elementAt(i))
				instanceof expLiteral) &&
				(((expLiteral)ei).getData() instanceof dtNumber) &&
				(((expLiteral)ei).getData().getScale() == 0) &&
				(((dtNumber)(((expLiteral)ei).getData())).intValue() >= 0))
			{

				int position =
					((dtNumber)(((expLiteral)ei).getData())).intValue();

				// Positions are 1-based. Position 0, or one past the select list length, is
				// reported against the matching ORDER BY token. Negative literals fail the test
				// above and are matched as ordinary expressions.
				if (position == 0 ||
					position > qbSize)
				{
					error(dbexcpException.dbexcpInvalidOrderByNumber, // invalid order specification
						  (parseToken)theOrderBy.getOrderByTokens().elementAt(i));
				}

				ei = theQB.getExpressionAt(position-1);
				theOrderBy.addOrderByExprAt(ei, i);

				// remember the location where value is to go in actual execution list
				theSelectPosMap.setElementAt(new Integer(i), position -1);
			}
			else
			{
				boolean foundOrderExpr = false;
				for (int j = 0; j < qbSize && foundOrderExpr == false; j++)
				{
					expInterface theExp = theQB.getExpressionAt(j);

					if (ei instanceof expColumn)
					{
						// For identical columns check if the column is different.
						// If the columns are different then the user could have specified
						// an order by column name which is different than the select column name
						// the next check addresses the col1 as c1 scenario
						expBase theExpr = (expBase)theExp;
						// The correlation name of a select item is its alias, so ORDER BY c1
						// matches SELECT col1 AS c1.
						String color = theExpr.getCorrelationName();
						if ((color != null) && color.equals(((expColumn)ei).getColumnName().getStringValue()))
						{
							foundOrderExpr = true;
						}

						// Handle order by (select a from t order by t.a)
						else if (theExp instanceof expColumn)
						{
							// Matching a column against a select column requires the ORDER BY
							// column to be resolved. The first matching select item wins, because
							// the loop stops once one is found.
							if ((((expColumn)ei).getColumnRef() != null) && 
								(((expColumn) theExp).isSameColumn((expColumn) ei)) )
							{
								foundOrderExpr = true;
							}
						}						
						
					}
					else if (expOperator.compareExpressions(ei, theExp))
					{
						foundOrderExpr = true;
					}

					if (foundOrderExpr)
					{
						ei = theExp; // replace the orderby expr with select list expr

						theOrderBy.addOrderByExprAt(ei, i);

						// remember the location for later
						theSelectPosMap.setElementAt(new Integer(i), j);
					}
				}

				if (!foundOrderExpr)
				{
					// An unresolved column that matches no select item raises
					// dbexcpColumnNotFoundInTable with its name and position.
					if (ei instanceof expColumn &&
					(((expColumn) ei).getColumnRef() == null))
					{
						String[] msgArg = {((expColumn) ei).getColumnName().
							getStringValue(),
							""+((expColumn) ei).getColumnName().getPosition()};
							throw new dbexcpException(
											dbexcpException.dbexcpColumnNotFoundInTable,
											msgArg);
					}
					// With DISTINCT or GROUP BY, including an implicit GROUP BY created for
					// aggregates, an ORDER BY item outside the select list is an error.
					if (theQB.getDistinct() || theQB.getGroupBy() != null)
					{
						throw new dbexcpException(
							dbexcpException.dbexcpOrderByExpNotFound);
					}

					// Otherwise the item is kept and one warning is added to the session per ORDER
					// BY, however many items miss.
					if (usingInvalidOrderBy == false)
					{
						dbexcpException orderByWarning = new
						dbexcpException(dbexcpException.dbexcpWOrderByExpNotFound);
						sessionManager.getSessionManager().getCurrentSession().addSQLStatementWarning(orderByWarning);
						usingInvalidOrderBy = true;
					}

				}
			}
			theExecList.addElement(ei);
		}

		//Now remember the location where order by position has already
		//been seen.
		// Move all the remaining columns in the select vector to he end of exec list
		int j = 0;
		// Select items no ORDER BY item claimed are appended in select order. Their map slots
		// continue from ordListSize, so the map covers every select item.
		for (int i = 0; i < qbSize; i++)
		{
			if (theSelectPosMap.elementAt(i) == null)
			{
				theSelectPosMap.setElementAt(new Integer(ordListSize+j), i);

				j++;
				theExecList.addElement(theQB.getExpressionAt(i));
			}
		}

		theOrderBy.setExecStructures(
			theQB.getDistinct(),
			theSelectPosMap,
			theExecList);

		collxnIEnumerator ordByExps =
			ordbyExprs.elements();
		// Each column item sets the ORDER BY locale from its table definition, so the last column
		// item in the list decides the locale.
		while (ordByExps.hasMoreElements())
		{
			expInterface ei = (expInterface)ordByExps.nextElement();
			if (ei instanceof expColumn)
			{
				// set the locale
				theOrderBy.setLocale(
					((expColumn)ei).getColumnRef().getTableRef().
					getTableDef().getLocale());
			}
		}
	}


	/**
	 * Collects scalar expressions and aggregate functions from the select list and the HAVING
	 * clause, passing the grouping expressions to expOperator.scanExprScalarsAndAggs, and stores
	 * them on the GROUP BY for building aggregation. With neither a GROUP BY nor any aggregate,
	 * nothing is stored. Aggregates without a GROUP BY get an empty qexpGroupBy, so the whole
	 * result forms a single group.
	 */
	private void prepareColumnAndExprVectors(qexpQueryBlock qBlock)
					  throws dbexcpException
	{
		collxnVector scalarExprs;
		collxnVector groupingList;
		collxnVector exprAggFunctions;
		collxnVector aggList;

		scalarExprs = new collxnVector();
		groupingList = new collxnVector();
		aggList = new collxnVector();
		exprAggFunctions = new collxnVector();

		// populate grouping list for aggregate detection
		qexpGroupBy qBGroupBy = qBlock.getGroupBy();
		if (qBGroupBy != null)
		{
			collxnIEnumerator grouping = qBGroupBy.elements();
			while (grouping.hasMoreElements())
			{
				expInterface ei = (expInterface)grouping.nextElement();
				groupingList.addElement(ei);
			}
		}

		// scan the expresions of the query, collecting expressions
		// and unique Sql Routines
		collxnIEnumerator selectExprs = qBlock.expressions();
		while (selectExprs.hasMoreElements())
		{
			expInterface ei =
				 (expInterface)selectExprs.nextElement();
			expOperator.scanExprScalarsAndAggs(ei, scalarExprs,
											exprAggFunctions, aggList, false,
											groupingList, qBlock.getTableVector());
		}

		// no aggs, no group by => not a grouped query
		if (qBGroupBy == null && exprAggFunctions.size() <= 0)
		{
			// A block with no GROUP BY and no aggregates is not a grouped query, so no GROUP BY
			// structures are built.
			return;
		}

		// aggs but no group by
		if (qBGroupBy == null)
		{
			qBGroupBy = new qexpGroupBy(qBlock);
			qBlock.setGroupBy(qBGroupBy);
		}

		// scan the having expressions of the query,
		// collecting expressions and
		// unique SQL Routines
		commandWhere cond = qBGroupBy.getHavingClause();
		if (cond != null)
		{
			// HAVING routines are defined before the HAVING expressions are scanned.
			defineSQLRoutinesForExpressions(cond.elements());

			collxnIEnumerator l = cond.elements();
			while (l.hasMoreElements())
			{
				expInterface ei = (expInterface)l.nextElement();
				expOperator.scanExprScalarsAndAggs(ei, scalarExprs,
												exprAggFunctions, aggList, false,
												groupingList, qBlock.getTableVector());
			}
		}

		// set the aggregates, scalars and grouping columns
		// used for generating the aggregation execution structures
		qBGroupBy.setGroupingAndAggLists(
			scalarExprs, aggList, groupingList,
			exprAggFunctions);
	}

	/**
	 * Lets the GROUP BY sort also produce the ORDER BY order. This works only when every sort key
	 * is a plain column equal to a grouping column not already used by an earlier key. The
	 * grouping columns are then reordered with the ORDER BY columns first, in ORDER BY order,
	 * followed by the rest. Direction and locale are copied over, and the ORDER BY is marked
	 * covered. For example, GROUP BY a, b, c ORDER BY c, a becomes GROUP BY c, a, b. ORDER BY a, a
	 * fails, because the second a finds no grouping column left.
	 */
	private void checkIfOBSortCoveredByGBSort(qexpQueryBlock qBlock)
											throws dbexcpException
	{
		qexpGroupBy groupBy = qBlock.getGroupBy();
		qexpOrderBy orderBy = qBlock.getOrderBy();
		
		if (orderBy == null || groupBy == null) return;
		
	  	collxnVector groupingExprs = groupBy.getGroupingExprs();
	  	int gbExprsSize = groupingExprs.size();

if (gbExprsSize == 0) return;
		
		collxnVector orderByExprs = orderBy.getSortVector();
		// The search runs on a copy, so an early return leaves the original grouping list
		// untouched.
		collxnVector groupingExprsCopy = groupingExprs.copy();
		collxnVector newGroupingExprs = new collxnVector(groupingExprsCopy.size());
		int orderByExprsSize = orderByExprs.size();
		
		for (int i=0; i < orderByExprsSize; i++)
		{
			expInterface obExpr = (expInterface)orderByExprs.elementAt(i);
			
			if (!(obExpr instanceof expColumn)) return;
			
			expColumn obCol = (expColumn)obExpr;
			boolean foundCol = false;
			int copySize = groupingExprsCopy.size();
			
			for (int j=0; j < copySize && foundCol == false; j++)
			{
				expInterface gbExpr = (expInterface)groupingExprsCopy.elementAt(j);
				if ((gbExpr instanceof expColumn) &&
					 ((expColumn)gbExpr).equals(obCol))
				{
						foundCol = true;
						newGroupingExprs.addElement(gbExpr);
						groupingExprsCopy.removeElementAt(j);
				}
			}
			
			if (foundCol == false) return;
		}
		
			
		 // move the remaining entries of the copy vector in new grouping exprs vector
		for (int l=0; l < groupingExprsCopy.size(); l++)
		{
			newGroupingExprs.addElement(groupingExprsCopy.elementAt(l));
		}
		
		groupBy.setGroupingExprs(newGroupingExprs);
		groupBy.setSortDirection(orderBy.getSortDirection());
		groupBy.setLocale(orderBy.getLocale());
		orderBy.setOBSortCoveredByGBSort(true);
	}

	/**
	 * Loads each catalog check constraint on the target table. Constraints with empty text are
	 * skipped; the rest are parsed into a commandWhere through their own compile context. Each
	 * column in the parsed condition is resolved against the target table and added to its row.
	 * For INSERT every constraint is attached. For UPDATE, a constraint is attached only if it
	 * names a column in the SET list, and those columns are flagged as update values. Other
	 * commands attach none.
	 */
	private void defineCheckConstraints(int _schemaId, int _tableId, qexpBase queryExp,
												refTable rTable, commandInterface command)
			throws dbexcpException
	{
		collxnIEnumerator collEnum =
							syscatStatic.getTableCheckConstraints(_schemaId, _tableId);
		while (collEnum.hasMoreElements())
		{
			syscatTableConstraints sct =
									 (syscatTableConstraints)collEnum.nextElement();

			defCheckConstraint defConstraint =
								 (defCheckConstraint)defineDefConstraint(_schemaId, _tableId, 
												  sct,
												  new defCheckConstraint());

			syscatCheckConstraints checkConstraints =
								 syscatStatic.getCheckConstraint(_schemaId,
											_tableId, 
											sct.getConstraintId());

			defConstraint.setSearchConditionText(checkConstraints.getCheckText());

			if (checkConstraints.getCheckText().equals(""))
			{
				continue;
			}	  
			// parse the search condition
			commandWhere where =
				new commandWhere();
			compileContext ctcontext =
				new compileContext(checkConstraints.getCheckText());
			new parseSQLRunStmts(ctcontext, where);

			collxnIEnumerator tmpcolEnum =
				ctcontext.getDefArea().getColExpVector().elements();

			boolean applyCheckForColumns = false;
			if (command.getCommandId() == commandConstants.INSERT)
			{
				applyCheckForColumns = true;
			}

			while (tmpcolEnum.hasMoreElements())
			{
				expColumn expC =
					(expColumn)tmpcolEnum.nextElement();

				// resolve the column against the target table
				expC.setDefAndTabRef(getColumnDef(expC,rTable),rTable);
				refColumn rCol = expC.getColumnRef();
				// Referenced columns are added to the row even when the constraint ends up not
				// being attached.
				rCol.getTableRef().getRow().addField(rCol.getColumnId());

				if (command.getCommandId() == commandConstants.UPDATE)
				{
					collxnVector colList =
					((commandInsertUpdate)command).getColumnList();

					collxnIEnumerator colIter = colList.elements();
					boolean checkValue = false;

					while (colIter.hasMoreElements())
					{
						expColumn constraintCol =
						(expColumn)colIter.nextElement();

						// SET columns are matched by exact, case-sensitive name.
						if (expC.getColumnName().getStringValue().equals
						(constraintCol.getColumnName().getStringValue()))
						{
							checkValue = true;
							break;
						}
					}

					if (checkValue == true)
					{
						applyCheckForColumns = true;
						expC.setUpdateValueFlag(true);
					}
				}
			}

			if (applyCheckForColumns == true)
			{
					queryExp.addCheckConstraint(new refCheckConstraint(defConstraint, where));
				}
		}
	}

	/**
	 * Builds one defColumnName per key column of the constraint, in catalog order. Each is
	 * qualified by a token holding the table name, which the variable schemaToken carries.
	 */
	private collxnVector defineConstraintColumns(int _schemaId,
												   int _tableId,
												   int _constraintId)
													throws dbexcpException
	{
		collxnVector refColumns =
			new collxnVector();

		// make the defColumnName vector for the refConstraint
		collxnIEnumerator colColl =
								  syscatStatic.getConstraintsKeyColumns(_schemaId,
										_tableId,
										_constraintId);
		while (colColl.hasMoreElements())
		{
			syscatKeyConstraintColumns kcc =
									  (syscatKeyConstraintColumns)colColl.
									  nextElement();
		
			parseToken colToken =
							new parseToken();
			colToken.setStringValue(syscatStatic.getColumnName(_tableId,
									kcc.getColumnId()));
		
			parseToken schemaToken =
							new parseToken();
			schemaToken.setStringValue(syscatStatic.getTableName(_schemaId,
					_tableId));
		
			refColumns.addElement(new defColumnName(schemaToken, colToken));
		}

		return refColumns;
	}

	/**
	 * Copies the constraint name and the two deferral settings from the catalog row; each setting
	 * is true when the stored value is 0. It then attaches the constraint's key columns, and
	 * returns the same object it was given.
	 */
	private defConstraint defineDefConstraint(int _schemaId, int _tableId,
												   syscatTableConstraints sct,
												   defConstraint defConstraint)
													throws dbexcpException
	{
		parseToken cName =
			 new parseToken();
		cName.setStringValue(sct.getConstraintName());
		defConstraint.setConstraintName(cName);
		defConstraint.setDeferrable(sct.getIsDeferrable()==0);
		defConstraint.setDeferrableCheckTime(sct.getIsInitiallyDeferred()==0);

		// All referenced columns
		defConstraint.setConstraintColumnList(defineConstraintColumns(_schemaId, _tableId,
					sct.getConstraintId()));
		return defConstraint;
	}

	private void definePKeyConstraints(int _schemaId,
												   int _tableId,
												   qexpBase queryExp) throws dbexcpException
	{
		collxnIEnumerator collEnum =
					syscatStatic.getTablePKeysConstraints(_schemaId, _tableId);
		while (collEnum.hasMoreElements())
		{
			syscatTableConstraints sct =
				(syscatTableConstraints)collEnum.nextElement();

			defConstraint defConstraint =
						defineDefConstraint(_schemaId, _tableId,
									 sct,
									 new defPrimaryKeyConstraint());

		   // Each primary-key constraint from the catalog is added as its own refConstraint.
		   queryExp.addPKeyConstraint(new refConstraint(defConstraint));
		}
	}

	/**
	 * Creates the referential-integrity context for the command and stores it on the compile
	 * context. The steps run in this order: register the target table, define the referential
	 * actions, set up table access, then hand the integrity, update-table and verify-table vectors
	 * to queryExp.
	 */
	private void defineReferentialConstraints(int _schemaId,
												   int _tableId,
												   qexpBase queryExp,
												   refTable rTable,
												   commandInterface command,
												   compileContext context)
												   throws dbexcpException
	{
		// make the riContext for the command
		riContext rIC =
			new riContext(command);
		context.setRIContext(rIC);

		// inform riContext about the refTable
		rIC.setRefTable(_tableId, rTable);

		rIC.defineReferentialActions();

		// set up table to table access
		rIC.setUpTableAccess();
		queryExp.addRIIntegrity(rIC.getRefIntegrityVec(),
			rIC.getUpdateTables(),
			rIC.getVerifyTableVec());
	}


	/**
	 * Loads the before or after triggers of the target table and adds them to queryExp. The
	 * trigger definition records its table and its own name, each qualified by schema name. A
	 * non-empty search condition is parsed into a commandWhere. Row triggers, granularity R, keep
	 * the body as text; table triggers are parsed now. Before triggers go into one list. After
	 * triggers are split by granularity into row and table lists.
	 */
	private void defineTriggerConstraints(int _schemaId,
												   int _tableId, boolean before,
												   qexpBase queryExp,
												   commandInterface command)
													throws dbexcpException
	{
		collxnIEnumerator collEnum = null;
		if (before)
			collEnum = syscatStatic.
					getTableBeforeTriggersConstraints(_schemaId, _tableId, command);
		else
			collEnum = syscatStatic.
					getTableAfterTriggersConstraints(_schemaId, _tableId, command);
		while (collEnum.hasMoreElements())
		{
			syscatTriggers sct =
				(syscatTriggers) collEnum.nextElement();
			// For UPDATE, a trigger with an explicit column list is kept only if a SET column is
			// among its columns. For example, SET c3 skips a trigger on (c1, c2). Triggers with an
			// implicit list always fire.
			if (command.getCommandId() == commandConstants.UPDATE && sct.getIsColumnListImplicit() != 1
				&& !matchesTrigger(sct, ((commandInsertUpdate)command).getColumnList().elements()))
				continue;
			defTrigger def = new defTrigger();
			def.setEvent(sct.getEvent());
			def.setTime(sct.getTime());
			def.setGranularity(sct.getGranularity());
			// Catalog flags of 1 mean true; any other value gives false.
			def.setIsAtomic( sct.getIsAtomic()==1 );
			def.setIsColumnListImplicit(sct.getIsColumnListImplicit() == 1 ? true : false);
			def.setNewRowValue(sct.getNewRowValue());
			def.setOldRowValue(sct.getOldRowValue());
			def.setNewTableValue(sct.getNewTableValue());
			def.setOldTableValue(sct.getOldTableValue());

			defSchemaObjectName tableName = new defSchemaObjectName();

			parseToken nameToken = new parseToken();
			nameToken.setStringValue( syscatStatic.getSchemaName(sct.getTableSchemaId()) );
			tableName.setSchemaName(nameToken);

			nameToken = new parseToken();
			nameToken.setStringValue( syscatStatic.getTableName(sct.getTableSchemaId(),
					sct.getTableId()) );
			tableName.setObjectName( nameToken );

			def.setTableName(tableName);

			def.setTriggerId(sct.getTriggerId());
			tableName = new defSchemaObjectName();

			nameToken = new parseToken();
			nameToken.setStringValue( syscatStatic.getSchemaName(sct.getTriggerSchemaId()) );
			tableName.setSchemaName(nameToken);

			nameToken = new parseToken();
			nameToken.setStringValue(sct.getTriggerName());
			tableName.setObjectName(nameToken);

			def.setTriggerName(tableName);

			def.setColumnList(
				syscatStatic.getTriggerColumns(sct.getTriggerSchemaId(), 
			sct.getTriggerId()));

			commandWhere where = new commandWhere();

			if (!sct.getSearchCondition().equals(""))
				new parseSQLRunStmts(sct.getSearchCondition(), where, def);

			refTrigger rt = new refTrigger(def, where);
			// A row trigger's body (a SET's sources) names the old and new row; it is kept as text
			// and compiled with their values for each row. A row trigger's row holds every column.
			if (sct.getGranularity().equalsIgnoreCase("R"))
				rt.addStatement(sct.getTriggerBody());
			else
				new parseSQLRunStmts( sct.getTriggerBody(), rt );
			// For a row trigger on a non-INSERT command, every table column is added to the target
			// row, so the full row is available for each row. INSERT adds none here.
			collxnIEnumerator columns = syscatStatic.getColumns(_tableId).elements();
			while (sct.getGranularity().equalsIgnoreCase("R") && command.getCommandId() != commandConstants.INSERT && columns.hasMoreElements())
				((commandDML)command).getTable().getRow().addField(((syscatColumns)columns.nextElement()).getColumnId());

		   if (before)
		   {
			   queryExp.addBTriggerConstraint(rt);
			}
			else
			{
				if (sct.getGranularity().equalsIgnoreCase("R"))
					queryExp.addARowTriggerConstraint(rt);
				else	//granularity = T
					queryExp.addATableTriggerConstraint(rt);
			}
		}
	}

	/**
	 * Returns true as soon as any updated column id equals a trigger column id. For example,
	 * updated columns (c2) against trigger columns (c1, c2) gives true. An empty SET list or an
	 * empty trigger column list gives false.
	 */
	private boolean matchesTrigger(syscatTriggers sct, collxnIEnumerator updatedCols)
													throws dbexcpException
	{
		collxnVector triggerCols =
			syscatStatic.getTriggerColumns(sct.getTriggerSchemaId(), sct.getTriggerId());

		while (updatedCols.hasMoreElements())
		{
			int colnum = ((expColumn)updatedCols.nextElement()).getColumnId();

			for (int i=0; i < triggerCols.size(); i++)
			{
				if (colnum==((syscatTriggerColumns)triggerCols.elementAt(i)).getColumnId())
					return true;
			}
		}

		return false;
	}
}
