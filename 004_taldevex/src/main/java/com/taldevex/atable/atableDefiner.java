/*
 * Checks an ALTER TABLE command during compilation, on top of the create-table definer, against
 * the system catalog and the definitions of referenced tables. defineAllColumns looks up the
 * table's ids: constraints the statement adds must not already exist on the table, and constraints
 * it drops must exist. defineColumns checks default values and, when constraints are added, runs
 * three checks in a fixed order. checkKeyColumns fills m_ColTable with a refColumn for each
 * constraint column name, and checkPrimaryKeys and checkForeignKeys then read columns only through
 * that map. defineCheckPrivileges lets the command go on only for user id 2 or the schema's owner.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.ctable.ctableDefiner;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defIndex;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;

/**
*<p>Alter Table
*
*/

public class atableDefiner extends ctableDefiner {
    
    /**
     * Maps a constraint column name to its refColumn; checkKeyColumns stores entries and getRefCol
     * reads them. Nothing shown clears it, so entries stay for the life of the definer instance.
     */
    private collxnHashtable m_ColTable = new collxnHashtable();
    
    /**
    *<p>Define the command
    *@param Compile Context
    *@exception dbexcpException
    */
    public void define(compileContext context) throws dbexcpException {  
        super.define(context);
    }
    
    /**
    *<p>Define all the columns
    *@param Compile Context
    *@exception dbexcpException
    */
    protected void defineAllColumns(compileContext context) throws dbexcpException {
                
        // newTableDef is the definition the parser built: the table name, the added columns and
        // the added constraints. It is given the existing table's catalog id here so that later
        // steps work against that table.
        defTable newTableDef = ((atableCommand)context.getCommand()).getNewTable();
        atableCommand alterTable = ((atableCommand)context.getCommand());
        
        String tableName = newTableDef.getTableName().getTableName().getStringValue();
        int schemaId = syscatStatic.getSchemaId(alterTable.getSchemaNameValue());
        // Both ids come from the catalog by schema and table name; they key every constraint
        // lookup below.
        int tableId = syscatStatic.getTableId(alterTable.getSchemaNameValue(), tableName);
        newTableDef.setTableId(tableId);
        collxnIEnumerator columns = alterTable.getColumnDefinitions().elements();
        collxnIEnumerator constraintsToDrop = alterTable.getDropConstraints().elements();
        collxnIEnumerator columnsToDrop = alterTable.getDropColumns().elements();
        
        // Each constraint the statement adds is looked up by name on this table, and a match fails
        // the command with dbexcpConstraintExists, naming the table and the constraint.
        if(newTableDef.getConstraintsDef().hasMoreElements()) {
            collxnIEnumerator cons = newTableDef.getConstraintsDef();
            while(cons.hasMoreElements()) {                
                String consName = ((defConstraint)cons.nextElement()).getConstraintName().getStringValue();
                syscatTableConstraints c = syscatStatic.getTableConstraint(schemaId, tableId, consName);
                if(c != null) {
                    Object [] args = {
                        tableName,
                        consName
                    };
                    throw new dbexcpException(dbexcpException.dbexcpConstraintExists, args);
                }
            }
        }
    
        // Each added column is looked up in the catalog; a dbexcpException from the lookup is
        // caught, and the loop goes on to the next column.
        while(columns.hasMoreElements()) {
            try{
                defColumn c = (defColumn)columns.nextElement();
                String colName = c.getColumnName().getColumnName().getStringValue();
                syscatStatic.getColumn(tableId, colName);
            }catch(dbexcpException e) {
            }
        }
        // Dropped columns are looked up with no catch, so an exception from the lookup leaves this
        // method.
        while(columnsToDrop.hasMoreElements()) {
            syscatStatic.getColumn(tableId, ((defColumnName)columnsToDrop.nextElement()).getColumnName().getStringValue());
        }
        // Unlike added constraints, a constraint to drop must already exist; a null catalog entry
        // raises dbexcpConstraintNotFound.
        while(constraintsToDrop.hasMoreElements()) {
            String consToDrop = ((parseToken)constraintsToDrop.nextElement()).getStringValue();
            syscatTableConstraints c = syscatStatic.getTableConstraint(schemaId, tableId, consToDrop);
            if(c == null) {
                Object [] args = {
                    tableName,
                    consToDrop
                };                            
                throw new dbexcpException(dbexcpException.dbexcpConstraintNotFound, args);
            }
        }
    }
    
    /**
    * Check privileges
    */
    protected void defineCheckPrivileges(compileContext context) throws dbexcpException {
    
        String database = getSessionManager().getCurrentSession().getDatabaseName();
        String schema = getSessionManager().getCurrentSession().getSchemaName();
        String userName = getSessionManager().getCurrentSession().getUserName();
        // The user id is resolved from the current session's user name and database, to be
        // compared with the schema owner's id below.
        int userId = syscatStatic.getUserId(userName, database);
        
        defTable newTableDef = ((atableCommand)context.getCommand()).getNewTable();
        atableCommand alterTable = ((atableCommand)context.getCommand());
        
        String tableName = newTableDef.getTableName().getTableName().getStringValue();
        int schemaId = syscatStatic.getSchemaId(alterTable.getSchemaNameValue());
        int owner = syscatStatic.getSchema(alterTable.getSchemaNameValue()).getOwnerId();

        // Only user id 2 or the owner of the target schema returns here; anyone else gets
        // dbexcpAccessRuleViolationSchemaDrop with the upper-cased user name, the schema and the
        // table.
        if (userId == 2 || userId == owner) {
            return;
        } 

        {                
            Object args[] = {
                userName.toUpperCase(),
                alterTable.getSchemaNameValue(),
                tableName
            };
            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaDrop, args);
        }
    }
    
    /**
    *<p>Define the columns
    *@param Compile Context
    *@exception dbexcpException
    */
    public void defineColumns(compileContext context) throws dbexcpException {
        defTable newTableDef = ((atableCommand)context.getCommand()).getNewTable();        
        // Before checkKeyColumns adds the table's own columns, the definition holds the added ones.
        checkDefaultValues(newTableDef);
        // The key checks run only when the statement adds constraints. checkKeyColumns must come
        // first because it fills m_ColTable, which the other two read. Each call fetches a fresh
        // enumerator from getConstraintsDef because one pass uses up an enumerator.
        if(newTableDef.getConstraintsDef().hasMoreElements()) {
            refTable newTableRef = new refTable(newTableDef);

            checkKeyColumns(newTableDef, newTableRef);
            checkPrimaryKeys(newTableDef.getConstraintsDef(),
                    newTableDef.getColDef());
            checkForeignKeys(newTableDef, newTableDef.getConstraintsDef(), 
                    newTableRef);
        }
    }
    
    /**
     * Fails with dbexcpKeyColumnNull on the first listed column whose definition is nullable.
     * Columns are found through m_ColTable, not through the columns argument.
     */
    private void checkConstraintColumnsNotNull(collxnIEnumerator colNameList,
            collxnIEnumerator columns) throws dbexcpException {
        
        while(colNameList.hasMoreElements()) {
            String cname = (String)colNameList.nextElement();
            refColumn c = getRefCol(cname);
            if(c.getRefDefColumn().isColumnNullable()) {
                Object[] args = { cname };
                throw new dbexcpException(dbexcpException.dbexcpKeyColumnNull, args);
            }
        }
    } 
            
    /**
     * For each foreign key, the referencing columns are gathered from m_ColTable and the
     * referenced table's definition is loaded. The referenced columns are taken from its primary
     * key or from the listed names, and count and types are checked against the referencing ones.
     * A unique or primary index on the referenced columns must exist, and it is stored on the
     * constraint as its referenced index.
     */
    void checkForeignKeys(defTable tdef, collxnIEnumerator cons, 
            refTable tabref) throws dbexcpException {
        
        boolean foreignKeysFound = false;

        while(cons.hasMoreElements()) {
            defConstraint c = (defConstraint)cons.nextElement();
            if(c instanceof defForeignKeyConstraint) {
                foreignKeysFound = true;

                collxnVector cols = new collxnVector();
                collxnIEnumerator colNameList = (c.getConstraintColumnList()).elements();
                while(colNameList.hasMoreElements()) {
                    defColumnName name = (defColumnName)colNameList.nextElement();
                    cols.addElement((getRefCol(name.getColumnName().getStringValue())).getRefDefColumn());
                }

                refTable fkTabRef = ((defForeignKeyConstraint)c).getReferencedTable();
                defSchema schema = new defSchema();
                // The referenced table is found by name inside its schema's definition; a null
                // result raises dbexcpTableNotFound.
                schema.getDefinition(fkTabRef.getSchemaName());
                defTable fkTabDef = defTable.getDefTable(schema, fkTabRef.getTableName());
                if(fkTabDef == null) {
                    Object[] args = { fkTabRef.getSchemaName().getStringValue(),
                        fkTabRef.getTableName().getStringValue() };
                    throw new dbexcpException(dbexcpException.dbexcpTableNotFound, args);
                }
                fkTabRef.setTableDef(fkTabDef);
                // A referenced table of type 3 is rejected with the error code for a constraint
                // that references a view.
                if(fkTabDef.getTableType() == 3) {
                    Object[] args = { fkTabRef.getSchemaName().getStringValue(),
                        fkTabRef.getTableName().getStringValue() };
                    throw new dbexcpException(dbexcpException.dbexcpRefConstraintReferencesView, args);
                }
                collxnVector refColl = new collxnVector();
                defIndex indx = null;

                // With no referenced column list, the referenced columns are the primary index's
                // key columns in key order. When the definition has no primary index,
                // searchPrimaryKeys finds one through the catalog or throws.
                if(((defForeignKeyConstraint)c).getReferencedColumnListSize() <1) {            
                    indx = fkTabRef.getTableDef().getPrimaryIndex();
                    if(indx == null) {
                        indx = searchPrimaryKeys(fkTabRef);
                    }
                    for(int j=0; j<indx.getNumberOfKeyColumns(); j++) {
                        refColl.addElement(fkTabRef.getTableDef().getColDefOf(indx.getKeyColumnId(j)));
                    }
                    verifyColTypeMatch(cols, refColl, c);
                } else {
                    collxnIEnumerator refColList = ((defForeignKeyConstraint)c).getReferencedColumnList();
                    int i = 0;
                    while(refColList.hasMoreElements()) {

                        expColumn refName = (expColumn)refColList.nextElement();
                        // Each listed name is resolved on the referenced table; an unknown name
                        // raises dbexcpUndefinedColumn with the column, schema and table.
                        defColumn refDef = fkTabRef.getTableDef().getColDefOf(refName.getColumnName().getStringValue());
                        if(refDef == null) {
                            Object[] args = { refName.getColumnName().getStringValue(),
                                fkTabRef.getSchemaName().getStringValue(),
                                fkTabRef.getTableName().getStringValue() };
                            throw new dbexcpException(dbexcpException.dbexcpUndefinedColumn, args);
                        }
                        refColl.addElement(refDef);
                    }
                    verifyColTypeMatch(cols, refColl, c);

                    // The referenced columns' ids, in list order: referenced columns with ids 4
                    // and 1 give {4, 1}. findMatchingUniqueIndex then looks for a unique index on
                    // those ids.
                    int []intarray = new int[refColl.size()];
                    int j = 0;

                    collxnIEnumerator refDefColl = refColl.elements();
                    while(refDefColl.hasMoreElements()) {
                        intarray[j] = ((defColumn)refDefColl.nextElement()).getColumnId();
                        j++;
                    }
                    indx = fkTabRef.getTableDef().findMatchingUniqueIndex(intarray);
                }

                // A null index fails the constraint with dbexcpForeignKeyNotExist, naming the
                // constraint and the referenced table.
                if(indx == null) {
                    Object[] args = {
                        c.getConstraintName().getStringValue(),
                        fkTabRef.getTableName().getStringValue()
                    };
                    throw new dbexcpException(dbexcpException.dbexcpForeignKeyNotExist, args);
                }

                ((defForeignKeyConstraint)c).setReferencedIndex(indx);
            }
        }
    }

    /**
     * A second primary key constraint in the same statement raises dbexcpMultiplePrimaryKeys. The
     * first one has each of its columns checked for nullability.
     */
    private void checkPrimaryKeys(collxnIEnumerator cons,
                                   collxnIEnumerator columns) throws dbexcpException {

        boolean primaryKeyFound = false;

        while(cons.hasMoreElements()) {
            defConstraint c = (defConstraint)cons.nextElement();
            if(c instanceof defPrimaryKeyConstraint) {
                if(primaryKeyFound) {
                    throw new dbexcpException(dbexcpException.dbexcpMultiplePrimaryKeys);
                }
                primaryKeyFound = true;
                checkConstraintColumnsNotNull((c).getConstraintColumnNames(),
                                               columns);
            }
        }
    }
    /**
     * The first pass gives every constraint column name a refColumn in m_ColTable, skipping names
     * already stored. A column this statement adds is used directly; otherwise the name is
     * resolved against tr through getDefinition, and a failure raises
     * dbexcpConstraintColumnNotFound.
     */
    private void checkKeyColumns(defTable td, refTable tr) throws dbexcpException {
        collxnIEnumerator cons = td.getConstraintsDef();
        while(cons.hasMoreElements()) {
            defConstraint con = (defConstraint)cons.nextElement();
            collxnIEnumerator colNameList = con.getConstraintColumnList().elements();
            while(colNameList.hasMoreElements()) {
                defColumnName c = (defColumnName)colNameList.nextElement();
                
                refColumn rc = getRefCol(c.getColumnName().getStringValue());
                if(rc == null) {
                    defColumn column = td.getColDefOf(c.getColumnName().getStringValue());
                    if(column != null) {
                        rc = new refColumn(column);
                    } else {
                        defColumn d = new defColumn(c);
                        if(d.getDefinition(new com.taldevex.exp.expColumn(c), tr) == false) {
                            throw new dbexcpException(dbexcpException.dbexcpConstraintColumnNotFound, d.getColumnName().getColumnName().getStringValue());
                        }
                        // The resolved existing column is added to td so that later getColDefOf
                        // lookups on the definition find it.
                        td.addColumnDefinition(d);
                        rc = tr.getColumnRef(d);                            
                    }
                    putRefCol(c.getColumnName().getStringValue(), rc);
                }
            }
        }

        // The second pass counts, for each constraint column name, how often that name appears in
        // every constraint. A name listed twice within one constraint, as in PRIMARY KEY (a, a),
        // raises dbexcpColumnMultiUseInConstraint.
        cons = td.getConstraintsDef();
        while(cons.hasMoreElements()) {
            defConstraint con = (defConstraint)cons.nextElement();
            collxnIEnumerator colNameList = con.getConstraintColumnNames();
            while(colNameList.hasMoreElements()) {
                String colName = (String)colNameList.nextElement();
                collxnIEnumerator concons = td.getConstraintsDef();
                while(concons.hasMoreElements()) {
                    defConstraint d = (defConstraint)concons.nextElement();
                    collxnIEnumerator nameList = d.getConstraintColumnNames();
                    int nameCount = 0;
                    while(nameList.hasMoreElements()) {
                        String name = (String)nameList.nextElement();
                        if(name.equals(colName)) {
                            nameCount = nameCount +1;
                        }
                    }
                    if(nameCount > 1) {
                        Object [] args = {
                            colName
                        };
                        throw new dbexcpException(dbexcpException.dbexcpColumnMultiUseInConstraint, args);
                    }
                }
            }
        }        
    } 

    /**
     * Pairs referencing and referenced columns by position. Unequal counts raise
     * dbexcpInvalidFKColCnt: two columns against one passes "2" and "1". Otherwise the first pair
     * whose types differ under isColTypeDefEquals raises dbexcpInvalidFKColMismatch, naming both
     * columns.
     */
    private void verifyColTypeMatch(collxnVector columns, collxnVector refColumns, defConstraint c) 
            throws dbexcpException {

    	String[] args = null;

    	if(columns.size() != refColumns.size()) {

            args = new String[3];
            args[0] = c.getConstraintName().getStringValue();
            args[1] = Integer.toString(columns.size());
            args[2] = Integer.toString(refColumns.size());
            throw new dbexcpException(dbexcpException.dbexcpInvalidFKColCnt, args);
    	}

    	collxnIEnumerator first = columns.elements();
    	collxnIEnumerator second = refColumns.elements();
    	while(first.hasMoreElements()) {
            defColumn n1 = (defColumn)first.nextElement();
            defColumn n2 = (defColumn)second.nextElement();
            if(!(n1.isColTypeDefEquals(n2))) {

                args = new String[3];
                args[0] = (c.getConstraintName()).getStringValue();
                args[1] = n1.getColumnName().getColumnName().getStringValue();
                args[2] = n2.getColumnName().getColumnName().getStringValue();
                throw new dbexcpException(dbexcpException.dbexcpInvalidFKColMismatch, args);
            }
    	}
    }

    /**
     * Returns null for a name not stored yet; checkKeyColumns uses that null to decide a column
     * still needs resolving.
     */
    private refColumn getRefCol(String key) {
    	return (refColumn)m_ColTable.get(key);
    }

    private void putRefCol(String key, refColumn value) {
    	m_ColTable.put(key, value);
    }
    
    /**
     * Finds the referenced table's primary index by comparing the catalog's primary key constraint
     * names with index names, ignoring case. It throws dbexcpNoPrimaryKeyFound when no name
     * matches.
     */
    private defIndex searchPrimaryKeys(refTable rt) throws dbexcpException {
    	defIndex result = null;
    	collxnIEnumerator keys = (rt.getTableDef()).indexes();
    	int tableId = syscatStatic.getTableId(rt.getSchemaName().getStringValue(), rt.getTableName().getStringValue());
    	int schemaId = syscatStatic.getSchemaId(rt.getSchemaName().getStringValue());
    	collxnIEnumerator enumCons = syscatStatic.getTablePKeysConstraints(schemaId, tableId);
    	String pkname = null;
    	// Each constraint name is compared with every index until one matches.
    	while(result == null && enumCons.hasMoreElements()) {
    		pkname = ((syscatTableConstraints)enumCons.nextElement()).getConstraintName();
    		keys = (rt.getTableDef()).indexes();
    		while(keys.hasMoreElements()) {
    		defIndex indx = (defIndex)keys.nextElement();
                String indxName = ((indx.getCatalogDef()).getIndexName());
                if(indxName.equalsIgnoreCase(pkname)) {
    			result = indx;
    			// The break ends only the scan of indexes; the outer loop stops because result is
    			// no longer null.
    			break;
    		}
    		}
    	}
    	if(result == null) {
            Object [] args = {
            rt.getSchemaName().getStringValue(),
            rt.getTableName().getStringValue()
            };
            throw new dbexcpException(dbexcpException.dbexcpNoPrimaryKeyFound, args);
    	}
        return result;
    }
}
