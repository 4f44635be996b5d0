package com.taldevex.strxn;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnInterface;

/**
 * Parser class for SET TRANSACTION command.
 *
 */
public class strxnParser extends parseDDL
   implements transxnInterface
{
   public void parseCommand()
   throws dbexcpException
   {
      // The command is registered before parsing so the setters below fill in the same object.
      strxnCommand cmd = new strxnCommand();
      setCommand(cmd);

      // setup initial flags for SQL92 syntax enforcement
      boolean foundDiagnostics = false;
      boolean foundIsolation = false;
      boolean foundAccess = false;
      // Starts from the session isolation level, matching the command constructor, so a missing
      // isolation clause keeps it.
      cmd.setIsolationLevel(sessionManager.getSessionManager().getCurrentSession().getIsolation());
      while(true)
      {
         // Each option is accepted at most once; a second occurrence of the same option falls
         // through to the separator check and ends the loop.
         if ((parseOptionalTerm(PARSE_TYPE_DIAGNOSTICS)) && 
             (foundDiagnostics == false))
         {
            foundDiagnostics = true;
            cmd.setDiagnosticsSize(parseDiagnosticsSize());
         }
         else if ((parseOptionalTerm(PARSE_TYPE_ISOLATION)) && 
                     (foundIsolation == false))
         {
            foundIsolation = true;
            cmd.setIsolationLevel(parseIsolationLevel());
         }
         else if ((parseOptionalTerm(PARSE_TYPE_READ)) && 
                     (foundAccess == false))
         {
            foundAccess = true;
            cmd.setAccessMode(parseAccessMode());
         }
	 else
         {
            // options are separated by a list separator token
            if (!parseOptionalTerm(PARSE_TYPE_COMMA))
            {
               // No further option and no separator: the option list is complete.
               break;
            }
         }
      }
      // the statement must end here
      if (parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT))
      {
         // Reached only when the terminator follows the options; anything else is a syntax error
         // reported with the current position.
         parseUnwind();
      }
      else
      {
         String s1 = new Integer(parseGetCurrentPosition()).toString();
         Object oarg[] = {
                         s1};
         throw new dbexcpException(dbexcpException.dbexcpInvalidSQL, oarg); 
      }
      // correct and set the transaction access mode and isolation level
      setTransactionSanity(cmd);
   }


   // --------------------------------------------------------
   // Helper Methods


   // returns 1 for read only, 2 for read/write access
   private int parseAccessMode()
   throws dbexcpException
   {
      // 0 is returned only if neither branch sets a value; a missing keyword throws from
      // parseMandatoryTerm.
      int access = 0;

      if (parseOptionalTerm(PARSE_TYPE_ONLY))
      {
         access = 1;
      }
      else
      {
         parseMandatoryTerm(PARSE_TYPE_WRITE);
         access = 2;
      }
      return access;
   }


   private int parseDiagnosticsSize()
   throws dbexcpException
   {
      int size = 0;
      parseMandatoryTerm(PARSE_TYPE_SIZE);
      // The size must be a positive integer; parsePositiveInteger rejects anything else.
      size = parsePositiveInteger();
      return size;
   }


   // returns the isolation level code (1..4)
   private int parseIsolationLevel()
   throws dbexcpException
   {
      int level = 0;
      parseMandatoryTerm(PARSE_TYPE_LEVEL);
      // Token PARSE_TYPE_READ introduces two forms here, giving level 3 or level 4; token PARSE_TYPE_REPEATABLE gives level 2
      // and the remaining form level 1.
      if (parseOptionalTerm(PARSE_TYPE_READ)) 
      {
         if (parseOptionalTerm(PARSE_TYPE_UNCOMMITTED))
         {
            level = 3;
         }
         else
         {
            // default behaviour
            parseMandatoryTerm(PARSE_TYPE_COMMITTED);
            level = 4;
         }
      }
      else if (parseOptionalTerm(PARSE_TYPE_REPEATABLE))
      {
         parseMandatoryTerm(PARSE_TYPE_READ);
         level = 2;
      }
      else
      {
         parseMandatoryTerm(PARSE_TYPE_SERIALIZABLE);
         level = 1;
      }
      return level;
   }

   /* Makes sure access mode is compatible with isolation level.
    * Also sets default access mode if necessary.
    */
   public void setTransactionSanity(strxnCommand cmd)
   throws dbexcpException
   {
       // Access mode 0 means unset and gets a default by isolation level; -1 from the constructor
       // is left as is.
       if (cmd.getAccessMode() == 0)
       {
          // access default is read/write
          if (cmd.getIsolationLevel() == 3)
          {
             // isolation level 3 defaults to read only
             cmd.setAccessMode(1);
          }
          else
          {
             cmd.setAccessMode(2);
          }
      }
      else if (cmd.getAccessMode() == 2)
      {
         // READ WRITE access can not be specified with isolation level 3.
         if (cmd.getIsolationLevel() == 3)
         {
            // Level 3 forces read-only, so an explicit read/write request is rejected with error
            // 25021.
            throw new dbexcpException(dbexcpException.dbexcpInvalidIsolationAccessCombo);
         }
      }
   }
}
