package com.taldevex.exp;

import com.taldevex.cast.CastFactory;
import com.taldevex.cast.ParameterCast;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.QualifiedIdentifier;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.sql2ExpressionBuilder;
import com.taldevex.qexp.sql2OperandBuilder;
import com.taldevex.ref.QueryParserBase;

/**
 * A parser for value expressions, function calls and casts.
 */
public abstract class AbstractExpressionParser extends QueryParserBase
{
	/**
	 * the registry of function keywords shared by all parsers
	 */
	static ExpressionRegistry sharedState = new ExpressionRegistry();

	/**
	 * One registry is shared by every parser instance, so any change to it affects all of them.
	 */
	public static ExpressionRegistry getSharedState()
	{
		return sharedState;
	}

	private int nestingDepth = 0;
	private int parenDepth;

	protected int getNestingDepth()
	{
		return nestingDepth;
	}

	protected void adjustNestingDepth(int adjust)
	{
		nestingDepth += adjust;
	}

	protected int getParenDepth()
	{
		return parenDepth;
	}

	protected void adjustParenDepth(int adjust)
	{
		parenDepth += adjust;
	}

	/**
	 *  parse a left-associative chain of binary operators at the
	 *  lowest precedence level.
	 */
	protected Expression parseOrExpression() throws dbexcpException
	{
		ExpressionContainer pqn = null;
		Expression exp = parseAndExpression();

		// Builds the chain left-associatively: "a - b + c" becomes Add(Subtract(a, b), c).
		for (;;)
		{
			if (accept(521))
			{
				pqn = new AddExpression();
			}
			else if (accept(517))
			{
				pqn = new SubtractExpression();
			}
			else
			{
				// With no operator left, any closing parentheses still owed to nesting are
				// consumed here.
				restoreNestingDepth();
				return exp;
			}

			pqn.addChild(exp);

			exp = parseAndExpression();

			pqn.addChild(exp);

			exp = pqn;
		}
	}

	/**
	 * parse a select list item.
	 */
	protected Expression parseSelectItem() throws dbexcpException
	{
		markPosition();
		Function fun = null;
		Expression exp = null;

		// A leading NULL keyword becomes a bare constant expression.
		if (nextToken().getType() == 127)
		{
			exp = new ConstantExpression();
		}
		else
		{
			ungetToken();
			if (accept(56))
			{
				// A parameter marker followed by token 210 is rejected with error 10013.
				if (accept(210))
				{
					raiseError(10013);
				}
				exp = new ParameterExpression();
			}
			else
			{
				exp = parseOrExpression();
			}
		}

		return exp;
	}

	/**
	 * parse a left-associative chain of binary operators at the
	 * next higher precedence level
	 */
	private Expression parseAndExpression() throws dbexcpException
	{
		ExpressionContainer pqn = null;
		Expression exp = parseUnaryExpression();

		// Same left-associative loop as the lower level, so these operators bind tighter than
		// those in parseOrExpression.
		for (;;)
		{
			if (accept(502))
			{
				pqn = new MultiplyExpression();
			}
			else if (accept(528))
			{
				pqn = new DivideExpression();
			}
			else if (accept(506))
			{
				pqn = new ConcatExpression();
			}
			else
			{
				restoreNestingDepth();
				return exp;
			}

			pqn.addChild(exp);

			exp = parseUnaryExpression();

			pqn.addChild(exp);

			exp = pqn;
		}
	}

	/**
	 * parse a signed operand, a parenthesized expression or nested query,
	 * a cast, a function call, a literal or a column.
	 */
	private Expression parseUnaryExpression() throws dbexcpException
	{
		Expression exp = null;

		// Unary minus recurses, so "--x" becomes two nested negations.
		if (accept(517))
		{
			Expression rhs_exp = parseUnaryExpression();

			//the sign change is a unary expression over the operand
			exp = new UnaryNegationExpression(rhs_exp);

			return exp;
		}
		else if (accept(521))
		{
			// Unary plus adds no node; only the operand is returned.
			return parseUnaryExpression();
		}
		else if (accept(514))
		{
			adjustParenDepth(1);

			// A query keyword after the parenthesis means a nested query; the keyword is pushed
			// back so the query parser can read it again.
			if (accept(173))
			{
				ungetToken();

				//parse the nested query with scalar context switched off
				boolean save = isScalarContext();
				setScalarContext(false);

				sql2OperandBuilder rhs_oper = (sql2OperandBuilder) parseQueryOperand();
				getStatementContext();
				sql2ExpressionBuilder rhs_exp = (sql2ExpressionBuilder) rhs_oper.getExpressionBuilder();

				SubqueryExpression sq_exp = new SubqueryExpression(rhs_exp);
				rhs_exp.setSubqueryExpression(sq_exp);
				exp = sq_exp;

				// The saved scalar flag comes back only when the nested query parses; an exception
				// leaves it off.
				setScalarContext(save);
			}
			else
			{
				exp = parseOrExpression();
			}

			// The depth goes up before the inner parse and down after the ")", so
			// restoreNestingDepth leaves nested closing parentheses alone.
			expect(526);

			adjustParenDepth(-1);

			return exp;
		}
		else if (accept(26))
		{
			exp = parseParenthesizedExpression();

			expect(526);

			adjustParenDepth(-1);

			return exp;
		}
		//try to parse a function first
		else if ((exp = parseFunctionCall()) != null)
		{
			return exp;
		}
		else if ((exp = parseLiteralOperand()) != null)
		{
		}
		else if ((exp = parseColumn()) != null)
		{
		}
		else
		{
			reportExpected("a column or literal");
		}

		// Only literal and column operands reach this point; signed, parenthesized and function
		// operands return earlier.
		restoreNestingDepth();

		return exp;
	}

	/**
	 * a literal token becomes a literal expression and NULL a constant
	 * expression; otherwise the token is pushed back and a parameter
	 * operand is tried.
	 */
	private Expression parseLiteralOperand() throws dbexcpException
	{
		Expression exp = null;

		parseToken tok = nextToken();

		if (tok.getLiteralFlag())
		{
			exp = new LiteralExpression(tok.getData());
		}
		else if (tok.getType() == 127)
		{
			//assign the special null value as the value of the Expression
			DataValue nullDataValue = new StringDataValue(null);
			nullDataValue.setSqlType(12);
			exp = new ConstantExpression(nullDataValue);
		}
		else	//not a literal
		{
			ungetToken(); //restore previous token

			exp = parseSubqueryOperand();
		}

		return exp;
	}

	/**
	 * parse a parameter marker; returns null if there is none.
	 */
	protected Expression parseSubqueryOperand() throws dbexcpException
	{
		Expression exp = null;

		// Returns null when there is no marker, which lets the caller go on to try a column.
		if (accept(522))
		{
			// Parameter markers are rejected with error 10048 under command 34.
			if (getStatementContext().getCommand().getCommandId() == 34)
			{
				raiseError(10048);
			}

			exp = parseParameter();
		}
		return exp;
	}

	/**
	 * try each registered function keyword; if none matches, try an
	 * identifier followed by a parenthesized value list.  Returns null
	 * if neither is found.
	 */
	public Expression parseFunctionCall() throws dbexcpException
	{
		int op;

		// Keys come in whatever order the hashtable enumerates them; the first one the input
		// accepts wins.
		collxnIntToObjHashtableEnum keys = sharedState.getEntries().keys();
		while (keys.hasMoreKeys())
		{
			//skip negative keys
			if ((op = keys.nextKey()) < 0) continue;

			boolean has_paren = false;

			if (accept(op))
			{
				FunctionEntry fs = sharedState.getEntry(op);

				//a function without arguments may omit the parentheses
				if (fs.getArgumentCount() == 0)
				{
					if (accept(514))
					{
						adjustParenDepth(1);
						has_paren = true;
					}
				}
				else if (accept(514))
				{
					adjustParenDepth(1);
					has_paren = true;
				}
				else
				{
					//not a call: step back over the keyword
					rewind(1);
					return null;
				}

				AbstractFunction oper = fs.getFactory().createState();

				switch (op)
				{
					case 144:
						parseBetweenArgs(oper);
						break;

					case 76:
						parseLikeArgs(oper);
						break;

					case 198:
						parseTrimArgs(oper);
						break;

					case 185:
						parseSubstringArgs(oper);
						break;

					case 40:
						// COUNT and the scalar-argument functions may return a different node, so
						// oper is reassigned.
						oper = parseCountArgs(oper);
						break;

					case 120:
						parseTwoArgFunction(oper);
						break;

					case 14:
					case 117:
					case 118:
					case 186:
						oper = parseScalarFunctionArgs(oper);
						break;

					case 284:
						parseThreeArgFunction(oper);
						break;

					default:
						int operand_count = fs.getArgumentCount();

						// The default case reads exactly the registered argument count, with no
						// separators between arguments.
						for (int k = 0; k < operand_count; k++)
						{
							Expression opd = parseOrExpression();

							if (opd == null)
							{
								reportExpected("an expression");
							}
							oper.addChild(opd);
						}
						break;
				}

				if (has_paren == true)
				{
					expect(526);
					adjustParenDepth(-1);
				}

				return oper;
			}
		}

		// An identifier followed by "(" is read as a value list; without the "(" the position is
		// restored so the identifier can be parsed as a column.
		parseSavePoint spnt = markPosition();

		QualifiedIdentifier qid = parseQualifiedIdentifier();

		if (accept(514))
		{
			adjustParenDepth(1);

			QueryExpression aqe = new QueryExpression();

			int q_op = 86;

			//get a combined list of constants and columns
			collxnVector v = parseValueList(aqe);

			// parseValueList pushed the ")" back, so it is consumed here and the paren depth
			// lowered.
			expect(526);

			adjustParenDepth(-1);

			aqe.initialize(qid.getQualifierPart(), qid.getNamePart(), q_op, v);

			return aqe;
		}
		else
		{
			//not a value list: restore the position and return null
			restorePosition(spnt);
		}

		return null;
	}

	public void parseBetweenArgs(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		Expression first = parseOrExpression();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		// The two bounds must be separated by token 96.
		expect(96);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

	}

	public void parseLikeArgs(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		// The first argument must be one of the keyword tokens that parseLiteralToken recognizes.
		Expression first = parseLiteralToken();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		expect(84);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

	}

	public void parseTrimArgs(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		// One of the three trim modes is required; reportExpected is called if none is present.
		if (accept(21))
		{
			((TrimFunction) oper).setMode(21);
		}
		else if (accept(112))
		{
			((TrimFunction) oper).setMode(112);
		}
		else if (accept(195))
		{
			((TrimFunction) oper).setMode(195);
		}
		else
		{
			reportExpected("BOTH/LEADING/TRAILING");
		}

		Expression first = parseOrExpression();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		expect(84);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

	}

	public void parseSubstringArgs(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		Expression first = parseOrExpression();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		expect(84);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

		if (accept(82))
		{
			Expression third = parseOrExpression();

			if (third == null)
			{
				reportExpected("an expression");
			}
			oper.addChild(third);
		}
		else
		{
			//no third argument: supply the integer literal 32767
			DataValue literalValue = new SqlDecimal(32767);
			literalValue.setSqlType(4);
			oper.addChild(new LiteralExpression(literalValue));
		}

	}

	public void parseThreeArgFunction(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		Expression first = parseOrExpression();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		expect(505);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

		if (accept(505))
		{
			Expression third = parseOrExpression();

			if (third == null)
			{
				reportExpected("an expression");
			}
			oper.addChild(third);
		}
		else
		{
			//no third argument: supply the integer literal 1
			DataValue literalValue = new SqlDecimal("1");
			literalValue.setSqlType(4);
			oper.addChild(new LiteralExpression(literalValue));
		}

	}

	public void parseTwoArgFunction(AbstractFunction oper) throws dbexcpException
	{
		Expression lhs = null;

		Expression first = parseOrExpression();

		if (first == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(first);

		expect(505);

		Expression second = parseOrExpression();

		if (second == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(second);

	}

	/**
	 * parse "( expression AS type )" into a cast expression; a parameter
	 * operand gets a cast made by the cast factory.
	 */
	private Expression parseParenthesizedExpression()
		throws dbexcpException
	{
		Expression exp = null;

		// The caller has already accepted token 26; this consumes the "(" that follows.
		expect(514);

		adjustParenDepth(1);

		exp = parseOrExpression();

		expect(9);

		//read the target type
		TypeDescriptor2 tspec = parseDataType();

		CastExpression cast = null;

		// A parameter is wrapped in a factory-made ParameterCast that also records the target
		// type.
		if (exp instanceof ParameterSlot)
		{
			cast = CastFactory.createCast(120, tspec.parseIdentityValue());

			ParameterCast ql = (ParameterCast) cast;

			ql.setParameter(exp);

			ql.setTargetType(tspec);
		}
		else
		{
			cast = new CastExpression();
		}

		// The target type's identity value, column list and identity spec serve as the cast's type
		// code, maximum length and scale.
		cast.setOperand(exp, tspec.parseIdentityValue());
		cast.setMaxLength(tspec.parseColumnList());
		cast.setScale(tspec.parseIdentitySpec());

		exp = cast;

		return exp;
	}

	/**
	 * a '*' argument marks the function and adds a "*" literal; anything
	 * else is parsed as a single expression argument.
	 */
	private AbstractFunction parseCountArgs(AbstractFunction oper) throws dbexcpException
	{
		AbstractFunction aggregate = oper;

		if (accept(502))
		{
			// "COUNT(*)" is allowed only in scalar context.
			checkScalarContext();

			((CountFunction) aggregate).resetState();

			oper.addChild(new LiteralExpression(new StringDataValue("*")));

			return aggregate;
		}
		else
		{
			return parseScalarFunctionArgs(oper);
		}
	}

	/**
	 * parse an optional quantifier keyword and one expression argument,
	 * with scalar context switched off meanwhile.
	 */
	private AbstractFunction parseScalarFunctionArgs(AbstractFunction oper) throws dbexcpException
	{
		AbstractFunction aggregate = oper;
		checkScalarContext();

		setScalarContext(false);

		Expression exp = null;

		// Token 63 or 204 turns grouping on; otherwise an optional token 5 is skipped.
		if (!accept(63) && !accept(204))
		{
			accept(5);
		}
		else
		{
			((AggregateFunction) aggregate).enableGrouping();
		}

		exp = parseOrExpression();

		if (exp == null)
		{
			reportExpected("an expression");
		}
		oper.addChild(exp);

		// Scalar context is set back to true, not to what it was before, so an enclosing
		// non-scalar context is lost.
		setScalarContext(true);

		return aggregate;
	}

	private void checkScalarContext() throws dbexcpException
	{
		if (!isScalarContext())
		{
			reportExpected("scalar function or expression");
		}
	}

	/**
	 * read the next token; one of a fixed set of keywords becomes an
	 * integer literal holding its token type, anything else yields null.
	 * The token is consumed in either case.
	 */
	public Expression parseLiteralToken() throws dbexcpException
	{
		Expression exp = null;

		parseToken tok = null;

		tok = nextToken();
		int t = tok.getType();

		// The literal holds the token's type number, so the function sees which keyword was given.
		if (t == 52 ||
			t == 94 ||
			t == 119 ||
			t == 121 ||
			t == 172 ||
			t == 219)
		{
			DataValue literalValue = new SqlDecimal(String.valueOf(tok.getType()));
			literalValue.setSqlType(4);
			exp = new LiteralExpression(literalValue);
		}

		if (null == exp)
		{
			return null;
		}

		return exp;
	}

	/**
	 * the opening parenthesis has been consumed; reads comma separated
	 * expressions up to the closing one, which is pushed back.
	 */
	private collxnVector parseValueList(QueryExpression aqe) throws dbexcpException
	{
		collxnVector v = new collxnVector();

		Expression exp = null;
		int match_count = 0;

		// Commas are skipped, so empty slots such as "(a,,b)" are tolerated.
		while (!accept(526))
		{
			if (accept(505))
			{
				continue;
			}

			exp = parseOrExpression();

			aqe.addChild(exp);

			//wrap the expression in a ColumnSpec with a type descriptor
			ColumnSpec cs = new ColumnSpec();

			cs.setExpression(exp);

			TypeDescriptor2 td = new TypeDescriptor2();

			if (exp instanceof LiteralExpression)
			{
				td.setType(exp.getValue().getType());
			}
			else if (exp instanceof ColumnDef)
			{
				td.setType(120);
			}
			else if (exp instanceof ColumnSpec)
			{
				td.setType(120);
			}
			else if (exp instanceof ParameterSlot)
			{
				td.setType(120);
			}
			else if (exp instanceof Function)
			{
				td.setType(120);
			}
			else if (exp instanceof ColumnExpression)
			{
				td.setType(120);
			}
			else if (exp instanceof CastExpression)
			{
				// A cast's column spec takes the cast's index as its type; every non-literal
				// otherwise gets 120.
				td.setType(((CastExpression) exp).getIndex());
			}
			else
			{
				td.setType(120);
			}

			cs.setTypeDescriptor(td);

			v.addElement(cs);
			match_count++;
		}
		ungetToken();

		return v;
	}

	/**
	 * outside any parentheses, consume closing parentheses left over
	 * from nesting.
	 */
	private void restoreNestingDepth() throws dbexcpException
	{
		// Only at the outermost level, leftover ")" tokens are eaten while nesting depth stays
		// positive.
		if (getParenDepth() == 0)
		{
			while (getNestingDepth() > 0 && accept(526))
			{
				adjustNestingDepth(-1);
			}
		}
	}
}
