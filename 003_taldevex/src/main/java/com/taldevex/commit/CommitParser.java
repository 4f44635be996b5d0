/*
 * Parses a commit statement by installing a new CommitCommand and then accepting token code 217.
 */
package com.taldevex.commit;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class CommitParser extends parseDDL
{


	public CommitParser()
	{
	}


	public void parseCommand()
		throws dbexcpException
	{
		setCommand(new CommitCommand());
		accept( 217 );
	}

}
