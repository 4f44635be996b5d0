package com.taldevex.asert;

/**
 * Checks conditions and reacts to failures according to the failure-handling mode fixed at
 * construction.
 */
public class asertObj implements asertConstants
{
	private int m_FailureHandling;

	public asertObj(int FailureHandling)
	{
		m_FailureHandling = FailureHandling;
	}

	/**
	* Causes the assertion to fail if the first argument is false. If the
	* second argument is non-null, its value is appended to the message
	* of the Error that's thrown.
	*
	* @param condition Must be true
	* @param message Optional explanatory message.
	* @exception Error If assertion fails and failure handling is assertThrowErrorOnFailure.
	*/
	public void asert(boolean condition, String message)
	{
		if (!condition)
		{
			assertionFailed(message);
		}
	}

	/**
	* Causes the assertion to fail if the argument is false.
	*
	* @param condition Must be true
	* @exception Error If assertion fails and failure handling is assertThrowErrorOnFailure.
	*/
	public void asert(boolean condition)
	{
		asert(condition, null);
	}

	/**
	* Assertion failed.
	*/
	private void assertionFailed(String message)
	{
		String output = new String("Assertion failed");

		// A null message gives just "Assertion failed"; otherwise the text becomes "Assertion
		// failed: <message>".
		if (message != null)
		{
			output = output + ": " + message;
		}

		// Any mode other than assertThrowErrorOnFailure returns without action.
		switch (m_FailureHandling)
		{
			case assertThrowErrorOnFailure:
				throw new Error(output);
			default:
				break;
		}
	}

}
