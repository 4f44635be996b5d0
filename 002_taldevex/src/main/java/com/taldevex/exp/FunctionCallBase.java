/*
 * Type checks for function calls: each path collects the call's arguments, evaluates them and
 * stores the result with the call's return type. visit evaluates directly. checkTypeAndExecute
 * first rejects certain first-argument sql types. checkIrAndExecute first requires a ColumnType
 * first argument and then continues into checkTypeAndExecute.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
 * base class for function type checks: evaluates the function
 * on its arguments and sets the result value
 */
public class FunctionCallBase extends ExpressionBase implements dbexcpConstants {

    public void visit(Object src) throws dbexcpException {
        evaluateVector(src);
    }

    /**
     * check the type of the first argument: sql types
     * 17, 18, 30, 31, 40 and 41 are rejected
     */
    protected void checkTypeAndExecute(Object src) throws dbexcpException {
        //get type of first argument
        FunctionCall call = (FunctionCall)src;
        // Operand 0 must exist and have a value.
        DataValue arg0 = call.getOperand(0).getValue();
        int type = arg0.getSqlType();
        switch(type) {
            case 17:
            case 18:
            case 30:
            case 31:
            case 40:
            case 41:
                 // Each listed type throws 78002 before any evaluation.
                 throw new dbexcpException(78002);
            default:
        }
        evaluateVector(src);
    }

    protected void checkIrAndExecute(Object src) throws dbexcpException {
        FunctionCall call = (FunctionCall)src;
        if (!(call.getOperand(0).getValue() instanceof ColumnType))
            throw new dbexcpException(78002);
        checkTypeAndExecute(src);
    }

    public void evaluateVector(Object src) throws dbexcpException {
        // The check paths cast src to both FunctionCall and FunctionCallContext, so src must
        // implement both.
        FunctionCallContext call = (FunctionCallContext)src;
        int numberArgs = call.getArgCount();
        collxnVector args = new collxnVector();
        for (int x = 0; x < numberArgs; x++) {
            args.addElement(call.getArgument(x));
        }
        DataValue result = call.evaluate(args);
        // The call's return type overrides the type produced by evaluate.
        result.setSqlType(call.getReturnType());
        call.setValue(result);
    }
}
