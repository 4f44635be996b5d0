/*
 * Parses SELECT query expressions by recursive descent into query objects, using the token methods
 * inherited from bexpParser. parseQueryBlockUnion gathers UNION ALL blocks into one qexpQueryTop.
 * parseQueryBlock reads the select list, FROM, WHERE, GROUP BY and HAVING. While it works, it
 * installs the new block and a fresh def area in the compile context, so nested SELECTs link to it
 * as their parent, and it restores both before returning. The FROM list becomes table references
 * plus one join condition per join, and parseValuesClause turns VALUES lists of constants into
 * rows.
 */
package com.taldevex.qexp;

import com.taldevex.bexp.bexpParser;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;

public abstract
class qexpParser extends    bexpParser
	                 implements dbexcpConstants 
{

    public qexpQueryTop parseQueryBlockUnion() throws dbexcpException
    {
        qexpQueryTop queryblock = new qexpQueryTop();
		queryblock.addQueryBlock(parseQueryBlock());
		// Each UNION block is added to the same query top, and every UNION must be followed by the
		// term PARSE_TYPE_ALL.
		while(parseOptionalTerm(PARSE_TYPE_UNION))
		{
		    parseMandatoryTerm(PARSE_TYPE_ALL);
		    queryblock.addQueryBlock(parseQueryBlock());
		}
		return queryblock;
    }

    protected qexpQueryBlock parseQueryBlock() throws dbexcpException
    {
		// Returns null without building anything when SELECT is absent, so parseQueryExpression
		// can fall back to an error.
		if(!parseOptionalTerm(PARSE_TYPE_SELECT)) return null;

		qexpQueryBlock qblock = new qexpQueryBlock();
		compileContext qcontext = getCompileContext();

        // The caller's def area is saved here and restored at the end, since this block replaces
        // it for everything parsed in between.
        defArea oldDefArea = qcontext.getDefArea();

		defArea queryDefArea = new defArea();
		qblock.setDefArea(queryDefArea);
		qcontext.setDefArea(queryDefArea);

		// A non-null current block means this SELECT is nested. It becomes a subquery of that
		// block, and its def area chains to the parent's.
		qexpQueryBlock parentQueryBlock = qcontext.getCurrentQueryBlock();

		if(parentQueryBlock != null) {
			parentQueryBlock.addSubQuery(qblock);
            queryDefArea.setParentDefArea(parentQueryBlock.getDefArea());
			qblock.setParent(parentQueryBlock);
		}

		qcontext.setCurrentQueryBlock(qblock);

		// DISTINCT and UNIQUE both mark the block distinct and attach an qexpOrderBy at once;
		// otherwise no ORDER BY object is created here and an optional ALL is consumed.
		if (parseOptionalTerm(PARSE_TYPE_DISTINCT) || parseOptionalTerm(PARSE_TYPE_UNIQUE)) {
		    qblock.setDistinct();
			qblock.setOrderBy(new qexpOrderBy(qblock));
		} else {
			parseOptionalTerm(PARSE_TYPE_ALL);
		}

		// SELECT * becomes a single pseudo-column with expression string "*" and no correlation
		// name, so syncCorrelationNames is not needed.
		if(parseOptionalTerm(PARSE_TYPE_ASTERISK)) {
			defColumnName colName = new defColumnName();
			colName.addColumnName(setAsteriskToken());
			expPseudoColumn expPsCol = new expPseudoColumn(colName);

			addColumnExpression(expPsCol);

			qblock.addExpression(expPsCol);
			qblock.addExpressionString("*");
		} else {
			// Aggregates are allowed only while the select list is parsed and, further down, the
			// HAVING clause.
			enableAggregates(true);
			do
			{
				// The start position lets parseGetConsumedString record each expression's source
				// text for the block's expression strings.
				int pos = parseGetCurrentPosition();
				qblock.addExpression(parseExpression());
				qblock.addExpressionString(parseGetConsumedString(pos));
				parseToken corName;
				// A null correlation name is still added when AS is missing, so names stay aligned
				// by position with the expressions.
				if(parseOptionalTerm(PARSE_TYPE_AS))
					corName = parseIdentifier();
				else
					corName = null;
				qblock.addCorrelationName(corName);
			} while(parseOptionalTerm(PARSE_TYPE_COMMA));

			qblock.syncCorrelationNames();

			enableAggregates(false);
		}



		parseMandatoryTerm(PARSE_TYPE_FROM);

		parseTableReferenceList(qblock);

		commandWhere commandWhere = parseWhereClause();
		qblock.setWhereClause(commandWhere);

		qexpGroupBy groupBy = parseGroupBy(qblock);

		enableAggregates(true);
		// parsePredicate never returns null, so HAVING is detected by whether its commandWhere has
		// any elements. HAVING without GROUP BY creates an empty qexpGroupBy to hold the clause.
		commandWhere having = parsePredicate(PARSE_TYPE_HAVING);
		if (having.elements().hasMoreElements()) {
			if (groupBy == null) {
				groupBy = new qexpGroupBy(qblock);
			}
			groupBy.setHavingClause(having);
		}
		qblock.setGroupBy(groupBy);
		enableAggregates(false);

		// Restoring the parent block and def area here lets the enclosing parse continue in its
		// own scope.
		qcontext.setCurrentQueryBlock(parentQueryBlock);
		qcontext.setDefArea(oldDefArea);

		return qblock;
    }

    public qexpInterface parseQueryExpression() throws dbexcpException
    {
        qexpInterface obj;
        // VALUES (or DEFAULT VALUES) is tried before SELECT; only if both are absent is the
        // missing-expression error raised.
        if((obj = parseValuesClause())==null && (obj=parseQueryBlock())==null)
			error(dbexcpException.dbexcpMissingQueryExpression);
        return (obj);
    }
	
	
    protected qexpInterface parseValuesClause() throws dbexcpException
    {
		// DEFAULT VALUES yields one row with no expressions.
		if(parseOptionalTerm(PARSE_TYPE_DEFAULT)) {
			parseMandatoryTerm(PARSE_TYPE_VALUES);
			qexpValues clause = new qexpValues();
			collxnVector row = new collxnVector();
			clause.addRow(row);
        	return (clause);
		} else if(!parseOptionalTerm(PARSE_TYPE_VALUES)) {
			return (null);
		}
		// count holds the values in the current row, and prevCount holds the first row's size once
		// a second row starts. Example: VALUES (1,2),(3,4,5) sets prevCount to 2 at the second "("
		// and ends with count 3, which raises the mismatch error.
		int prevCount = 0, count = 0;
		qexpValues clause = new qexpValues();
		collxnVector row = new collxnVector();
		parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
		while (true) {
			expInterface expr = parseValuesExpression();
			if(!expr.isConstant())
				error(dbexcpException.dbexcpNotConstantExpression);
			else {
				count++;
				clause.addExpression(expr);
				row.addElement(expr);
			}
			// When ")" is not followed by ", (", parseUnwind gives the matched terms back, so the
			// loop ends and the closing ")" is consumed again below.
			if(parseOptionalTerm(PARSE_TYPE_RIGHTPAREN)) {
				if(parseOptionalTerm(PARSE_TYPE_COMMA)) {
					if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
						if(prevCount==0)
							prevCount = count;
						else if(count != prevCount)
							error(dbexcpException.dbexcpWMismatchInAssignmentTerms);
						count = 0;
						expr = null;
						// A finished row is added to the clause only when the next row opens; the
						// last row is added after the loop.
						clause.addRow(row);
						row = new collxnVector();
						continue;
					}else
						parseUnwind();
				}else
					parseUnwind();
			} else if(parseOptionalTerm(PARSE_TYPE_COMMA)) {
				continue;
			}
			break;
		}
		parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
		if(prevCount!=0 && count!=prevCount)
			error(dbexcpException.dbexcpWMismatchInAssignmentTerms);
		clause.addRow(row);
        return (clause);
    }



    protected commandWhere parseWhereClause()
		throws dbexcpException
    {
        return parsePredicate(PARSE_TYPE_WHERE);
    }


    /**
     * Without the keyword this returns an empty commandWhere, so callers test its elements instead
     * of checking for null.
     */
    protected commandWhere parsePredicate(int keyword)
		throws dbexcpException
    {
        commandWhere commandWhere = new commandWhere();
        if (parseOptionalTerm(keyword))
        {
            commandWhere.setBooleanExp(parseBoolExp());
        }
        return commandWhere;
    }



    protected qexpGroupBy parseGroupBy(qexpQueryBlock qblock)
		throws dbexcpException
    {
        if (!parseOptionalTerm(PARSE_TYPE_GROUP))
            return null;

		qexpGroupBy groupBy = new qexpGroupBy(qblock);
		parseMandatoryTerm(PARSE_TYPE_BY);
        do
        {
            expInterface expr = parseExpression();
			// Each GROUP BY item must parse as a plain column reference.
			if (!(expr instanceof expColumn))
				errorUnexpected("a column");
			groupBy.addElement(expr);
        } while (parseOptionalTerm(PARSE_TYPE_COMMA));

        return groupBy;
    }



	private refTable parseCrossJoinType(qexpQueryBlock queryBlk, collxnVector joinedTables)
		throws dbexcpException
	{
		refTable joinedTable = parseTableReference();
 
		// join type 1: cross join
		qexpJoinCondition joinCond =
			new qexpJoinCondition(JOIN_TYPE_CROSS, 
						joinedTables, joinedTable);
 
		queryBlk.addJoinCondition(joinCond);
 
		return joinedTable;
	}

	private refTable parseInnerJoinType(qexpQueryBlock queryBlk, collxnVector joinedTables,
		boolean naturalJoin)
		throws dbexcpException
	{
		refTable joinedTable = null;

		joinedTable = parseTableReference();
 
		qexpJoinCondition joinCond =
			new qexpJoinCondition(JOIN_TYPE_INNER, 
							     joinedTables, joinedTable);

		joinCond.setNaturalJoin(naturalJoin);
 
  		queryBlk.addJoinCondition(joinCond);

		// A natural join takes no ON or USING specification.
		if (!naturalJoin)
			parseJoinSpecification(queryBlk, joinCond);
 
		return joinedTable;
	}
 
	private void parseJoinSpecification(qexpQueryBlock queryBlk, 
										qexpJoinCondition joinCond)
		throws dbexcpException
	{
		if (parseOptionalTerm(PARSE_TYPE_ON)) {
			joinCond.setBooleanExp(parseBoolExp());
		} else if (parseOptionalTerm(PARSE_TYPE_USING)) {
			// USING takes a parenthesised, comma-separated list of identifiers, each wrapped as an
			// unqualified expColumn.
			parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
 
			while (true) {
				defColumnName colName = new defColumnName();
 
				colName.addColumnName(parseIdentifier());
 
				joinCond.addUsingJoinColumn(new expColumn(colName));
 
				if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
					break;
				parseMandatoryTerm(PARSE_TYPE_COMMA);
			}
		} else {
			errorUnexpected("ON or USING");
		}
	}

	private refTable parseOuterJoinType(qexpQueryBlock queryBlk, collxnVector joinedTables,
		boolean naturalJoin)
		throws dbexcpException
	{
		int joinType = 0;
		if (parseOptionalTerm(PARSE_TYPE_LEFT))
			joinType = JOIN_TYPE_LEFT_OUTER;
		else if (parseOptionalTerm(PARSE_TYPE_RIGHT))
			joinType = JOIN_TYPE_RIGHT_OUTER;
 
		parseOptionalTerm(PARSE_TYPE_OUTER);
 
		parseMandatoryTerm(PARSE_TYPE_JOIN);
 
		refTable joinedTable = parseTableReference();
		refTable joinBaseTable;
		// RIGHT JOIN is allowed only after a single table, and it is rewritten as a left outer
		// join with the sides swapped. Example: A RIGHT JOIN B gives joined tables [B] and base
		// table A.
		if (joinType == JOIN_TYPE_RIGHT_OUTER) {
			// a right outer join is turned into a left outer join with the tables swapped
			if (joinedTables.size() > 1) {
				error(dbexcpException.dbexcpInvalidRightJoin);
			}
			joinBaseTable = (refTable) joinedTables.elementAt(0);
			joinedTables.removeElementAt(0);
			joinedTables.addElement(joinedTable);
			joinType = JOIN_TYPE_LEFT_OUTER;
		} else {
			joinBaseTable = joinedTable;
		}

        // The base table is the side that may be filled with nulls: the newly read table for LEFT,
        // the earlier table for a rewritten RIGHT.
        joinBaseTable.setNullInstantiatedFlag(true);

		qexpJoinCondition joinCond =
			new qexpJoinCondition(joinType, joinedTables, joinBaseTable);
 
		joinCond.setNaturalJoin(naturalJoin);
 
		queryBlk.addJoinCondition(joinCond);
 
		if (!naturalJoin)
			parseJoinSpecification(queryBlk, joinCond);
 
		// The newly parsed table is returned in both cases, so parseTableReferenceList adds it to
		// the block next.
		return joinedTable;
	}

	private void parseTableReferenceList(qexpQueryBlock queryBlk)
		throws dbexcpException
	{
        refTable table = parseTableReference();
		refTable joinedTable = null;
		while (true) {
            queryBlk.addTable(table);

			// Each join gets a copy of the tables so far as its left side, so later addTable calls
			// and the RIGHT JOIN rewrite do not change the block's own vector.
			collxnVector joinedTables = queryBlk.getTableVector().copy();

			if (parseOptionalTerm(PARSE_TYPE_COMMA)) {
				joinedTable = parseTableReference();
				qexpJoinCondition joinCond =
					new qexpJoinCondition(JOIN_TYPE_CROSS, 
						  joinedTables, joinedTable);
				queryBlk.addJoinCondition(joinCond);
			} else if (parseOptionalTerm(PARSE_TYPE_INNER)  ||
					   parseOptionalTerm(PARSE_TYPE_JOIN) ||
					   parseOptionalTerm(PARSE_TYPE_LEFT) ||
					   parseOptionalTerm(PARSE_TYPE_RIGHT) ||
					   parseOptionalTerm(PARSE_TYPE_FULL)  ||
					   parseOptionalTerm(PARSE_TYPE_NATURAL) ||
					   parseOptionalTerm(PARSE_TYPE_CROSS))
			{
				// The keyword was only peeked at; parseUnwind rewinds so the dispatch below reads
				// it again.
				parseUnwind();
				boolean naturalJoin = false;
				if (parseOptionalTerm(PARSE_TYPE_NATURAL)) {
					naturalJoin = true;
				}

				if (parseOptionalTerm(PARSE_TYPE_JOIN)) {
					joinedTable = parseInnerJoinType(queryBlk, joinedTables,
								    naturalJoin);
				} else if (parseOptionalTerm(PARSE_TYPE_CROSS)) {
					parseMandatoryTerm(PARSE_TYPE_JOIN);
					joinedTable = parseCrossJoinType(queryBlk, joinedTables);
				} else if (parseOptionalTerm(PARSE_TYPE_INNER)) {
					parseMandatoryTerm(PARSE_TYPE_JOIN);
					joinedTable = parseInnerJoinType(queryBlk, joinedTables,
                                    naturalJoin);
				} else if (parseOptionalTerm(PARSE_TYPE_LEFT) ||
						   parseOptionalTerm(PARSE_TYPE_RIGHT) ||
						   parseOptionalTerm(PARSE_TYPE_FULL))
				{
					// Rewinding again lets parseOuterJoinType read LEFT or RIGHT itself.
					parseUnwind();
					joinedTable = 
                        parseOuterJoinType(queryBlk, joinedTables, naturalJoin);
				}
			} else
				return;

			// The joined table becomes the table added at the top of the next pass.
			table = joinedTable;
		}
	}
}
