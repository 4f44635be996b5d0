package com.taldevex.croutine;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

public class croutineParser extends parseDDL
{
  /**
   * Clauses are read in a fixed order: declaration, language, optional specific name, determinism,
   * data access, then body. A clause written out of this order is not recognised at its position.
   */
  public void parseCommand()
    throws dbexcpException
  {
    croutineCommand cmd = new croutineCommand();
    setCommand(cmd);

    parseUnwind();
    parseRoutineDeclaration(cmd);

    defRoutine routineObject = cmd.getRoutine();
    routineObject.setLanguage(parseLanguageType());

    if (parseOptionalTerm(PARSE_TYPE_SPECIFIC))
    {
      routineObject.setSpecificRoutineName(parseSchemaObjectName());
    }

    routineObject.setDeterministic(parseDeterminism());
    routineObject.setDataAccess(parseSQLDataAccess());

    if (parseOptionalTerm(PARSE_TYPE_EXTERNAL))
    {
      parseExternalBody(cmd);
    }
    else
    {
      parseSQLBody(cmd);
    }
    // Runs after the body is parsed, because only an external body sets the external name.
    checkSemantics(cmd);
  }

  private void checkSemantics(croutineCommand cmd) throws dbexcpException
  {
    defRoutine routineObject = cmd.getRoutine();
    // Language PARSE_TYPE_JAVA requires an external name, and language PARSE_TYPE_SQL must not
    // have one.
    if (routineObject.getLanguage() == PARSE_TYPE_JAVA && routineObject.getExternalName().getStringValue() == null)
    {
      throw new dbexcpException(dbexcpException.dbexcpRoutineBodyLanguageMismatch);
    }

    if (routineObject.getLanguage() == PARSE_TYPE_SQL && routineObject.getExternalName().getStringValue() != null)
    {
      throw new dbexcpException(dbexcpException.dbexcpLanguageRoutineBodyMismatch);
    }
  }

  private boolean parseDeterminism()
    throws dbexcpException
  {
    // Both forms consume term PARSE_TYPE_DETERMINISTIC. Term PARSE_TYPE_NOT must be followed by
    // PARSE_TYPE_DETERMINISTIC and yields false. When neither is present the result is also false.
    if (parseOptionalTerm(PARSE_TYPE_DETERMINISTIC))
    {
      return true;
    }
    else if (parseOptionalTerm(PARSE_TYPE_NOT))
    {
      parseMandatoryTerm(PARSE_TYPE_DETERMINISTIC);
      return false;
    }
    else
    {
      return false;
    }
  }

  private void parseExternalBody(croutineCommand cmd) throws dbexcpException
  {
    parseToken externalName = new parseToken();

    String javaClass = new String("");

    // With clause PARSE_TYPE_NAME the quoted identifier text is taken as written. Without it the
    // routine name itself becomes the external name.
    if (parseOptionalTerm(PARSE_TYPE_NAME))
    {
      int currentPosition = parseGetCurrentPosition();

      parseIdentifier();

      javaClass = parseGetConsumedString(currentPosition);

      // strip the surrounding quote characters
      javaClass = javaClass.substring( 1, javaClass.length() - 1 );
    }
    else
    {
      javaClass = cmd.getRoutine().getRoutineName().getStringValue();
    }

    externalName.setStringValue(javaClass);
    externalName.setLiteralFlag(true);

    cmd.getRoutine().setExternalName(externalName);

    // The parameter style ends up as PARSE_TYPE_SQL whether or not the clause is written. The
    // clause only checks that the tokens PARSE_TYPE_PARAMETER, PARSE_TYPE_STYLE and PARSE_TYPE_SQL
    // are spelled out.
    if (parseOptionalTerm(PARSE_TYPE_PARAMETER))
    {
      parseMandatoryTerm(PARSE_TYPE_STYLE);
      parseMandatoryTerm(PARSE_TYPE_SQL);
      cmd.getRoutine().setParameterStyle(PARSE_TYPE_SQL);
    }
    else
    {
      cmd.getRoutine().setParameterStyle(PARSE_TYPE_SQL);
    }
  }

  private int parseLanguageType()
    throws dbexcpException
  {
    // The language defaults to PARSE_TYPE_SQL when clause PARSE_TYPE_LANGUAGE is absent. After
    // PARSE_TYPE_LANGUAGE, anything other than PARSE_TYPE_JAVA must be PARSE_TYPE_SQL.
    if (parseOptionalTerm(PARSE_TYPE_LANGUAGE))
    {
      if (parseOptionalTerm(PARSE_TYPE_JAVA))
      {
        return PARSE_TYPE_JAVA;
      }

      parseMandatoryTerm(PARSE_TYPE_SQL);
      return PARSE_TYPE_SQL;
    }
    return PARSE_TYPE_SQL;
  }

  // type: PARSE_TYPE_PARAMETER = parameter list, PARSE_TYPE_RETURNS = returns list,
  // PARSE_TYPE_CAST = cast list
  private void parseParameter(int type, int order, croutineCommand cmd) throws dbexcpException
  {
    defParameter parameter = new defParameter();
    if (type == PARSE_TYPE_PARAMETER)
    {
      parameter.setParameterType(type);
      parameter.setParameterMode(parseParameterMode(cmd));
    }
    else if (type == PARSE_TYPE_RETURNS)
    {
      parameter.setParameterType(type);
      parameter.setParameterMode(PARSE_TYPE_OUT);
    }
    else if (type == PARSE_TYPE_CAST)
    {
      parameter.setParameterType(type);
      parameter.setParameterMode(PARSE_TYPE_OUT);
    }

    parameter.setOrdinalPosition(order);

    // Only the parameter list allows a name. If the token read for this check is not an
    // identifier, or is a type keyword standing alone (followed by ",", ")" or its length), it is
    // pushed back so that parseDataType sees it. Returns and cast entries read no token here, so
    // there is nothing to unwind.
    parseToken paramName = null;
    if (type == PARSE_TYPE_PARAMETER && parseNextToken().getIdentifierFlag())
    {
      paramName = parseCurrentToken();
      if (parseOptionalTerm(PARSE_TYPE_COMMA) || parseOptionalTerm(PARSE_TYPE_RIGHTPAREN) || parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
      {
        parseUnwind();
        paramName = null;
      }
    }
    if (paramName != null)
    {
      parameter.setParameterName(paramName);
    }
    else
    {
      if (type == PARSE_TYPE_PARAMETER)
      {
        parseUnwind();
      }

      parseToken name = new parseToken();
      if (type == PARSE_TYPE_PARAMETER)
      {
        // Unnamed entries get a name from their ordinal, e.g. the second unnamed parameter becomes
        // "PARAMETER_2".
        name.setStringValue("PARAMETER_" + order);
      }
      else if (type == PARSE_TYPE_RETURNS)
      {
        name.setStringValue("RETURN_" + order);
      }
      else if (type == PARSE_TYPE_CAST)
      {
        name.setStringValue("CAST_" + order);
      }

      parameter.setParameterName(name);
    }

    parameter.setParameterDataType(parseDataType());
    if (type == PARSE_TYPE_PARAMETER)
    {
      cmd.getRoutine().setParameterList(parameter);
    }
    else if (type == PARSE_TYPE_RETURNS)
    {
      cmd.getRoutine().setReturnsList(parameter);
    }
    else if (type == PARSE_TYPE_CAST)
    {
      cmd.getRoutine().setCastsList(parameter);
    }
  }

  private void parseParameterList(int type, croutineCommand cmd)
    throws dbexcpException
  {
    int order = 1;
    // Without term PARSE_TYPE_LEFTPAREN exactly one parameter is parsed, so "()" is needed to
    // declare none.
    if (!parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
    {
      parseParameter(type, order, cmd);
      return;
    }

    while (true)
    {
      // The closing term is only peeked here, then put back and consumed as mandatory. Leading or
      // repeated PARSE_TYPE_COMMA separators are skipped, and the ordinal counts only real
      // parameters, starting at 1.
      if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
      {
        parseUnwind();
        parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
        return;
      }

      if (parseOptionalTerm(PARSE_TYPE_COMMA))
      {
        continue;
      }

      parseParameter(type, order++, cmd);
    }
  }

  private int parseParameterMode(croutineCommand cmd) throws dbexcpException
  {
    int paramMode = -1;

    if (parseOptionalTerm(PARSE_TYPE_IN))
    {
      paramMode = PARSE_TYPE_IN;
    }
    else if (parseOptionalTerm(PARSE_TYPE_OUT))
    {
      paramMode = PARSE_TYPE_OUT;
    }
    else if (parseOptionalTerm(PARSE_TYPE_INOUT))
    {
      paramMode = PARSE_TYPE_INOUT;
    }
    else
    {
      paramMode = PARSE_TYPE_IN;
    }

    // functions only accept the default parameter mode
    if (cmd.getRoutine().getRoutineType() == PARSE_TYPE_FUNCTION && paramMode != PARSE_TYPE_IN)
    {
      throw new dbexcpException(dbexcpException.dbexcpInvalidParameterMode);
    }
    return paramMode;
  }

  private void parseReturnsClause(croutineCommand cmd) throws dbexcpException
  {
    parseMandatoryTerm(PARSE_TYPE_RETURNS);
    // The return type is PARSE_TYPE_SCALAR unless term PARSE_TYPE_TABLE is present. There is always
    // exactly one return entry at ordinal 1. A cast entry requires term PARSE_TYPE_FROM after
    // PARSE_TYPE_CAST.
    if (parseOptionalTerm(PARSE_TYPE_TABLE))
    {
      cmd.setReturnType(PARSE_TYPE_TABLE);
    }
    else
    {
      cmd.setReturnType(PARSE_TYPE_SCALAR);
    }
    parseParameter(PARSE_TYPE_RETURNS, 1, cmd);
    if (parseOptionalTerm(PARSE_TYPE_CAST))
    {
      parseMandatoryTerm(PARSE_TYPE_FROM);
      parseParameter(PARSE_TYPE_CAST, 1, cmd);
    }
  }

  private void parseRoutineDeclaration(croutineCommand cmd)
    throws dbexcpException
  {
    cmd.getRoutine().setRoutineType(parseRoutineType());
    cmd.getRoutine().setRoutineName(parseSchemaObjectName());

    parseParameterList(PARSE_TYPE_PARAMETER, cmd);

    // Only routine type PARSE_TYPE_FUNCTION has a returns clause, and it follows the parameter list.
    if (cmd.getRoutine().getRoutineType() == PARSE_TYPE_FUNCTION)
    {
      parseReturnsClause(cmd);

    }
  }

  private int parseRoutineType()
    throws dbexcpException
  {
    if (parseOptionalTerm(PARSE_TYPE_FUNCTION))
    {
      return PARSE_TYPE_FUNCTION;
    }

    parseMandatoryTerm(PARSE_TYPE_PROCEDURE);
    return PARSE_TYPE_PROCEDURE;
  }

  private void parseSQLBody(croutineCommand cmd)
    throws dbexcpException
  {
    parseMandatoryTerm(PARSE_TYPE_BEGIN);
    parseMandatoryTerm(PARSE_TYPE_ATOMIC);

    // A body may hold zero statements. Each statement must end with PARSE_TYPE_SEMICOLON, and the
    // closing PARSE_TYPE_END is peeked, put back and then consumed.
    while (true)
    {
      if (parseOptionalTerm(PARSE_TYPE_END))
      {
        parseUnwind();
        parseMandatoryTerm(PARSE_TYPE_END);
        break;
      }

      defSQLBodyStatement statement = parseSQLBodyStatement(cmd);
      cmd.setRoutineBody(statement);

      parseMandatoryTerm(PARSE_TYPE_SEMICOLON);
    }
  }

  private int parseSQLDataAccess()
    throws dbexcpException
  {
    // Data access defaults to PARSE_TYPE_CONTAINS when no clause is given. Forms PARSE_TYPE_READS
    // and PARSE_TYPE_MODIFIES need the extra term PARSE_TYPE_DATA.
    if (parseOptionalTerm(PARSE_TYPE_NO))
    {
      parseMandatoryTerm(PARSE_TYPE_SQL);
      return PARSE_TYPE_NO;
    }
    else if (parseOptionalTerm(PARSE_TYPE_CONTAINS))
    {
      parseMandatoryTerm(PARSE_TYPE_SQL);
      return PARSE_TYPE_CONTAINS;
    }
    else if (parseOptionalTerm(PARSE_TYPE_READS))
    {
      parseMandatoryTerm(PARSE_TYPE_SQL);
      parseMandatoryTerm(PARSE_TYPE_DATA);
      return PARSE_TYPE_READS;
    }
    else if (parseOptionalTerm(PARSE_TYPE_MODIFIES))
    {
      parseMandatoryTerm(PARSE_TYPE_SQL);
      parseMandatoryTerm(PARSE_TYPE_DATA);
      return PARSE_TYPE_MODIFIES;
    }
    return PARSE_TYPE_CONTAINS;
  }

  private defSQLBodyStatement parseSQLBodyStatement(croutineCommand cmd)
    throws dbexcpException
  {
    defSQLBodyStatement statementObject = null;

    // Each leading keyword is only peeked and then put back, so each statement parser reads its
    // own keyword. Anything unmatched must be PARSE_TYPE_VALUES, or parsing fails.
    if (parseOptionalTerm(PARSE_TYPE_CALL))
    {
      parseUnwind();
      statementObject = parseCallStatement(cmd.getRoutine());
    }
    else if (parseOptionalTerm(PARSE_TYPE_RETURN))
    {
      parseUnwind();
      statementObject = parseReturnStatement(cmd.getRoutine());
    }
    else if (parseOptionalTerm(PARSE_TYPE_SET))
    {
      parseUnwind();
      statementObject = parseSetAssignmentStatement(cmd.getRoutine());
    }
    else if (parseOptionalTerm(PARSE_TYPE_SIGNAL))
    {
      parseUnwind();
      statementObject = parseSignalStatement();
    }
    else
    {
      parseMandatoryTerm(PARSE_TYPE_VALUES);
      parseUnwind();
      statementObject = parseValuesStatement(cmd.getRoutine());
    }

    return statementObject;
  }
}
