package com.taldevex.jdbc;

import com.taldevex.api.apiBindParameter;

import java.sql.SQLException;

/**
 * How to set a bind parameter. This method has positional logic so called out
 * separately from the Vector class.
 *
 */
class BindVector extends java.util.Vector
{
	public void setBind(apiBindParameter BP) throws SQLException
	{
		// Only negative positions are rejected, so position 0 passes this check even though the
		// message mentions zero.
		if (BP.getPosition() < 0)
		{
			throw new SQLException("Bind parameter position must not be 0 (zero)",
								   "ZG000",
								   25000);
		}

		boolean found = false;
		int index = 0;
		// Linear scan keeps at most one entry per position; a later bind at the same position
		// replaces the earlier one in its slot, keeping the original order.
		java.util.Enumeration e = elements();
		while (e.hasMoreElements() == true)
		{
			apiBindParameter param = (apiBindParameter)e.nextElement();
			if (param.getPosition() == BP.getPosition())
			{
				// Replace the parameter already bound at this position
				setElementAt(BP, index);
				found = true;
				break;
			}
			index++;
		}

		if (found == false)
		{
			// New positions are appended, so element order follows first-bind order, not position
			// order.
			addElement(BP);
		}
	}
}
