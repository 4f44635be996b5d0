/*
 * Holds a list of expressions. Execution evaluates each one in order, joins their string values
 * into one message and raises error 25014 with it, so it never completes normally. The parser adds
 * the items, and SignalExecutor checks them before execution.
 */
package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ParameterizedQuery;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.exp.Expression;

public class SignalCommand
extends ParameterizedQuery {
    private collxnVector items = new collxnVector();

    public SignalCommand() throws dbexcpException {
        super();
    }

    public void execute() throws dbexcpException {
        String message = new String();
        collxnIEnumerator enumerator = this.items.elements();
        while (enumerator.hasMoreElements()) {
            Expression expression = (Expression)enumerator.nextElement();
            expression.evaluate();
            // Each value must be a StringDataValue. Items "a" and "b" give the message "ab", and
            // no items give an empty message.
            DataValue dataValue = (StringDataValue)expression.getValue();
            message = new StringBuffer().append(message).append(dataValue.getString()).toString();
        }
        // Signalling always ends with an error carrying the concatenated values
        throw new dbexcpException(25014, new Object[]{message});
    }

    public int getCommandId() {
        return 29;
    }

    public collxnVector getItems() {
        return this.items;
    }

    public void addItem(Expression expression) {
        this.items.addElement(expression);
    }

    public Object[] toArray() {
        return new Object[]{this.items};
    }

    /**
     * Drops the item list, after which getItems returns null, so this belongs after the last
     * execute.
     */
    public void finish() {
        this.items = null;
    }
}
