/*
 * Holds the settings of a SET TRANSACTION statement (isolation level, access mode and diagnostics
 * size) and, on execute, starts a new transaction with them for the current session. The parser
 * fills the values through the setters before execute runs. Execute refuses if the session already
 * has a transaction. Otherwise it binds the new transaction to the session and registers each
 * table id held in session property 2 as a log-off table on it.
 */
package com.taldevex.strxn;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandNonTxn;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.table.tableLogSwitch;
import com.taldevex.transxn.transxnBase;

/**
 * Command class for SET TRANSACTION command
 *
 */
public class strxnCommand extends commandNonTxn 
{
   private int m_AccessMode;	
   private int m_DiagnosticsSize;
   private int m_IsolationLevel;	
	
   /**
    *
    * Constructor
    */
   public strxnCommand()
   {
      // The isolation level starts as the session's current level, so a statement without an
      // isolation clause keeps the session setting.
      m_IsolationLevel = sessionManager.getSessionManager().getCurrentSession().getIsolation();
      m_AccessMode = -1; 
      m_DiagnosticsSize = 1;
   } 
	
   public void execute()
      throws dbexcpException
   {
      // Error time... you are already part of a transaction...
      session s = sessionManager.getSessionManager().getCurrentSession();
      // The check runs before anything is created, so a rejected statement leaves the session's
      // existing transaction untouched.
      if (s.getCurrentTransaction() != null)
      {
         String sarg[] = {
                         " "} ;
         throw new dbexcpException(dbexcpException.dbexcpITSActiveSQLX, sarg);
      }
      transxnBase trans = new transxnBase(m_IsolationLevel,m_AccessMode, m_DiagnosticsSize);
      
      // set current transaction
      // The isolation level holds for this transaction only; the session keeps its own.
      s.setCurrentTransaction(trans);
      
      // check for logoff tables (session property 2)
      collxnHashtable h = (collxnHashtable)s.getProperty(2);
      // When property 2 is absent, the transaction starts with no log-off tables. Each stored
      // value is cast to Integer, so any other type there fails with a ClassCastException.
      if (h != null)
      {
         collxnIEnumerator elements = h.elements();
         while(elements.hasMoreElements())
         {
            // do the final linking...
            trans.addToLogOffTables(new tableLogSwitch((Integer)elements.nextElement()));
         }
      }
    }

   // --------------------------------------------------------
   // Accessor Methods
			
   public int getAccessMode()
   { 
      return m_AccessMode; 
   } 

   public int getDiagnosticsSize() 
   { 
      return m_DiagnosticsSize; 
   } 

   public int getIsolationLevel()
   {
      return m_IsolationLevel; 
   } 

   // --------------------------------------------------------
   // Modifier Methods

   public void setAccessMode(int accessMode)
   { 
      m_AccessMode = accessMode; 
   } 

   public void setDiagnosticsSize(int diagnosticsSize) 
   { 
       m_DiagnosticsSize = diagnosticsSize; 
   } 

   public void setIsolationLevel(int isolationLevel)
   {
      m_IsolationLevel = isolationLevel; 
   } 
}
