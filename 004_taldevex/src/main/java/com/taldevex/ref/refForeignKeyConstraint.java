/*
 * Keeps the foreign-key definition both in the base class and under its own type, so callers get
 * it without a cast.
 */
package com.taldevex.ref;

import com.taldevex.def.defForeignKeyConstraint;

public class refForeignKeyConstraint extends refConstraint
{
	private defForeignKeyConstraint m_ForeignKey; 
	
	public refForeignKeyConstraint(defForeignKeyConstraint fkey)
	{
		super(fkey);
		m_ForeignKey = fkey;
	}
	
	public defForeignKeyConstraint getRefForeignKeyConstraint()
	{
		return m_ForeignKey;
	}

}
