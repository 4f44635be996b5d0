package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Average type checker class
 * 
 * 
 */
public class expAvgTypeChecker extends expSQLFunctionTypeChecker implements dbexcpConstants
{

  /**
   * Only numeric arguments pass; other types raise dbexcpException.
   */
  public void typeCheck(Object argument) throws dbexcpException
  {

    // Only numeric arguments are allowed
    numericTypeCheck(argument);

  }

}
