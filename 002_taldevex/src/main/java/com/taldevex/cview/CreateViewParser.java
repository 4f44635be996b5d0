package com.taldevex.cview;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.parse.parseDDL;
import com.taldevex.select.QueryExpressionParser;
import com.taldevex.session.sessionManager;

public class CreateViewParser extends
	parseDDL {
    private final int maxSize = 32;

	/**
	 * Parses the command.
	 *
	 * @exception dbexcpException Can be thrown by subclasses
	 */
	public void parseCommand() 
		throws dbexcpException 
	{
  	TableReference name = null;

		// create the command object items
  	CreateViewCommand cmd = new CreateViewCommand();
  	setCommand(cmd);

  	// get the table name of the command
  	TableReference tRef = new TableReference();
		parseDDLSchemaObjectName(tRef);

  	// create the table definition object
  	TableDefinition tableDef = new TableDefinition();
  	tableDef.setName(tRef);
		// Definition type 3 marks the table definition as a view.
		tableDef.setDefType(3);

  	// build the object definition identifying the table
  	ColumnDescriptor colDef = new ColumnDescriptor();
  	colDef.setTable(tRef);

    	cmd.setColumnNames(parseColumnList());
		
		// The column list must be followed by token 9 before the query starts.
		requireToken(9);
			
		// create a query expression parser to do all the work
		QueryExpressionParser exParser = new QueryExpressionParser();
 		CompileContext context = getCompileContext();
 		exParser.setCompileContext(context);
    	exParser.setQexpParser(exParser);
    
  	// populate the command with the query expression
    	int start = getPosition();
    	cmd.setQuery(exParser.parseQueryExpression(context));
    	int size = getPosition();
    	int definitionSize = size-start;	

    	// the view text must fit into a page
    	int maxSize = sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize")-165;
		if(definitionSize > maxSize)
	    {
	        Object arg[] = new Object[3];
	        arg[0] = new Integer(definitionSize).toString();
	        arg[1] = new Integer((sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize"))).toString();
			// The error reports the length, the page size and the excess over the limit.
			arg[2] = new Integer(definitionSize-maxSize).toString();
	        throw new dbexcpException(10047, arg);
	    }

		colDef.setDefaultValue(getTextFrom(start));


    	// optional trailing clause choosing the check level
    	String nullableFlag = "N";
    	// Without the optional clause the flag stays "N"; token 115 gives "L", otherwise "C" with
    	// token 286 optional, and tokens 31 and 137 are then required.
    	if (acceptToken(216))
    	{	
            if(acceptToken(115))
            {
              	nullableFlag = "L";
            }
            else
            {
              	acceptToken(286);
              	nullableFlag = "C";
            }
            requireToken(31);
            requireToken(137);
            
    	}

    	colDef.setNullableFlag(nullableFlag);

    // add the definition vectors to the command
    cmd.setTableDefinition(tableDef);
    cmd.setObjectDef(colDef);
    }
}
