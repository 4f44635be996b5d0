/*
 * Checks boolean conditions against a failure-handling mode fixed at construction. On a false
 * condition it builds an "Assertion failed" message, with the caller's text appended when given.
 * In the throw mode it raises a java.lang.Error carrying that message; in the other modes it
 * returns normally.
 */
package com.taldevex.assert_;

public class assertObj implements assertConstants
{
	private int m_FailureHandling;

	public assertObj(int failureHandling)
	{
		m_FailureHandling = failureHandling;
	}

	public void assert_(boolean assertionTruth, String failureMessage)
	{
		if(!assertionTruth)
		{
			assertionFailed(failureMessage);
		}

	}

	public void assert__2(boolean assertionTruth)
	{
		// With a null message, the text stays "Assertion failed" with no ": " suffix.
		assert_(assertionTruth, null);
	}

	// private
	private void assertionFailed(String failureMessage)
	{
		String errorMessage = new String("Assertion failed");
		if(failureMessage != null)
		{
			errorMessage += ": " + failureMessage;
		}
		// A mode outside the three constants falls to default and returns, as in the ignore mode.
		switch(m_FailureHandling)
		{
			case assertIgnoreFailure:
				break;

			case assertPrintErrorOnFailure:
				break;

			case assertThrowErrorOnFailure:
				throw new Error(errorMessage);

			default:
				break;
		}
	}
}
