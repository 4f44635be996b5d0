/*
 * Holds the settings for one registered SQL function: its ID, handler factory, argument count,
 * precision and scale indices, and result SQL type. The fields are public, and the two indices
 * have no getter, so callers read them directly.
 */
package com.taldevex.exp;

public class expTableFunction
{
	public int m_FunctionID ;
	public int m_NumberArgs ;
	public expISQLFunctionFactory m_Factory ;
	public int m_PrecisionIndex ;
	public int m_ScaleIndex ;
	public int m_SQLResultType ;

	public expTableFunction(int functionID, expISQLFunctionFactory factory, int numberArgs, int precisionIndex, int scaleIndex, int sqlResultType)
	{
		m_FunctionID = functionID ;
		m_Factory = factory ;
		m_NumberArgs = numberArgs ;
		m_PrecisionIndex = precisionIndex ;
		m_ScaleIndex = scaleIndex ;
		m_SQLResultType = sqlResultType ;
	}

	public int getFunctionID()
	{
		return m_FunctionID ;
	}

	public expISQLFunctionFactory getFactory()
	{
		return m_Factory ;
	}

	public int getNumberArguments()
	{
		return m_NumberArgs ;
	}

	public int getSQLResultType()
	{
		return m_SQLResultType ;
	}
}
