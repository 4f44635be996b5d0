/*
 * Extends RowSet with indexed and enumerated access to an ordered expression list, a reset pass
 * over those expressions, and a finish step that implementations use to close what they hold.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.set.RowSet;

public interface ExecContext extends RowSet
{
	public abstract void resetExpressions()
		throws dbexcpException;

	public abstract collxnIEnumerator expressionEnumerator();
	
	public abstract collxnVector getExpressions();
	
	public abstract int expressionCount();
	
	public abstract Expression getExpression(int index);

	public void finish()
		throws dbexcpException;
}
