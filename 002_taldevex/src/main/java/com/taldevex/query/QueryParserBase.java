package com.taldevex.query;

import com.taldevex.bexp.ExpressionParser;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.FilterExpr;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.QueryScope;
import com.taldevex.exp.AllColumnsExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.optdirect.OptDirectParser;
import com.taldevex.optdirect.OptDirectives;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;

public abstract class QueryParserBase extends ExpressionParser implements dbexcpConstants
{
	int parenDepth = 0;

	public QueryParserBase() {
	
	}

	/**
	 * Parses one query block followed by any number of 203 operators and further blocks, all
	 * collected in one QueryExpression2. The expression is attached to the enclosing query block
	 * if there is one, otherwise to the enclosing query statement.
	 */
	public QueryExpression2 parseQueryExpression()
		throws dbexcpException
	{
		QueryExpression2 queryExpr = new QueryExpression2();

		// Get any enclosing query expression
		CompositeExpression enclosingQueryBlock =
			getCompileContext().getQueryExpr();

		// If an enclosing query expression was found,
		// make it the frame 
		if (enclosingQueryBlock != null)
		{
			// Notify enclosing query block of the partial query expression
			enclosingQueryBlock.onChildAdded(queryExpr);
			// Set the partial query expression's frame to query block
			queryExpr.setFrame((QueryNodeBase) enclosingQueryBlock);
		}
		// otherwise, use the enclosing query statement, if any
		else
		{
			QueryGroup enclosingStatement =
				getCompileContext().getQueryStmt();

			if (enclosingStatement != null)
			{
				enclosingStatement.onChildAdded(queryExpr);
				// set the partial expression frame to the query statement
				queryExpr.setFrame(enclosingStatement);
			}
		}

		boolean isUnion = true;
		boolean isFirstUnion = true;
		boolean localUnion = true;
		CompositeExpression query;
		// The first block is mandatory; 10007 if token 173 does not start it.
		if ((query = parseQueryBlock()) == null)
			throwError(10007);
		queryExpr.addBlock(query);

		// Configure all UNION expressions into a single query expression
		while (acceptToken(203))
		{
			isUnion = false;
			if (acceptToken(5))
				isUnion = true;
			else
				acceptToken(63);

			// An operator without token 5 marks the expression resolved.
			if (isUnion == false)
				queryExpr.markResolved();

			// every operator after the first must match the previous one
			if ((!isFirstUnion) && (isUnion != localUnion)) {
				throwError(10049);
			}

			if ((query = parseQueryBlock()) == null)
				throwError(10007);
			queryExpr.addBlock(query);

			localUnion = isUnion;	// still need to know the last operator
			isFirstUnion = false;
		}

		return queryExpr;
	}

	/**
	 * Returns null, consuming nothing, unless token 173 starts the block. While parsing, the block
	 * and a fresh scope are current in the compile context; both are put back before the return.
	 * The new scope's parent is the enclosing query block's scope, not the saved current scope.
	 */
	protected CompositeExpression parseQueryBlock()
		throws dbexcpException {
		if (!acceptToken(173))
			return null;

		// create new query block instance
		CompositeExpression	query = new CompositeExpression();

		CompileState ctx = getCompileContext();

		// remember the enclosing scope
		QueryScope	parentScope = ctx.getScope();

		// create a new empty scope
		QueryScope	scope = new QueryScope();

		// assign the new scope to the query block
		query.setScope(scope);

		// make the new scope current in the compile context
		ctx.setScope(scope);

		// get the enclosing query block from the compile context
		CompositeExpression parentQuery = ctx.getQueryExpr();

		// if it exists, chain the new scope to its scope
		if (parentQuery != null)
			scope.setParent(parentQuery.getScope());

		// make the new query block current
		ctx.setQueryExpr(query);		
		
		parseToken dir = getDirectiveToken();

		if (dir != null) {
			// Want to reparse the tokens into a CompilerContext.
			CompileState subCompileContext = new CompileState(dir.getStringValue());
			subCompileContext.setEnvironment(ctx.getEnvironment());
			OptDirectParser optParser = new OptDirectParser();
			optParser.setCompileContext(subCompileContext);
			OptDirectives curDirectives = optParser.parse();
			if (curDirectives != null)
				query.setDirectives(curDirectives);
		}

		// 63 and 204 both make the block distinct with a select-mode QueryBlock; otherwise an
		// optional 5 is consumed.
		if (acceptToken(63) || acceptToken(204))
		{
			query.setDistinct();
			query.setQueryBlock(new QueryBlock(query, true));
		}
		else
		{
			acceptToken(5);
		}

		// determine whether the select list is a star
		boolean star = acceptToken(502);
		if (!star)
		{
			// Column tracking is on only while the select list and the 92 condition are parsed.
			setTrackColumns(true);

			while (true)
			{
				// remember where the select item starts
				int tokenStartPos = getTokenPosition();
				query.addSelectItem(parseExpression());
				// Each item keeps its own source text, taken from the tokens consumed since
				// tokenStartPos.
				query.addSelectText(getTokenText(tokenStartPos));

				// a comma means another select item without an alias
				if (acceptToken(505))
				{
					// One alias entry per select item, null when absent, keeps aliases aligned
					// with items.
					query.addAlias(null);
					continue;
				}

				if (acceptToken(84) || acceptToken(305))
				{
					// the clause keyword is read again later
					ungetToken();
					query.addAlias(null);
				}
				else
				{
					// optional keyword before the alias
					acceptToken(9);
					query.addAlias(parseIdentifier());
					if (acceptToken(505))
						continue;
				}
				break;
			}
			
			// done with select list
			query.endSelectList();
			setTrackColumns(false);
		}
		else
		{
			// here, we have a star in the select list
			QualifiedName stq = new QualifiedName();
			stq.setName(getCurrentToken());
			AllColumnsExpression stc = 
				new AllColumnsExpression(stq);
				bindExpression(stc);
				query.addSelectItem(stc);
			query.addSelectText("*");
		}

		// Token 305 in place of 84 marks FROM as omitted; parseFromClause still runs.
		if (acceptToken(305))
			query.setFromOmitted(true);
		else
			expectToken(84);

		parseFromClause(query);

		query.setFilter(parseFilterClause());

		QueryCostPlan queryCost = 
			parseColumnList(query);

		setTrackColumns(true);
		FilterExpr cp = parseOptionalCondition(92);
		// parseOptionalCondition always returns an object, so presence is tested by its elements;
		// a 92 condition without a 90 list still creates a plan.
		if (cp.elements().hasMoreElements()) 
		{
			if (queryCost == null)
				queryCost = new QueryCostPlan(query);

			queryCost.setCondition(cp);
		}

		// The plan stays null when neither 90 nor 92 is present.
		query.setCostPlan(queryCost);

		setTrackColumns(false);
		
		// replace new scope with old scope
		ctx.setQueryExpr(parentQuery);
		ctx.setScope(parentScope);

		return query;
	}

	/**
	 * Parses a table value constructor or, if there is none,
	 * a query expression.
	 *
	 * @return QueryExpression
	 * @exception dbexcpException
	 */
	public QueryExpression parseQueryOrTableValue()
		throws dbexcpException
	{
		QueryExpression queryExpr;

		// Tried first in expression-only mode, so it returns null without consuming anything when
		// neither 56 nor 210 starts it.
		queryExpr = parseTableValue(true);

		if (queryExpr == null)
			if ((queryExpr = parseQueryExpression()) == null)
				throwError(10007);

		return queryExpr;
	}

	/**
	 * Parse a table constructor value expression.
	 *
	 * @param isExprOnly boolean
	 * @return QueryExpression
	 * @exception dbexcpException
	 */
	protected QueryExpression parseTableValue(boolean isExprOnly)
		throws dbexcpException {

		// Token 56 followed by 210 gives a group holding a single empty row.
		if (acceptToken(56)) {
			expectToken(210);
			QueryGroup qg = new QueryGroup();
			qg.addGroup(new collxnVector());
			return qg;

		} else if (!acceptToken(210)) {
			// Outside expression-only mode rows are parsed even without a leading 210.
			if (isExprOnly) {
				return null;
			}
		}
		int	numFields = 0;
		int	count = 0;
		// The group is current in the compile context while rows are parsed and is then cleared to
		// null, not restored to an earlier value.
		QueryGroup qg = new QueryGroup();
		// get compileContext in order to track current query context
		CompileState ctx = getCompileContext();
	
		// set current query context to the "new" QueryGroup object
		ctx.setQueryStmt(qg);

		Operand	exp;
		collxnVector		row = new collxnVector();

		expectToken(514);

		while (true)
		{
			exp = parseValue();
			count++;
			qg.addValue(exp);

			row.addElement(exp);

			// A closing token, a comma and an opening token start another row. Every row must have
			// as many values as the first, e.g. (1,2),(3,4) sets numFields to 2 and a third row of
			// 3 values raises 1016.
			if (acceptToken(526))
			{
				if (acceptToken(505))
				{
					// a comma and a new opening token start the next row
					if (acceptToken(514))
					{
						if (numFields == 0) {
							numFields = count;
						} else if (count != numFields) {
							throwError(1016);
						}
						count = 0;
						qg.addGroup(row);
						exp = null;
						row = new collxnVector();
						continue;
					}
					ungetToken();
				}
				else
				{
					ungetToken();
				}
			}
			else if (acceptToken(505))
			{
				continue;
			}
			break;
		}

		expectToken(526);
	
		// The last row is checked here; with a single row numFields stays 0 and no check applies.
		if (numFields != 0) {
			if (count != numFields) {
				throwError(1016);
			}
		}
		qg.addGroup(row);
		// reset QueryGroup from current context
		ctx.setQueryStmt(null);

		return qg;
	}

	/**
	 * Parses the optional condition introduced by token 215.
	 *
	 * @return FilterExpr
	 */
	protected FilterExpr parseFilterClause() throws dbexcpException {
		
		return parseOptionalCondition(215);
	}	

	/**
	 * Parses a condition introduced by the given token, if present.
	 *
	 * @return FilterExpr
	 */
	protected FilterExpr parseOptionalCondition(int matchCode) throws dbexcpException {
	
	
		FilterExpr queryCostSpec = new FilterExpr();

		if (acceptToken(matchCode)) {
			queryCostSpec.setCondition(parseCondition());
		}

		return queryCostSpec;

	}
	
	/**
	 * Parses a comma separated list of columns introduced by
	 * tokens 90 and 22.
	 *
	 * @return QueryCostPlan
	 */
	protected QueryCostPlan parseColumnList(CompositeExpression queryExpr) 
		throws dbexcpException 
	{	
		if (!acceptToken(90))
			return null;

		QueryCostPlan plan = 
			new QueryCostPlan(queryExpr);

		// 90 must be followed by 22, and each listed expression must be a column.
		expectToken(22);

		do {
			Operand matchKey = parseExpression();

			if (!(matchKey instanceof ColumnExpression))
				throwExpected("a column");

			plan.addElement(matchKey);
		}
		while(acceptToken(505));

		return plan;

	}


	private TableRef parseCrossJoin(
		CompositeExpression	queryExpr,
		collxnVector				leftTables)
		throws dbexcpException
	{
		TableRef	ref;
		ref = parseTableReference();
		queryExpr.addOperator(
				new QueryCommandNode(
				1,
				leftTables,
				ref));
		return ref;
	}

	private TableRef parseInnerJoin(
		CompositeExpression	queryExpr,
		collxnVector				leftTables,
		boolean				isFlagged)
		throws dbexcpException
	{
		TableRef rightTable;
		rightTable = parseTableReference();		
		QueryCommandNode	qne;
		qne = new QueryCommandNode(2,leftTables,rightTable);
		// Flagged joins (token 122 in the FROM loop) parse no ON or USING part.
		qne.setFlagged(isFlagged);
		queryExpr.addOperator(qne);
		if (!isFlagged)
			parseJoinCondition(queryExpr,qne);
		return rightTable;
	}

	private void parseJoinCondition(
		CompositeExpression	queryExpr,
		QueryCommandNode	op)
		throws dbexcpException
	{
		if (acceptToken(134)) {
			op.setExtras(parseCondition());
			// Closing tokens after the condition are consumed only up to the depth counted by
			// skipParentheses.
			skipParentheses();
		}
		else if (acceptToken(209)) {
			expectToken(514);
			QualifiedName qn;
			for (;;) {
				qn = new QualifiedName();
				qn.setName(parseIdentifier());
				op.addRow(new ColumnExpression(qn));
				if (acceptToken(526))
					break;
				expectToken(505);
			}
		}
		else {
			// a join needs an ON or USING specification
			throwExpected("ON or USING");
		}
	}

	private TableRef parseOuterJoin(
		CompositeExpression	queryExpr,
		collxnVector				leftTables,
		boolean				isFlagged)
		throws dbexcpException
	{
		// a join of type 5 is rewritten as type 4 with the first
		// left table as the joined table
		boolean		rewriteJoin = false;
		int			joinId=0; // no join
		if (acceptToken(229))
			joinId = 4;
		else if (acceptToken(230))
			joinId = 5;
		acceptToken(140);
		expectToken(108);
		TableRef 	rightTable,	joinTable;

		rightTable = parseTableReference();
		joinTable = rightTable;
		// Type 5 is allowed with a single left table only (10046). That table becomes the
		// outer-joined one, the right table takes its place on the left, and the node is stored as
		// type 4 marked expanded. The right table is still returned, so the FROM loop continues
		// from it.
		if (joinId == 5)
		{
			if (leftTables.size() > 1)
			{
				throwError(10046);
			}
			joinTable = (TableRef)leftTables.elementAt(0);
			leftTables.removeElementAt(0);
			leftTables.addElement(rightTable);
			joinId = 4;
			rewriteJoin = true;
		}
		joinTable.setOuterJoined(true);
		QueryCommandNode	qne;
		qne = new QueryCommandNode(joinId,leftTables,joinTable);
		qne.setFlagged(isFlagged);
		qne.setExpanded(rewriteJoin);
		queryExpr.addOperator(qne);
		if (!isFlagged)
			parseJoinCondition(queryExpr,qne);
		return rightTable;
	}


	protected void parseFromClause(CompositeExpression expr) throws dbexcpException 
	{
		TableRef	leftTable;
		TableRef	rightTable = null;
		boolean		isFlagged;
		collxnVector		leftTables;

		leftTable = parseTableReference();

		while (true)
		{
			expr.addTableRef(leftTable);
			// The left side of the next join is a copy of the table refs so far, so later
			// additions do not change nodes already built.
			leftTables = expr.getTableRefs().copy();
			if (acceptToken(505))
			{
				rightTable = parseTableReference();
				expr.addOperator(
					new QueryCommandNode(
					1,
					leftTables,
					rightTable));
			}
			else if (acceptToken(99) || acceptToken(108) || acceptToken(229) ||
					 acceptToken(230) || acceptToken(85) || acceptToken(122) ||
					 acceptToken(42))
			{
				// The keyword is put back so that an optional 122 can be read before it.
				ungetToken();
				isFlagged = false;
				if (acceptToken(122))
					isFlagged = true;

				if (acceptToken(108))
					rightTable = parseInnerJoin(expr, leftTables, isFlagged);
				else if (acceptToken(42))
				{
					expectToken(108);
					rightTable = parseCrossJoin(expr, leftTables);
				}
				else if (acceptToken(99))
				{
					expectToken(108);
					rightTable = parseInnerJoin(expr, leftTables, isFlagged);
				}
				else if (acceptToken(229) || acceptToken(230) || acceptToken(85))
				{
					ungetToken();
					rightTable = parseOuterJoin(expr, leftTables, isFlagged);
				}
			}
			else
				break;
			leftTable = rightTable;
		}

		// Opening tokens counted by skipParentheses and not yet closed must be closed at the end
		// of the FROM clause.
		while (parenDepth > 0)
		{
			expectToken(526);
			parenDepth--;
		}
	}
	
	private TableRef parseTableReference() 
		throws dbexcpException {
		TableRef ds = parseTableName();

		if (ds == null) {
			skipParentheses(); // just do braces
			ds = parseDerivedTable();
			skipParentheses(); // another set of braces
		}
		return ds;
	}

	// consumes opening and closing tokens and tracks the nesting depth
	private void skipParentheses() throws dbexcpException {
		// Opening tokens are always consumed and counted. A closing token is consumed only while
		// the depth is positive, so unmatched ones are left for the caller. parenDepth is shared
		// by the whole parser instance.
		while (true)
		{
			if (acceptToken(514))
			{
				parenDepth++;
				continue;
			}
			if (parenDepth <= 0 || !acceptToken(526))
				return;
			parenDepth--;
		}
	}

}
