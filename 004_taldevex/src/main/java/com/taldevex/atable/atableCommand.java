/*
 * Runs an ALTER TABLE statement that the parser builds up through the setters, so setNewTable must
 * come before addColumnDefinition or execute. execute finds the table in the system catalog and
 * rejects a missing table or type 3. It clears the cached definition, then adds columns, creates
 * indexes and catalog entries for any constraints in the new definition, drops the requested
 * columns with their dependent views, constraints, indexes and triggers, and finally drops the
 * requested constraints. Drop names and their cascade flags sit in parallel vectors, paired by
 * position. The cache is cleared again at the end, and the transaction is flagged as having run an
 * alter.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDLJDBC;
import com.taldevex.ctable.ctableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCache;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defConstraintTypes;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.dtable.dtableCommand;
import com.taldevex.dtrigger.dtriggerCommand;
import com.taldevex.dview.dviewCommand;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatIndexKeys;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;
import com.taldevex.syscat.syscatTables;
import com.taldevex.syscat.syscatTriggers;
import com.taldevex.table.tableAccess;

import java.text.MessageFormat;

public class atableCommand extends ctableCommand
{
	/**
	 * Columns given to addColumnDefinition, in call order; addColumn numbers them in this order.
	 */
	private collxnVector m_AddColumns;
	/**
	 * Column names from setDropColumnName; dropColumn handles them in this order.
	 */
	private collxnVector m_DropColumns;
	/**
	 * Constraint name tokens from setDropConstraintName.
	 */
	private collxnVector m_DropConstraints;
	/**
	 * Cascade flags, one Boolean per drop request: m_DropBehavior for the dropped columns and
	 * m_DropConstraintBehavior for the dropped constraints; each drop loop pairs the nth flag
	 * with the nth name.
	 */
	private collxnVector m_DropBehavior;
	private collxnVector m_DropConstraintBehavior;
	/**
	 * Read only by getTable and getTableId; execute finds the table through the catalog instead.
	 */
	private refTable m_Table;
	/**
	 * Definition from the parser: the table name with its optional schema, and the constraints
	 * that execute turns into indexes and catalog rows.
	 */
	private defTable m_NewTable;

    /**
     * m_Table and m_NewTable start null and are filled by their setters.
     */
    public atableCommand()
    {
        super();
        m_AddColumns = new collxnVector();
        m_DropColumns = new collxnVector();
        m_DropConstraints = new collxnVector();
        m_DropBehavior = new collxnVector();
        m_DropConstraintBehavior = new collxnVector();
    }

    /**
     * Records the column in both the add list and the new-table definition, so m_NewTable must
     * already be set.
     */
    public void addColumnDefinition(defColumn column) throws dbexcpException
    {
        m_AddColumns.addElement(column);
        m_NewTable.addColumnDefinition(column);

    }

    public void execute() throws dbexcpException
    {
        String tableName = m_NewTable.getTableName().getTableName().getStringValue();
        syscatTables thisTable = null;
        // The schema is the one named in the statement, or else the session's current schema.
        thisTable = syscatStatic.getTable( getSchemaNameValue(), tableName );

        if (thisTable == null)
    	{
      		Object args[] = {getSchemaNameValue(),tableName};
      		throw new dbexcpException(dbexcpException.dbexcpTableNotFound, args);
    	}

        // A table of type 3 is refused with dbexcpViewNotAllowed before anything is changed.
        if (thisTable.getTableType() == 3)
        {
            throw new dbexcpException(dbexcpException.dbexcpViewNotAllowed);
        }

        // The cached definition is evicted before the catalog changes and again after them, so no
        // stale definition outlives the statement.
        defCache.removeFromDefTableCache(thisTable.getSchemaId(), thisTable.getTableId());

        //
        // Now process
        //
        // processing is the following
        // 1. add column/checkconstraint handling first.
        // 2. drop column
        // 3. drop constraint.
        //
        addColumn( thisTable, m_AddColumns.elements());

        // If there are constraints, then create associated index
        if (m_NewTable.getConstraintsDef().hasMoreElements())
        {
            // Runs only when the definition holds constraints: the index is created by SQL before
            // the constraint catalog rows are written.
            insSysIndexesAlterTable( m_NewTable );
            addSysConstraints( m_NewTable );
        }

        // Drops follow the adds; each drop loop pairs the nth name with the nth cascade flag.
        dropColumn( thisTable,
                    m_DropColumns,
                    m_DropBehavior );

        dropConstraint(  thisTable,
                         m_DropConstraints,
                         m_DropConstraintBehavior );

        defCache.removeFromDefTableCache( thisTable.getSchemaId(),
                                         thisTable.getTableId() );
        
        // Flip the alter stmt flag in the current transaction.
        getCurrentTransaction().setAlterFlag(true);
    }

    public collxnVector getColumnDefinitions()
    {
        return m_AddColumns;
    }

    public collxnVector getDropColumns()
    {
        return m_DropColumns;
    }

    public collxnVector getDropConstraints()

    {
        return m_DropConstraints;
    }

    public refTable getTable()
    {
        return m_Table;
    }

    public defTable getNewTable()
    {
        return m_NewTable;
    }

    /**
     * Reads the session each time it is called, and is called anew for every error message and SQL
     * statement built below.
     */
    public String getSchemaNameValue() throws dbexcpException
    {
        String schemaName;
 		parseToken st = m_NewTable.getTableName().getSchemaName();
        if (st == null)
        {
            schemaName = getSessionManager().getCurrentSession().getSchemaName();
        }
        else
        {
            schemaName = st.getStringValue();
        }
        return schemaName;
    }

    /**
     * Call once per dropped item, right after its name is set; the flag goes with that name.
     */
    public void setDropBehavior( boolean behaviour )
    {
        // The flag goes to the column list while it has fewer flags than column names, and to the
        // constraint list otherwise. Example: setDropColumnName(a) leaves 0 flags against 1 name,
        // so the next flag goes to columns; after setDropConstraintName(c), 1 is not less than 1,
        // so that flag goes to constraints.
        if (m_DropBehavior.size() < m_DropColumns.size())
            m_DropBehavior.addElement( new Boolean( behaviour) );
        else
            m_DropConstraintBehavior.addElement( new Boolean( behaviour) );
    }

    public void setDropColumnName( defColumnName columnName )
    {
        m_DropColumns.addElement( columnName );
    }

    public void setDropConstraintName( parseToken conName)
    {
        m_DropConstraints.addElement( conName );
    }

    public void setTable( refTable table )
    {
        m_Table = table;
    }

    public void setNewTable( defTable table )
    {
        m_NewTable = table;
    }


    // private
    private void addColumn(  syscatTables  thisTable,
                            collxnIEnumerator elist) throws dbexcpException
    {

   		// New columns are numbered from one past the position of the last catalog column returned:
   		// if that position is 4, the added columns get 5, 6 and so on.
   		collxnVector columnCol = syscatStatic.getColumnsByPos(thisTable.getTableId());
   		syscatColumns lastColumn = (syscatColumns) columnCol.lastElement();
        int counter = lastColumn.getPosition() + 1;

        while(elist.hasMoreElements())
        {
            defColumn d = (defColumn)elist.nextElement();
            // The position is stored on the definition before the catalog row is built from it.
            d.addColumnPosition(counter);// precomputed index
            
            /* If the default value is NULL, and the column is 'not-nullable', 
             * throw an exception.
             */
            if (!d.isColumnNullable()) {
				// A NOT NULL column whose default reads "null", in any case, is rejected before
				// its catalog row is written.
				if (d.getColumnDefault().getStringValue().equalsIgnoreCase("null")) {
					throw new dbexcpException( dbexcpException.dbexcpDefaultValueRequired);
				}
        	}
			syscatColumns newColumn = populatesyscatColumn(thisTable.getTableName(), thisTable.getTableId(), d, counter);

			// A failed insert is reported as a duplicate column, naming the schema, table and
			// column.
			if (!newColumn.insertRow())
            {
                Object args[] = {getSchemaNameValue(),thisTable.getTableName(),newColumn.getColumnName()};
                throw new dbexcpException(dbexcpException.dbexcpDuplicateColumn, args);
            }

            /* If the NOT NULL constraint is specified, default has to be non-null. If so,
             * update the table with the default supplied. Otherwise, we will not be able 
             * to make it non-nullable. 
             */
            if (!d.isColumnNullable()) {
		// Existing rows receive the default so that the new NOT NULL column holds no nulls.
		String updateSQL = "UPDATE "+getSchemaNameValue()+"."+thisTable.getTableName()+" SET "+newColumn.getColumnName()+" = DEFAULT";
				try {
					// The update runs on the current session with no parameters; only a
					// dbexcpException triggers the rollback of the new column.
					new commandDDLJDBC().runDynamicSQL(getSessionManager().getCurrentSession(), updateSQL, new collxnVector().elements());
				} catch (dbexcpException e) {
					// A default the rows cannot take leaves the table without the column.
					new dtableCommand().dropColumns(thisTable, newColumn.getColumnName());
					defCache.removeFromDefTableCache(thisTable.getSchemaId(), thisTable.getTableId());
					throw e;
				}
			}
            // The counter advances only after a column is fully added, so positions stay
            // consecutive.
            ++counter;
        }
    }


    private void dropColumn(  syscatTables thisTable,
                               collxnVector colList,
                               collxnVector columnDropBehavior
                             ) throws dbexcpException
    {

    	/* Get an exclusive lock on the table
	 * so that no one else accesses it
	 * while the columns are dropped
   	 */
 		tableAccess tableObj = new tableAccess(thisTable.getFirstPage());
		// The table lock is taken once for the whole loop and released after the last column.
		tableObj.getTableLock( (byte)5, getCurrentTransaction() );

        String columnName;
        boolean cascade;
        dtableCommand dtable = new dtableCommand();
        collxnIEnumerator e2 = columnDropBehavior.elements();
        collxnIEnumerator elist = colList.elements();

        while(elist.hasMoreElements())
        {
            columnName =  ((defColumnName)elist.nextElement()).getColumnName().getStringValue();
      		// Each name is resolved to its catalog row by table id and name; the column id is used
      		// to find every kind of dependent below.
      		syscatColumns thisColumn = syscatStatic.getColumn( thisTable.getTableId(), columnName );
        	// The column is flagged in the catalog first; its stored values are nulled through
        	// SQL once its dependents are gone.
        	thisColumn.putNullType((byte)1);
        	thisColumn.updateRow();

            // The flag comes from the same position in the flag list as this name in the column
            // list.
            cascade = (((Boolean)e2.nextElement() ).booleanValue() );

                // Check if this column contributes to a view
      dviewCommand.dropDependentViews( thisTable.getSchemaId(),
                    thisTable.getTableId(),
                    thisColumn.getColumnId(),
                    cascade );
         // Check for check constraints and primary/unique constraints
            collxnIEnumerator e = syscatStatic.getConstraintColumnDependencies(
                            thisTable.getSchemaId(),
                            thisTable.getTableId(),
                            thisColumn.getColumnId() );

            // Without cascade, any constraint on the column stops the drop with
            // dbexcpDependentPrivilegeExists naming the column; with cascade, each one is dropped
            // and the flag is passed on.
            if ((e.hasMoreElements()) && (!cascade))
            {
                Object args[] = {columnName};
                throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists, args);
            }
            else
            {
                while (e.hasMoreElements())
                {
                    syscatTableConstraints con = (syscatTableConstraints)e.nextElement();
                    dtable.dropConstraints(thisTable,
                                           con.getConstraintName(),
                                           con.getConstraintId(),
                                           con.getType(),
                                           cascade);
                }
            }

            // An index on the column fails a non-cascading drop with 15090 naming the column; with
            // CASCADE it is dropped, as the index of a dropped constraint is.
            syscatIndexKeys k = new syscatIndexKeys();
            k.putTableId(thisTable.getTableId());
            // Every index key row of the table is read, and the loop keeps only the rows for this
            // column.
            collxnIEnumerator g = k.selectRowArray(1).elements();
            while (g.hasMoreElements())
            {
                k = (syscatIndexKeys)g.nextElement();
                // The getIndex check skips key rows whose index is already gone, such as one
                // removed with a constraint above.
                if ((k.getColumnId() == thisColumn.getColumnId()) &&
                    (syscatStatic.getIndex(thisTable.getTableId(), k.getIndexId()) != null))
                {
                    if (!cascade)
                    {
                        Object args[] = {columnName};
                        throw new dbexcpException(15090, args);
                    }
                    dtable.dropIndex(thisTable.getTableId(), k.getIndexId());
                }
            }

                // drop the tabletrigger dependencies over here, if required..

           collxnIEnumerator f = syscatStatic.getTableColumnTriggerDepends(
                     thisTable.getSchemaId(),
                    thisTable.getTableId(),
                    thisColumn.getColumnId() );

            // Unlike the checks above, a trigger dependency that is not cascaded names the table,
            // not the column, in its error.
            if ((f.hasMoreElements())&&(cascade==false))
            {
                Object arg2[] = { thisTable.getTableName()};
                throw new dbexcpException(dbexcpException.dbexcpDependentPrivilegeExists,arg2);
            }
            if (f.hasMoreElements())
            {
            // then drop the associated triggers
            dtriggerCommand dtrigger = new dtriggerCommand();
            defSchemaObjectName triggerName;
            parseToken sn;
            while (f.hasMoreElements())
            {
                // A fresh schema-qualified name is built per trigger from the catalog, because the
                // one dtriggerCommand is reused for every trigger.
                triggerName = new defSchemaObjectName();
                syscatTriggers trigger = (syscatTriggers)f.nextElement();
                sn = new parseToken();
                sn.setStringValue( syscatStatic.getSchemaName(trigger.getTriggerSchemaId()) );
                triggerName.setSchemaName(sn);
                sn = new parseToken();
                sn.setStringValue( trigger.getTriggerName() );
                triggerName.setObjectName(sn);

                dtrigger.setTriggerName(triggerName);
                dtrigger.execute();
            }
            }


    		/* Update the data page. Set the column values to NULL.
    		 */
   		String updateSQL = "UPDATE "+getSchemaNameValue()+"."+thisTable.getTableName()+" SET "+columnName+" = null";
		// The SQL update runs only after views, constraints, indexes and triggers on the column
		// are gone.
		new commandDDLJDBC().runDynamicSQL(getSessionManager().getCurrentSession(), updateSQL, new collxnVector().elements());

        	  // The column leaves the catalog only after its values are nulled.
        	  dtable.dropColumns( thisTable, columnName );
        }

        // Release the exclusive lock
        tableObj.releaseTableLock();
    }

    private void dropConstraint( syscatTables     thisTable,
                                collxnVector   conList,
                                collxnVector   conDropBehavior
                               ) throws dbexcpException
    {
        boolean cascade;
        // One dtableCommand serves every constraint in the list.
        dtableCommand dtable = new dtableCommand();
        String constraintName;
        collxnIEnumerator e1 = conList.elements();
        collxnIEnumerator e2 = conDropBehavior.elements();


        while(e1.hasMoreElements())
        {
            // The flag is taken before the name, one per constraint.
            cascade = ( (Boolean) e2.nextElement()).booleanValue();
            constraintName = ((parseToken)e1.nextElement()).getStringValue();
      		syscatTableConstraints tableCon = syscatStatic.getTableConstraint(
                                                   thisTable.getSchemaId(),
                                                   thisTable.getTableId(),
                                                   constraintName);
            // A constraint already dropped, say named twice in this statement, fails with 15056.
            if (tableCon == null)
            {
                Object args[] = {thisTable.getTableName(), constraintName};
                throw new dbexcpException(dbexcpException.dbexcpConstraintNotFound, args);
            }
            // The constraint's catalog id and type are passed on with the cascade flag so that
            // dtableCommand can drop it and its dependents.
            dtable.dropConstraints( thisTable,
                                    constraintName,
                                    tableCon.getConstraintId(),
                                    tableCon.getType(),
                                    cascade );
         }
    }

    /**
     * The command id the command framework uses to recognise this command.
     */
    public int getCommandId(){

       return commandConstants.ATABLE;
    }

   /**********************************************
      *       Private helper methods
      **********************************************/
    private int getTableId()
    {
        // Depends on setTable having been called; m_Table starts null.
        return (m_Table.getTableDef().getTableId());

    }
    private sessionManager getSessionManager()
    {
        return sessionManager.getSessionManager();
    }

    /**
     * For each constraint marked as an index constraint, builds and runs one CREATE INDEX
     * statement. Example: unique constraint U1 on columns A and B of S.T gives "Create unique
     * Index U1 on S.T ( A, B ) ".
     */
    private void insSysIndexesAlterTable(defTable defT) throws dbexcpException
    {
      defConstraint constraint;
      String createIndexPattern = "Create {0} Index {1} on {2}.{3} ( {4} ) ";

      String cType = "";
      collxnIEnumerator cl = ((defT).getConstraintsDef());
      while (cl.hasMoreElements())
      {
        String columnNameList = "";
        constraint = (defConstraint) cl.nextElement();
        // Constraints that are not index constraints get no index here.
        if (constraint.isIndexConstraint() == true)
        {
          collxnIEnumerator constraintColumns = constraint.getConstraintColumnNames();
          short count = 0;
          while (constraintColumns.hasMoreElements())
          {
            // The separator goes before every column but the first, so a single column gives "( A
            // )".
            if (count > 0)
              columnNameList = columnNameList + ", ";
            String cn = (String) constraintColumns.nextElement();
            columnNameList = columnNameList + cn;
            count++;
          }

          cType ="";
          // A unique constraint gives a unique index and a primary key a primary one. Any other
          // type leaves the kind empty.
          if (constraint.getConstraintType() == defConstraintTypes.DEF_UNIQUE_CONSTRAINT)
            cType = "unique";
          if (constraint.getConstraintType() == defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT)
            cType = "primary";

          String formattedText =
              MessageFormat.format(
                  createIndexPattern,
                  new String[]
                  {
                    cType,
                    ( constraint.getConstraintName()
                     ).getStringValue(),
                    getSchemaNameValue(),
                    ( (defT).getTableName().getTableName()
                     ).getStringValue(),
                    columnNameList
                  });

          // A positive page size is appended: 4096 gives "... ( A, B )  index pagesize 4096".
          if (constraint.getIndexPageSize() > 0)
          {
            formattedText = formattedText + " index pagesize " +
                constraint.getIndexPageSize();
          }

          String stmts[] = new String[1];
          stmts[0] = formattedText;
          try
          {
            // Each index statement runs alone as a one-element batch; an error is rethrown
            // unchanged and stops the remaining constraints.
            commandDDLJDBC.runSQL(stmts);
          }
          catch (dbexcpException de)
          {
              throw de;
          }

        }

      }
    }


}
