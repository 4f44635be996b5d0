package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.parse.parseConstants;
import com.taldevex.tcheck.tcheckChecker;

/**
 * Holds no state; getTypeChecker makes a new one for each use.
 */
public class expRoutineTypeChecker implements tcheckChecker {

    public expRoutineTypeChecker() {
    }

    /**
     * Type check the specific expression.
     * <br>Functions have a data type associated with them since they return a value;
     * procedures do not return any values.
     *
     * @param elem standard or user-defined routine expression object to be type checked
     * @exception dbexcpException thrown when the expression has no referenced routine
     */
    public void typeCheck(Object elem) throws dbexcpException 
    {                
        expRoutine routine = (expRoutine) elem;
        // A routine call that was never bound to a defined routine cannot be typed, so it is
        // refused here.
        if (routine.getRefRoutine() == null) throw new dbexcpException(dbexcpException.dbexcpNotSupported, "function in this syntax");

        expBase base = (expBase) elem;
        
        // Only functions take a result type; a procedure expression keeps whatever data it had.
        if (routine.getRefRoutine().getRoutine().getRoutineType() == parseConstants.PARSE_TYPE_FUNCTION) 
        {
            defDataType dt = routine.getRefRoutine().getReturnDataType();                        
            // An empty value of the return type gives later checks the right kind of data before
            // evaluation.
            base.setData(dtBase.generateDataForSQLDataType(dt.getType()));
            base.setScale(dt.getScale());
            base.setPrecision(dt.getLength());
            base.setDataType(dt.getType());
        }
    }	// typeCheck()

}
