/*
 * Holds a check constraint as a list of condition nodes, kept free of AndNode entries so that each
 * element is one conjunct. getKind reports 5, which isKeyType in ConstraintSpec does not count as
 * a key kind.
 */
package com.taldevex.def;

import com.taldevex.bexp.AndNode;
import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class CheckConstraint extends ConstraintSpec {

    private collxnVector expressions = new collxnVector();
    private String           description  = new String();

    public final int getKind() { return 5; }

    public String getDescription() { return description; }

    /**
     * getExpressions 
     *
     * @return collxnVector
     */

    public collxnVector getExpressions() {
    
        return expressions;
    
    }

    /**
     * addExpression 
     *
     * @param expression the expression
     */

    public void addExpression(ConditionNode expression) throws dbexcpException {
    
        // The new node is appended first, so even a lone AndNode argument ends up split into its
        // operands by the loop below.
        expressions.addElement(expression);

        boolean more = false;

        // Each pass finds one AndNode, appends its two operands, removes it and restarts with a
        // fresh enumerator. For example, adding a AND (b AND c) gives [a, b AND c], then [a, b,
        // c], and the next pass finds none and stops.
        do {
        
            more = false;
        
            collxnIEnumerator enumeration = expressions.elements();

            while (enumeration.hasMoreElements()) {

                Object argument = enumeration.nextElement();
            
                if (!(argument instanceof AndNode)) { continue; }
        
                more = true;

                expressions.addElement(((AndNode)argument).getOperand(0));
                expressions.addElement(((AndNode)argument).getOperand(1));
            
                expressions.removeElement(argument);
            
                break;
            
            }            

        }
        while (more);

    }

    /**
     * setDescription 
     *
     * @param description the description
     */

    public void setDescription(String description) {
    
        this.description = description;
    
    }

}
