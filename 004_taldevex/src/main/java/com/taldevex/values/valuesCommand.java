package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;

/**
 * Represents a command Object of type VALUES
 */
public class valuesCommand extends commandDMLDQL {

    /**************************************************
     * Data Members:
     **************************************************/
    private collxnVector m_Expressions;

    /**************************************************
     * Public Methods
     **************************************************/
    
    /**
     * Constructor.
     */
    public valuesCommand() throws dbexcpException {
        // The vector starts empty, so execute() on a command with no expressions evaluates
        // nothing.
        super();
        m_Expressions = new collxnVector();
    }

    /**
     * Adds an expression to the expressions collxnVector
     * @param expression the expression object to be added
     */
    public void addExpression(expInterface expression) {
        m_Expressions.addElement(expression);
    }

    /**
     * Executes the VALUES clause.
     */
    public void execute() throws dbexcpException {
        expInterface expression;
        collxnIEnumerator elements = m_Expressions.elements();
        while (elements.hasMoreElements()) {
            // Expressions are evaluated in insertion order and their results are discarded. The
            // first exception ends the loop, so the expressions after it are never evaluated.
            expression = (expInterface) elements.nextElement();
            //if there's an exception, throw it
            expression.evaluate();
        }
    }

    /**
     * Return the associated command Id
     */
    public int getCommandId() {
        return commandConstants.VALUES;
    }

    /**
     * Returns this commands list of expressions
     */
    public collxnVector getExpressions() {
        return m_Expressions;
    }

    /**
     * Do the type check
     * return an object array of one object:
     *          index 0 - the Expression collection
     */
    public Object[] getTypeCheckArray() {
        // Index 0 holds the command's own vector, so changes made through the array affect this
        // command.
        return new Object[] {  m_Expressions,};
    }

    /**
     * Gets called when the command is finished and releases resources.
     */
    public void releaseResources() {
        // After this call, execute() and addExpression() throw NullPointerException and
        // getExpressions() returns null.
        m_Expressions = null;
    }
}
