package com.taldevex.bexp;

import com.taldevex.cast.castClobToString;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expBinaryOperator;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.tcheck.tcheckChecker;

import java.text.Collator;
import java.util.Locale;

/**
 * Comparison operators are the "=", "<>", "<", ">", "<=",  and ">=" operators. 
 *
 */
public abstract class bexpPredicate extends expBinaryOperator 
    implements bexpInterface, bexpConstants, dtConstants
{
    /**
     * One stateless checker is shared by all comparison predicates.
     */
    static private tcheckChecker m_TypeChecker = new bexpPredicateTypeChecker();

    /* *************************************************************************
     *  Parse interface routines 
     */

    /**
     * Get the relational operator of this predicate.
     */
    public abstract int getRelationalOperator();

    /**
     *  Get the compliment operator.
     */
    public abstract int getComplimentOperator();
    


    /* *************************************************************************
     * Type checker and tree-display routine overrides
     */


    public tcheckChecker getTypeChecker() {
        return m_TypeChecker;
    }

    public String toString() {
        return BEXP_PREDICATE_STRINGS[getRelationalOperator()] + super.toString();
    }


    /**
     * Evaluate method for a predicate
     */
    protected void evaluateOperator() throws dbexcpException {
        dtInterface dt1 = getOperand(0).getData();
        dtInterface dt2 = getOperand(1).getData();
		dtBoolean dtb = (dtBoolean)getData();

		// A NULL on either side makes the comparison unknown, so the result is NULL, not false.
		if ((dt1.isNull()) || (dt2.isNull()))
        {
            dtb.setNull(true);
            return;
        }

		// if the data type is String 
		if ((dt1 instanceof dtString) && (dt2 instanceof dtString))
		{
			// For string comparisons the collator comes from the first column found, checked in
			// this order: a direct column on the left, then on the right, then a column under a
			// CLOB-to-string cast on the left, then on the right.
			expColumn col = null;
			expInterface op0 = null;
			if (getOperand(0) instanceof expColumn)
			{
				col = (expColumn) getOperand(0);
				op0 = col;
			}
			else if (getOperand(1) instanceof expColumn)
			{
				col = (expColumn) getOperand(1);
				op0 = col;
			}
			else if (getOperand(0) instanceof castClobToString)
			{
			   if (((castClobToString)getOperand(0)).getSourceExpression() instanceof expColumn)
			   {
				  col = (expColumn)((castClobToString)getOperand(0)).getSourceExpression();
				  op0 = getOperand(0);
			   }
			}
			else if (getOperand(1) instanceof castClobToString)
			{
			   if (((castClobToString)getOperand(1)).getSourceExpression() instanceof expColumn)
			   {
				  col = (expColumn)((castClobToString)getOperand(1)).getSourceExpression();
				  op0 = getOperand(1);
			   }
			}
			   
			// compare using the collation of the column's table locale
			if (col != null)
			{
				// The collator is set on the buffer of op0, which is the column itself or the cast
				// that wraps it; without a table locale the default comparison is used.
				Locale loc = col.getColumnRef().getTableRef().getTableDef().getLocale();
				Collator collator = null;
				if (loc != null)
					collator = Collator.getInstance(loc);
				if (collator != null)
					op0.getData().getBufferRange().setCollator(collator);
			}
		}
        dtb.setBooleanValue( getBooleanResults(dt1.compareTo(dt2)) );
        return;
    }

    /**
     * Helper routine to convert a dt integer comparison result into a 
     * boolean true/false for different operator types
     *
     * @param compareResult is not a boolean but a dt compare result
     */
    protected abstract boolean getBooleanResults(int compareResult);


    /* *************************************************************************
     *  De Morgan's rule for expressions 
     *       
     *  Methods that create !x for computing x.not()
     */

    /**
     *  A predicate NOT method that which returns a new predicate that is the 
     *  complement of itself.
     */ 
    public abstract bexpInterface not() throws dbexcpException;


    /**
     * Creates a new predicate of type newBexp and appends all operand 
     * from itself.
     *
     * @return a new predicate of type newBexp
     */
    protected bexpInterface generateNot(bexpPredicate newBexp) 
        throws dbexcpException
    {
        // The complement shares this node's result data object and its operands; they are not
        // copied.
        newBexp.setData(getData());
        newBexp.setCorrelationName( getCorrNameToken() );
        // set the children of root
        collxnIEnumerator iterChild = elements();
        while( iterChild.hasMoreElements() ) {
            newBexp.addOperand( (expInterface) iterChild.nextElement() );
        }

        return newBexp;
    }

    /**
     *  Creates a bexpNot above the current predicate. 
     */ 
    protected bexpInterface addNot() throws dbexcpException
    {
        // Used when no complementary operator exists; the predicate is wrapped in a NOT node
        // instead.
        bexpNot newBexp = new bexpNot();
        newBexp.addOperand(this);
        return newBexp;
    }
}
