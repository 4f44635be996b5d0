/*
 * Stands in for a call parameter: it holds a SqlTypeInfo that callers fill with type details, and
 * a resolved flag that changes only through setResolved.
 */
package com.taldevex.exp;

import com.taldevex.api.SqlTypeInfo;
import com.taldevex.datatype.DataValue2;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;

/**
 * Placeholder expression for a parameter, carrying its type information.
 */

public class ParameterSlot extends AbstractExpression implements Deferrable
{
	private boolean
		resolved = false;

	private SqlTypeInfo
		state = null;

	public ParameterSlot()
	{
		state = new SqlTypeInfo();
	}

	public void execute()
	{}

	/**
	 * Takes both its value and its type code from val, so val must not be null.
	 */
	public ParameterSlot(DataValue2 val)
	{
		setValue(val);
		setType(val.getTypeCode());
		state = new SqlTypeInfo();
	}

	public boolean isValid()
	{
		return true;
	}

	public boolean isResolved() {
		return resolved;
	}

	public SqlTypeInfo getState() {
		return state;
	}

	public void setResolved(boolean r) {
		resolved = r;
	}

	public TypeChecker createTypeChecker() {
		return new NoOpVerifier();
	}
}
