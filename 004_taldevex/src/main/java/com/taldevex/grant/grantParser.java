/*
 * Reads GRANT privileges ON object TO grantees, with an optional WITH GRANT OPTION, into a new
 * grantCommand, in that fixed order. Each privilege is followed by exactly one addGrantColumns
 * call, which keeps the per-privilege column lists aligned. Routine targets also store their
 * expRoutine through addGrantColumns. Save points let the parser peek at a keyword with parseTerm
 * and then unwind to read it again as a token.
 */
package com.taldevex.grant;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;

public class grantParser extends parseDDL {

  public grantParser() {
  }

  public void parseCommand() throws dbexcpException {

    grantCommand cmd = new grantCommand();
    setCommand(cmd);
    parseGrantPrivileges(cmd);
    parseMandatoryTerm(PARSE_TYPE_ON);
    parseGrantObject(cmd);
    parseMandatoryTerm(PARSE_TYPE_TO);
    cmd.setGranteeList(parseGrantees());
    cmd.setGrantOption(parseWithGrantOption());
  }

  /**
   * Parses the object of the grant; without an object keyword
   * the object is a table.
   */
  private void parseGrantObject(grantCommand cmd) throws dbexcpException {

    // The save point is taken before peeking so the keyword can be read again with parseNextToken
    // and its type recorded.
    parseSavePoint pSave = parseGetSavePoint();

    switch (parseTerm()) {
      case PARSE_TYPE_VIEW :
      case PARSE_TYPE_TABLE :
        parseUnwind(pSave);
        // The object type is the keyword token's own type, so VIEW gives PARSE_TYPE_VIEW.
        cmd.setObjectType(parseNextToken().getType());
        cmd.setObjectName(parseSchemaObjectName());
        break;

      case PARSE_TYPE_ROUTINE:
      case PARSE_TYPE_FUNCTION:
      case PARSE_TYPE_PROCEDURE:{
        parseUnwind(pSave);
        cmd.setObjectType(parseNextToken().getType());
        expRoutine er = new expRoutine();
        defSchemaObjectName name = parseRoutineName();
        cmd.setObjectName(name);
        // The argument data types are parsed after the name, so the routine is identified by its
        // name and its argument types.
        er.addRoutine(
          name.getSchemaName(),  //sName
          name.getObjectName(),  //rName Name
          cmd.getObjectType(),   //objectType
          parseSQLArgumentsDataTypes(er));

        collxnVector vv = new collxnVector();
        vv.addElement(er);
        // All privileges were added earlier, so this call only sets the column list that
        // grantRoutine and the definer read.
        cmd.addGrantColumns(vv);
        break;
      }

      // No unwind happens here, so the object type comes from the token after SPECIFIC.
      case PARSE_TYPE_SPECIFIC : {
        cmd.setObjectType(parseNextToken().getType());
        expRoutine er = new expRoutine();
        defSchemaObjectName name = parseRoutineName();
        cmd.setObjectName(name);

        // This form has no argument list; it is recorded as object type PARSE_TYPE_ROUTINE with an empty
        // parameter vector.
        er.addRoutine(
          name.getSchemaName(),  //sName
          name.getObjectName(),  //rName
          name.getObjectName(),  //rLangSpecific
          PARSE_TYPE_ROUTINE,                   //objectType
          new collxnVector());   //vParms

        collxnVector vv = new collxnVector();
        vv.addElement(er);
        cmd.addGrantColumns(vv);
        break;
      }

      case PARSE_TYPE_SUBSCRIPTION:
      case PARSE_TYPE_PUBLICATION:
        parseUnwind(pSave);
        cmd.setObjectType(parseNextToken().getType());
        cmd.setObjectName(parseSchemaObjectName());
        break;

      //Default GRANT <x> TO <y> would refer to <TABLE>
      default:
        // With no object keyword the name is read as a table name, type PARSE_TYPE_TABLE.
        parseUnwind(pSave);
        cmd.setObjectType(PARSE_TYPE_TABLE);
        cmd.setObjectName(parseSchemaObjectName());
        break;
    }
  }

  private void parseGrantPrivileges(grantCommand cmd) throws dbexcpException {

    // The loop runs once per comma-separated privilege, and at least one privilege is required.
    do {

      parseSavePoint pSave = parseGetSavePoint();

      switch (parseTerm()) {

        case PARSE_TYPE_DELETE:
        case PARSE_TYPE_EXECUTE:
        case PARSE_TYPE_TRIGGER:
          parseUnwind(pSave);
          cmd.addPrivilegeType(parseNextToken());
          // An empty list means every column of the table when the grant executes.
          cmd.addGrantColumns(new collxnVector());  //no column list
          break;

        case PARSE_TYPE_INSERT:
        case PARSE_TYPE_REFERENCES:
        case PARSE_TYPE_SELECT:
        case PARSE_TYPE_UPDATE:
        // Publication and subscription privileges also accept an optional column list.
        case PARSE_TYPE_PUBLICATION:
        case PARSE_TYPE_SUBSCRIPTION:
          parseUnwind(pSave);
          cmd.addPrivilegeType(parseNextToken());
          cmd.addGrantColumns(parseGrantColumnList());
          break;

        case PARSE_TYPE_ALL:
        {
          parseUnwind(pSave);
          parseNextToken();

          //ALL PRIVILEGES stands for each table privilege
          parseToken pInsert = new parseToken();
          pInsert.setStringValue("INSERT");
          parseToken pUpdate = new parseToken();
          pUpdate.setStringValue("UPDATE");
          parseToken pReferences = new parseToken();
          pReferences.setStringValue("REFERENCES");
          parseToken pDelete = new parseToken();
          pDelete.setStringValue("DELETE");
          parseToken pSelect = new parseToken();
          pSelect.setStringValue("SELECT");
          parseToken pTrigger = new parseToken();
          pTrigger.setStringValue("TRIGGER");

          // These six are added in a fixed order, and their first letters I, U, R, D, S and T are
          // all different.
          cmd.addPrivilegeType(pInsert);
          cmd.addPrivilegeType(pUpdate);
          cmd.addPrivilegeType(pReferences);
          cmd.addPrivilegeType(pDelete);
          cmd.addPrivilegeType(pSelect);
          cmd.addPrivilegeType(pTrigger);
          // The PRIVILEGES keyword is required after ALL.
          parseMandatoryTerm(PARSE_TYPE_PRIVILEGES);
          // This one call fills all six column-list slots with the same empty list.
          cmd.addGrantColumns(new collxnVector());
          cmd.setAllPrivileges(true);
          break;
        }

        default:
        {
          parseUnwind(pSave);
          // The error reports the word the parser could not accept as a privilege.
          Object[] objArg = {parseCurrentToken().getStringValue()};
          throw new dbexcpException(dbexcpException.dbexcpInvalidGrantPrivilegeType, objArg);
        }
      }

    } while (parseOptionalTerm(PARSE_TYPE_COMMA));
  }

  private collxnVector parseGrantColumnList() throws dbexcpException {
    collxnVector vColList = new collxnVector();

    // The parentheses are optional, so plain SELECT yields an empty list, meaning all columns.
    if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
      do {
        vColList.addElement(parseColumnName());
      } while (parseOptionalTerm(PARSE_TYPE_COMMA));

      parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
    }

    return vColList;
  }

  private collxnVector parseGrantees() throws dbexcpException {
    collxnVector vNames = new collxnVector();

    // At least one grantee is read, and more follow after each comma.
    do {

      //GRANT <x> TO <y>
      vNames.addElement(parseUserName());

    } while (parseOptionalTerm(PARSE_TYPE_COMMA));

    return vNames;
  }

  /**
   * [WITH GRANT OPTION]
   */
  private boolean parseWithGrantOption() throws dbexcpException {
    // Once WITH is read, GRANT and OPTION are both mandatory.
    if (parseOptionalTerm(PARSE_TYPE_WITH)) {
      parseMandatoryTerm(PARSE_TYPE_GRANT);
      parseMandatoryTerm(PARSE_TYPE_OPTION);
      return true;
    }
    else
      return false;
  }
}
