/*
 * Parses the statement after the table reference into an AlterTableCommand. The target table must
 * already exist in the system catalog, and the command then either renames it or carries a list of
 * add, drop and alter clauses. Added columns are numbered after the table's existing catalog
 * columns, and system-named constraints get their columns' positions written into their names.
 * Catalog lookups supply the positions, schema ids and page numbers that the column and constraint
 * parsers need.
 */
package com.taldevex.atable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.CreateTableParser;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableReference;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.ref.TableRef;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.ColumnDescriptor;

public class AtableAlterParser extends CreateTableParser
{
  public void parseCommand()
    throws dbexcpException
  {
    AlterTableCommand command = new AlterTableCommand();
    parseTableProperties(command);
    TableRef tableRef = parseTableRef();
    command.setTableRef(tableRef);
    TableDefinition tableDef = new TableDefinition();
    command.setTableDefinition(tableDef);
    TableReference tableName = new TableReference(command.getTableRef().getNameToken());
    tableName.setTable(command.getTableRef().getOwnerToken());
    tableDef.setName(tableName);
    IndexColumnDescriptor tableEntry = SystemCatalog.findIvByNames(command.resolveSchemaName(), tableName.getTable().getStringValue());
    collxnVector columnEntries;
    int nextColumnPosition = 0;
    // A missing table fails with 15006, reporting the table identifier's text and its token
    // position.
    if (tableEntry == null)
    {
      Object[] args = new Object[2];
      args[0] = tableRef.getIdentifier().getToken().getStringValue();
      args[1] = new Integer(tableRef.getIdentifier().getToken().getPosition());
      throw new dbexcpException(15006, args);
    }
    columnEntries = SystemCatalog.getIndexedEntries(tableEntry.getSchemaId());
    // New columns continue from the last catalog column's getTableId plus one, so a last column at
    // 4 gives 5; with no catalog columns they start at 0.
    if (columnEntries.size() != 0)
      nextColumnPosition = ((ColumnDescriptor)columnEntries.lastElement()).getTableId() + 1;
    // Token 296 followed by token 194 selects the rename form; otherwise clauses are parsed one
    // after another for as long as each is followed by token 505.
    if ((accept(296)) && (accept(194)))
    {
      command.setNewTableName(parseSchemaObjectName());
    }
    else
      do {
        if (accept(3))
        {
          if (isTableConstraintStart())
          {
            ConstraintDefinition constraint = parseTableConstraint(tableDef, 0);
            String suffix = null;

            collxnIEnumerator columnNames = constraint.getColumnNames();

            // The suffix joins the positions of the constraint's columns with underscores, so
            // columns at 2 and 5 give "2_5". A column added in this command uses its new position,
            // any other uses the catalog's, and a name found in neither ends the list.
            while ((tableEntry != null) && (columnNames.hasMoreElements())) {
              String columnName = (String)columnNames.nextElement();

              int position = 0;
              ColumnDefinition column = command.getTableDefinition().findColumn(columnName);

              if (column != null)
                position = column.getPosition();
              else {
                ColumnDescriptor entry = SystemCatalog.getEntryOrThrow(tableEntry.getSchemaId(), columnName);

                if (entry != null)
                  position = entry.getTableId();
                else
                  break;
              }
              if (suffix == null) {
                suffix = new Integer(position).toString();
              }
              else
                suffix = new StringBuffer().append(suffix).append("_").append(position).toString();
            }
            // system-generated constraint names get the column positions spliced in
            if ((suffix != null) && (!suffix.equals("0")))
            {
              String constraintName = constraint.getConstraintName().getStringValue();
              String marker = "_0_SYSTEMNAMEDCONSTRAINT_";

              String separator = "_";

              // For "T_0_SYSTEMNAMEDCONSTRAINT_1" and suffix "2_5", head is "T" and tail skips the
              // "_0_" to start at "SYSTEMNAMEDCONSTRAINT_1", giving
              // "T_2_5_SYSTEMNAMEDCONSTRAINT_1"; a suffix of "0" is skipped because it would
              // rebuild the same name.
              int markerIndex = constraintName.indexOf(marker);
              if (markerIndex != -1)
              {
                String head = constraintName.substring(0, markerIndex);

                String tail = constraintName.substring(markerIndex + 3, constraintName.length());

                String newName = new StringBuffer().append(head).append(separator).append(suffix).append(separator).append(tail).toString();

                constraint.getConstraintName().setStringValue(newName);
              }

            }

            tableDef.addConstraint(constraint);
          } else {
            accept(34);
            // Constraints written right after the column are parsed with that column's position,
            // and the counter then advances so the next added column gets the following one.
            command.addColumn(parseColumnDefinition(nextColumnPosition));
            accept(127);
            while (isTableConstraintStart()) {
              tableDef.addConstraint(parseTableConstraint(tableDef, nextColumnPosition));
            }

            nextColumnPosition++;
          }
        }
        else if (accept(65)) {
          if (accept(39)) {
            command.addDroppedConstraint(parseConstraintName());
          } else {
            accept(34);
            command.addDroppedColumn(parseColumnName());
          }

          command.setCascade(parseDropBehavior());
        } else if (accept(6)) {
          accept(34);
          // advance consumes one token unconditionally before the column name is read.
          advance();
          QualifiedName columnName = null;
          columnName = parseColumnName();
          String name = columnName.getName().getStringValue();
          // The column's catalog entry supplies the schema id, page number and flag that
          // parseAlteredColumn takes.
          ColumnDescriptor entry = SystemCatalog.getEntryOrThrow(tableEntry.getSchemaId(), name);
          int schemaId = SystemCatalog.getEntryOrThrow(tableEntry.getSchemaId(), name).getSchemaId();
          boolean flagged = SystemCatalog.isEntryFlagged(entry);
          ColumnDefinition column = parseAlteredColumn(columnName, schemaId, entry.getPageNo(), flagged);
          column.getOrdinal();

          command.addAlteredColumn(column);
        }

      }
      while (accept(505));
  }
}
