package com.taldevex.cview;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableReference;
import com.taldevex.parse.parseDDL;
import com.taldevex.select.SelectParser;
import com.taldevex.session.sessionManager;

public class CreateViewParser extends parseDDL {
	private final int maxIdentifierLength = 32;

	/**
	 * Parses the CREATE VIEW statement and creates a
	 * CreateViewCommand object.
	 * @exception dbexcpException - if a parse error occurs.
	 */
	public void parseCommand() throws dbexcpException {
		CreateViewCommand cmd = new CreateViewCommand();
		buildCreateRequest(cmd);

		TableReference tId = new TableReference();
		// tId is shared by the table definition and the view info, so both see the same name.
		buildDeleteRequest(tId);
		TableDef pt = new TableDef();
		pt.setQualifiedName(tId);
		pt.setTableType(3);

		ColumnDescriptor p = new ColumnDescriptor();
		p.setTable(tId);

		cmd.setColumnNames(readColumnNames());

		expect(9);
		SelectParser sParse = new SelectParser();
		ParseContext context = newParseContext();
		sParse.setParseContext(context);
		sParse.setRootParser(sParse);
		// The query's length is measured in parse positions from start to end.
		int start = currentPosition();
		cmd.setQueryExpression(sParse.parseQueryExpression(context));
		int length = currentPosition() - start;

		// the query expression must fit into a database page,
		// less 165 bytes

		int viewSize =  sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize() - 165;

		if (length > viewSize)
                {
			//view text exceeds the available size, giving
			//size report
			Object[] args = {new Integer(length).toString(),
							 new Integer(sessionManager.getCurrentDatabase().getDatabaseIniParams().getDatabasePageSize()).
							 toString(),
							 new Integer(length - viewSize).toString()};
			throw new dbexcpException(10047, args);
		}

		p.setSize(textFrom(start));

		// check option: "N", "L" or "C"
		String status = "N";
		if (accept(216))
                {
			if (accept(115))
                        {
				status = "L";
			}
			else
                        {
				accept(286);
				status = "C";
			}
			expect(31);
			expect(137);
		}
                
		p.setNullFlag(status);
		cmd.setTableDef(pt);
		cmd.setViewInfo(p);

		cmd = null;
	}
}
