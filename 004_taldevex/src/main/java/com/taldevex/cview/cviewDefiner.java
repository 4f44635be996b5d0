package com.taldevex.cview;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defTableName;
import com.taldevex.def.defView;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.select.selectDefiner;
import com.taldevex.session.session;
import com.taldevex.syscat.syscatStatic;

/**
 * Object that handles the definition of a CREATE VIEW command.
 */
public class cviewDefiner extends defBase
{   
	/**
     * Default constructor.
     */
    public cviewDefiner()
    {
    }

	//=========================================================================
	// Public Methods
	//=========================================================================
	
	/**
	 * Perform definition rules of the compiled SQL CREATE VIEW command: 
	 * all table references, view column definitions, and permissions.
     * 
	 * @exception dbexcpException if unable to define table reference used 
     *                           to construct actual table.
	 * @exception dbexcpException if unable to complete view column definition.
	 * @exception dbexcpException if appropriate view permissions do not exist.
	 */
	public void define(compileContext context)
		throws dbexcpException
	{
		// obtain the table name reference and execute definer
        super.define(context);

		// obtain QueryTop and execute definer for it
		cviewCommand command = (cviewCommand)context.getCommand();
		// The query must be defined before prepareColumnList runs, because that step type checks
		// the select list and reads its column names.
		qexpQueryTop queryTop = command.getViewQueryTop();
        selectDefiner selectDefiner = new selectDefiner();
		selectDefiner.defineQueryBlockUnion(context,queryTop);

		// This flag is read only after the query is defined; every privilege granted on the view
		// uses it.
		command.setHasSelectGrantOption(selectDefiner.getHasGrantOption());

		// columns and col types were inferred on query def'n rules
		command.prepareColumnList();
	}           

	/**
	 * No need to define columns on view (columns names derived from query).
	 * 
	 * @param  context the compilerContext object that contains all info for this command compilation.
	 * @exception dbexcpException not thrown.     
	 */
	public void defineColumns(compileContext context) 
        throws dbexcpException
	{
    }

	// -------------------------------------------------------------
	// S E M A N T I C  C H E C K I N G   F U N C T I O N S  
	// -------------------------------------------------------------
    
	/**
     * Ensure the user is DBA role or the owner of the schema in which the view
     * exists.
     * 
	 * @param context contains all info for this command compilation.
	 * @exception dbexcpException if authorization check fails.
	 */
    protected void defineCheckPrivileges(compileContext context) 
        throws dbexcpException
    {
        session currentSession = getSessionManager().getCurrentSession();
        String dbName = currentSession.getDatabaseName();
        String userName = currentSession.getUserName();
        // Only user id 2 or the owner of the view's schema may create the view; anyone else gets a
        // schema-create violation carrying the user name in uppercase.
        int userId = syscatStatic.getUserId(userName, dbName);

        cviewCommand cviewCmd = (cviewCommand)context.getCommand();
        defView defView = cviewCmd.getNewView();
        defTableName tableName = defView.getViewName();
        String schemaName = tableName.getSchemaName().getStringValue();
        // The owner is looked up by the schema name written in the CREATE VIEW statement.
        int ownerId = syscatStatic.getSchema(schemaName).getOwnerId();

        // 2 is the DBA user id
        if (userId != 2 && userId != ownerId)
        {
            Object[] params = { 
                    userName.toUpperCase(), 
                    schemaName, 
                    tableName.getTableName().getStringValue() };
            throw new dbexcpException(
                dbexcpException.dbexcpAccessRuleViolationSchemaCreate, 
                params);
        }
    }    
}
