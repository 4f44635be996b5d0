/*
 * Builds the division result metadata by passing both operands, cast to dtNumber, to
 * dtNumber.genDivMeta; a non-numeric operand fails that cast.
 */
package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

/**
 *	Create the target data for the divide operator.
 *
 */
public class expDivideTypeChecker extends expBinaryNumericTypeChecker
{

    protected dtInterface generateResultData(dtInterface left, 
                                                dtInterface right)
    {
        return dtNumber.genDivMeta((dtNumber)left, (dtNumber)right);
    }

}
