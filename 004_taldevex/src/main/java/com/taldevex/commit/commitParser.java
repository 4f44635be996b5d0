package com.taldevex.commit;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

public class commitParser extends parseDDL {

	public void parseCommand() throws dbexcpException {

		setCommand(new commitCommand());
		// The optional trailing keyword, token PARSE_TYPE_WORK, is consumed if present.
		parseOptionalTerm(PARSE_TYPE_WORK);
	}
}
