package com.taldevex.cuser;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDDL;
import com.taldevex.session.sessionManager;

/**
 * This class associates the Create User Command with parser.
 * 
 */
public 
class		UserDdlParser
  extends parseDDL
/**
 * This creates the CreateUserCommand and associates the parse tokens.
 * 
 */
{ 
/**
 * Constructor.
 */
public
UserDdlParser()
{
}

private sessionManager currentSessionManager()
{
	return sessionManager.getSessionManager();
}
/**
 * Order: identifier as user name, token 227, a literal, optional token 280 setting encrypted, then
 * optional token 56 followed by 290 and an identifier for the password.
 */
public
void parseCommand()
  throws dbexcpException
{
 CreateUserCommand comp = new CreateUserCommand();  
  setCommand(comp);

  
  // required user name
  comp.setNameSpec(parseIdentifier());
  expect(227);
  comp.setNameToken(parseLiteral());
  
  if (accept(280))
  {
     comp.setEncrypted(true);
  } else {
    	comp.setEncrypted(false);
  }


  if (accept(56))
  {
    expect(290);
    comp.setPassword(parseIdentifier());
  }
}
}

// UserDdlParser
