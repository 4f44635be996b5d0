/*
 * Parses SQL search conditions by recursive descent into bexp trees. parseBoolExp builds OR chains
 * from parseBoolTerm, which builds AND chains from parseBoolFactor, which handles NOT,
 * parenthesised conditions and, last, parseBoolPredicate. Predicates take their value operands
 * from the inherited parseExpression. A shared boolean-parenthesis counter tells each OR and AND
 * loop whether it is still at its own nesting level. Lookahead reads ahead from parser save points
 * and unwinds, so it consumes no tokens.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expLiteral;
import com.taldevex.exp.expParser;
import com.taldevex.exp.expSubQuery;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;

import java.util.Vector;

public abstract class bexpParser extends expParser
{
    /**
     * <p>BNF for this is</p>
     * <code>
     * BoolExp		::= BoolTerm [ OR BoolTerm ]* 
     * BoolTerm		::= BoolFactor [ AND BoolFactor ]*
     * BoolFactor	::= NOT BoolFactor | ( BoolExp ) | BoolPredicate
     * </code>
     */ 
    protected bexpInterface parseBoolExp() throws dbexcpException
    {
        bexpInterface rv;
        // The depth can change while the term is parsed; an OR is then left alone because it
        // belongs to an outer level.
        int parensCnt = getBexpParensCount();
        boolean boolDone = false;

        rv = parseBoolTerm();

        while(boolDone == false)
        {
            if(getBexpParensCount() == parensCnt && 
               parseOptionalTerm(PARSE_TYPE_OR) == true) // OR
            {
                // Left-associative: a OR b OR c becomes Or(Or(a, b), c).
                bexpOr bexpor = new bexpOr();
                bexpor.addOperand(rv);
                bexpor.addOperand(parseBoolTerm());
                rv = bexpor;
            }
            else
                boolDone = true;
        }

        return rv;
    }


    private bexpInterface parseBoolTerm() throws dbexcpException
    {
        bexpInterface rv;
        // Same depth rule as for OR; AND binds tighter because each OR operand is a whole term.
        int parensCnt = getBexpParensCount();
        boolean boolDone = false;

        rv = parseBoolFactor();

        while(boolDone == false)
        {
            if(getBexpParensCount() == parensCnt && 
               parseOptionalTerm(PARSE_TYPE_AND) == true) // AND
            {
                bexpAnd bexpand = new bexpAnd();
                bexpand.addOperand(rv);
                bexpand.addOperand(parseBoolFactor());
                rv = bexpand;
            }
            else
                boolDone = true;
        }

        return rv;
    }

    private bexpInterface parseBoolFactor() throws dbexcpException
    {
        bexpInterface rv;
        /*
        *   with the addition of NOT ( predicate ) logic, the ordering
        *   below is important. It has to make sure to catch 
        *   the not predicate logic before parseBoolPredicate() is called.
        */
        if(parseOptionalTerm(PARSE_TYPE_NOT) == true) { // NOT
            // NOT NOT x recurses twice and applies not() twice to the factor's tree.
            rv = parseBoolFactor();
            rv = rv.not();
        } else if(isBoolParen() && parseOptionalTerm(PARSE_TYPE_LEFTPAREN) == true) { // (
            // ( [ NOT ] Bool Predicate)
            incDecBexpParensCount(1);
            // oldCount is the depth inside this parenthesis; the ")" is consumed and counted down
            // only when the nested parse leaves that depth unchanged.
            int oldCount = getBexpParensCount();
            rv = parseBoolExp();
            if(getBexpParensCount() == oldCount) {
                parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN); // )
                incDecBexpParensCount(-1);
            }
        } else {
            // this has to be last!!!
            rv = parseBoolPredicate();
        }

        return rv;
    }

    /**
     * Looks past the "(" ahead to its ")": when an operator follows, as in (a + 1) * 2 = 4, the
     * parenthesis opens an expression and is left to the expression parser.
     */
    private boolean isBoolParen() throws dbexcpException
    {
        // The save point lets the scan read tokens freely; parseUnwind(start) restores the
        // position before returning.
        parseSavePoint start = parseGetSavePoint();
        int depth = 0;
        int type;
        // The first token read is the "(" itself, so depth starts at 1; the loop stops at its
        // matching ")" or at end of statement. For ( a + ( b ) ) * 2 depth goes 1,1,1,2,1,0.
        do {
            type = parseTerm();
            depth += (type == PARSE_TYPE_LEFTPAREN) ? 1 : (type == PARSE_TYPE_RIGHTPAREN) ? -1 : 0;
        } while(depth > 0 && type != PARSE_TYPE_ENDOFSTATEMENT);
        // The token after the closing parenthesis decides; in the example above it is "*", so the
        // result is false.
        type = parseTerm();
        parseUnwind(start);
        switch(type)
        {
        case PARSE_TYPE_ASTERISK: // *
        case PARSE_TYPE_SOLIDUS: // /
        case PARSE_TYPE_CONCATENATE: // ||
        case PARSE_TYPE_PLUSSIGN: // +
        case PARSE_TYPE_MINUSSIGN: // -
        case PARSE_TYPE_EQUAL: // =
        case PARSE_TYPE_GREATERTHAN: // >
        case PARSE_TYPE_GREATERTHANOREQUAL: // >=
        case PARSE_TYPE_LESSTHAN: // <
        case PARSE_TYPE_LESSTHANOREQUAL: // <=
        case PARSE_TYPE_NOTEQUAL: // <>
        case PARSE_TYPE_LIKE: // LIKE
        case PARSE_TYPE_BETWEEN: // BETWEEN
        case PARSE_TYPE_IN: // IN
        case PARSE_TYPE_IS: // IS
        case PARSE_TYPE_NOT: // NOT
            return false;
        }
        // Any other follower, such as AND, OR or end of statement, means the parenthesis groups a
        // condition: (x = 1) AND y = 2 gives true.
        return true;
    }

    private bexpInterface parseBoolPredicate() throws dbexcpException
    {
        bexpInterface rv = null;
        boolean notFlag = false;
        boolean inFlag = false;
		boolean anyAllFlag = false;
        boolean existsFlag = false;
        boolean notNotFlag = false;
		expInterface operand0 = null;
		
		
        if(parseOptionalTerm(PARSE_TYPE_EXISTS) == true) // EXISTS
        {
            // The EXISTS token is pushed back so the switch below reads it; operand0 stays null.
            parseUnwind();
        }
        else
		{
			operand0 = parseExpression();
		}

        // A NOT after the left operand, as in a NOT LIKE 'x%', is only recorded here and applied
        // after the predicate is built.
        if(parseOptionalTerm(PARSE_TYPE_NOT) == true) {  // NOT LIKE, NOT IN, NOT BETWEEN
            notFlag = true;
		}
        // For plain comparisons only the operator is read here; the right operand is parsed
        // further down.
        switch(parseTerm())
        {
        case PARSE_TYPE_LIKE:      rv = new bexpLike(); break;              // LIKE
        case PARSE_TYPE_EQUAL:      rv = new bexpEquals(); break;            // =
        case PARSE_TYPE_GREATERTHAN:      rv = new bexpGreaterThan(); break;       // >
        case PARSE_TYPE_GREATERTHANOREQUAL:      rv = new bexpGreaterThanOrEquals(); break; // >=
        case PARSE_TYPE_LESSTHAN:      rv = new bexpLessThan(); break;          // <
        case PARSE_TYPE_LESSTHANOREQUAL:      rv = new bexpLessThanOrEquals(); break;  // <=
        case PARSE_TYPE_NOTEQUAL:      rv = new bexpNotEquals(); break;         // <>
        case PARSE_TYPE_BETWEEN: // BETWEEN
            // a BETWEEN 1 AND 5 becomes And(a >= 1, a <= 5), with the same operand0 node in both
            // comparisons; the lower bound must be parsed before the AND keyword.
            rv = new bexpAnd();
            {
                expIOperator lowerBound = new bexpGreaterThanOrEquals();
                lowerBound.addOperand(operand0);
                lowerBound.addOperand(parseExpression());
                expIOperator upperBound = new bexpLessThanOrEquals();
                upperBound.addOperand(operand0);
                parseMandatoryTerm(PARSE_TYPE_AND); // AND
                upperBound.addOperand(parseExpression());
                rv.addOperand(lowerBound);
                rv.addOperand(upperBound);
            }
            break;
        case PARSE_TYPE_EXISTS: // EXISTS
            rv = new bexpExists(); existsFlag = true; 
            parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
            parseMandatoryTerm(PARSE_TYPE_SELECT); // SELECT
            // Both checked tokens are put back so parseExpression sees the whole "( SELECT ..."
            // and returns the subquery node.
            parseUnwind(2);
			// the subquery node 
			{
				expSubQuery subquery = (expSubQuery) parseExpression();
				rv.addOperand(subquery);
				// The subquery may yield any number of rows and is marked as an EXISTS subquery.
				subquery.getQueryBlock().setSingleRowOutputFlag(false);
				subquery.getQueryBlock().setExistsSubqueryFlag(true);
			}
            break;
        case PARSE_TYPE_IS: // IS
            bexpIsNull bexpIn = null;
            if (parseOptionalTerm(PARSE_TYPE_NOT) == true)
            {
			   // The token after IS NOT is accepted when it is NULL or has the string value
			   // compared here.
			   parseToken t = parseNextToken();
			   if ((t.getStringValue().equals("X\'\'")) || (t.getType() == PARSE_TYPE_NULL))
			   {
				   rv = new bexpIsNotNull();
				   rv.addOperand(operand0);
				   rv.addOperand(operand0);
			   }
			   else
			   {
				   // Any other token is pushed back and NULL is then required through
				   // parseMandatoryTerm.
				   parseUnwind();
				   parseMandatoryTerm(PARSE_TYPE_NULL); // NULL
			   }
            }
            else // plain IS NULL
            {
               parseToken t = parseNextToken();
			   if ((t.getStringValue().equals("X\'\'")) || (t.getType() == PARSE_TYPE_NULL))
			   {
					rv = new bexpIsNull();
					rv.addOperand(operand0);
					rv.addOperand(operand0);
			   }
			   else
			   {
				   parseUnwind();
				   parseMandatoryTerm(PARSE_TYPE_NULL); // NULL
			   }
			}
			break;
		case PARSE_TYPE_IN: // IN
			inFlag = true;
			parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
			// IN ( SELECT ... ) is handled by processAnyAllSubquery after the switch.
			if (parseOptionalTerm(PARSE_TYPE_SELECT) == true)
			{
				// Sub-Query!!
				parseUnwind(2);
				rv = new bexpIn();
				anyAllFlag = true;
			}
			else
			{
				// IN-LIST list of values!!!
				rv = new bexpInExp();
				// The list's parenthesis counts as an expression one, so its closing one is not
				// taken for that of an enclosing condition.
				incDecExpParensCount(1);
				// While every list item is a literal, the smallest and largest are tracked. For a
				// IN (3, 7, 5): min and max start at 3; 7 makes max 7; 5 changes neither.
				boolean allIsLiteral = true;
				expInterface minimum = parseExpression();
				if (!(minimum instanceof expLiteral))
					allIsLiteral = false;

				expInterface maximum = minimum;
				// Vector to temporarily hold the operands for bexpInExp
				Vector operandVector = new Vector(20);
				// Slot 0 holds the left operand and the list items follow, so the size is the item
				// count plus one.
				operandVector.addElement(operand0);
				operandVector.addElement(minimum);
				// it is assumed that the data type is comparable
				int numOfOperands = 1;
				while(parseOptionalTerm(PARSE_TYPE_COMMA)==true) { // ,
					expInterface newElem = parseExpression();
					operandVector.addElement(newElem);
					if (allIsLiteral == true)
					{
						if (!(newElem instanceof expLiteral))
							allIsLiteral = false;
						else if (maximum.getData().compareTo(newElem.getData()) <= 0)
						{
							// larger
							maximum = newElem;
						}
						else if (minimum.getData().compareTo(newElem.getData())>0)
						{
							minimum = newElem;
						}
					}
				}
				parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
				// Restores the expression depth raised before the list.
				incDecExpParensCount(-1);
				
				// Copy the expInterface array for rv's handling later
				expInterface[] tempOperandArray = new expInterface[operandVector.size()];
				operandVector.copyInto(tempOperandArray);
				
				// for additional helps to prune expression 
				((bexpInExp)rv).setOperandArray( tempOperandArray );
				((bexpInExp)rv).setNumberOfOperands(operandVector.size());
				
				// if all are expLiteral
				if (allIsLiteral == true)
				{
					// With all literals the result is And(InExp, And(a >= min, a <= max)); for the
					// example above the bounds are 3 and 7.
					expIOperator lessOrEqual = new bexpLessThanOrEquals();
					lessOrEqual.addOperand(operand0);
					lessOrEqual.addOperand(maximum);
					expIOperator moreOrEqual = new bexpGreaterThanOrEquals();
					moreOrEqual.addOperand(operand0);
					moreOrEqual.addOperand(minimum);
					
					expIOperator combined = new bexpAnd();
					combined.addOperand(moreOrEqual);
					combined.addOperand(lessOrEqual);
					
					bexpAnd combined2 = new bexpAnd();
					combined2.addOperand(rv);
					combined2.addOperand(combined);
					
					rv = combined2;
				}
				
			} // end of else - which is in-list!!!
			break;
        // Any other token after the left operand raises a missing-operator error.
        default: error(dbexcpException.dbexcpMissingRelationalOperator);
        }
		
		// do the second operand
		if (anyAllFlag == true)
			processAnyAllSubquery(rv, operand0);
		else if ((!(rv instanceof bexpAnd)) && 
                 (!(rv instanceof bexpIsNull)) && 
                 (!(rv instanceof bexpIsNotNull)) &&
                     (inFlag == false) &&
                     (existsFlag == false))
		{	 
			// Only plain comparisons and LIKE reach here; BETWEEN, literal IN lists, IS [NOT]
			// NULL, IN and EXISTS already have their operands.
			rv.addOperand(operand0);
			expInterface operand1 = parseExpression();
			rv.addOperand(operand1);
		}
		
		// if it's like, check if there's escape following !!!
		if (rv instanceof bexpLike && parseOptionalTerm(PARSE_TYPE_EXCAPE)==true) // ESCAPE
		{
			// The string token is checked, pushed back, then read again so the first character of
			// its value becomes the escape character.
			parseMandatoryTerm( PARSE_TYPE_STRING );
			parseUnwind();
			char escapeChar = parseNextToken().getStringValue().charAt(0);
			((bexpLike)rv).setEscapeChar(escapeChar);
		}					
		
		if (notFlag == true)
		{
			// A postfix NOT is accepted only for BETWEEN or literal IN lists (both And nodes), IN,
			// EXISTS and LIKE; a NOT = 1 raises an error.
			if ((rv instanceof bexpAnd) ||
				(inFlag == true) || existsFlag == true)
				rv = rv.not();
			else if (rv instanceof bexpLike)
			{
				// The escape character is read before not() and copied onto the bexpNotLike it
				// returns.
				char escapeChar = ((bexpLike)rv).getEscapeChar();
				rv = rv.not();
				((bexpNotLike)rv).setEscapeChar(escapeChar);
			}
			else
				error(dbexcpException.dbexcpMissingRelationalOperator);
		}
		if (notNotFlag == true)
			rv = rv.not();
		
        return rv;
    }


	private void processAnyAllSubquery(bexpInterface rv, expInterface operand0) throws dbexcpException
	{
		// The left operand goes first; the subquery is then parsed from the "(" pushed back
		// earlier, is evaluated every time and may return many rows.
		rv.addOperand(operand0);
		// the subquery node 
		{
			expSubQuery subQ = (expSubQuery) parseExpression();
			rv.addOperand(subQ);
			subQ.setEvalAlways(true);
			subQ.getQueryBlock().setSingleRowOutputFlag(false);
		}
	}
}
