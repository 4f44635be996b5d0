/*
 * Read-side wrapper over a routine definition: argument count, parameter, cast and return lists,
 * external name and parameter style all come from the wrapped defRoutine, which setRoutine can
 * swap.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.parse.parseConstants;

public class refRoutine
{
	private defRoutine m_Routine;

	public refRoutine(defRoutine routine)
	{
		m_Routine = routine;
	}

	public collxnIEnumerator getCastList()
	{
		return m_Routine.getCastsList();
	}

	public String getExternalName()
	{
		return m_Routine.getExternalName().getStringValue();
	}

	public int getNumberOfArguments()
	{
		return m_Routine.getParameterCount();
	}

	public collxnIEnumerator getParameterList()
	{
		return m_Routine.getParameterList();
	}

	public int getParameterStyle()
	{
		return m_Routine.getParameterStyle();
	}

	public collxnIEnumerator getReturnList()
	{
		return m_Routine.getReturnsList();
	}
	
	/**
	 * Parameters are numbered from 1; modes PARSE_TYPE_OUT and PARSE_TYPE_INOUT count as output.
	 */
	public boolean isOutParameter(int paramNumber)
	{
		// Converts the 1-based number to the vector's 0-based index, so parameter 1 is element 0.
		defParameter p = (defParameter) getRoutine().getParameters().elementAt(
			paramNumber - 1);

		// Modes PARSE_TYPE_OUT and PARSE_TYPE_INOUT count as output, and every other mode returns
		// false.
		if ((p.getParameterMode() == parseConstants.PARSE_TYPE_OUT) ||
			(p.getParameterMode() == parseConstants.PARSE_TYPE_INOUT))
		{
			return true;
		}
		else
		{
			return false;
		}
		
		
	}
	
	public defDataType getReturnDataType()
	throws dbexcpException
	{
		// Only the first element of the returns list is read, and its data type is returned.
		defParameter p = (defParameter) getReturnList().nextElement();
		return p.getParameterDataType();
	}
	/*
	 * Return the defRoutine
	 */
	public defRoutine getRoutine()
	{		
		return m_Routine ;
    }
    
    /*
	 * Set the defRoutine
	 */
	public void setRoutine(defRoutine routine)
	{		
		m_Routine = routine;
    }	
    
    public String toString()
    {
    	// Builds the external name, the return type and one line per parameter; a dbexcpException
    	// along the way makes the result the exception's own string instead.
    	String s = "";
		
		try
		{
		
			s += getExternalName() + "\n";
			s += "Returns: " + getReturnDataType() + "\n";
			collxnIEnumerator e = getParameterList();
			while (e.hasMoreElements())
			{
				s += "Param: " + ((defParameter)e.nextElement()).toString() + "\n";
			}
		
			return s;
		}
		catch (dbexcpException e)
		{
				
			return e.toString();
		}
    }
}
