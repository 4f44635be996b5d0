/*
 * Base wrapper around a constraint definition; the check and foreign-key wrappers pass their
 * narrower definition to it.
 */
package com.taldevex.ref;

import com.taldevex.def.defConstraint;

public class refConstraint {
	private defConstraint m_ConstraintDef;
	private refTable m_TableRef;
	
	public refConstraint(defConstraint constraint)
	{
		m_ConstraintDef = constraint;
	}
	
	public int getConstraintId()
	{
		return 0; // always 0
	}
	
	public defConstraint getRefDefConstraint()
	{
		return m_ConstraintDef;
	}

	public refTable getTableRef()
	{
		return m_TableRef;
	}

}
