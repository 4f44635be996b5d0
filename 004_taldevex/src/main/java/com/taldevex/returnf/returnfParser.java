/*
 * Parses a RETURN statement: it registers a new returnfCommand, then parses the single expression
 * and stores it on that command.
 */
package com.taldevex.returnf;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;

public class returnfParser extends parseDMLDQL {

  /**
   * Parses the RETURN statement
   */
  public void parseCommand() throws dbexcpException {
    returnfCommand command = new returnfCommand();
    setCommand(command);
    command.setExpression(parseExpression());
  }
}
