package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpValues;

/**
 * Parse a VALUES command
 */
public class valuesParser extends parseDMLDQL {

    /**************************************************
     * Public Methods
     **************************************************/
    
    /**
     * Parse the command stream and collect the VALUES expressions
     * into a new valuesCommand.
     */ 
    public void parseCommand()
                throws dbexcpException {

        //create a collxnVector of expressions
        valuesCommand cmd = new valuesCommand();
        // The command is registered before parsing starts. It is filled only after the whole
        // VALUES clause has parsed.
        setCommand(cmd);
        parseUnwind();
        // parseValuesClause must return a qexpValues here, otherwise the cast throws
        // ClassCastException.
        qexpValues qv = (qexpValues) parseValuesClause();
        collxnIEnumerator ieExp = qv.expressions();
        // Expressions keep their order in the clause, which is also the order execute() evaluates
        // them in.
        while(ieExp.hasMoreElements()) {
            expInterface exp = (expInterface)ieExp.nextElement();
            cmd.addExpression(exp);
        }

    }

}
