package com.taldevex.call;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.StatementContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.FromClause;
import com.taldevex.def.QueryDefinition;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SystemCatalog;

/**
 * Resolve a CALL command.
 *
 */
public class CallStatement extends QueryDefinition
{

    /**
     * CallStatement constructor
     */
    public CallStatement()
    {
    }

    /**
     * resolve resolves the statement
     *
     * @param sctx statement compilation context
     * @exception dbexcpException may throw an ERROR
     */
    public void resolve(StatementContext sctx)
	throws dbexcpException
    {
	super.resolve(sctx);
    }

    /** 
     * resolveProcedure and its columns
     *
     * @param sctx statement compilation context
     * @exception dbexcpException may throw an ERROR
     */
    protected void resolveProcedure(StatementContext sctx)
	throws dbexcpException
    {
	// Only column expressions in the from-clause column list are resolved here; other operands are
	// skipped.
	FromClause fromClause = sctx.getFromClause();

	collxnIEnumerator e = fromClause.getColumnList().elements();

	while (e.hasMoreElements())
	{
	    Operand n = (Operand) e.nextElement();

	    if (n instanceof ColumnExpression)
	    {
		ColumnExpression columnExpression = (ColumnExpression)n;

		parseToken procedureCode = columnExpression.getQualifierToken();

		// the column must be qualified
		if (procedureCode == null)
		    reportError(15004, columnExpression.getNameToken());

		currentSessionManager();
		// The current user is checked against the system catalog before any table lookup.
		SystemCatalog.checkUser(sessionManager.getCurrentSession().getCurrentUser());

		// Qualifier lookup passes true to findTableRef; -1 means the qualifier names no table in
		// the list.
		int tableRefId = fromClause.findTableRef(procedureCode.
		    getStringValue(), true);

		//table not defined in table list
		if (tableRefId == -1)
		    reportError(15004, columnExpression.getNameToken());
		else
		{
		    //resolve column
		    columnExpression.setTableInfo(fromClause.getTableInfo(tableRefId));
		    columnExpression.setResolved(true);
		}

		//set table field for node
		TableRef tr = fromClause.getTableRef(tableRefId);
		// A column the referenced table lacks is reported as error 15018, with the column, schema
		// and table names.
		ColumnDefinition def = findColumn(columnExpression, tr);

		//unrecognized column id
		if (def == null)
		{
		    Object[] params =
		    { columnExpression.getNameToken().getStringValue(),
		    tr.getSchemaToken().getStringValue(),
		    tr.getTableToken().getStringValue() };
		    throw new dbexcpException(15018, params);
		}

		columnExpression.bindColumn(def, tr);
		// The table is recorded as referenced once its column is bound.
		fromClause.addTableReference(tr);

	    }
	}
    }

    /** 
     * setCallNode sets the function node of the call command
     *
     * @param sctx statement compilation context
     */
    protected void setCallNode(StatementContext sctx)
	throws dbexcpException
    {
	CallCommand c = (CallCommand) sctx.getCommand();
	// The command must be a CallCommand, since the parser always installs one.
	setFunctionNode(c.getStatement());
    }

    /**
     * getProcedureNameList returns the procedure names of the current
     * session, each followed by "; "
     */
    protected String getProcedureNameList() 
	throws dbexcpException
    {
	currentSessionManager();
	collxnIEnumerator lists = sessionManager.getCurrentSession().getProcedureNames().elements();
	String list = new String();
	while (lists.hasMoreElements()) {
		// Each name is followed by "; ", so the result keeps a trailing separator and is empty
		// when there are no names.
		list += (String) lists.nextElement() + "; ";
	}
	return list;
    }
}
