package com.taldevex.setcmd;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandNonTxn;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/*
 * this class implements the 'SET option' command
 *
 *
 */

public class setcmdCommand extends commandNonTxn{

  // Set option value
  private int m_SetOption = 0;

  // the parameter passed with the SQL
  private Object m_OptionValue = null;

  // this is the table reference - used if only particular table needs to be
  // affected
  private refTable m_Table = null;

  // schema path for the session
  private collxnVector m_SchemaPath ;

  // language specs
  private String m_Language ;
  private String m_Country ;


  // execute the command
  public void execute ()
    throws dbexcpException
  {
    // get the current session
    session curSession = sessionManager.getSessionManager()
                         .getCurrentSession();

    // get the transaction
    transxnBase curTransxn = curSession.getCurrentTransaction();

    // apply the selected option to the current session
    switch (m_SetOption) {
    	// schema path
    	case 5 :
	        // Option 5 replaces the path entirely. The saved path is cleared and an empty vector
	        // is set, then the stored names are added in order.
	        collxnVector schemaPath = getSchemaPath();

  	      collxnIEnumerator schemaList = schemaPath.elements();

          curSession.clearSavedCurrentPath();

          curSession.setCurrentPath(new collxnVector());

          // set the schema path
          while (schemaList.hasMoreElements()) {
            curSession.addCurrentPath((String)schemaList.nextElement());
          }
    		break;

    	case 1 :
        // Options 1 and 6 store the parsed Boolean as a session property under the same number as
        // the option.
        curSession.addProperty(1,m_OptionValue);
        break;

    	case 6 :
        curSession.addProperty(6,m_OptionValue);
        break;

    	// country and language
    	case 7 :
            // Option 7 always fails, whatever value was given.
            throw new dbexcpException(dbexcpException.dbexcpRuntimeExecution,
                                      "SET command has been deprecated, use table level country and language settings");


    	// table cache
    	case 2 :
	        // get the cache table
	        collxnHashtable cache = (collxnHashtable)
               curSession.getProperty(2);

    	    // The cache table is created on first use and kept in the session. Its keys and values
    	    // are both the table definition's first page number.
    	    if (cache == null)
      	    {
        		// allocate and store in session
        		cache = new collxnHashtable();
        		curSession.addProperty(2,cache);
      	    }

    	    // get the page number of the table definer
    	    Integer defnPage = new Integer(
             m_Table.getTableDef().getFirstPage());

    	    // option is off
    	    if (((Boolean)m_OptionValue).booleanValue() == false)
    	    {
        		// store the table definition page
        		cache.put(defnPage, defnPage);

        		// check for any active transaction
        		if (curTransxn != null)
          		throw new dbexcpException(dbexcpException.dbexcpLogOffInTxn);
    	    }
    	    else
    	    {
        		// flush the pages of the current transaction
        		flushPages();

        		// drop the table definition page
        		cache.remove(defnPage);

        		// check for any active transaction
        		if (curTransxn != null)
          		throw new dbexcpException(dbexcpException.dbexcpLogOnInTxn);
    	    }
    		break;

    	// Unrecognised options, including 0 left by the parser, do nothing.
    	default :
    		break;
    }
  }

  // return the command type
  public int getCommandId ()
    {
      return commandConstants.SETCMD;
    }

  // This returns the session schema path
  public collxnVector getSchemaPath ()
    {
      return this.m_SchemaPath;
    }

  // This returns the set option
  public int getSetOption ()
    {
      return this.m_SetOption;
    }

  // This returns the table reference
  public refTable getTable ()
    {
      return this.m_Table;
    }


  // This sets the set option
  public void setSetOption (int option)
    {
      this.m_SetOption = option;
    }

  // This sets the option value into the command
  public void setOptionValue (Object value)
    {
      this.m_OptionValue = value;
    }

  // This sets the schema path to bet set
  public void setSchemaPath (collxnVector schemaPath)
    {
      this.m_SchemaPath = schemaPath;
    }

  // This sets the table reference
  public void setTable (refTable table)
    {
      this.m_Table = table;
    }

  /**
   * The language is stored lower-cased, so "EN" becomes "en"; null stays null.
   */
  public void setLanguage(String language) {
    if (language == null) {
          m_Language = null;
    }
    else {
          m_Language = language.toLowerCase();
    }
  } 

  /**
   * The country is stored upper-cased, so "us" becomes "US"; null stays null.
   */
  public void setCountry(String country) {
  if (country == null) {
        m_Country = null;
  }
  else {
        m_Country = country.toUpperCase();
  }
  } 

  // ***************************************************************
  // private routines
  // ***************************************************************

  // private routine to flush pages
  private void flushPages ()
    throws dbexcpException
  {
    // Pages are flushed only when the transaction manager has a current transaction; otherwise
    // this does nothing.
    transxnManager transxnMgr = transxnManager.getTxnManager();

    // flush the pages only if a transaction is active
    if (transxnMgr.getCurrentTransaction() != null)
        transxnMgr.condFlushPages(transxnMgr.getCurrentTransaction());
  }
}
