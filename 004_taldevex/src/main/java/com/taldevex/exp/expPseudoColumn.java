package com.taldevex.exp;

import com.taldevex.def.defColumnName;

/**
 This class represents a pseudo column
 */

public class expPseudoColumn extends expColumn
{
	/**
	 * Adds no behavior to expColumn. Both constructors delegate to the superclass.
	 */
	public expPseudoColumn(defColumnName columnName)
	{
		super(columnName);
	}

	public expPseudoColumn()
	{
	}
	
}
