package com.taldevex.dindex;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;

/**
 * Parser for DROP INDEX.
 */
public class dindexParser
  extends parseDDL
{
  /**
       * build the command and parse the index name
       * @exception dbexcpException
       */
  public void parseCommand()
    throws dbexcpException
  {
    dindexCommand idxcmd = new dindexCommand();
    // The command is registered before the name is parsed, so it is already set if parsing throws.
    setCommand(idxcmd);
    // The parsed index name supplies schema, table and index for execute.
    idxcmd.setIndexName(parseIndexName());
  }
}
