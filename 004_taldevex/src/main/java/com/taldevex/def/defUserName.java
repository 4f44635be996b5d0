/*
 * Stores a user name token and the database name it belongs to. Both fields start null in the
 * no-argument constructor and are filled by the add methods.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * This class holds a user name and its database name.
 */
 
public class defUserName {
	
   private parseToken m_DatabaseName;
   private parseToken m_UserName;
   
   public defUserName(){
   	m_DatabaseName = null;
   	m_UserName = null;
   }
   
   /**
    * The database name comes first in the argument order, then the user name.
    */
   public defUserName( parseToken pDatabaseName, parseToken pUserName )
     {
   		m_DatabaseName = pDatabaseName;
   		m_UserName = pUserName;
   	}    
   
   public void addDatabaseName(parseToken pDatabaseName)
   	{
      	m_DatabaseName = pDatabaseName;
   	}
   
   public void addUserName(parseToken pUserName)
   	{
      	m_UserName = pUserName;
   	}
     
   public parseToken getDatabaseName(){
     return m_DatabaseName;
   }    
   
   public parseToken getUserName(){
     return m_UserName;
   }       
}
