/*
 * Validates a CREATE TABLE definition during compilation, working on the defTable held by the
 * ctableCommand in the compile context. The privilege check compares the session user with the
 * target schema's owner, then checks REFERENCES grants for foreign keys into schemas with a
 * different owner. defineColumns then runs the structural checks in a fixed order: default values,
 * constraint column names, primary keys, and finally foreign keys. The foreign key step resolves
 * each referenced table and records the index that backs the constraint on it. Every check reports
 * failure by throwing dbexcpException with message parameters.
 */
package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defForeignKeyConstraint;
import com.taldevex.def.defIndex;
import com.taldevex.def.defPrimaryKeyConstraint;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.def.defUniqueConstraint;
import com.taldevex.exp.expColumn;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlFamilyType;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTableConstraints;

/**
 * Compile-time definer for CREATE TABLE; it reads the command's defTable and fills in details such
 * as column nullability and the referenced index of each foreign key.
 */
public class ctableDefiner extends defBase {
   
	/**
	 * Adds nothing to the base definition; the checks below are reached through the base class's
	 * define flow.
	 */
	public void define(compileContext context)
	    throws dbexcpException 	    
	{	    
	    super.define(context);
	}


    /**
     * Runs against the current session, and the catalog lookups need the target schema and any
     * referenced schemas to exist.
     */
    protected void defineCheckPrivileges(compileContext ctx)
        throws dbexcpException
    {
        // The database name and user name from the session resolve the numeric user id through the
        // catalog.
        String dbName = getSessionManager().getCurrentSession().getDatabaseName();
        String userName =  getSessionManager().getCurrentSession().getUserName();
        int userId = syscatStatic.getUserId(userName, dbName); 
        ctableCommand  cmd = (ctableCommand) ctx.getCommand();
        defTableName tableName =cmd.getNewTable().getTableName();
        String schemaName =  tableName.getSchemaName().getStringValue();
        int schemaOwnerId = syscatStatic.getSchema(schemaName).getOwnerId();

        // Do not allow non-system user to create table in another user's schema.
        if (userId != 2  && userId != schemaOwnerId) {
            Object[] params = new Object[] {
            	userName.toUpperCase(), schemaName,
                tableName.getTableName().getStringValue()
            };
            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolationSchemaCreate, params);
		}

        // The enumerator is taken before the early return but is only walked by users other than
        // id 2.
        collxnIEnumerator constraints = cmd.getNewTable().getConstraintsDef();

        // the system user needs no further privilege checks
        if (userId == 2)
			return;

        // Only changes inside the loop, where it holds the result of the latest grant lookup; a
        // false result throws at once.
        boolean allPrivilegeFound = true;

        // check references privilege
        while(constraints.hasMoreElements()) {
			defConstraint constraint = (defConstraint) constraints.nextElement();
			if (constraint instanceof defForeignKeyConstraint) {
			    String refSchemaName = ((defForeignKeyConstraint) constraint).getReferencedTable().getSchemaName().getStringValue();
			    String refTableName = ((defForeignKeyConstraint) constraint).getReferencedTable().getTableName().getStringValue();
			    int refSchemaOwnerId = syscatStatic.getSchema(refSchemaName).getOwnerId();
			    //check references privilege
			    if(refSchemaOwnerId != schemaOwnerId) {
                                // The grantor passed is the owner of the referenced schema, and
                                // "R" is the privilege code the messages report as REFERENCES.
                                allPrivilegeFound = syscatStatic.checkTablePrivileges(refSchemaOwnerId,
                                                                                      userId,
                                                                                      "R",
                                                                                      refSchemaName,
                                                                                      refTableName);
                                if(!allPrivilegeFound) {
                              	   Object[] params = new Object[] {
                               	   userName.toUpperCase(), "REFERENCES", refTableName
                     		};
                     		throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, params);
                                } 
                                // A foreign key with no listed referenced columns (it refers to
                                // the primary key) has no list, so the table-level grant alone is
                                // enough.
                                else if (((defForeignKeyConstraint) constraint).getReferencedColumnListSize() > 0) {
                                    collxnIEnumerator refColumns = ((defForeignKeyConstraint)  constraint).getReferencedColumnList();  

                                    while(refColumns .hasMoreElements()) {
                                        String refColumnName = ((expColumn) refColumns.nextElement()).getColumnName().getStringValue();
                                        // Each listed referenced column needs its own column-level
                                        // "R" grant as well. The first column without one throws,
                                        // and the message names it as table.column.
                                        allPrivilegeFound = syscatStatic.checkColumnPrivileges(refSchemaOwnerId,userId,"R",refSchemaName, refTableName,refColumnName);
                                        if(!allPrivilegeFound) {  
									   		Object[] params = new Object[] {
									   			userName.toUpperCase(), "REFERENCES", refTableName +"."+ refColumnName
											};
                                            throw new dbexcpException(dbexcpException.dbexcpAccessRuleViolation, params);
                                        }
                                    }
                                }
                            }
			}
		}
    }

	/*
     * Defines columns and is invoked during the currently processed compileCommand.Compile phase
     */
    public void defineColumns(compileContext ctx) throws dbexcpException
    {
        // The order of the checks matters: checkKeyColumns must confirm that constraint column
        // names exist before checkForeignKeys resolves them with getColDefOf.
        defTable tableDef = ((ctableCommand) ctx.getCommand()).getNewTable();
        checkDefaultValues(tableDef);

        checkKeyColumns(tableDef);
        // Fresh enumerators are taken for each check because walking an enumerator uses it up, so
        // the primary key pass would leave nothing for the foreign key pass.
        collxnIEnumerator primarykeys = tableDef.getConstraintsDef();
        collxnIEnumerator columns = tableDef.getColDef();
        checkPrimaryKeys(primarykeys, columns);
        collxnIEnumerator foreignkeys = tableDef.getConstraintsDef();
        collxnIEnumerator columns2 = tableDef.getColDef();
        checkForeignKeys(tableDef, foreignkeys, columns2);
    }

    // Checks primary key constraint
    private void checkConstraintColumnsNotNull( collxnIEnumerator KeycolumnList, collxnIEnumerator columns)
        throws dbexcpException
    {
        // Only the first key name can match columns, because the columns enumerator is never
        // reset. Once it is used up, later key names skip the inner loop.
        String colNameInVector = "";
        String colNameInId = "";
        while (KeycolumnList.hasMoreElements()) {
            colNameInVector = (String) KeycolumnList.nextElement();

        	while (columns.hasMoreElements()) 
        	{
            	defColumn column = (defColumn) columns.nextElement();
            	colNameInId = column.getColumnName().getColumnName().getStringValue();
            	if(colNameInVector.equals(colNameInId)) 
            	{
                    // A nullable key column passes only if its default is not the literal NULL,
                    // compared without case. It is then marked not nullable, so primary key
                    // columns end up NOT NULL.
                    if (column.isColumnNullable()) 
                    {
						if (column.getColumnDefaultValue().equalsIgnoreCase("NULL")) {
                        	Object[] params =
                            	new Object[] {column.getColumnName().getColumnName().getStringValue()};
	                        throw new dbexcpException(
    	                        dbexcpException.dbexcpPrimaryKeyDefaultNull,
        	                    params);
						}
						else {
                    		column.addColumnNullability(false); 
                    	}
                    }
                    else
                    	break;
            	}
        	}
        }
    }
    
    
    /**
     * Each column's checkDefaultValue decides whether its default suits the column's type.
     */
    protected void checkDefaultValues(defTable tableDef) throws dbexcpException {
    	defColumn column;
    	collxnIEnumerator columns = tableDef.getColumnDefVector().elements();
    	while(columns.hasMoreElements()) {
    		column = (defColumn) columns.nextElement();
    		if (!column.checkDefaultValue()){
                            // The message gets the default's text and the family name of the
                            // column's SQL type.
                            String[] stringParams  = new String[2];
                            stringParams[0] = column.getColumnDefaultValue();
                            stringParams[1] = sqlFamilyType.getFamilyName(column.getColumnType());
                            throw new dbexcpException(dbexcpException.dbexcpDefaultValueConvertError, stringParams);
                        }
    	}	
            
    }
    
    // Checks foreign key constraint
    void checkForeignKeys(defTable tableDef, collxnIEnumerator constraints,collxnIEnumerator columns)
        throws dbexcpException
    {
        // Only constraints that are defForeignKeyConstraint instances are processed; all others
        // are skipped.
        boolean hasforeignkey = false;
        while(constraints.hasMoreElements()){
            defConstraint constraint = (defConstraint) constraints.nextElement();
            if (constraint instanceof defForeignKeyConstraint) {
                hasforeignkey = true;
                // The referencing columns are collected in the constraint's order, so they can be
                // paired position by position with the referenced columns.
                collxnVector foreignKeyCols = new collxnVector();
                collxnIEnumerator constraintColsToReference = constraint.getConstraintColumnNames();
                while(constraintColsToReference.hasMoreElements()){
                    foreignKeyCols.addElement(
                        tableDef.getColDefOf(
                        (String) constraintColsToReference.nextElement()));
                }
                refTable referencedTable = ((defForeignKeyConstraint) constraint).getReferencedTable();
                // The referenced schema's definition is loaded first because defTable.getDefTable
                // looks the table up inside it.
                defSchema schemaDef = new defSchema();
                schemaDef.getDefinition(referencedTable.getSchemaName());
                defTable defTableForReferencedTable = defTable.getDefTable(schemaDef, referencedTable.getTableName());
                if(defTableForReferencedTable==null){
                     Object[] params =  new Object[] {
                            referencedTable.getSchemaName().getStringValue(),
                            referencedTable.getTableName().getStringValue()
                     };
                     throw new dbexcpException(dbexcpException.dbexcpTableNotFound, params);   
                }    
                // Records the resolved definition on the reference, so the later getTableDef calls
                // in this method see it.
                referencedTable.setTableDef(defTableForReferencedTable);

                // table type 3 may not be referenced
		    if(defTableForReferencedTable.getTableType() == 3)
                {
                     Object[] params =  new Object[] {
                            referencedTable.getSchemaName().getStringValue(),
                            referencedTable.getTableName().getStringValue()
                     };
			         throw new dbexcpException(dbexcpException.dbexcpRefConstraintReferencesView, params);
                }
                collxnVector refkeyCols = new collxnVector();
                defIndex refColIndex = null;
			// With no referenced column list, the foreign key targets the referenced table's
			// primary key. The in-memory primary index is tried first, and the catalog search runs
			// only when it is null.
			if (((defForeignKeyConstraint) constraint).getReferencedColumnListSize()<1) {
			    refColIndex = referencedTable.getTableDef().getPrimaryIndex();
                    if(refColIndex == null)
                        refColIndex = searchPrimaryKeys(referencedTable);   
                    // The referenced columns follow the index's key order by column id. For a key
                    // on (ID), refkeyCols is [ID], so the foreign key must then list exactly one
                    // column of the same type.
                    for (int i = 0; i < refColIndex.getNumberOfKeyColumns(); i++) {
                    	int colid = refColIndex.getKeyColumnId(i);
                        refkeyCols.addElement(referencedTable.getTableDef(). getColDefOf(colid));
                    }
                    verifyColTypeMatch(foreignKeyCols,refkeyCols,constraint);
			}
			else {
				//selected referenced columns
				collxnIEnumerator referencingCols = ((defForeignKeyConstraint) constraint).getReferencedColumnList();
				// The value assigned here is never read; the counter is reset before refColIds is
				// filled.
				int keyCounter = 0;
				while (referencingCols.hasMoreElements()) {
					expColumn referentialColumn = (expColumn) referencingCols.nextElement();
                    defColumn refColDef = referencedTable.getTableDef().getColDefOf(referentialColumn.getColumnName().getStringValue());
					// A referenced column name missing from the referenced table fails with the
					// column, schema and table names.
					if (refColDef == null) {
                        Object[] params =  new Object[] {
                                referentialColumn.getColumnName().getStringValue(),
                                referencedTable.getSchemaName().getStringValue(),
                                referencedTable.getTableName().getStringValue()
                        };
                        throw new dbexcpException(dbexcpException.dbexcpUndefinedColumn, params);
                    }
					refkeyCols.addElement(refColDef);

				}
				// Types are compared before the index lookup, so a count or type mismatch is
				// reported instead of a missing index.
				verifyColTypeMatch(foreignKeyCols,refkeyCols,constraint);
                // The ids keep the listed order. For REFERENCES T(X, Y), refColIds holds X's id
                // and then Y's id, which are then matched against T's unique indexes.
                int[] refColIds = new int[refkeyCols.size()];
				keyCounter = 0;
				collxnIEnumerator refcoldefs = refkeyCols.elements();

				while (refcoldefs.hasMoreElements()) {
					refColIds[keyCounter++] = ((defColumn) refcoldefs.nextElement()).getColumnId();
				}

   			    refColIndex = referencedTable.getTableDef().findMatchingUniqueIndex(refColIds);
			}
            // A null here means no usable index was found, which can only come from
            // findMatchingUniqueIndex, because searchPrimaryKeys throws rather than return null.
            if(refColIndex == null){
                Object[] params =  new Object[] {
                        constraint.getConstraintName().getStringValue(),
                        referencedTable.getTableName().getStringValue()
                    };
                throw new dbexcpException(dbexcpException.dbexcpForeignKeyNotExist,params);
            }
            ((defForeignKeyConstraint) constraint).setReferencedIndex(refColIndex); 
            }
        }
    }


    // Checks that constraint columns exist and are not repeated within a constraint
    private void checkKeyColumns(defTable tableDef)
        throws dbexcpException {
            // First pass: every column name of every constraint must appear among the table's
            // column definitions.
            collxnIEnumerator constraints = tableDef.getConstraintsDef();
            while(constraints.hasMoreElements()){
                    collxnIEnumerator KeycolumnList = ((defConstraint) constraints.nextElement()).getConstraintColumnNames();
                    int i = 0;
                    while (KeycolumnList.hasMoreElements()) {
                        i = 0;
                        String colNameInVector = (String) KeycolumnList.nextElement();
                        collxnIEnumerator columns = tableDef.getColDef();
                        // Here i acts as a found flag, 0 meaning not found yet; the column
                        // enumerator is fetched anew for each key name.
                        while (columns.hasMoreElements() && i == 0) {
                            defColumn column = (defColumn) columns.nextElement();
                            String colNameInId =
                                column.getColumnName().getColumnName().getStringValue();
                            if (colNameInId.equals(colNameInVector))
                                i = 1;
                        }
                        if (i == 0){
                            Object[] params = new Object[] {colNameInVector};
                            throw new dbexcpException(dbexcpException.dbexcpConstraintColumnNotFound,params);
                        }
                    }// end of first inside while

            } // end of outer while

            // check for a column listed more than once in the same constraint
            constraints = tableDef.getConstraintsDef();
            // Second pass: for each name used by any constraint, its occurrences are counted
            // within each constraint's own list. Two uses in one constraint throw, but the same
            // column in two different constraints is allowed.
            int nOccurances;

            while(constraints.hasMoreElements()){
                collxnIEnumerator KeycolumnList = ((defConstraint) constraints.nextElement()).getConstraintColumnNames();
                while (KeycolumnList.hasMoreElements()) {
                    String colName = (String) KeycolumnList.nextElement();
                    collxnIEnumerator otherConstraints = tableDef.getConstraintsDef();
                    while(otherConstraints.hasMoreElements()){
                        //for each constraint, count how often the column occurs in its column list
                        nOccurances = 0;
                        collxnIEnumerator otherColumnList = ((defConstraint) otherConstraints.nextElement()).getConstraintColumnNames();
                        while (otherColumnList.hasMoreElements()) {
                            if(((String) otherColumnList.nextElement()).equals(colName))
                                nOccurances ++;
                        }

                        if(nOccurances > 1){
                            Object[] params = new Object[] {
                                colName
                            };
                            throw new dbexcpException(dbexcpException.dbexcpColumnMultiUseInConstraint,params);
                        }
                    }
                }
            }

    }//end of method

    // Checks primary key constraint
    private void checkPrimaryKeys(collxnIEnumerator constraints,
            collxnIEnumerator columns)
        throws dbexcpException {
        // A second primary key constraint fails at once, before its columns are examined.
        boolean hasprimarykey = false;

        while(constraints.hasMoreElements()){
            defConstraint constraint = (defConstraint) constraints.nextElement();
            if (constraint instanceof defPrimaryKeyConstraint) {
                if (hasprimarykey)
                    throw new dbexcpException(dbexcpException.dbexcpMultiplePrimaryKeys);
                hasprimarykey = true;
                // The same columns enumerator is handed to each primary key check, so only the
                // first primary key ever sees the column list.
                checkConstraintColumnsNotNull(constraint.getConstraintColumnNames(),columns );
            }
        }
    }
    /**
     * Marks whether a unique constraint exists.
     */
    private void checkUniqueKeys(collxnIEnumerator constraints,
            collxnIEnumerator columns)
        throws dbexcpException {
        boolean hasuniquekey = false;

        while(constraints.hasMoreElements()){
            defConstraint constraint = (defConstraint) constraints.nextElement();
            if (constraint instanceof defUniqueConstraint) {
                hasuniquekey = true;
            }        
        }
        
    }    
    // to match the type
    private void verifyColTypeMatch(collxnVector fkeyseq,collxnVector refkeyseq,defConstraint cs) throws dbexcpException {
        // The counts are compared first, so the paired walk below cannot run past the end of the
        // referenced list. The message gives the constraint name and both counts.
        if (fkeyseq.size() != refkeyseq.size()) {
            String[] params = new String[] {
                cs.getConstraintName().getStringValue(),
                Integer.toString(fkeyseq.size()),
                Integer.toString(refkeyseq.size())
            };
        	throw new dbexcpException(dbexcpException.dbexcpInvalidFKColCnt, params);

        }

        collxnIEnumerator foreignkeycols = fkeyseq.elements();

        collxnIEnumerator referencedkeycols = refkeyseq.elements();

        // Columns are paired by position. The first pair whose type definitions differ throws,
        // naming the constraint and both columns.
        while (foreignkeycols.hasMoreElements()) {
            defColumn fkCol = (defColumn) foreignkeycols.nextElement();
            defColumn refkCol = (defColumn) referencedkeycols.nextElement();
            if(!fkCol.isColTypeDefEquals(refkCol)) {
                String[] params = new String[] {
                       cs.getConstraintName().getStringValue(),
                     fkCol.getColumnName().getColumnName().getStringValue(),
                     refkCol.getColumnName().getColumnName().getStringValue()
                };
                throw new dbexcpException(dbexcpException.dbexcpInvalidFKColMismatch, params);
            }
    }
    }
    
    //searching for primary keys
    private defIndex searchPrimaryKeys(refTable referencedTable) throws dbexcpException {
		// Finds the referenced table's primary key index through the catalog, for when the table
		// definition has no primary index set.
		defIndex refColIndex = null;
    	collxnIEnumerator referencedTableIndices = referencedTable.getTableDef().indexes();
		String referncedTableSchemaName = referencedTable.getSchemaName().getStringValue();
		String referncedTableName = referencedTable.getTableName().getStringValue();
		int referencedTableId = syscatStatic.getTableId(referncedTableSchemaName, referncedTableName);
		int schemaId = syscatStatic.getSchemaId (referncedTableSchemaName);
		// The catalog supplies the table's primary key constraints by schema id and table id, and
		// each constraint's name is used to pick an index.
		collxnIEnumerator pkConstraints = syscatStatic.getTablePKeysConstraints(schemaId, referencedTableId);
		// Each constraint name is compared with every index until one matches.
		while (refColIndex == null && pkConstraints.hasMoreElements())
		{
			String pkName = ((syscatTableConstraints)pkConstraints.nextElement()).getConstraintName();
			// The index enumerator is fetched again for each constraint name because the inner
			// loop uses it up.
			referencedTableIndices = referencedTable.getTableDef().indexes();
			while (referencedTableIndices.hasMoreElements()) {
				defIndex indexDef = (defIndex)referencedTableIndices.nextElement();
				// Index and constraint names are compared without case; the break ends only the
				// inner loop, and the outer loop then stops because refColIndex is set.
				if (indexDef.getCatalogDef().getIndexName().equalsIgnoreCase(pkName)) {
					refColIndex = indexDef;
					break;
				}
			}
		}
		// A referenced table with no matching index fails, naming its schema and table, so callers
		// always get a non-null index.
		if (refColIndex == null){ 
            Object[] params =  new Object[] {
                    referencedTable.getSchemaName().getStringValue(),
                    referencedTable.getTableName().getStringValue()
            };
            
            throw	new dbexcpException(dbexcpException.dbexcpNoPrimaryKeyFound, params);
		}		
		return refColIndex;    		
    }		
        

};
