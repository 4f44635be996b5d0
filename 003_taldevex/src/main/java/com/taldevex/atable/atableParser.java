/*
 * Turns the tokens of an ALTER TABLE statement into an atableCommand that holds the table
 * reference and a fresh defTable named after it. It reads the catalog to find the next free column
 * offset, then takes one of two routes. Either a table action is parsed and returned at once, or a
 * loop parses comma-style clauses. Each clause adds a constraint, adds a column definition with
 * its trailing constraints, or records an altered item together with its alteration.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.ctableParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defQualifiedName;
import com.taldevex.def.defTable;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatColumnEntry;
import com.taldevex.syscat.syscatTableEntry;

/**
 * Parses the ALTER TABLE command.
 */

public class atableParser extends ctableParser {
    //
    // Parse the command.
    //
    public void
    parseCommand() throws dbexcpException {
        atableCommand command = new atableCommand();

        setCommand(command);
        command.setContext(parseTableReference());

        // The defTable starts empty and collects only what this statement adds; the existing
        // columns stay in the catalog.
        defTable t = new defTable();

        command.setTableDef(t);

        //
        // Create a new table reference.
        //
        defQualifiedName ref = new defQualifiedName(command.
                        getContext().getSchemaToken());

        ref.setTableName(command.getContext().
                        getNameToken());

        t.setQualifiedName(ref);

        //
        // define the offset for the column definition...e.g, for
        // continuing from the last one.  e.g.  if there is
        //000_Name, 001_Last -> then this would be 002.
        //

        //
        // Get the max seq of the current table
        //

        syscatTableEntry columns = syscatCatalog.getColumnDef(command.getSchemaName(), ref.getTableName().getStringValue());
        // Stays 0 when the table has no catalog entry or no columns.
        int startOffset = 0;

        if (columns != null) {
            collxnVector indexCols = syscatCatalog.getTableColumns(columns.getTableId());

            if (indexCols.size() != 0) {
                syscatColumnEntry lastentry = (syscatColumnEntry)indexCols.
                               lastElement();

                // The offset continues from the last column's key flags. If they are 1, the first
                // new column gets 2.
                startOffset = ((syscatColumnEntry)lastentry).
                              getKeyFlags();
                startOffset++;
            }
        }

        // Both tokens must be accepted, and the second is only tested after the first matches.
        // When they are, the clause loop is skipped entirely.
        if (acceptToken(296) && acceptToken(194)) {
            command.setTableAction(parseTableAction());
            return;
        }

        //
        // Handle each clause of the command.
        //
        do {
            if (acceptToken(3) == true) {
                if (atConstraint() == true) {
                    // A standalone constraint is parsed with offset 0. The name is then renumbered
                    // below from the positions of the columns it names.
                    defConstraint
                        detail = parseConstraint(t, 0);

                    //
                    // take the default naming scheme of ColumnName_INDEX_...
                    // to determine the ordinal start for this column.
                    //
                    String startIDXStr = null;
                    collxnIEnumerator colNames =
                        detail.getColumnNames();

                    // When the table is unknown to the catalog, this loop does nothing,
                    // startIDXStr stays null, and the name is kept as parsed.
                    while (columns != null &&
                                    colNames.hasMoreElements() == true) {
                        String name = (String)colNames.
                                        nextElement();


                        int columnID = 0;
                 defColumn ntc = command.
                            getTableDef().findColumn(name);

                        // A column added earlier in this same statement takes its position from
                        // the new definition rather than from the catalog.
                        if (ntc != null) {
                            columnID = ntc.getPosition();
                        } else {
                            syscatColumnEntry lastentry =
                                            null;

                            lastentry = syscatCatalog.ensureColumn(columns.getTableId(), name);

                            if (lastentry == null) {
                                // Stops collecting at the first name with no catalog entry. The
                                // positions gathered so far are still used.
                                break;
                            }

                            columnID = ((syscatColumnEntry)lastentry)
                                            .getKeyFlags();
                        }

                        if (startIDXStr == null) {
                            startIDXStr = new Integer(columnID).toString();
                        } else {
                            // Positions are joined with underscores, so columns 2 and 4 give
                            // "2_4".
                            startIDXStr = new StringBuffer().append(startIDXStr).append(
                                            "_").append(columnID).toString();
                        }
                    }

                    //
                    // If the name is the default naming pattern change the
                    // constraint name to match the new index.
                    // if startIDXStr is 0, no need to change it.
                    //
                    if (startIDXStr != null && !startIDXStr.equals("0")) {
                        String constrName =
                            detail.getNameToken().
                            getStringValue();
                        int defaultNamePos = constrName.indexOf(
                                        "_0_SYSTEMNAMEDCONSTRAINT_");

                        if (defaultNamePos != -1) {
                            // The "_0_" is replaced by the joined positions. For example,
                            // "T_0_SYSTEMNAMEDCONSTRAINT_1" with "2_4" becomes
                            // "T_2_4_SYSTEMNAMEDCONSTRAINT_1", because the substring resumes three
                            // characters past the match.
                            String newName =
                                constrName.substring(0, defaultNamePos) +
                                "_" + startIDXStr + "_" +
                                constrName.substring(defaultNamePos + 3,
                                        constrName.length());

                            detail.getNameToken().
                            setStringValue(newName);
                        }
                    }

                    t.addAttribute(detail);
                } else {
                    // This token is optional; its result is ignored.
                    acceptToken(34);

                    //
                    // Otherwise a column definition follows.
                    //
                    command.
                    addColumn(parseColumnDefinition(startOffset));

                    //
                    // Look for the potential constraints for this col.
                    //
                    while (atConstraint() == true) {
                        // Constraints that follow a column use that column's offset, because
                        // startOffset is not yet incremented.
                        t.addAttribute(parseConstraint(t, startOffset));
                    }

                    // Each new column takes the next offset, so successive added columns are
                    // numbered in sequence.
                    startOffset++;
                }
            } else if (acceptToken(65) ==
                            true) {
                // After this branch, an optional token selects the item form: a named item if it
                // is present, otherwise a column item.
                if (acceptToken(39) == true) {
                    command.setAlteredItem(parseNamedItem());
                } else {
                    acceptToken(34);
                    command.setAlteredItem(parseColumnItem());
                }

                // The alteration is parsed for either kind of item and is stored separately from
                // the item itself.
                command.
                setAlteration(parseAlteration());
            }
        } while (acceptToken(505) ==
                        true);
    }
}
