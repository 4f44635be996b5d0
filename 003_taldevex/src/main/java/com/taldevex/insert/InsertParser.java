/*
 * Parses an insert. It creates and attaches an InsertCommand, requires token 105, then sets the
 * table reference and the column list. The parsed query source is stored as both the source and
 * the context.
 */
package com.taldevex.insert;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.QueryExpression;

public class InsertParser extends parseDMLDQL
{
	public InsertParser ()
	{
	}

	public void parseCommand () throws dbexcpException
	{
		initParser (this);

		InsertCommand rc = new com.taldevex.insert.InsertCommand ();

		attachCommand (rc);

		expectToken (105);

		rc.setTableRef (parseTableInfo ());

		rc.setRows (parseColumnList ());

		QueryExpression queryBlock = parseQuerySource ();
		rc.setQuerySource (queryBlock);
		rc.setContext2 (queryBlock);
	}
}
