/*
 * Gives optimizer components access to an execution context.
 */
package com.taldevex.optmzr;

import com.taldevex.qexp.ExecContext;

public interface Optimizable {
	ExecContext getExecContext();

}
