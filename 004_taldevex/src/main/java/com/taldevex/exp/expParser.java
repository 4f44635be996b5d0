package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutineInvocation;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpParser;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refParser;
import com.taldevex.sql.sqlDataTypeConstants;
import java.sql.Types;

/**
This class provides parsing methods to support the parsing of expressions. 
An expression is a fundamental parse unit used in the parsing of query 
expressions and insert/update statements.
*/
public abstract class expParser 
extends refParser
{
	/** Table of the built-in SQL functions */
	static expSQLFunctionTable m_SQLFunctionTable = new expSQLFunctionTable();

	/** Counts parentheses in boolean expressions */
	private int m_BexpParensCount = 0;

	/** Counts parentheses within expressions */
	private int m_ExpParensCount = 0;

	/** Returns the sql function table */
	public static expSQLFunctionTable getSQLFunctionTable()
	{
		return(m_SQLFunctionTable);
	}

	/** 
	Returns the number of left and right parenthesis seen while parsing a boolean expression. 
	Typically, should return zero by the time parsing the entire expresion has finished.
	@return int - returns parenthesis count
	*/
	protected int getBexpParensCount()
	{
		return m_BexpParensCount;
	}

	/** 
	Increment or decrement parenthesis count while parsing a boolean expression
	@param i the delta change in parens count. 1 means increment by 1 which signifies that that a "(" was parsed
	*/
	protected void incDecBexpParensCount(int i)
	{
		m_BexpParensCount += i;
	}

	/** 
		Return the number of left and right parenthesis seen while parsing an expression.
	@return int - expression parenthesis count
	 */
	protected int getExpParensCount()
	{
		return m_ExpParensCount;
	}

	/**
		increment or decrement parenthesis count while parsing an expression
	@param i - int - the delta change in expression parenthesis count
	 */
	protected void incDecExpParensCount(int i)
	{
		m_ExpParensCount += i;
	}

	/**
	Parses an expression.
	@return expInterface - the parsed expression
	   @see #error
	*/
	protected expInterface parseExpression() 
	throws dbexcpException
	{
		// Additive level. The loop builds a left-deep tree, so a-b-c becomes
		// Subtract(Subtract(a,b),c) rather than a-(b-c).
		expInterface                 operand1Exp;
		expInterface                 operand2Exp;
		expInterface                 expResult;
		expIOperator                 opExp;


		operand1Exp = parseExpTerm();
		for (;;)
		{
			if (parseOptionalTerm(PARSE_TYPE_PLUSSIGN))
				opExp = new expAdd();
			else if (parseOptionalTerm(PARSE_TYPE_MINUSSIGN))
				opExp = new expSubtract();
			else
				break;
			opExp.addOperand(operand1Exp);
			operand2Exp = parseExpTerm();
			opExp.addOperand(operand2Exp);
			operand1Exp = opExp;
		}
		expResult = operand1Exp;
		// Closes any pending boolean-level parentheses once expression parentheses are balanced.
		processRightParen();
		return expResult;
	}

	/**
	Parses an expression, and checks for DEFAULT/NULL expression instead
	@return expInterface - the parsed expression
	    @see #error
	*/
	protected expInterface parseValuesExpression() 
	throws dbexcpException
	{
		parseToken tokenValue;

		/*
		 Save a marker mark
		*/

		parseGetSavePoint();

		expInterface expResult = null;
		tokenValue = parseNextToken();
		if(tokenValue.getStringValue().equals("X''") || tokenValue.getType() == PARSE_TYPE_NULL)
		{
			expResult = new expNull();
		}
		else
		{
			/*
			 Return to mark and parse as expression
			*/

			parseUnwind();
			if (parseOptionalTerm(PARSE_TYPE_DEFAULT))
			{
				// A PARSE_TYPE_VALUES token right after the PARSE_TYPE_DEFAULT token is rejected with
				// error 10013. Otherwise the PARSE_TYPE_DEFAULT token alone yields expDefault.
				if (parseOptionalTerm(PARSE_TYPE_VALUES))
					error(dbexcpException.dbexcpDefaultValuesFound);
				expResult = new expDefault();
			}
			else
				expResult = parseExpression();
		}
		return(expResult);
	}

	//Multiplicative operators and concatenation
	private expInterface parseExpTerm() throws dbexcpException
	{
		// Multiplicative level, called from parseExpression so these operators bind tighter than
		// add and subtract. It is left-associative in the same way.
		expInterface                 operand1Exp;
		expInterface                 operand2Exp;
		expInterface                 expResult;
		expIOperator                 opExp;


		operand1Exp = parseExpFactor();
		for (;;)
		{
			if (parseOptionalTerm(PARSE_TYPE_ASTERISK))
				opExp = new expMultiply();
			else if (parseOptionalTerm(PARSE_TYPE_SOLIDUS))
				opExp = new expDivide();
			else if (parseOptionalTerm(PARSE_TYPE_CONCATENATE))
				opExp = new expConcat();
			else
				break;
			opExp.addOperand(operand1Exp);
			operand2Exp = parseExpFactor();
			opExp.addOperand(operand2Exp);
			operand1Exp = opExp;
		}
		expResult = operand1Exp;
		processRightParen();
		return expResult;
	}

	private expInterface parseExpFactor() throws dbexcpException
	{
		expInterface                 expResult = null;
		expInterface                 operandExp;
		expInterface                 exprExp;
		expIOperator                 cOp;
		boolean                      savedAggregatesMode;

		// Unary minus recurses, so two minus signs give Negate(Negate(x)). Unary plus is dropped
		// and builds no node.
		if (parseOptionalTerm(PARSE_TYPE_MINUSSIGN))
		{
			cOp = new expNegate();
			exprExp = parseExpFactor();
			cOp.addOperand(exprExp);
			return cOp;
		}
		else if (parseOptionalTerm(PARSE_TYPE_PLUSSIGN))
			return parseExpFactor();
		//search for an opening paren before checking for a query expression.
		else if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
		{
			// Raising the expression paren count stops processRightParen from consuming the
			// closing paren that belongs to this group.
			incDecExpParensCount(1);
			// The PARSE_TYPE_SELECT token is only peeked. Unwinding lets the query parser read the whole
			// subquery from its first token.
			if (parseOptionalTerm(PARSE_TYPE_SELECT)) 
			{
				//parse of scalar subquery
				parseUnwind();
				//Set aggregates disabled while we call the 
				//query block, then set it back when done.
				savedAggregatesMode = checkAggregatesEnabled();
				// Aggregates are disabled while the subquery is parsed, and the saved mode is
				// restored afterwards.
				enableAggregates(false);

				qexpParser myParser = (qexpParser)getQexpParser();
				// Only a statement whose parser is handed on as the query parser can take a subquery
				if (myParser == null)
					error(dbexcpException.dbexcpNotConstantExpression);
				getCompileContext();

				//Get the query block
				qexpQueryBlock queryBlock = (qexpQueryBlock)myParser.parseQueryExpression();

				//Build the scalar subquery expression
				expSubQuery exprResult = new expSubQuery(queryBlock);

				//Link the query block to its subquery expression while parsing
				queryBlock.setSubqueryExp(exprResult);

				enableAggregates(savedAggregatesMode);
				expResult = exprResult;
			}
			else
			{
				expResult = parseExpression();
			}
			// The group's closing paren is mandatory, and the count drops only after it is
			// consumed.
			parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
			incDecExpParensCount(-1);
			return expResult;
		}
		else if (parseOptionalTerm(PARSE_TYPE_CAST))
		{
			// parseCastExpression consumes the opening paren and raises the count. The matching
			// close and decrement happen here.
			operandExp = parseCastExpression();
			parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
			incDecExpParensCount(-1);
			expResult = operandExp;
			return expResult;
		}
		else if ((operandExp = parseSQLFunctions()) != null) 
		{
			expResult = operandExp;
			return expResult;
		}

		else if ((operandExp = parseExpLiteral()) != null || (operandExp = parseColumnExpression()) != null)
			expResult = operandExp;
		else
			errorUnexpected("a column or literal");

		processRightParen();

		return expResult;



	}

	private expInterface parseExpLiteral() 
	throws dbexcpException
	{
		expInterface                 expResult;
		parseToken                   tokenValue;

		// Returns null when the next token is neither a literal nor the PARSE_TYPE_QUESTIONMARK
		// marker token, so the caller can try a column instead.
		tokenValue = parseNextToken();
		if (tokenValue.getLiteralFlag())
		{
			expResult = new expLiteral(tokenValue.getData());
		}
		else
		{
			parseUnwind();
			if (parseOptionalTerm(PARSE_TYPE_QUESTIONMARK))
			{
				//in case we are parsing CREATE VIEW statement and we find ? here then throw an exception.
				if(getCompileContext().getCommand().getCommandId() == commandConstants.CVIEW)
					error(dbexcpException.dbexcpViewContainsParameter);
				expResult = addMarker();
			}
			else
			{
				expResult = null;
			}
		}
		return expResult;
	}

	public expInterface parseSQLFunctions() throws dbexcpException
	{
		// Function keys are tried in the table's enumeration order. The first key that matches the
		// next token wins.
		collxnIEnumerator keys = m_SQLFunctionTable.getTable().keys();

		while(keys.hasMoreElements())
		{
			int key = ((Integer)keys.nextElement()).intValue();
			//entries with negative keys are skipped
			if(key < 0)
				continue;
			if(parseOptionalTerm(key))
			{
				boolean argumentsPresent = false;
				expTableFunction sqlFunction = m_SQLFunctionTable.lookup(key);
				//The following if block figures out whether the arguments
				//are enclosed in parentheses.
				if(sqlFunction.getNumberArguments() == 0)
				{
					//Check for function call without ()
					if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
					{
						incDecExpParensCount(1);
						argumentsPresent = true;
					}
				}
				else
				{
					//Check if function call has () 
					if(!parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
					{
						// A function that takes arguments but has no "(" is not a call. Only the
						// name token is put back, and null is returned without trying the
						// user-routine path.
						parseUnwind(1);
						return null;
					}
					else
					{
						incDecExpParensCount(1);
						argumentsPresent = true;
					}

				}

				expSQLFunctionOperator functionOperator = sqlFunction.getFactory().getFunctionHandler();

				// These keys need custom argument syntax. The default branch parses exactly
				// getNumberArguments() expressions.
				switch(key)
				{
				case PARSE_TYPE_AVG:
				case PARSE_TYPE_MAX:
				case PARSE_TYPE_MIN:
				case PARSE_TYPE_SUM:
					functionOperator = parseAggFunction(functionOperator);
					break;
				case PARSE_TYPE_COUNT:
					functionOperator = parseCountFunction(functionOperator);
					break;
				case PARSE_TYPE_EXTRACT:
					parseExtractFunction(functionOperator);
					break;
				case PARSE_TYPE_POSITION:
					parsePositionFunction(functionOperator);
					break;
				case PARSE_TYPE_SUBSTRING:
					parseSubstringFunction(functionOperator);
					break;
				case PARSE_TYPE_TRIM:
					parseTrimFunction(functionOperator);
					break;
				case 284:
				{
					parseLocateFunction(functionOperator);
					break;
				}
				default:
				{
					for(int i = 0; i < sqlFunction.getNumberArguments(); i++)
					{
						expInterface operand = parseExpression();
						if(operand == null)
							errorUnexpected("an expression");
						functionOperator.addOperand(operand);
					}
					break;
				}
				}
				// The closing paren is required only when an opening one was consumed above.
				if(argumentsPresent == true)
				{
					parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
					incDecExpParensCount(-1);
				}
				return functionOperator;
			}
		}
		//Since none of the predefined SQL functions match the given string,
		//we should check if it is a user defined routine call
		parseSavePoint myPoint = parseGetSavePoint();
		defSchemaObjectName methodName = parseRoutineName();
		if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) 
		{
			incDecExpParensCount(1);
			expRoutine myRoutine = new expRoutine();
			//placeholder return type
			int returnType = PARSE_TYPE_FUNCTION;

			// parseSQLArguments leaves the closing paren unread, so it is consumed on the next
			// line.
			collxnVector explist = parseSQLArguments(myRoutine);

			parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
			incDecExpParensCount(-1);

			myRoutine.addRoutine(methodName.getSchemaName(), methodName.getObjectName(), returnType, explist);
			return myRoutine;
		}

		parseUnwind(myPoint);
		return null;
	}

	public void parsePositionFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		expInterface operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		// The two operands are separated by a mandatory PARSE_TYPE_IN token. The first operand is
		// the search value and the second is the source.
		parseMandatoryTerm(PARSE_TYPE_IN);
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
	}

	public void parseExtractFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		// The field must be one of the tokens accepted by parseExtractField, otherwise an error is
		// raised.
		expInterface operand = parseExtractField();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		parseMandatoryTerm(PARSE_TYPE_FROM);
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
	}

	public defRoutineInvocation parseRoutineInvocation() throws dbexcpException
	{
		//Get the routine name
		defRoutineInvocation myRoutine = new defRoutineInvocation();

		myRoutine.setRoutineName(parseSchemaObjectName());
		//Get the arguments
		parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
		incDecExpParensCount(1);

		//Start parsing the arguments
		for(;;)
		{
			// On ")" the token is put back and then read again as mandatory before returning.
			// Arguments may be separated by optional PARSE_TYPE_COMMA tokens.
			if(parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
			{
				parseUnwind();
				parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
				incDecExpParensCount(-1);
				return myRoutine;
			}
			expInterface exp = parseExpression();
			myRoutine.addArguments(exp);

			if(!parseOptionalTerm(PARSE_TYPE_COMMA))
				continue;
		}

	}
	public void parseTrimFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		expInterface operand = null;

		// A mode token is required, and the token id itself is stored as the mode. functionOp must
		// be an expTrim.
		if (parseOptionalTerm(PARSE_TYPE_BOTH))
			((expTrim)functionOp).setMode(PARSE_TYPE_BOTH); 
		else if (parseOptionalTerm(PARSE_TYPE_LEADING))
			((expTrim)functionOp).setMode(PARSE_TYPE_LEADING); 
		else if (parseOptionalTerm(PARSE_TYPE_TRAILING))
			((expTrim)functionOp).setMode(PARSE_TYPE_TRAILING); 
		else
			errorUnexpected("BOTH/LEADING/TRAILING");
				
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		parseMandatoryTerm(PARSE_TYPE_FROM);
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
	}
	public void parseSubstringFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		expInterface operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		parseMandatoryTerm(PARSE_TYPE_FROM);
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		// When the optional PARSE_TYPE_FOR part is absent, an INTEGER literal -1 is appended, so
		// the function always receives three operands.
		if(parseOptionalTerm(PARSE_TYPE_FOR))
		{
			operand = parseExpression();
			if(operand == null)
				errorUnexpected("an expression");

			functionOp.addOperand(operand);
		}
		else
		{
			dtBase baseData = new dtNumber("-1");
			baseData.setSQLType(Types.INTEGER);
			operand = new expLiteral(baseData);
			functionOp.addOperand(operand);
		}
	}

	public void parseLocateFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		expInterface operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		parseMandatoryTerm(PARSE_TYPE_COMMA);
		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");
		functionOp.addOperand(operand);
		// A missing third argument defaults to INTEGER 1, so the function always receives three
		// operands.
		if(parseOptionalTerm(PARSE_TYPE_COMMA))
		{
			operand = parseExpression();
			if(operand == null)
				errorUnexpected("an expression");

			functionOp.addOperand(operand);
		}
		else
		{
			dtBase baseData = new dtNumber("1");
			baseData.setSQLType(Types.INTEGER);
			operand = new expLiteral(baseData);
			functionOp.addOperand(operand);
		}
	}

	private expInterface parseCastExpression() throws dbexcpException
	{
		int returnType;
		// The opening paren is consumed here, but its closing paren is left for the caller.
		parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
		incDecExpParensCount(1);
		expInterface operand = parseExpression();
		parseMandatoryTerm(PARSE_TYPE_AS);
		defDataType dataType = parseDataType();
		returnType = dataType.getType();
		expCast castExpr = new expCast();
		castExpr.setSourceTarget(operand,returnType);
		castExpr.setTargetLength(dataType.getLength());
		castExpr.setTargetScale(dataType.getScale());
		return castExpr;
	}

	private expSQLFunctionOperator parseCountFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		// The PARSE_TYPE_ASTERISK token inside COUNT's parentheses gives an all-rows count. Its
		// operand is a placeholder string literal "*".
		if (parseOptionalTerm(PARSE_TYPE_ASTERISK))
		{
			parseCheckAggregatesAllowed();
			expCount countOp = (expCount)functionOp;
			countOp.setAll();
			expInterface operand = new expLiteral(new dtString("*"));
			functionOp.addOperand(operand);
			return functionOp;
		}
		else
			return parseAggFunction(functionOp);
	}

	private expSQLFunctionOperator parseAggFunction(expSQLFunctionOperator functionOp) throws dbexcpException
	{
		expInterface operand = null;

		// Aggregates are disabled while the argument is parsed, so an aggregate nested inside it
		// fails parseCheckAggregatesAllowed. The check just passed, so setting true afterwards
		// restores the prior mode.
		parseCheckAggregatesAllowed();
		enableAggregates(false);

		// A PARSE_TYPE_DISTINCT or PARSE_TYPE_UNIQUE token marks the aggregate as distinct. An
		// optional PARSE_TYPE_ALL token is consumed and ignored.
		if (parseOptionalTerm(PARSE_TYPE_DISTINCT) || parseOptionalTerm(PARSE_TYPE_UNIQUE))
			((expAggFunction) functionOp).setDistinct();
		else
			parseOptionalTerm(PARSE_TYPE_ALL);

		operand = parseExpression();
		if(operand == null)
			errorUnexpected("an expression");

		functionOp.addOperand(operand);

		enableAggregates(true);
		return functionOp;

	}

	private void parseCheckAggregatesAllowed() throws dbexcpException
	{
		if (!checkAggregatesEnabled())
			errorUnexpected("scalar function or expression");
	}

	public expInterface parseExtractField() throws dbexcpException
	{
		parseToken tokenValue = parseNextToken();

		int    type = tokenValue.getType();


		if( type != PARSE_TYPE_DAY &&
			type != PARSE_TYPE_HOUR &&
			type != PARSE_TYPE_MINUTE &&
			type != PARSE_TYPE_MONTH &&
			type != PARSE_TYPE_SECOND &&
			type != PARSE_TYPE_YEAR)
		{
			return null;
		}
		else
		{
			// The field token's own type number becomes an INTEGER literal. For example, token
			// type PARSE_TYPE_DAY (52) yields literal 52.
			dtBase baseData = new dtNumber(String.valueOf(tokenValue.getType()));
			baseData.setSQLType(Types.INTEGER);
			return new expLiteral(baseData);
		}
	}



	private collxnVector parseSQLArguments(expRoutine routine)
	throws dbexcpException
	{
		collxnVector explist = new collxnVector();
		int i = 0;
		for(;;)
		{
			// The closing paren is put back for the caller. Separator PARSE_TYPE_COMMA tokens are skipped.
			if(parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
			{
				parseUnwind();
				return explist;
			}
			if(!parseOptionalTerm(PARSE_TYPE_COMMA))
			{
				//Set the expression's method and arguments
				expInterface exp = parseExpression();
				routine.addOperand(exp);
				defParameter myParam = new defParameter();

				myParam.setParameterExpression(exp);

				defDataType type = new defDataType();

				//If I am a literal
				if(exp instanceof expLiteral)
				{
					int ptype = exp.getData().getSQLType();
					type.setType(ptype);
				}
				else if(exp instanceof defColumn)
				{
					//treat the column as the default type
					type.setType(sqlDataTypeConstants.SQLMarker);
				}
				else if(exp instanceof defParameter)
				{
					//treat the parameter as the default type
					type.setType(sqlDataTypeConstants.SQLMarker);
				}
				else if(exp instanceof expMarker)
				{
					//treat the marker as the default type
					type.setType(sqlDataTypeConstants.SQLMarker);
				}
				else if(exp instanceof expSQLFunction)
				{
					//use the function's result type
					type.setType(exp.getData().getSQLType());
				}
				else if(exp instanceof expColumn)
				{
					//treat the column as the default type
					type.setType(sqlDataTypeConstants.SQLMarker);
				}
				else if(exp instanceof expCast)
				{
					//treat the cast as the specified type
					type.setType(((expCast)exp).getTargetType());
				}
				else
					type.setType(sqlDataTypeConstants.SQLMarker);

				myParam.setParameterDataType(type);
				explist.addElement(myParam);
				i++;
			}
		}
	}

	private void processRightParen() throws dbexcpException
	{
		// Boolean-level closing parens are consumed only outside any expression parentheses, and
		// only while that count is positive.
		if (getExpParensCount() == 0)
		{
			while (getBexpParensCount() > 0)
			{
				if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
					incDecBexpParensCount(-1);
				else
					break;
			}
		}
	}

} // End Class
