package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expOperatorTypeChecker;

import java.sql.Types;

/**
 * This is the type checker for bexpUnaryBoolean. It sets
 * the type of the node to a dtBoolean. 
 * 
 */
public class bexpUnaryBoolOpTypeChecker extends expOperatorTypeChecker
    implements dtConstants
{
    public void typeCheck(Object objExp) throws dbexcpException 
    {
        // set the output oprand to boolean
        expBase exp = (expBase)objExp;
        // The result is always boolean; the type code set next matches this boolean data object.
        exp.setData(new dtBoolean());
        exp.setDataType(Types.BOOLEAN);
    }

}
