package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.exp.expRoutine;

/**
* Predicate
*
*/
public class optmzrPredicate {

    /**
    * Base expression
    */
    private optmzrExpression m_BaseExpression = null;

    /**
    * Column the predicate applies to
    */
    private expColumn m_Column = null;

    /**
    * Comparison expression
    */
    private expInterface m_ComparisonExpression = null;

    /**
    * Type of predicate
    */
    private int m_Type = 0;

    /**
    * Is predicate used as a comparision predicate?
    */
    private boolean m_AlreadyUsedAsCompPredFlag = false;

    /**
    * Returns the predicates dependent tables
    */
    collxnIEnumerator getDepTablesEnum() {
        // The base expression must be set before this is called, or it throws a
        // NullPointerException.
        return m_BaseExpression.depTables();
    }

    /**
    * Returns the number of predicates dependent tables
    */
    int getNumDepTables() {
        return m_BaseExpression.getNumDepTables();
    }
    
    /**
    * Used to retrieve the base expression
    */
    public expInterface getBaseExpression() {
        return m_BaseExpression.getBaseExpression();
    }

    /**
    * Returns the column id of this predicate's column
    */
    public int getColumnId() {
        // The column must be set before this is called.
        return m_Column.getColumnId();
    }
    
    /**
    * Used to get the comparison expression
    */
    public expInterface getComparisonExpression() {
        return m_ComparisonExpression;
    }

    /**
    * Used to get the predicate type
    */
    int getType() {
        return m_Type;
    }

        /**
    * Used to get the flag
    */
    boolean getAlreadyUsedAsCompPredFlag() {
        return m_AlreadyUsedAsCompPredFlag;
    }
    
    /**
    * Used to set the flag
    */
    void setAlreadyUsedAsCompPredFlag(boolean flag) {
        m_AlreadyUsedAsCompPredFlag = flag;
    }

    /**
    * Used to set the base expression
    */
    void setBaseExpression(optmzrExpression operatorExpression) {
        m_BaseExpression = operatorExpression;
    }

    /**
    * Used to set this predicates column
    */
    void setColumn(expColumn colExp) {
        m_Column = colExp;
    }
    
    /**
    * Used to set the comparison expression
    */
    void setComparisonExpression(expInterface expr) {
        m_ComparisonExpression = expr;
    }

    /**
    * Used to set the predicate type
    */
    void setType(int type) {
        m_Type = type;
    }
    
    /**
    *  Validate the comparison expression by checking none of the terms in the expression involves a column
    *  from the same table.
    *
    */
    boolean validateComparisonExp(expInterface comparisonExp) {
        // Returns false when any column in the comparison expression, including columns nested in
        // operator or routine operands, belongs to the same table as this predicate's column. Any
        // other kind of expression is accepted.
        if (comparisonExp instanceof expColumn) {
               // Tables are compared by refTable equality. m_Column must be set first, or this
               // throws a NullPointerException.
               if (((expColumn)comparisonExp).getColumnRef().getTableRef().equals(
                                  this.m_Column.getColumnRef().getTableRef())) {
                       //not a valid predicate
                       return false;
               }
        } else {
               if (comparisonExp instanceof expOperator) {
                 int numOperands = ((expOperator)comparisonExp).getNumberOfOperands();
                 for (int i = 0; i < numOperands; i++) {
                     // The recursion stops at the first operand that refers to the same table.
                     if (!validateComparisonExp(((expOperator)comparisonExp).getOperand(i))) {
                        return false;
                     }
                 }
                 return true;
               }

               if (comparisonExp instanceof expRoutine) {
                 int numOperands = ((expRoutine)comparisonExp).getNumberOfOperands();
                 for (int i = 0; i < numOperands; i++) {
                     if (!validateComparisonExp(((expRoutine)comparisonExp).getOperand(i))) {
                        return false;
                     }
                 }
                 return true;
               }
               return true;
        }

        return true;
    }
}
