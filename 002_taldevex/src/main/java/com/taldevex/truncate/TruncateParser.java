/*
 * Parses a truncate statement into a TruncateTableCommand. The command is registered first, and
 * then it receives the parsed table reference.
 */
package com.taldevex.truncate;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class TruncateParser
	extends parseDDL
{
	public void parseCommand()
		throws dbexcpException
	{
		expect(187);

		TruncateTableCommand truncateTable = new TruncateTableCommand();
		
		setCommand(truncateTable);
	
		// TRUNCATE TABLE table_name
		truncateTable.setTableRef(parseTableRef());
	}

}
