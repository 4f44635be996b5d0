package com.taldevex.cview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.compile.compileMain;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;
import com.taldevex.syscat.syscatViewTables;
import com.taldevex.syscat.syscatViews;

/**
 * Maintains execution information for the CREATE VIEW command.
 */
public class cviewCommand extends ctableCommand 
{
    //=========================================================================
    // Member Variables of this Class
    //=========================================================================
    
    /**
     * The user defined list of columns for the view.
     */
	private collxnVector m_ViewColumnList = null;
    
    /**
     * The top of the expression tree for the the query-expression
     * that defines the view.
     */
	private qexpQueryTop m_ViewQueryTop = null;
    
    /**
     * A list of the distinct tables referenced in the query-expression
     * defining the view, including those of nested subqueries.
     * Objects in the list are of type refTable.
     */
    private collxnVector m_ReferencedTablesList = new collxnVector();

    /**
     * The reference of the view defined by this CREATE VIEW command.
     */ 
    private defView m_NewView;
    
    /**
     * Flag to track whether user who created view 
     * specified WITH GRANT OPTION clause in defining query-expression.
     */
    private boolean m_HasSelectGrantOption = false;


	//=========================================================================
    // Public Methods of this Class
	//=========================================================================

	/**
     * Execute the compiled SQL CREATE VIEW command.
	 * <P>
	 * It is assumed that the view query-expression has been fully defined.
	 * 
	 * @exception dbexcpException if invalid view column definition exists.
	 * @exception dbexcpException if unable to insert view definition in 
     *                           catalog.
     * @exception dbexcpException if unable to create TBLCOLUMNS entries.
     * @exception dbexcpException if unable to collect referenced table objects.
	 * @exception dbexcpException if unable to insert into SYSVIEWTABLES.
	 * 
	 */
    public void execute()
        throws dbexcpException
    {
		// The steps below read schema and table ids through getNewTable(), so they run after
		// executeDDL.
		executeDDL();

        session session = getSessionManager().getCurrentSession();
        String dbName = session.getDatabaseName();
        String userName = session.getUserName();
        syscatStatic.getUserId(userName, dbName);
        
        // The alter flag is set in the finally block, so the transaction is marked as
        // schema-changing even if a later catalog insert throws.
        try
        {
            // prepare and insert into TBLCOLUMNS entries
            addTblColumnsEntries(prepareTableEntry());

            // determine if view is updateable and if has WITH CHECK OPTION
            determineIfUpdateable(); 

            // insert the SELECT privilege on the view for its owner, and
            // INSERT, UPDATE and DELETE on an updateable view
            addTablePrivilege("S", m_HasSelectGrantOption);
            // determineIfUpdateable must run before this test and before addSysViewsEntry, because
            // both read the flag it sets.
            if (m_NewView.getIsUpdateable())
            {
                // Every privilege on the view carries the same grantable flag, the one taken from
                // the defining query.
                addTablePrivilege("I", m_HasSelectGrantOption);
                addTablePrivilege("U", m_HasSelectGrantOption);
                addTablePrivilege("D", m_HasSelectGrantOption);
            }
            
            // insert into SYSVIEWS an entry
            addSysViewsEntry();

            // insert into SYSVIEWTABLES entries
            collectQExpRefTables(m_ViewQueryTop);
            // Must follow collectQExpRefTables, which fills m_ReferencedTablesList that this
            // reads.
            addSysViewTablesEntries();
        }
        finally
        {
            // mark the transaction as having altered the schema
            getCurrentTransaction().setAlterFlag(true);
        }
    }

    /**
     * Return the command id of this command.
     *
     * @return command id.
     */
    public int getCommandId()
    {
        return ( commandConstants.CVIEW );
    }



	/**
	 * Set flag to know if user specified a WITH GRANT OPTION
	 * clause in defining query-expression.
	 * 
     * @param  hasSelectGrantOption clause specified or not
	 */
	public void setHasSelectGrantOption(boolean hasSelectGrantOption)
	{
		m_HasSelectGrantOption = hasSelectGrantOption;
	} 

    /**
     * Set the optional user-defined column list that defines the
     * columns that comprise the view.
     * 
     * @param viewColumnList vector of expColumns;
     *        or null if not specified in command.
     */
	public void setViewColumnList(collxnVector viewColumnList)
	{
		m_ViewColumnList = viewColumnList;
	}

    /**
     * Set the top of the query expression tree which defines the view.
     * 
     * @param viewQueryTop top of the view's defining query expression tree.
     */
	public void setViewQueryTop(qexpQueryTop viewQueryTop)
	{
		m_ViewQueryTop = viewQueryTop;
	}

    /**
     * Return the top of the query expression tree comprising the view's
     * defining query.
     * 
     * @return query expression at top of query expression tree.
     */
	public qexpQueryTop getViewQueryTop()
	{
		return m_ViewQueryTop;
	}

    /**
     * Return the new view reference for the view 
     * created by this CREATE VIEW command.
     * 
     * @return the new view reference for the view.
     */
	public defView getNewView()
	{
		return m_NewView;
	}

    /**
     * Set the new view reference for the view to be created
     * by this CREATE VIEW command.
     * 
     * @param view view to be created by command.
     */
	public void setNewView(defView view)
	{
		m_NewView = view;
	}

    /**
     * Assign view column names and datatypes to the "new table" defTable 
     * object comprising the effective temporary table.
	 *
     * @exception dbexcpException if invalid number of user defined 
     *            view columns exist.
	 */
	public void prepareColumnList() 
		throws dbexcpException
	{
	    // make use of compileMain::typeCheck which requires
	    // a compileMain with a compileContext...so create an empty one
		compileMain QTypeChecker = new compileMain("");
        // Names and types come from the first query block only; in a UNION the other blocks do not
        // shape the view columns.
        collxnVector viewExpVector = 
            m_ViewQueryTop.getQueryBlockAt(0).getExpressionVector();
		int expressionCount = viewExpVector.size();
        // expVector only used for catching duplicated view col names
		collxnVector expVector = new collxnVector(expressionCount);
        int viewColumnId = 0;
        expBase expr = null;

        // the table object that receives the view columns
        defTable newTable = getNewTable();
        
        // check if number of user specified view column definition
        // match with query specification
        if (m_ViewColumnList != null &&
            m_ViewColumnList.size() != expressionCount)
        {
            // A column list must name exactly one column per select expression, e.g. (a, b) over
            // SELECT x, y, z fails here.
            throw new dbexcpException(dbexcpException.dbexcpNumViewColsMismatch);
        }

        // viewColumnId advances together with i, so column ids are 0-based and equal the column's
        // position.
        for (int i = 0; i < expressionCount; i++, viewColumnId++)
        {
            String finalName;
            expr = (expBase)viewExpVector.elementAt(i);

            // if view column name is user specified use that
            if (m_ViewColumnList != null)
                finalName = ((expColumn)m_ViewColumnList.elementAt(i)).
                    getColumnName().getStringValue();
            // else use correlation name (AS)
            else
            {
                // Name precedence is the user column list, then the AS name, then a plain column's
                // own name; any other unnamed expression, such as x+1, is rejected.
                finalName = expr.getCorrelationName();
                // if no correlation name, automatically assigned column name
                if (finalName == null)
                {
                    // must be column expression
                    if (expr instanceof expColumn)
                        finalName = ((expColumn)expr).getColumnName().
                            getStringValue();
                    else
                    {
                        // params holds null here, since no name could be derived.
                        Object[] params = { finalName };
                        throw new dbexcpException(dbexcpException.dbexcpAmbiguousViewColumnName,
                                              params);
                    }
                }
            }

            // catch duplicates
            for (int j = 0; j < expVector.size(); j++)
            {
                // Names are compared with String.equals, so the duplicate check is case-sensitive
                // on the names as stored.
                if ( finalName.equals(expVector.elementAt(j)) )
                {
                    Object[] params = {finalName};
                    throw new dbexcpException(dbexcpException.dbexcpAmbiguousViewColumnName, 
                                              params);
                }
            }

            // add new view column name to temp expression vector
            expVector.addElement(finalName);

            // create view column for new table object
            parseToken viewColumnToken = new parseToken(finalName);
            defColumnName viewColumnName = new defColumnName();
            viewColumnName.addColumnName(viewColumnToken);
           
            // get data type for view column 
            QTypeChecker.typeCheck(expr);
            dtInterface data = expr.getData();

            // Every view column is made nullable with no default, whatever the source column
            // allows.
            defColumn newViewColumn = new defColumn(i,      // 0-based index
                                     viewColumnName,        // column name
                                     viewColumnId,          // column id
                                     data.getSQLType(),     // sql type
                                     data.getPrecision(),   // precision
                                     data.getScale(),       // scale
                                     true,                  // nullable
                                     null);                 // no dbDefaultVal
            newTable.addColumnDefinition(newViewColumn);            
        }
	}

	/**
     * Determine whether the view is updateable: one query block, no DISTINCT,
     * no GROUP BY, one table in FROM that is a base table or an updateable
     * view, and only columns in the select list. WITH CHECK OPTION needs an
     * updateable view.
     *
	 * @exception dbexcpException if WITH CHECK OPTION is given on a view
     *                           that is not updateable.
	 */
	public void determineIfUpdateable()
		throws dbexcpException
	{
        // More than one query block, as in a UNION, makes the view read-only.
        boolean updateable = m_ViewQueryTop.getQueryBlockCount() == 1;
        if (updateable)
        {
            qexpQueryBlock qBlock = m_ViewQueryTop.getQueryBlockAt(0);
            updateable = !qBlock.getDistinct() && qBlock.getGroupBy() == null
                         && qBlock.getTableVector().size() == 1;
            if (updateable)
            {
                // A view over another view is updateable only if that underlying view is
                // updateable.
                defView baseView = ((refTable)qBlock.getTableVector().firstElement()).
                                   getTableDef().getDefView();
                updateable = baseView == null || baseView.getIsUpdateable();
            }
            collxnIEnumerator exprs = qBlock.getExpressionVector().elements();
            // The select list is checked only while the view is still updateable; any non-column
            // expression, e.g. a+1, makes it read-only.
            while (updateable && exprs.hasMoreElements())
                updateable = exprs.nextElement() instanceof expColumn;
        }
        // The flag is stored before the check-option test, so it stays set even when the exception
        // below is thrown.
        m_NewView.setIsUpdateable(updateable);

        // "N" means no check option; "L" or "C" on a read-only view is rejected.
        if (!updateable && !m_NewView.getCheckOption().equals("N"))
            throw new dbexcpException(dbexcpException.dbexcpViewNotUpdateable); // not an updateable view
	}

	/**
     * Insert SELECT privilege into SYSTABLEPRIVS for the view for 
     * WITH GRANT OPTION handling.
     * 
     * @param privsType the privilege type.
     * @param isGrantable flag tracking if WITH GRANT OPTION exists:
     *                  1 = true, 0 = false.
	 * 
	 * @exception dbexcpException if unable to insert TBPRIVS entry 
     *                           for the view.
	 */
	private void addTablePrivilege(String privsType, boolean isGrantable)
		throws dbexcpException
	{
		// get private vector
		defTable table = getNewTable();
        int schemaId = table.getSchemaId();
        int tableId = table.getTableId();

        // get owner user id
        int ownerId = syscatStatic.getSchema(schemaId).getOwnerId();

        // insert into TBLPRIVILEGES the (ADMIN, owner, privsType, <view>)
		syscatTablePrivileges privs = new syscatTablePrivileges();
        // grantor is always ADMIN
		privs.putGrantorId(2);
        // The grantee is the owner of the view's schema, which need not be the session user who
        // ran the command.
        privs.putGranteeId(ownerId);
        privs.putPrivilegeType(privsType);
        privs.putSchemaId(table.getSchemaId());
        privs.putTableId(table.getTableId());
		// Stored as a byte, 1 when grantable and 0 otherwise.
		privs.putIsGrantable(isGrantable ? (byte)1 : (byte)0);
        // insert into TBLPRIVILEGES
		privs.insertRow();
	}    

	/**
     * Insert new view definition into SYSVIEWS.
     * 
	 * @exception dbexcpException if unable to insert view definition 
     *                           in catalog.
	 */
	private void addSysViewsEntry()
		throws dbexcpException
	{
        defTable tableObj = getNewTable();

		syscatViews newViewDef = new syscatViews();
		newViewDef.putSchemaId(tableObj.getSchemaId());
        newViewDef.putViewName(tableObj.getTableName().getTableName().
                               getStringValue());
        // The view id is the id of its helper table, so the view catalog and the table catalog
        // share one id.
        newViewDef.putViewId(tableObj.getTableId());
        // m_NewView is set by the parser
        newViewDef.putViewDefinition(m_NewView.getViewText());
        newViewDef.putIsUpdateable(m_NewView.getIsUpdateable() ? (byte)1
                                                               : (byte)0);
        newViewDef.putCheckOption(m_NewView.getCheckOption());
		newViewDef.insertRow();
	}

	/**
     * Collect in m_ReferencedTablesList vector all tables referenced
     * in view's defining query expression.  
     * 
     * @param queryExp query expression to collect the tables from.
     * 
     * @exception dbexcpException if unable to determine table properties.
	 */
    private void collectQExpRefTables(qexpInterface queryExp)
        throws dbexcpException     
    {
        // Anything that is not a query block is treated as a qexpQueryTop; the cast throws
        // ClassCastException for any other type.
        qexpQueryBlock qBlock;
        collxnIEnumerator qBlockEnum;

       // handle query top with several query blocks
        if (!(queryExp instanceof qexpQueryBlock)) {
            // get enumerator of all query blocks
            qBlockEnum = ((qexpQueryTop)queryExp).getQueryBlockEnum();
            // collect info from the query block
            while (qBlockEnum.hasMoreElements())
            {
                qBlock = (qexpQueryBlock)qBlockEnum.nextElement();    
                collectQBlockRefTables(qBlock);
            }
        }
        else { //query block instance
            qBlock = (qexpQueryBlock)queryExp;
            collectQBlockRefTables(qBlock);
        }
    }

    /**
     * Traverse the QueryBlock passed as parameter for looking for table
     * references.  Table references found from FROM clause and nested
     * subqueries.
     * 
     * @param qBlock single query-block term that either is a single
     * select statement or one of the unioned portions of a query-expression.
     */
    private void collectQBlockRefTables(qexpQueryBlock qBlock)
        throws dbexcpException         
    {
        refTable refTable = null;
        defTable defTable = null;        
        collxnIEnumerator tableEnum = null;
        collxnIEnumerator qBlockTableEnum = null;
        boolean found = false;

        // collect REFERENCE objects
        tableEnum = qBlock.tables();
        int numTables = 0;
        // find all parse-time REFERENCE object for each table
        while (tableEnum.hasMoreElements())
        {
            refTable = (refTable)tableEnum.nextElement();
            defTable = refTable.getTableDef();

            // eliminate duplicates: a reference is listed once, but another reference to the
            // same table keeps its own columns
            found = false;
            qBlockTableEnum = m_ReferencedTablesList.elements();
            while (qBlockTableEnum.hasMoreElements() && found == false)
            {
                // References are compared by identity, so one refTable is listed once, while two
                // references to one table, such as a self-join, are both kept, each with its own
                // columns.
                if (qBlockTableEnum.nextElement() == refTable)
                    found = true;
            }
            // only add new ones un-duplicated
            if (!found)
                m_ReferencedTablesList.addElement(refTable);
        }

        // collect the tables of the subqueries nested in this block
        collxnIEnumerator subQueryEnum = qBlock.getSubQueryElements();
        while (subQueryEnum.hasMoreElements())
            collectQExpRefTables((qexpInterface)subQueryEnum.nextElement());
    }    

    /**
     * Insert entries into SYSVIEWTABLES.
     * 
     * @exception dbexcpException if table still not defined.
     */
    private void addSysViewTablesEntries()
        throws dbexcpException
	{
		syscatViewTables sysViewTables = null;
        defTable tableObj = getNewTable();
        collxnIEnumerator tableEnum = null;
        refTable refTable = null; 
        defTable tableDef = null;
        collxnIEnumerator columnEnum = null;
        defColumn columnDef = null;
        int tableSchemaId = 0;
        int tableId = 0;
        int tableColId = 0;
        int viewSchemaId = tableObj.getSchemaId();
        int viewId = tableObj.getTableId();
        
		// construct Dependent Table information
		sysViewTables = new syscatViewTables();
        // One row object is reused: the view ids set here stay fixed, while the table and column
        // fields are overwritten before each insert.
        sysViewTables.putViewSchemaId(viewSchemaId);
        sysViewTables.putViewId(viewId);

        // traverse all referenced tables and their columns
        tableEnum = m_ReferencedTablesList.elements();
        while (tableEnum.hasMoreElements())
        {
            refTable = (refTable)tableEnum.nextElement();
            tableDef = refTable.getTableDef();
            tableSchemaId = tableDef.getSchemaId();
            tableId = tableDef.getTableId();

            // traverse column names for found table
            columnEnum = refTable.getColumns();
            refColumn rColumn = null;
            while (columnEnum.hasMoreElements())
            {
                rColumn = (refColumn)columnEnum.nextElement();
                columnDef = rColumn.getRefDefColumn();
                tableColId = columnDef.getColumnId();

                // insert: view, (table, column)
                sysViewTables.putTableSchemaId(tableSchemaId);
                sysViewTables.putTableId(tableId);
                sysViewTables.putTableColumnId(tableColId);

                sysViewTables.insertRow(); 
            }
        }
	}

    /**
     * The Session Manager
     *
     * @return sessionManager
     */
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

}
