/*
 * Recursive descent parser for search conditions, layered by precedence. restoreNestingDepth joins
 * terms on token 138 into a CompoundNode, parseAndExpression joins terms on token 7 into an
 * AndNode, parseUnaryExpression handles prefix negation and nested groups, and parseLiteralOperand
 * builds a single predicate. Chains nest to the left, so a, b and c joined by token 138 give
 * Compound(Compound(a, b), c). A shared nesting depth decides when each level stops joining terms.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.AbstractExpressionParser;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ExpressionContainer;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.exp.SubqueryExpression;

import java.util.Vector;

public abstract class ExpressionParser extends AbstractExpressionParser
{
	// parses conditions joined by OR at the current nesting depth
	protected ConditionNode restoreNestingDepth()
	throws dbexcpException
	{
		int oldNestingDepth = getNestingDepth();
		ConditionNode parsedCondition = parseAndExpression();
		boolean done = false;

		while (! done)
		{
			// Joining continues only while the depth equals its value on entry; a call that leaves
			// the depth changed ends this level.
			if ((getNestingDepth() == oldNestingDepth)
			&& acceptToken(138))
			{
				CompoundNode compound = new CompoundNode();
				compound.addChild((Expression) parsedCondition);
				compound.addChild((Expression) parseAndExpression());
				parsedCondition = compound;
			}
			else
			{
				done = true;
			}
		}

		return parsedCondition;
	}

	/**
	 * Works like restoreNestingDepth one level down: the operands are unary conditions joined on
	 * token 7.
	 */
	private ConditionNode parseAndExpression()
	throws dbexcpException
	{
		int oldNestingDepth = getNestingDepth();
		ConditionNode parsedCondition = parseUnaryExpression();
		boolean done = false;

		while (! done)
		{
			if ((getNestingDepth() == oldNestingDepth)
			&& acceptToken(7))
			{
				AndNode andNode = new AndNode();
				andNode.addChild((Expression) parsedCondition);
				andNode.addChild((Expression) parseUnaryExpression());
				parsedCondition = andNode;
			}
			else
			{
				done = true;
			}
		}

		return parsedCondition;
	}

	private ConditionNode parseUnaryExpression()
	throws dbexcpException
	{
		if (acceptToken(126))
		{
			// A token 126 in front of a condition negates it through negate(), so a doubled prefix
			// negates twice.
			return parseUnaryExpression().negate();
		}

		if (acceptToken(514))
		{
			// The depth rises before the inner condition is parsed. It falls only after token 526
			// is matched here, and only when the inner parse returns with the depth unchanged.
			adjustNestingDepth(1);

			int oldNestingDepth = getNestingDepth();
			ConditionNode parsedCondition = restoreNestingDepth();

			if (getNestingDepth() == oldNestingDepth)
			{
				expectToken(526);
				adjustNestingDepth(-1);
			}

			return parsedCondition;
		}

		return parseLiteralOperand();
	}

	/**
	 * Parses one predicate: an optional left operand, an optional token 126, then a form chosen by
	 * the next token. Forms that add their own operands are marked by flags or by node type, so
	 * the generic step after the switch skips them. The token 126 is accepted only for AndNode
	 * results, quantified lists, the exists form and LIKE; with any other form it is a syntax
	 * error.
	 */
	private ConditionNode parseLiteralOperand()
	throws dbexcpException
	{
		ConditionNode parsedCondition = null;
		boolean negated = false;
		boolean isQuantified = false;
		boolean useSubquery = false;
		boolean isExistsTest = false;
		boolean truthNegated = false;

		Expression left = null;
		// A token 74 starts a form with no left operand, so left stays null for it.
		if (acceptToken(74))
		{
			// put the token back so the switch below sees it
			ungetToken();
		}
		else
		{
			left = parseOrExpression();
		}

		if (acceptToken(126))
		{
			negated = true;
		}

		switch (nextTokenType())
		{
		case 17:
		{
			// Builds two comparisons that share the same left expression, with token 7 required
			// between the bounds. Example: bounds 1 and 5 give AND(left >= 1, left <= 5).
			parsedCondition = new AndNode();

			ExpressionContainer lowerCompare = new GreaterOrEqualExpression();
			lowerCompare.addChild(left);
			lowerCompare.addChild(parseOrExpression());

			ExpressionContainer upperCompare = new LessOrEqualExpression();
			upperCompare.addChild(left);
			expectToken(7);
			upperCompare.addChild(parseOrExpression());

			parsedCondition.addChild(lowerCompare);
			parsedCondition.addChild(upperCompare);

			break;
		}

		// These comparison nodes get no operands here; the step after the switch adds left and
		// parses the right operand.
		case 516:
			parsedCondition = new LessOrEqualExpression();

			break;

		case 518:
			parsedCondition = new NotEqualsExpression();

			break;

		case 511:
			parsedCondition = new GreaterOrEqualExpression();

			break;

		case 509:
			parsedCondition = new ConditionItem();

			break;

		case 515:
			parsedCondition = new LessThanExpression();

			break;

		case 510:
			parsedCondition = new GreaterThanExpression();

			break;

		case 114:
			parsedCondition = new LikeOperator();

			break;

		case 96:
		{
			isQuantified = true;
			expectToken(514);

			// A token 173 right after token 514 means a subquery: both tokens are put back so
			// attachSubquery can parse the whole subquery as one operand.
			if (acceptToken(173))
			{
				ungetTokens(2);
				parsedCondition = new InSubqueryOperator();
				useSubquery = true;

				break;
			}

			adjustNestingDepth(1);

			int oldNestingDepth = getNestingDepth();
			parsedCondition = new QuantifiedCompareOperator();

			boolean constantValues = true;
			Expression firstVal = parseOrExpression();
			Expression curVal = firstVal;
			Expression minVal = firstVal;
			Expression maxVal = firstVal;

			// constantValues stays true only while every value is a LiteralExpression; once it is
			// false, later values are collected but not compared.
			if (! (firstVal instanceof LiteralExpression))
			{
				// NOT a constant value!
				constantValues = false;
			}

			// valSet holds left first and then each value, so its size is the value count plus
			// one.
			Vector valSet = new Vector(20);
			valSet.addElement((Object) left);
			valSet.addElement((Object) firstVal);

			int valCount = 1;

			while (acceptToken(505))
			{
				curVal = parseOrExpression();
				valSet.addElement((Object) curVal);

				if (! constantValues)
				{
					continue;
				}

				if (! (curVal instanceof LiteralExpression))
				{
					// not a constant value
					constantValues = false;

					continue;
				}

				// minVal and maxVal track the extremes by calling compareTo on literal results.
				// Example: values 3, 1, 7 give min 1 and max 7.
				if ((maxVal.getResult().compareTo(curVal.getResult())) <= 0)
				{
					maxVal = curVal;
				}
				else if ((minVal.getResult().compareTo(curVal.getResult())) > 0)
				{
					minVal = curVal;
				}
			}

			if (getNestingDepth() == oldNestingDepth)
			{
				expectToken(526);
				adjustNestingDepth(-1);
			}

			Expression[] values = new Expression[valSet.size()];
			valSet.copyInto(values);

			QuantifiedCompareOperator quantifiedOperator =
			(QuantifiedCompareOperator) parsedCondition;
			quantifiedOperator.setChildren(values);
			// Example: left plus the values 3, 1, 7 gives four children and a quantifier of 4.
			quantifiedOperator.setQuantifier(valSet.size());

			// For the values 3, 1, 7 the result becomes AND(list test, AND(left >= 1, left <= 7)),
			// and a later negation negates this whole AndNode.
			if (constantValues)
			{
				// add a range check on the smallest and largest constant
				ExpressionContainer minCompare = new GreaterOrEqualExpression();
				minCompare.addChild(left);
				minCompare.addChild(minVal);

				ExpressionContainer maxCompare = new LessOrEqualExpression();
				maxCompare.addChild(left);
				maxCompare.addChild(maxVal);

				ExpressionContainer andCondition = new AndNode();
				andCondition.addChild(minCompare);
				andCondition.addChild(maxCompare);

				AndNode optiNode = new AndNode();
				optiNode.addChild((Expression) parsedCondition);
				optiNode.addChild(andCondition);

				parsedCondition = (ConditionNode) optiNode;
			}

			break;
		}

		case 74:
			isExistsTest = true;
			parsedCondition = new ExistsOperator();
			// Both tokens are checked and then put back, so parseOrExpression reads the subquery
			// from its start; the query is then marked as nested and as needing only existence.
			expectToken(514);
			expectToken(173);
			ungetTokens(2);

			SubqueryExpression existQuery =
			(SubqueryExpression) parseOrExpression();
			parsedCondition.addChild((Expression) existQuery);
			existQuery.getQuery().setTopLevel(false);
			existQuery.getQuery().setExistsOnly(true);

			break;

		case 106:

			Object firstVal = null;

			// Token 127 must follow, optionally after token 126. With token 126 the node is a
			// NotNullTestOperator; without it, a BothNullOperator.
			if (acceptToken(126))
			{
				if (currentToken().getType() == 127)
				{
					parsedCondition = new NotNullTestOperator();
					parsedCondition.addChild(left);
					parsedCondition.addChild(left);
				}
				else
				{
					ungetToken();
					expectToken(127);
				}
			}
			else
			{
				if (currentToken().getType() == 127)
				{
					parsedCondition = new BothNullOperator();
					parsedCondition.addChild(left);
					parsedCondition.addChild(left);
				}
				else
				{
					ungetToken();
					expectToken(127);
				}
			}

			break;

		default:

			// Any unrecognised token raises syntax error 10009.
			syntaxError(10009);
		}

		// Subquery operands are attached after the switch, once the operator node exists.
		if (useSubquery)
		{
			attachSubquery(parsedCondition, left);
		}

		// The range, null-test, quantified, subquery and exists forms already have their children;
		// only the simple comparisons and LIKE get left and a new right operand here.
		if (((parsedCondition instanceof AndNode)
				// operands were already added
				|| (parsedCondition instanceof BothNullOperator)
				|| (parsedCondition instanceof NotNullTestOperator))
				|| (isQuantified || useSubquery) || isExistsTest)
		{
			// done
		}
		else
		{
			parsedCondition.addChild(left);
			parsedCondition.addChild(parseOrExpression());
		}

		if (parsedCondition instanceof LikeOperator)
		{
			LikeOperator likeOperator = (LikeOperator) parsedCondition;

			// Token 70 introduces an escape. parseSubqueryOperand is tried first; when it returns
			// null, the escape must be token 603, and that token's data becomes a
			// LiteralExpression.
			if (acceptToken(70))
			{
				Expression escapeExpr = parseSubqueryOperand();

				if (escapeExpr == null)
				{
					expectToken(603);
					ungetToken();
					escapeExpr = (Expression) new LiteralExpression(currentToken().getData());
				}

				likeOperator.setEscapeExpr(escapeExpr);
			}
		}

		if (negated)
		{
			if (((parsedCondition instanceof AndNode)
					|| isQuantified) || isExistsTest)
			{
				parsedCondition = parsedCondition.negate();
			}
			else if (parsedCondition instanceof LikeOperator)
			{
				LikeOperator likeCondition = (LikeOperator) parsedCondition;
				Expression escExpr = likeCondition.getEscapeExpr();
				// negate() here yields a NotLikeOperator over the same operands, and the escape
				// expression is set on it again.
				parsedCondition = parsedCondition.negate();

				NotLikeOperator notLikeOp = (NotLikeOperator) parsedCondition;
				notLikeOp.setEscapeExpr(escExpr);
			}
			else
			{
				syntaxError(10009);
			}
		}

		if (truthNegated)
		{
			parsedCondition = parsedCondition.negate();
		}

		return parsedCondition;
	}

	/**
	 * Adds left and the parsed subquery as the two children, keeps the subquery open, marks it as
	 * nested and gives it left as its filter. The subquery's opening tokens must already have been
	 * put back, so parseOrExpression reads the subquery whole.
	 */
	private void attachSubquery(ConditionNode compareExpr, Expression left)
	throws dbexcpException
	{
		compareExpr.addChild(left);

		SubqueryExpression subqueryExpr =
		(SubqueryExpression) parseOrExpression();
		compareExpr.addChild((Expression) subqueryExpr);
		subqueryExpr.setKeepOpen(true);
		subqueryExpr.getQuery().setTopLevel(false);
		subqueryExpr.setFilter(left);
	}
}
