/*
 * Defines only the query top that snapshotParser builds, through defineQueryBlockUnion; the
 * command's query expression must be a qexpQueryTop for the cast.
 */
package com.taldevex.snapshot;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectDefiner;

public class snapshotDefiner extends selectDefiner
{
	public void define(compileContext context) throws dbexcpException
	{
		defineQueryBlockUnion(
				context,
				(qexpQueryTop)((snapshotCommand)context.getCommand()).getQueryExp());
	}
}
