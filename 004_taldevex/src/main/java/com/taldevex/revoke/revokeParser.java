package com.taldevex.revoke;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;

/**
 * Revoke Parser.
 *
 */
public class revokeParser extends parseDDL
{
	/**
	 * revoke_stmt :
	 *		REVOKE optional_grant_option_for priv_list ON optional_object_name
	 *		FROM user_name_list optional_drop_behavior
	 *
	 * optional_grant_option_for | Empty
	 * optional_drop_behavior	 | restrict | cascade
	 *
     * Parse the revoke statement
     * 
     * @exception dbexcpException Unable to parse revoke statement.
     */
    public void parseCommand() throws dbexcpException
    {
		revokeCommand command = new revokeCommand();
		setCommand(command);
		// GRANT OPTION FOR, when present, must come before the privilege list.
		command.setGrantOptionFor(parseGrantOptionFor());
		parseRevokePrivileges(command);

		parseMandatoryTerm(PARSE_TYPE_ON);

		parseRevokeObject(command);
		
		parseMandatoryTerm(PARSE_TYPE_FROM);

		command.setGranteeList(parseGrantees());

		// Keyword PARSE_TYPE_RESTRICT sets drop behaviour to false; otherwise an optional keyword PARSE_TYPE_CASCADE is consumed
		// and the value is true.
		if(parseOptionalTerm(PARSE_TYPE_RESTRICT))
			command.setDropBehavior(false);
		else
		{
			parseOptionalTerm(PARSE_TYPE_CASCADE);
			command.setDropBehavior(true);
		}
    }

    /**
     * parseRevokeColumnList :
	 * 
	 */
    private collxnVector parseRevokeColumnList() throws dbexcpException
    {
		collxnVector colList = new collxnVector();

		// The column list is optional; without the opening bracket token an empty vector is
		// returned, meaning all columns.
		if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
		{
			do
			{
				colList.addElement(parseColumnName());
			}while(parseOptionalTerm(PARSE_TYPE_COMMA));

			parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
		}
		return colList;
	}

    /**
     * parseGrantees :
	 * 
	 */
    private collxnVector parseGrantees() throws dbexcpException
    {
		collxnVector grantees = new collxnVector();

		// At least one grantee is required; they are separated by token PARSE_TYPE_COMMA.
		do
		{
			grantees.addElement(parseUserName());
		}while(parseOptionalTerm(PARSE_TYPE_COMMA));

		return grantees;
    }

    /**
     * parseRevokeObject :
	 * 
	 *		|	TABLE table_name
	 *		|	FUNCTION function_name
	 *		|	PROCEDURE procedure_name
	 *		|	METHOD	object_name
	 */
	private void parseRevokeObject(revokeCommand command) throws dbexcpException
	{
		// The save point lets each branch rewind so that parseNextToken reads the object keyword
		// again and records its type.
		parseSavePoint savePoint = parseGetSavePoint();

		switch(parseTerm())
		{
			case PARSE_TYPE_TABLE:
			case PARSE_TYPE_VIEW:
			{
				parseUnwind(savePoint);
				command.setObjectType(parseNextToken().getType());
				command.setObjectName(parseSchemaObjectName());
				break;
			}

			case PARSE_TYPE_PUBLICATION:
			case PARSE_TYPE_SUBSCRIPTION:
			{
				parseUnwind(savePoint);
				command.setObjectType(parseNextToken().getType());
				command.setObjectName(parseSchemaObjectName());
				break;
			}
			case PARSE_TYPE_FUNCTION:
			case PARSE_TYPE_PROCEDURE:
			case PARSE_TYPE_ROUTINE:
			{
				// Routines are resolved by name and argument types
				parseUnwind(savePoint);
				command.setObjectType(parseNextToken().getType());
				expRoutine expr_rou = new expRoutine();
				defSchemaObjectName objectName = parseRoutineName();
				command.setObjectName(objectName);
				expr_rou.addRoutine(objectName.getSchemaName(),
							objectName.getObjectName(),
							command.getObjectType(),
							parseSQLArgumentsDataTypes(expr_rou));

				collxnVector refs = new collxnVector();
				refs.addElement(expr_rou);
				command.addRevokeColumns(refs);
				break;
			}

			// No unwind here, so the next token read is the one after keyword PARSE_TYPE_SPECIFIC; that token's
			// type becomes the object type and the routine is resolved with no argument types.
			case PARSE_TYPE_SPECIFIC:
			{
				command.setObjectType(parseNextToken().getType());
				expRoutine expr_rou = new expRoutine();
				defSchemaObjectName objectName = parseRoutineName();
				command.setObjectName(objectName);
				expr_rou.addRoutine(objectName.getSchemaName(),
							objectName.getObjectName(),
							objectName.getObjectName(),
							PARSE_TYPE_ROUTINE,
							new collxnVector());
				collxnVector refs = new collxnVector();
				refs.addElement(expr_rou);
				command.addRevokeColumns(refs);
				break;
			}
			default:
			{
				// Without an object keyword the object is a table
				parseUnwind(savePoint);
				// Recorded as PARSE_TYPE_TABLE, so a bare name is handled the same as the explicit table
				// keyword.
				command.setObjectType(PARSE_TYPE_TABLE);
				command.setObjectName(parseSchemaObjectName());
				break;
			}
		}
	}

    /**
	 * parsePrivList
	 *
     */
    private void parseRevokePrivileges(revokeCommand command) throws dbexcpException
	{
		do
		{
			parseSavePoint savePoint = parseGetSavePoint();

			switch(parseTerm())
			{
				//ALL
				case PARSE_TYPE_ALL:
				{
					// ALL expands into six privileges and is then followed by keyword PARSE_TYPE_PRIVILEGES.
					parseUnwind(savePoint);
					parseNextToken();

					parseToken insertToken = new parseToken();
					insertToken.setStringValue("INSERT");
					parseToken updateToken = new parseToken();
					updateToken.setStringValue("UPDATE");
					parseToken refToken = new parseToken();
					refToken.setStringValue("REFERENCES");
					parseToken deleteToken = new parseToken();
					deleteToken.setStringValue("DELETE");
					parseToken selectToken = new parseToken();
					selectToken.setStringValue("SELECT");
					parseToken tritoken = new parseToken();
					tritoken.setStringValue("TRIGGER");

					command.addPrivilegeType(insertToken);
					command.addPrivilegeType(updateToken);
					command.addPrivilegeType(refToken);
					command.addPrivilegeType(deleteToken);
					command.addPrivilegeType(selectToken);
					command.addPrivilegeType(tritoken);

					parseMandatoryTerm(PARSE_TYPE_PRIVILEGES);
					// Overwrites any column list set by an earlier privilege in the same list.
					command.addRevokeColumns(new collxnVector());
					command.setAllPrivileges(true);
					break;
				}
				// These privileges take no column list.
				case PARSE_TYPE_DELETE:
				case PARSE_TYPE_EXECUTE:
				case PARSE_TYPE_TRIGGER:
				{
					parseUnwind(savePoint);
					command.addPrivilegeType(parseNextToken());
					command.addRevokeColumns(new collxnVector());
					break;
				}
				case PARSE_TYPE_INSERT:
				case PARSE_TYPE_REFERENCES:
				case PARSE_TYPE_SELECT:
				case PARSE_TYPE_UPDATE:
				case PARSE_TYPE_PUBLICATION:
				case PARSE_TYPE_SUBSCRIPTION:
				{
					parseUnwind(savePoint);
					command.addPrivilegeType(parseNextToken());
					// These privileges accept an optional column list; the last privilege in the
					// statement decides the column list used for all of them.
					command.addRevokeColumns(parseRevokeColumnList());
					break;
				}

				default:
				{
					// Not a privilege keyword
					parseUnwind(savePoint);
					// The token is reported in the error message and then the error is thrown.
					Object[] pvs = new Object[1];
					pvs[0] = parseCurrentToken().getStringValue();
					throw new dbexcpException(dbexcpException.dbexcpInvalidRevokePrivilegeType, pvs);

				}
			}
		}while(parseOptionalTerm(PARSE_TYPE_COMMA));
	}

    /**
     * parseGrantOptionFor :
	 *  GRANT OPTION FOR | Empty
	 * 
	 */
    private boolean parseGrantOptionFor() throws dbexcpException
    {
		// GRANT must be followed by OPTION and FOR; a GRANT without them is a parse error, not an
		// empty option.
		if(parseOptionalTerm(PARSE_TYPE_GRANT))
		{
			parseMandatoryTerm(PARSE_TYPE_OPTION);
			parseMandatoryTerm(PARSE_TYPE_FOR);
			return true;
		}
		return false;
    }
}
