/*
 * Named permission whose matching comes entirely from BasicPermission; both constructors pass
 * their arguments straight to it.
 */
package com.taldevex.sp;

import java.security.BasicPermission;

//-----------------------------------------------------------------------
//	
//	spPermission.java - Class controlling the checking of stored procedure
//						permissions
//

public class spPermission extends BasicPermission
{

//-----------------------------------------------------------------------
//	Constructor
//

public spPermission( String name )
{
	super( name );
}
	
//-----------------------------------------------------------------------
//	Constructor
//

public spPermission( String name, String actions )
{
	// BasicPermission keeps no actions, so the actions string has no effect on which permissions
	// this one implies.
	super( name, actions );
}
	
}
