/*
 * Builds the result metadata for a multiplication from its two operand numbers.
 */
package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

/**
 * The multiply type checker.
 */
public class expMultiplyTypeChecker
	extends expBinaryNumericTypeChecker {

	protected dtInterface generateResultData(dtInterface dtLeft, dtInterface dtRight) {
		// Both operands must be dtNumber, or the casts throw.
		return dtNumber.genMulMeta((dtNumber)dtLeft,(dtNumber)dtRight);
	}
}
