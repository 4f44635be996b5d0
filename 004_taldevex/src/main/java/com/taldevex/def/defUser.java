/*
 * Pairs a user name, which also carries a database name, with a password token. The setters write
 * into the existing name object instead of replacing it.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * This class is the definition of a user: user name and password.
 */
public class defUser {
  private defUserName m_UserName;
  private parseToken m_Password;  
  
  public defUser(){
    m_UserName = new defUserName();
    m_Password = null;
  }
    
  public defUser(defUserName pUserName, parseToken pPassword){     
     m_UserName = pUserName;
     m_Password = pPassword;
  }
  
  public parseToken getPassword()
  {
    return m_Password;
  }  
  
  public defUserName getUserName()
  {
    return m_UserName;
  }
  
  /**
   * Only the database token is copied into the held name, so the user name already set is kept.
   */
  public void setDatabaseName(defDatabaseName pDatabaseName)
  {
     m_UserName.addDatabaseName(pDatabaseName.getDatabaseName()); 
  }
  
  public void setPassword(parseToken pPassword)
  {
    m_Password = pPassword;
  }
  
  /**
   * Only the user token is copied, so a database name set earlier survives.
   */
  public void setUserName(defUserName pUserName)
  {
      m_UserName.addUserName(pUserName.getUserName());
  }
  
}
