package com.taldevex.croutine;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.Descriptor;
import com.taldevex.def.ExpressionHolder;
import com.taldevex.def.RoutineResolver;
import com.taldevex.def.StatementPreparer;
import com.taldevex.exp.QueryExpression;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.PasswordHasher;

public class CreateRoutineAction extends StatementPreparer {
// constructors

/**
 * Creates an instance.
 */
public CreateRoutineAction() {
}

//- Implementation of base class methods 

/**
 * Prepare this command
 *
 * Resolve static names within this routine command.
 *
 * @param	aContext		command context
 * @exception	dbexcpException	if an error occurs during the preparation of this action.
 */
public void prepare(ParseContext aContext)
throws dbexcpException {

	super.prepare(aContext);
}

/**
 * Resolve any identifiers that are referenced by this command.
 *
 * @exception	dbexcpException	if an error occurs during the resolution of identifiers.
 */
protected void postBind(ParseContext aContext)
throws dbexcpException {

    // The table spec's qualifier is taken as the schema owner and its name token as the schema
    // name. loadSchema is told to check roles as well.
    CreateTableCommand	theCommand;

    theCommand = (CreateTableCommand) aContext.getCommand();

    // get the schema name and schema owner name

    String	schemaName;
    String	schemaOwner;

    schemaOwner = theCommand.getTableSpec().getNameQualifier().getStringValue();
    schemaName = theCommand.getTableSpec().getNameToken().getStringValue();

    // load the schema row or role row of this object

    boolean	checkRole = true;

    PasswordHasher.loadSchema(schemaOwner, schemaName, checkRole);

	return;
}
/**
 * Routines have no items to resolve.
 *
 * @param	aContext		command context
 * @exception	dbexcpException	if an error occurs during the preparation of this action.
 */
protected void resolveItems(ParseContext aContext) 
throws dbexcpException {
}
/**
 * Verify that no routine referenced by this command is already defined.
 *
 * @param	aContext		command context
 * @exception	dbexcpException	if an error occurs during the preparation of this action.
 */
protected void finishPrepare(ParseContext aContext)
throws dbexcpException {

    // Every query expression under every dependency is resolved as a routine. The first one that
    // already exists stops the prepare with 15026, giving its name and the current SQL path.
    CreateTableCommand	theCommand;
    QueryExpression		theExpression;
    RoutineResolver		theResolver;
	Descriptor			theNamedRoutine;

    theCommand = (CreateTableCommand) aContext.getCommand();
	theNamedRoutine = null;

	for (collxnIEnumerator dependencyEnum = theCommand.getTableSpec().getDependencies().elements(); dependencyEnum.hasMoreElements(); ) {
		for (collxnIEnumerator refEnum = ((ExpressionHolder) dependencyEnum.nextElement()).getItems().elements(); refEnum.hasMoreElements(); ) {

			theExpression = (QueryExpression) refEnum.nextElement();
			theResolver = new RoutineResolver();

			if ((theNamedRoutine = theResolver.resolveRoutine(theExpression.getDefinition())) != null) {
				// throw the user an exception

				Object[] args = new Object[] { theExpression.getDefinition().getName(), currentRoleNames() };
				throw new dbexcpException(15026, args);
			}
		}
	}

    return;
}
/**
 * Joins the current session's SQL path, with "; " after each entry. For example, [PBPUBLIC,
 * POINTBASE] gives "PBPUBLIC; POINTBASE; ", and an empty path gives "".
 */
protected String currentRoleNames()
throws dbexcpException {

	collxnIEnumerator       theRoles;
	UserSession				theSession;
    String					theResult;

	currentSessionManager();

    theSession = sessionManager.getCurrentSession();

    theResult = new String();
    theRoles = theSession.getSqlPath().elements();

    while (theRoles.hasMoreElements()) {
        theResult = theResult + (String) theRoles.nextElement() + "; ";
    }

    return (theResult);
}
}
