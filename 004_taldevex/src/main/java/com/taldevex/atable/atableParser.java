/*
 * Parses ALTER TABLE into an atableCommand: a table reference, then comma-separated ADD column,
 * ADD constraint, DROP CONSTRAINT and DROP COLUMN clauses. Added columns and constraints go into a
 * new defTable that holds only the target table's name. When the table is in the catalog, new
 * columns are numbered after its last column, and system-generated constraint names are rewritten
 * from column positions and existing catalog names.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.ctable.ctableParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTables;

/**
*<p>Alter Table parser
*
*/
public class atableParser extends ctableParser {
   
    /**
    *<p>Parse the command
    *@exception dbexcpException
    */
    public void parseCommand() throws dbexcpException {
        atableCommand alterTable = new atableCommand();
        setCommand(alterTable);
        alterTable.setTable(parseTableReference());
        defTable newTableDef = new defTable();
        alterTable.setNewTable(newTableDef);
        defTableName tableName = new defTableName(alterTable.getTable().getSchemaName());
        tableName.setTableName(alterTable.getTable().getTableName());
        newTableDef.addTableName(tableName);
        syscatTables tableCat = syscatStatic.getTable(alterTable.getSchemaNameValue(),
                tableName.getTableName().getStringValue());

        // new columns are positioned after the last existing column
        int position = 0;
        if(tableCat != null) {
            // The columns are fetched in position order, so the last one holds the highest
            // position: a last column at position 5 puts the first new column at 6.
            position = ((syscatColumns)syscatStatic.getColumnsByPos(tableCat.getTableId()).lastElement()).getPosition() + 1;
        }
        // the least number the next unnamed check of this statement may take
        int checkNumber = 0;
        do {
            if(parseOptionalTerm(PARSE_TYPE_ADD)) {
                if(!isConstraint()) {
                    parseOptionalTerm(PARSE_TYPE_COLUMN);
                    // Column-level constraints are parsed with the new column's position, and
                    // position is then raised so the next added column takes the next slot.
                    alterTable.addColumnDefinition(parseColumnDefinition(position));
                    while(isConstraint()) {
                        newTableDef.addConstraintDefinition(parseConstraintDefinition(newTableDef, position));
                    }
                    position++;
                    continue;
                }
                while(isConstraint()) {
                    // Table-level constraints are parsed with position 0; the rename below looks
                    // for "_0_SYSTEMNAMEDCONSTRAINT_" in the name.
                    defConstraint con = parseConstraintDefinition(newTableDef, 0);
                    String positions = null;
                    collxnIEnumerator colNameList = con.getConstraintColumnNames();
                    // Joins the positions of the constraint's columns with "_": columns at
                    // positions 2 and 5 give "2_5". A column added in this statement supplies its
                    // parsed position and any other comes from the catalog; a name in neither ends
                    // the loop.
                    while(tableCat != null && colNameList.hasMoreElements()) {
                        String colName = (String)colNameList.nextElement();
                        defColumn colDef = alterTable.getNewTable().getColDefOf(colName);
                        int columnPosition;
                        if(colDef != null) {
                            columnPosition = colDef.getColumnPosition();
                        } else {
                            syscatColumns colCat = syscatStatic.getColumn(tableCat.getTableId(), colName);
                            if(colCat == null) {
                                break;
                            }
                            columnPosition = colCat.getPosition();
                        }
                        if(positions == null) {
                            positions = new Integer(columnPosition).toString();
                        } else {
                            positions = positions + "_" + columnPosition;
                        }
                    }
                    // system named constraints get the column positions in place of the "0"
                    if(positions != null && !positions.equals("0")) {
                        String consName = con.getConstraintName().getStringValue();
                        int index = consName.indexOf("_0_SYSTEMNAMEDCONSTRAINT_");
                        if(index != -1) {
                            // Skipping three characters drops "_0_", so for a name
                            // "T_0_SYSTEMNAMEDCONSTRAINT_X" and positions "2_5" the new name is
                            // "T_2_5_SYSTEMNAMEDCONSTRAINT_X".
                            String newName = consName.substring(0, index) + "_" + positions + "_"
                                    + consName.substring(index + 3, consName.length());
                            con.getConstraintName().setStringValue(newName);
                        }
                    }
                    // An unnamed check is numbered as in a table definition, but moved on past the
                    // names the table already has and those taken earlier in this statement.
                    String sysName = con.getConstraintName().getStringValue();
                    if(tableCat != null && con instanceof defCheckConstraint && sysName.indexOf("_SYSTEMNAMEDCONSTRAINT_") != -1) {
                        // Keeps the name up to and including its last "_", dropping the trailing
                        // number. The number starts no lower than the count of constraints
                        // collected so far and is raised past any name the catalog already has.
                        // The post-increment reserves it, so the next unnamed check gets a higher
                        // one.
                        sysName = sysName.substring(0, sysName.lastIndexOf('_') + 1);
                        checkNumber = Math.max(checkNumber, newTableDef.getNumberOfConstraints());
                        while(syscatStatic.getTableConstraint(tableCat.getSchemaId(), tableCat.getTableId(), sysName + checkNumber) != null) {
                            checkNumber++;
                        }
                        con.getConstraintName().setStringValue(sysName + checkNumber++);
                    }
                    newTableDef.addConstraintDefinition(con);
                }
            } else if(parseOptionalTerm(PARSE_TYPE_DROP)) {
                if(parseOptionalTerm(PARSE_TYPE_CONSTRAINT)) {
                    // DROP CONSTRAINT takes a constraint name; otherwise an optional COLUMN
                    // keyword is followed by a column name. Both forms then read a drop behavior.
                    alterTable.setDropConstraintName(parseConstraintName());
                } else {
                    parseOptionalTerm(PARSE_TYPE_COLUMN);
                    alterTable.setDropColumnName(parseColumnName());
                }
                alterTable.setDropBehavior(parseDropBehavior());
            }
        } while(parseOptionalTerm(PARSE_TYPE_COMMA));
    }
}
