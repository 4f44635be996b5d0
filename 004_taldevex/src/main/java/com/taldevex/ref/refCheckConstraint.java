/*
 * Wraps a check-constraint definition with its search condition, which the one-argument
 * constructor starts as an empty commandWhere, and hands that condition on as the only object for
 * type checking.
 */
package com.taldevex.ref;

import com.taldevex.command.commandWhere;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.tcheck.tcheckContainerArray;

public class refCheckConstraint extends refConstraint implements tcheckContainerArray
{
	private defCheckConstraint m_CheckConstraint;
	private commandWhere m_SearchCondition;

	public refCheckConstraint(defCheckConstraint constraint)
	{
		super(constraint);
		m_CheckConstraint = constraint;
		m_SearchCondition = new commandWhere();
	}

	
	public refCheckConstraint(defCheckConstraint constraint, commandWhere searchCondition)
	{
		super(constraint);
		m_CheckConstraint = constraint;
		m_SearchCondition = searchCondition;
	}

	public commandWhere getSearchCondition()
	{
		return m_SearchCondition;
	}


	public Object[] getTypeCheckArray() {

		return new Object[] {m_SearchCondition};
	}
}
