package com.taldevex.parse;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandGrantRevoke;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defUserName;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.ref.refTable;

abstract public class parseGrantRevoke extends parseDDL {

	/**
	 * A single blank means no unsupported privilege has been recorded yet; only the first one
	 * found is kept, and getInvalidPrivType() hands it to subclasses.
	 */
	private String m_InvalidPrivType = " ";

	protected String getInvalidPrivType() {
		return  m_InvalidPrivType;
	}

	//--------------- Generic methods ----------------------------//
	/**
	 * Parses the following
	 *
	 * PrivColumnList ::= [ "(" {ColumnNameReference SEP_COMMA }* ")" ]
	 */
	protected collxnVector parsePrivColumnList() throws dbexcpException {

		collxnVector v = new collxnVector();

		// With no opening term the list is absent and an empty vector is returned, which callers
		// treat as all columns.
		if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
			do {
				defColumnName columnName = parseColumnName();
				// Each column is also registered as a column expression as it is parsed, so that
				// registration follows the list order.
				addColumnExpression(new expColumn(columnName));
				v.addElement(columnName);

			} while (parseOptionalTerm(PARSE_TYPE_COMMA));
			parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
		}

		return v;
	}

	/**
	 * Parses the following
	 *
	 * Grantees ::= {UserReference SEP_COMMA } *
	 */
	protected collxnVector parseGrantees() throws dbexcpException {

		collxnVector v = new collxnVector();
		// Unlike the column list, at least one grantee is always required; the loop reads a name
		// before checking for a separator.
		do {
			defUserName userName = parseUserName();
			v.addElement(userName);
		}
		while (parseOptionalTerm(PARSE_TYPE_COMMA));

		return v;
	}

	/**
	 * Parses the privilege object: a routine or a table reference.
	 */
	protected void parsePrivObject(commandGrantRevoke commandType) throws dbexcpException {

	    // The save point lets each branch rewind and re-read the first token as the object type,
	    // except the one branch that reads on.
	    parseSavePoint saveFirstToken = parseGetSavePoint();
		int term = parseTerm();

	    switch(term) {
		  case PARSE_TYPE_FUNCTION:
		  case PARSE_TYPE_PROCEDURE:
		  case PARSE_TYPE_ROUTINE:
			 {
		     	 // Rewinding makes the next token the routine keyword itself, whose type becomes
		     	 // the object type.
		     	 parseUnwind(saveFirstToken);

			 	commandType.setPrivObjectType(parseNextToken().getType());

			 	// Record any privilege other than EXECUTE
			 	checkForInvalidRoutinePriv(commandType);

			    expRoutine routineExpression = new expRoutine();
			    defSchemaObjectName routineName = parseRoutineName();
			    commandType.setPrivObjectName(routineName);

			    collxnVector argList = parseSQLArgumentsDataTypes(routineExpression);
			    routineExpression.addRoutine(routineName.getSchemaName(),
												 routineName.getObjectName(),
												 commandType.getPrivObjectType(),
												 argList);

			    collxnVector tempList = new collxnVector();
			    tempList.addElement(routineExpression);
			    commandType.addPrivColumns(tempList);

	     	}
			 break;

		  // This branch does not rewind, so the object type is taken from the token after the
		  // first one.
		  case PARSE_TYPE_SPECIFIC:
			  {

			 	commandType.setPrivObjectType(parseNextToken().getType());

				// Record any privilege other than EXECUTE
			 	checkForInvalidRoutinePriv(commandType);

			    expRoutine routineExpression = new expRoutine();
			    defSchemaObjectName routineName = parseRoutineName();
			    commandType.setPrivObjectName(routineName);
			    // Here no argument types are parsed: an empty argument list is recorded, with type
			    // PARSE_TYPE_ROUTINE and the object name passed twice.
			    routineExpression.addRoutine(routineName.getSchemaName(),
											 routineName.getObjectName(),
											 routineName.getObjectName(),
											 PARSE_TYPE_ROUTINE,
											 new collxnVector());

			    collxnVector tempList = new collxnVector();
			    tempList.addElement(routineExpression);
			    commandType.addPrivColumns(tempList);
		     }

				break;

		  case PARSE_TYPE_TABLE:
			{

			 	parseUnwind(saveFirstToken);
				commandType.setPrivObjectType(parseNextToken().getType());

				checkForInvalidTablePriv(commandType);

	     		refTable refTableImage = parseTableReference();
	     		commandType.setPrivObjectName(refTableImage.getDefTableName());
			    commandType.setRefTable(refTableImage);

	     	   }
			   break;

		  // A bare table reference with no object keyword is treated as object type PARSE_TYPE_TABLE, the same
		  // as the explicit table branch.
		  default: {

					parseUnwind(saveFirstToken);
					commandType.setPrivObjectType(PARSE_TYPE_TABLE);

					checkForInvalidTablePriv(commandType);

		     		refTable refTableImage = parseTableReference();
		    		commandType.setPrivObjectName(refTableImage.getDefTableName());
				    commandType.setRefTable(refTableImage);
		    }
	  }
	}

	/**
	 * Parses the following
	 *
	 * Privileges ::= [ ALL PRIVILEGES ]
	 *		 | PrivilegeType PrivColumnList { SEP_COMMA PrivilegeType PrivColumnList } *
	 */
	protected void parsePrivileges(commandGrantRevoke commandType) throws dbexcpException {

	    // Once ALL PRIVILEGES is seen the loop stops, even if a separator follows.
	    do {
	      int currTerm = parseTerm();
	      switch(currTerm) {

				case PARSE_TYPE_ALL:
					{
				 	// ALL without the following term is not accepted as ALL PRIVILEGES; it is
				 	// recorded as the unsupported privilege "ALL".
				 	if (parseOptionalTerm(PARSE_TYPE_PRIVILEGES)) {
				   		// An empty column list keeps the column lists in step with the privilege
				   		// entries.
				   		commandType.addPrivColumns(new collxnVector());
					   	commandType.setAllPrivileges(true);
		    		} else {
						 // Check if the invalid privilege has already been set
						 if (m_InvalidPrivType.equals(" "))
							  m_InvalidPrivType = "ALL";
					}

					}
					break;

				case PARSE_TYPE_DELETE:
				case PARSE_TYPE_TRIGGER:
					{
						commandType.addPrivilegeType(parseCurrentToken());

			   	   	// we are adding an empty collection of columns for now
	    				// So assume all columns.
		    			commandType.addPrivColumns(new collxnVector());
					}
					break;

				// Unlike the other named privileges, this one adds no column list entry, so the
				// lists are not kept one to one here.
				case PARSE_TYPE_EXECUTE:
					{
						commandType.addPrivilegeType(parseCurrentToken());
					}
					 break;

				case PARSE_TYPE_INSERT:
				case PARSE_TYPE_REFERENCES:
				case PARSE_TYPE_SELECT:
				case PARSE_TYPE_UPDATE:
					{
			    		commandType.addPrivilegeType(parseCurrentToken());

						// Parse the column list if any
				    	commandType.addPrivColumns(parsePrivColumnList());
					}
					  break;

				// Unknown privilege names do not fail parsing here; the first one is recorded and
				// the loop goes on.
				default:
					 // Check if the invalid privilege has already been set
					 if (m_InvalidPrivType.equals(" ")) {
					  m_InvalidPrivType = parseCurrentToken().getStringValue();
					}

	      }
	    }
	    while (!commandType.getAllPrivileges() && parseOptionalTerm(PARSE_TYPE_COMMA));

		return;
	}

	/**
	 * Parses the following
	 *
	 * Grantor ::= [ GRANTED BY UserReference ]
	 */
	protected defUserName parseGrantor() throws dbexcpException {
	   	if (parseOptionalTerm(288)) {
				parseMandatoryTerm(PARSE_TYPE_BY);
				defUserName grantor = parseUserName();
				return grantor;
			}
			else {
		 	   // Without GRANTED BY, the grantor defaults to the CURRENT_USER name.
		 	   defUserName grantor = new defUserName();
		 	   grantor.addUserName(new parseToken("CURRENT_USER"));
   		  	   return grantor;
			}
	}

	//--------------------- End of generic methods ------------------//

	/**
	 * Records the first privilege other than EXECUTE used
	 * on a routine as the invalid privilege.
	 */
	private void checkForInvalidRoutinePriv(commandGrantRevoke commandType)
				throws dbexcpException {

			 // For ALL privileges, we need to add the EXECUTE
			 // privilege to the privileges list.
			 if (commandType.getAllPrivileges()) {
		  	   parseToken token = new parseToken();
		  	   token.setStringValue("EXECUTE"); // add the token to the privileges list
		  	   commandType.addPrivilegeType(token);
			 } else // Check if the invalid privilege has already been set
			 if (m_InvalidPrivType.equals(" ")) {
			  collxnIEnumerator enumerator = commandType.getPrivilegesList().elements();

			  // The loop does not stop at the first match, so of several such privileges the last
			  // one listed is recorded.
			  while (enumerator.hasMoreElements()) {
			    String privTypeInQuestion = ((parseToken)enumerator.nextElement()).getStringValue();
				if (!privTypeInQuestion.equals("EXECUTE"))
					m_InvalidPrivType = privTypeInQuestion;
			  }
			 }
		  }

	 /**
	 * Records an EXECUTE privilege used on a table
	 * as the invalid privilege.
	 */
	private void checkForInvalidTablePriv(commandGrantRevoke commandType)
					throws dbexcpException {

		if (commandType.getAllPrivileges()) {
	  		parseToken privSelect = new parseToken();
	  		privSelect.setStringValue("SELECT");

			parseToken privInsert = new parseToken();
	  		privInsert.setStringValue("INSERT");

			parseToken privUpdate = new parseToken();
	  		privUpdate.setStringValue("UPDATE");

			parseToken privDelete = new parseToken();
	  		privDelete.setStringValue("DELETE");

			parseToken privReference = new parseToken();
	  		privReference.setStringValue("REFERENCES");

			parseToken privTrigger = new parseToken();
	  		privTrigger.setStringValue("TRIGGER");

			commandType.addPrivilegeType(privSelect);
			commandType.addPrivilegeType(privInsert);
			commandType.addPrivilegeType(privUpdate);
			commandType.addPrivilegeType(privDelete);
			commandType.addPrivilegeType(privReference);
			commandType.addPrivilegeType(privTrigger);


		}
		else // Check if the invalid privilege has already been set
			 if (m_InvalidPrivType.equals(" ")) {
			  collxnIEnumerator enumerator = commandType.getPrivilegesList().elements();

			  while (enumerator.hasMoreElements()) {
			    String privTypeInQuestion = ((parseToken)enumerator.nextElement()).getStringValue();
				if (privTypeInQuestion.equals("EXECUTE"))
					m_InvalidPrivType = privTypeInQuestion;
			  }
			 }
	}
}
