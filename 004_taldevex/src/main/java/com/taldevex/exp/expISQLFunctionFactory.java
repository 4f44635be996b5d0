package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This is a interface class for the different
 * SQL functions. This interface has to be implemented
 * by each factory of the SQL functions. This uses 
 * the factory pattern coding model. 
 * 
 */
public interface expISQLFunctionFactory 
{
   /**
    * This method is used to obtain a new version of the
    * requested SQL function expression node.
    */
   expSQLFunction getFunctionHandler() throws dbexcpException;

}
