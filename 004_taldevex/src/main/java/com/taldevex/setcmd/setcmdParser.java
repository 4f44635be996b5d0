package com.taldevex.setcmd;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.ref.refTable;

/*
 * SET Parser
 *
 */

public class setcmdParser extends parseDMLDQL {

         /**
          * The first term picks the option: PARSE_TYPE_PLANONLY sets 1, PARSE_TYPE_INDEXONLY sets 6, PARSE_TYPE_DATALOG sets 2 with a table, and
          * PARSE_TYPE_PATH sets 5 with a path.
          */
         public void parseCommand()
                         throws dbexcpException {

	      // create the command
              setcmdCommand command = new setcmdCommand ();

              // set this command
              setCommand (command);

              // token unwinding code
              parseUnwind ();

              // the on/off value of the option
              Boolean option = null;

              switch (parseTerm())
              {
              		case PARSE_TYPE_PLANONLY :
		                // return boolean on/off
                    if ((option = parseOnOff()) == null)
                    {
                      return;
                    }

                    // set the option into the command
                    command.setSetOption(1);
                    command.setOptionValue(option);
	    	      	    break;

           		case PARSE_TYPE_INDEXONLY :
              		// return boolean on/off
              		if ((option = parseOnOff()) == null)
              		{
                		return;
              		}

              		// set the option into the command
              		command.setSetOption(6);
              		command.setOptionValue(option);
              		break;

           		case PARSE_TYPE_DATALOG :
                  // return boolean on/off
                  if ((option = parseOnOff()) == null)
                  {
                    return;
                  }

                  // mandatory terms before the table reference
                  parseMandatoryTerm(PARSE_TYPE_FOR);

                  // After ON/OFF, terms PARSE_TYPE_FOR and PARSE_TYPE_TABLE must both appear before the table reference.
                  parseMandatoryTerm(PARSE_TYPE_TABLE);

                  // set the option into the command
                  command.setSetOption(2);
                  command.setOptionValue(option);

                  // Get the table reference
                  refTable table = parseTableReference();

                  // set the table
                  command.setTable(table);
                  break;

           		case PARSE_TYPE_PATH :
              	  // get the schema path
              		collxnVector schemaPath = parseSchemaPath();

              		// set the schema path
              		command.setSchemaPath(schemaPath);

              		// set the option
              		command.setSetOption(5);
              		break;

           		// Any other term leaves the option at 0, which execute ignores.
           		default :
              		break;
              }
	}

	// This parses on/off
	// this routine returns the boolean value based on the on/off that is parsed
	private Boolean parseOnOff ()
		throws dbexcpException
	{
		// create a on object
		Boolean onOffValue = null;

		// parse THE ON TOKEN
		if (parseOptionalTerm(PARSE_TYPE_ON))
		{
	  		// Term PARSE_TYPE_ON gives true. Otherwise term PARSE_TYPE_OFF must follow, and gives false.
	  		onOffValue = new Boolean(true);
  		}
  		else
  		{
    		// This is the value returned if off
    		parseMandatoryTerm(PARSE_TYPE_OFF);
	  		onOffValue = new Boolean(false);
	  	}

  		// return the value
  		return onOffValue;
	}

}
