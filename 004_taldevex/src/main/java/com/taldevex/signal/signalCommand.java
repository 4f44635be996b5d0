/*
 * Raises a user signal. The parser adds message expressions through addMessage, the definer reads
 * them through getMessages to bind routine calls, and execute evaluates them in order. Execute
 * never returns normally: its only outcome is dbexcpUserSignalStatementInvoked carrying the joined
 * message text. getTypeCheckArray exposes the same vector, and releaseResources drops it, so the
 * command cannot run again afterwards.
 */
package com.taldevex.signal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;

public class signalCommand extends commandDMLDQL
{
	public signalCommand() throws dbexcpException
	{
		super();
	}
	
	public void execute() throws dbexcpException
	{
		String			strMessage	= new String();
		collxnIEnumerator	enumExpressions	= m_Expressions.elements();

		while(enumExpressions.hasMoreElements())
		{
			expInterface	exp	= (expInterface)enumExpressions.nextElement();
			exp.evaluate();
			// Each message is taken as its string form, whatever its data type.
			dtBase	d	= (dtBase)exp.getData();
			// Parts are joined with no separator, so messages a and 42 yield a42.
			strMessage = strMessage + d.convertToString();
		}
		Object[] args = { strMessage };
		throw new dbexcpException(dbexcpException.dbexcpUserSignalStatementInvoked, args);
	}
	
	public int getCommandId()
	{
		return(commandConstants.SIGNAL);
	}
	
	public collxnVector getMessages()
	{
		return(m_Expressions);
	}
	
	public void addMessage(expInterface expMsg)
	{
		m_Expressions.addElement(expMsg);
	}
	
	public Object[] getTypeCheckArray()
	{
		Object[] checkArray = new Object[1];
		checkArray[0] = m_Expressions;
		return(checkArray);
	}
	
	public void releaseResources()
	{
		m_Expressions = null;
	}

	private collxnVector	m_Expressions = new collxnVector();
} // signalCommand
