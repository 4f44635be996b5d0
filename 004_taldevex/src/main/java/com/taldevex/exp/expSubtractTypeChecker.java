/*
 * Derives the subtraction result metadata from both operand types via genSubMeta; both operands
 * must be dtNumber.
 */
package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

public class expSubtractTypeChecker extends expBinaryNumericTypeChecker
{
	protected dtInterface generateResultData(dtInterface dt1, dtInterface dt2)
	{
		return dtNumber.genSubMeta((dtNumber)dt1,(dtNumber)dt2) ;
	}
}
