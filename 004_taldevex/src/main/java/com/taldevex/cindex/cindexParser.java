package com.taldevex.cindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 *
 * CINDEX PARSER
 *
 * This class includes all the parsing methods required for a create index  
 * statement and constructs a command tree for the create index statement. 
 * This class will build only a Btree index
 *
*/

public class cindexParser extends parseDDL implements cindexConstants {

	// Maximum Page Size for Index Pages in Kb

	private final int IX_MAX_PAGESIZE = 32;


	// Method To Parse a Create Index.

	public void parseCommand() throws dbexcpException {

		// cindex -- Creational Index Command Object
		cindexCommand cmd = new cindexCommand();				

		// Set It in the Parse.
		setCommand(cmd);
		
		// by default duplicates are allowed
		cmd.setIndexType(cindexConstants.CINDEX_DUPLICATES_ALLOWED);

		// Unwinds the token just read so optional UNIQUE or PRIMARY can be matched next.
		parseUnwind();

		// See if it is unique or primary index
		if(parseOptionalTerm(PARSE_TYPE_UNIQUE)) {			// UNIQUE
			cmd.setIndexType(cindexConstants.CINDEX_UNIQUE);
		} else if(parseOptionalTerm(PARSE_TYPE_PRIMARY)) {		// PRIMARY
			cmd.setIndexType(cindexConstants.CINDEX_PRIMARY);
		} else {	// normal index
			// Flow to Here Implies it is a Normal B-Tree 
			cmd.setIndexOrgType(cindexConstants.CINDEX_BTREE);
		}
		
		// Parse The Index Keyword.

		parseMandatoryTerm(PARSE_TYPE_INDEX);

		// Now Parse the Name.

		cmd.setIndexName(parseSchemaObjectName());

		// Now It is Sure that an "ON" Follows.

		parseMandatoryTerm(PARSE_TYPE_ON);

		// Now The Table Name.

		cmd.setTable(parseTableReference());

		// Now an open bracket and then expressions.

		parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);

		// Now We Parse All The Expressions.

		do {

			// Parse an expression From the Default Grammer.

			cindexColumn col = new cindexColumn(parseColumnExpression());
	
			cmd.addColumn(col);
		
			// Now Parse for an Asc or Desc.

			switch(parseTerm()) {

				case PARSE_TYPE_ASC:	// ASC
	
					col.setSortType(cindexConstants.CINDEX_ASCENDING);
					break;

				case PARSE_TYPE_DESC:	// DESC

					col.setSortType(cindexConstants.CINDEX_DESCENDING);
					break;

				// With no ASC or DESC the token belongs to what follows, so it is unwound and the
				// column defaults to ascending.
				default:

					col.setSortType(cindexConstants.CINDEX_ASCENDING);
					parseUnwind();
					break;
			}
		}
		while(parseOptionalTerm(PARSE_TYPE_COMMA));		// comma

		// Now for a close bracket.

		parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);

		// optional page size clause
		if(parseOptionalTerm(PARSE_TYPE_INDEX)) {
			parseMandatoryTerm(PARSE_TYPE_PAGESIZE);
			int pagesize = parsePageSize();

			// Bytes become whole Kb by integer division, so 33000 gives 32 and passes, while 33792
			// gives 33 and is rejected.
			pagesize /= 1024;	// convert to Kb

			if(pagesize > IX_MAX_PAGESIZE) {
				throw new dbexcpException(dbexcpException.dbexcpTblPageSizeTooLarge,
						new Integer(pagesize).toString());
			}
			cmd.setIndexPageSize(pagesize);
		}

	}	// parseCommand
}
