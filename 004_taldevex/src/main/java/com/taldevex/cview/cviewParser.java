package com.taldevex.cview;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.def.defView;
import com.taldevex.parse.parseDDL;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectParser;

/**
 * Parses CREATE VIEW into a cviewCommand, building a helper defTable and a defView that share one
 * table name.
 */
public class cviewParser extends parseDDL 
{   
    private final int TBL_MAX_PAGESIZE = 32;

    //=========================================================================
    // Protected Methods
    //=========================================================================
    
    /**
     * CREATE VIEW parsing entry point into parsing.
	 *
	 * @exception   dbexcpException thrown if unexpected view syntax encountered
	 */
	public void parseCommand() 
		throws dbexcpException
	{
    int startPosition;
    int consumedSize;
    String creationText;

		cviewCommand command = new cviewCommand();
		setCommand(command);

		// CREATE VIEW [<schema>.] <name> [(<col-name> [,...]]) AS <query-exp>

		// parse view table name into creator
        defTableName tableName = new defTableName();
		parseSchemaObjectName(tableName);
        defTable newTableObj = new defTable();
        // The same defTableName object is shared by the helper table and the view, so both carry
        // one name.
        newTableObj.addTableName(tableName);
        newTableObj.addTableType(3);
        // generate 'dummy' defView object from defTable object -- easier to handle
        defView newView = new defView();
        newView.setViewName(tableName);

		// parse column definition list
		collxnVector columnList = parseColumnList();
        command.setViewColumnList(columnList);

		// parse the "AS"
        // term AS, "AS" mandatory term
		parseMandatoryTerm(PARSE_TYPE_AS);

        // Parses the query expression of the derived table.
		selectParser queryBlockUnionParser = new selectParser();
		queryBlockUnionParser.setCompileContext(getCompileContext());
		queryBlockUnionParser.setQexpParser(queryBlockUnionParser);

        // use consumed size to identify PAGESIZE error
		startPosition  = parseGetCurrentPosition();
		qexpQueryTop command_queryTop = 
            queryBlockUnionParser.parseQueryBlockUnion(); 
        command.setViewQueryTop(command_queryTop);   // set view for CREATE VIEW command
		// The consumed length must not exceed the page size less 150; e.g. a page size of 4096
		// allows at most 3946 characters.
		consumedSize = parseGetCurrentPosition() - startPosition;

        // the view text must fit within the page size
        if (consumedSize > 
            dbgaProperties.getPropertiesPageSize() - 150)
        {
            error(dbexcpException.dbexcpViewTextTooLong);
        }

        // derive view text from query expression
        creationText = parseGetConsumedString(startPosition);	
        newView.setViewText(creationText);

        // check for an optional WITH [LOCAL | CASCADED] CHECK OPTION clause
        String checkOption = "N";   // DEFAULT
        // The check option is parsed after the text is captured, so it is not part of the stored
        // view text and is kept separately as "N", "L" or "C".
        if (parseOptionalTerm(PARSE_TYPE_WITH))
        {
            if (parseOptionalTerm(PARSE_TYPE_LOCAL))
                checkOption = "L";
            else
            {
                // Any WITH clause other than LOCAL records "C", whether or not this optional term
                // is present.
                parseOptionalTerm(286);
                checkOption = "C";
            }

            // parse the CHECK OPTION if present
            parseMandatoryTerm(PARSE_TYPE_CHECK);
            parseMandatoryTerm(PARSE_TYPE_OPTION);
        }
        newView.setCheckOption(checkOption);

		// save for define
		command.setNewTable(newTableObj);   // associate helper table
        command.setNewView(newView);

		return;
	}

}
