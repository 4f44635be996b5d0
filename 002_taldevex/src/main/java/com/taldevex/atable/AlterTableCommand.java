/*
 * Collects the parts of an ALTER TABLE statement and applies them to the catalog and the stored
 * rows when execute runs. The parts are added, modified and dropped columns, dropped constraints,
 * new constraints from the inherited table definition, and an optional new table name. execute
 * finds the table's descriptor by schema and name, locks the table through tableRef and drops its
 * cached definition. It then applies the parts in a fixed order: add columns, build constraint
 * indexes and constraints, modify columns, drop columns, drop constraints, rename. Row changes are
 * made by building UPDATE or CREATE INDEX text and running it through SqlExecutor, and catalog
 * changes go through descriptor update, delete and insert. A dbexcpException at any step rolls the
 * log back to the position taken when the statement began and is rethrown; setTableRef must be
 * called before execute.
 */
package com.taldevex.atable;

import com.taldevex.cindex.IndexCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.SqlExecutor;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ParseTokenHolder;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.DefCache;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.ConstraintDefinition;
import com.taldevex.dindex.RenameTableCommand;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.dtable.DropTableCommand;
import com.taldevex.dtrigger.DependencyRecorder;
import com.taldevex.dview.ColumnNullability;
import com.taldevex.parse.parseToken;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.ref.TableRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnCatalogRecord;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.KeyEntryList;
import com.taldevex.syscat.IndexDescriptor;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.ConstraintDescriptor2;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.syscat.SysTableEntry;
import com.taldevex.syscat.SysIndexColumn;
import com.taldevex.table.TablePageLoader;
import com.taldevex.wal.WalPosition;

import java.text.MessageFormat;

public class AlterTableCommand extends CreateTableCommand {
    /**
     * Target table; execute takes its lock from it, and the helpers read its table info, schema
     * and table name from it, so it must be set before execute.
     */
    private TableRef tableRef;
    /**
     * ColumnDefinition objects in the order addColumn received them; their order fixes the column
     * numbers they are given.
     */
    private collxnVector addedColumns;
    /**
     * QualifiedName elements; only the last name part is used to find the column.
     */
    private collxnVector droppedColumns;
    /**
     * parseToken constraint names, looked up by string value within this table.
     */
    private collxnVector droppedConstraints;
    private collxnVector modifiedColumns;
    /**
     * Passed to the drop paths; when false, any dependent object (constraint, index, recorded
     * dependency) makes the drop fail instead of being removed too.
     */
    private boolean cascade;
    /**
     * Stays null unless setRenameSpec is called; null means execute skips the rename.
     */
    private TableReferenceBase renameSpec = null;

    public AlterTableCommand() {
        addedColumns = new collxnVector();
        droppedColumns = new collxnVector();
        droppedConstraints = new collxnVector();
        modifiedColumns = new collxnVector();
        // Cascade is on by default, so drops remove dependents unless setCascade(false) is called
        // before execute.
        cascade = true;
    }

    /**
     * Records the column both in this command's list, which drives applyAddedColumns, and in the
     * inherited table definition.
     */
    public void addColumn(ColumnDefinition definition)
            throws dbexcpException {
        addedColumns.addElement(definition);
        getTableDefinition().addColumn(definition);
    }

    public void execute()
            throws dbexcpException {
        // The statement-begin position is taken before any other work so the catch block can undo
        // everything this statement did, including the UPDATEs run by the helpers.
        WalPosition walposition = getTransaction().setStmtBeginLSN();
        try {
            String s = getTableDefinition().getTableReference().getObjectName().getStringValue();
            String s1 = resolveSchemaName();
            Object obj = null;
            // A missing table is reported with error 15009 carrying schema then table name.
            IndexColumnDescriptor indexcolumndescriptor = SystemCatalog.findDescriptorByNames(s1, s);
            if (indexcolumndescriptor == null) {
                Object aobj[] = {
                        s1, s
                };
                throw new dbexcpException(15009, aobj);
            }
            // The lock (mode 6) is taken and the reference marked invalid before the status check
            // and before any change.
            tableRef.getLock().acquire((byte) 6, getTransaction());
            tableRef.setValid(false);
            if (indexcolumndescriptor.getStatus() == 3)
                throw new dbexcpException(15066);
            // The cached definition is removed both before and after the changes, so the cache
            // holds no entry for this table when execute returns.
            DefCache.getCurrent().remove(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId());
            // Added columns go into the catalog first; createIndexesForConstraints looks up column
            // ids by name, so a constraint on a column added in the same statement depends on this
            // order.
            if (addedColumns.size() != 0) {
                applyAddedColumns(s1, indexcolumndescriptor, addedColumns.elements());
            }
            // Indexes for the new constraints are created before the constraints themselves.
            if (getTableDefinition().getConstraints().hasMoreElements()) {
                createIndexesForConstraints(getTableDefinition());
                createConstraints(getTableDefinition());
            }
            if (modifiedColumns.size() != 0) {
                applyModifiedColumns(s1, indexcolumndescriptor, modifiedColumns);
            }
            if (droppedColumns.size() != 0) {
                applyDroppedColumns(s1, indexcolumndescriptor, droppedColumns, cascade);
            }
            if (droppedConstraints.size() != 0) {
                applyDroppedConstraints(indexcolumndescriptor, droppedConstraints, cascade);
            }
            if (renameSpec != null) {
                renameTable(indexcolumndescriptor);
            }
            // The modified time is set and saved only after every requested change succeeded.
            indexcolumndescriptor.setModifiedTime(DateTimeValue.currentTimestamp());
            indexcolumndescriptor.update();
            DefCache.getCurrent().remove(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId());
            getTransaction().setAlterFlag(true);
            return;
        } catch (dbexcpException dbexcpexception) {
            RecoveryManager.getInstance().rollbackTo(walposition);
            throw dbexcpexception;
        }
    }

    /**
     * Returns the field itself, so callers see, and can change, the pending list.
     */
    public collxnVector getAddedColumns() {
        return addedColumns;
    }

    public collxnVector getDroppedColumns() {
        return droppedColumns;
    }

    public collxnVector getDroppedConstraints() {
        return droppedConstraints;
    }

    public TableRef getTableRef() {
        return tableRef;
    }

    /**
     * The reference's correlation name serves as the schema qualifier; for an unqualified ALTER
     * TABLE T it is null and the current session's schema name is used instead.
     */
    public String resolveSchemaName()
            throws dbexcpException {
        String s = getTableDefinition().getTableReference().getCorrelationName().getStringValue();
        if (s == null) {
            ensureSessionContext();
            s = sessionManager.getCurrentSession().getSchemaName();
        }
        return s;
    }

    /**
     * Package-private; a null value means no rename.
     */
    TableReferenceBase getRenameSpec() {
        return renameSpec;
    }

    public void modifyColumn(ColumnDefinition columndefinition) {
        modifiedColumns.addElement(columndefinition);
    }

    public void setCascade(boolean flag) {
        cascade = flag;
    }

    public void dropColumn(QualifiedName qualifiedname) {
        droppedColumns.addElement(qualifiedname);
    }

    public void dropConstraint(parseToken parsetoken) {
        droppedConstraints.addElement(parsetoken);
    }

    public void setTableRef(TableRef tableref) {
        tableRef = tableref;
    }

    void setRenameSpec(TableReferenceBase tablereferencebase) {
        renameSpec = tablereferencebase;
    }

    /**
     * Gives each new column the number after the last entry returned by getIndexedEntries: if that
     * entry is number 4, two new columns get 5 and 6; with no entries numbering starts at 0. Each
     * column is checked, written to the catalog, and then filled in existing rows when it has a
     * default.
     */
    private void applyAddedColumns(String s, IndexColumnDescriptor indexcolumndescriptor, collxnIEnumerator collxnienumerator)
            throws dbexcpException {
        collxnVector collxnvector = SystemCatalog.getIndexedEntries(indexcolumndescriptor.getTableId());
        int i = 0;
        if (collxnvector.size() != 0) {
            i = ((ColumnDescriptor) collxnvector.lastElement()).getColumnNumber() + 1;
        }
        for (; collxnienumerator.hasMoreElements(); i++) {
            ColumnDefinition columndefinition = (ColumnDefinition) collxnienumerator.nextElement();
            // Tables of type 2 reject identity columns (15107) and check the whole row size; other
            // tables check only the column length against the page.
            if (tableRef.getTableInfo().getTableType() == 2) {
                if (columndefinition.isIdentity()) {
                    throw new dbexcpException(15107);
                }
                checkRowSize(columndefinition.getStorageSize());
            } else {
                checkColumnSize(s, indexcolumndescriptor, columndefinition);
            }
            // A NOT NULL column whose default text is "null", in any letter case, is rejected with
            // 25016.
            if (!columndefinition.isNullable() && columndefinition.getDefaultValue().getStringValue().equalsIgnoreCase("null")) {
                throw new dbexcpException(25016);
            }
            // The catalog entry is created with number i; if it reports not created, error 15019
            // names schema, table and column.
            ColumnDescriptor columndescriptor = createColumnDescriptor(indexcolumndescriptor.getName(), indexcolumndescriptor.getTableId(), columndefinition, i);
            if (!columndescriptor.isCreated()) {
                Object aobj[] = {
                        s, indexcolumndescriptor.getName(), columndescriptor.getName()
                };
                throw new dbexcpException(15019, aobj);
            }
            // Existing rows are filled only when the default's type is not 127 and the table type
            // is not 2; otherwise the new column is left as stored.
            if (columndefinition.getDefaultValue().getType() != 127 && indexcolumndescriptor.getTableType() != 2) {
                if (columndefinition.isIdentity()) {
                    registerIdentity(indexcolumndescriptor.getIdentityInfo(), tableRef);
                    String s1 = null;
                    int j = 0;
                    // The fill-in update runs as the internal administrator; the session user is restored afterwards.
                    try {
                        ensureSessionContext();
                        s1 = sessionManager.getCurrentSession().getUserName();
                        ensureSessionContext();
                        j = sessionManager.getCurrentSession().getUserLevel();
                        ensureSessionContext();
                        sessionManager.getCurrentSession().setUserName("INTERNAL_SYSTEM_ADMINISTRATOR");
                        ensureSessionContext();
                        sessionManager.getCurrentSession().setUserLevel(2);
                        // Identifiers are wrapped in double quotes with inner quotes doubled, so
                        // table my"tab becomes "my""tab"; the value is a parameter marker, run
                        // with an empty parameter list.
                        String s3 = (new StringBuffer()).append("UPDATE \"").append(doubleChar(s, '"')).append("\".\"").append(doubleChar(indexcolumndescriptor.getName(), '"')).append("\" SET \"").append(doubleChar(columndescriptor.getName(), '"')).append("\" = ?").toString();
                        SqlExecutor sqlexecutor = new SqlExecutor();
                        ensureSessionContext();
                        sqlexecutor.run(sessionManager.getCurrentSession(), s3, new collxnVector().elements());
                    }
                    finally {
                        // The saved user is restored only if it was read; if reading the user name
                        // failed, nothing is reset.
                        if (s1 != null) {
                            ensureSessionContext();
                            sessionManager.getCurrentSession().setUserName(s1);
                            ensureSessionContext();
                            sessionManager.getCurrentSession().setUserLevel(j);
                        }
                    }
                } else {
                    // Defaults of types 1, 12, 40 and 124 are written as quoted literals with
                    // single quotes doubled, so O'Neil becomes 'O''Neil'; any other type's default
                    // text is appended as it stands.
                    int k = columndefinition.getType2();
                    String s2 = (new StringBuffer()).append("UPDATE \"").append(doubleChar(s, '"')).append("\".\"").append(doubleChar(indexcolumndescriptor.getName(), '"')).append("\" SET \"").append(doubleChar(columndescriptor.getName(), '"')).append("\" = ").toString();
                    if (k == 1 || k == 12 || k == 40 || k == 124) {
                        s2 = (new StringBuffer()).append(s2).append("'").append(doubleChar(columndefinition.getDefaultValue().getStringValue(), '\'')).append("'").toString();
                    } else {
                        s2 = (new StringBuffer()).append(s2).append(columndefinition.getDefaultValue().getStringValue()).toString();
                    }
                    SqlExecutor sqlexecutor1 = new SqlExecutor();
                    ensureSessionContext();
                    sqlexecutor1.run(sessionManager.getCurrentSession(), s2, new collxnVector().elements());
                }
            }
        }

    }

    /**
     * Applies each modified column to its existing catalog entry, which getEntryOrThrow finds by
     * name in this table. A type, default or nullability change is applied only when given, and
     * the entry is saved once at the end.
     */
    private void applyModifiedColumns(String s, IndexColumnDescriptor indexcolumndescriptor, collxnVector collxnvector)
            throws dbexcpException {
        collxnIEnumerator collxnienumerator = collxnvector.elements();
        while (collxnienumerator.hasMoreElements()) {
            ColumnDefinition columndefinition = (ColumnDefinition) collxnienumerator.nextElement();
            QualifiedName qualifiedname = columndefinition.getColumnName();
            ColumnDescriptor columndescriptor = SystemCatalog.getEntryOrThrow(indexcolumndescriptor.getTableId(), qualifiedname.getName().getStringValue());
            int i;
            // A nonzero type means a type was given; it must equal the existing type (15114) and
            // belong to the set isIndexableType accepts (15118).
            if ((i = columndefinition.getType2()) != 0) {
                if (columndescriptor.getDataType() != columndefinition.getType2()) {
                    throw new dbexcpException(15114);
                }
                if (!isIndexableType(columndefinition.getType2())) {
                    Object aobj1[] = {
                            s, indexcolumndescriptor.getName(), columndefinition.getColumnName().getName().getStringValue()
                    };
                    throw new dbexcpException(15118, aobj1);
                }
                if (indexcolumndescriptor.getTableType() == 2) {
                    if (i == 12) {
                        // On type 2 tables only the growth counts: new storage size minus the
                        // current length is checked against the row limit.
                        checkRowSize(columndefinition.getStorageSize() - columndescriptor.getLength());
                    }
                } else if (i == 12) {
                    checkColumnSize(s, indexcolumndescriptor, columndefinition);
                }
                // Lengths may only grow; a column of length 20 changed to 10 fails with 15115
                // carrying 20 and 10.
                if (columndefinition.getLength() < columndescriptor.getLength()) {
                    Object aobj[] = {
                            new Integer(columndescriptor.getLength()), new Integer(columndefinition.getLength())
                    };
                    throw new dbexcpException(15115, aobj);
                }
                if (SystemCatalog.hasColumnPrivilege(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId(), columndefinition.getColumnId())) {
                    throw new dbexcpException(15116);
                }
                // The new length and scale are stored through setPageSlot and setRecordCount.
                columndescriptor.setPageSlot(columndefinition.getLength());
                columndescriptor.setRecordCount(columndefinition.getScale());
            }
            // A default change counts only when the new default string differs from the stored
            // one; type 2 tables reject it with 15117.
            if (columndefinition.getDefaultValue() != null && !columndefinition.getDefaultString().equals(columndescriptor.getDefaultString())) {
                if (indexcolumndescriptor.getTableType() == 2) {
                    throw new dbexcpException(15117);
                }
                columndescriptor.setDefaultString(columndefinition.getDefaultString());
            }
            // Making a column nullable sets the entry flag, but a column found by hasKeyColumn
            // fails with 15119 instead.
            if (columndefinition.isNullable() && !SystemCatalog.isEntryFlagSet(columndescriptor)) {
                if (SystemCatalog.hasKeyColumn(indexcolumndescriptor.getTableId(), columndefinition.getColumnId())) {
                    Object aobj2[] = {
                            s, indexcolumndescriptor.getName(), columndefinition.getColumnName().getName().getStringValue()
                    };
                    throw new dbexcpException(15119, aobj2);
                }
                SystemCatalog.setEntryFlag(columndescriptor, true);
            }
            columndescriptor.update();
        }
    }

    /**
     * True only for the seven codes 12, 40, 124, 30, 121, 122 and 123.
     */
    private boolean isIndexableType(int i) {
        if (i == 12 || i == 40 || i == 124 || i == 30 || i == 121 || i == 122 || i == 123) {
            return true;
        }
        return false;
    }

    // Rejects the change when the row would no longer fit on a page.
    private void checkRowSize(int i)
            throws dbexcpException {
        // Needed row bytes are the given size plus 2, the table's row overhead, plus 4.
        long l = (long) i + 2L + (long) tableRef.getTableInfo().getRowOverhead() + 4L;
        // The table's own page size in KB is used when positive; otherwise the database property
        // database.pagesize gives it in bytes.
        int j = tableRef.getTableInfo().getPageSizeKb();
        int k;
        if (j > 0) {
            k = j * 1024;
        } else {
            k = sessionManager.getCurrentDatabase().getDbProps().getIntValue("database.pagesize");
        }
        // The limit is the page size minus 50. For a 4 KB page k is 4096 and the limit 4046; size
        // 4000 with overhead 50 gives 4056, so error 10059 reports an excess of 10.
        if (l > (long) (k - 50)) {
            Object aobj[] = {
                    tableRef.getSchemaName().getStringValue(), tableRef.getTableName().getStringValue(), tableRef.getTableName().getStringValue(), (new Integer(k)).toString(), (new Long(l - (long) (k - 50))).toString()
            };
            throw new dbexcpException(10059, aobj);
        } else {
            return;
        }
    }

    /**
     * Types 30, 40, 124, 121, 122 and 123 skip the check; other types, type 12 included, may not
     * be longer than the limit mapPage derives from the table's page size (15014).
     */
    private void checkColumnSize(String s, IndexColumnDescriptor indexcolumndescriptor, ColumnDefinition columndefinition)
            throws dbexcpException {
        if (columndefinition.getType2() == 30 || columndefinition.getType2() == 40 || columndefinition.getType2() == 124 || columndefinition.getType2() == 121 || columndefinition.getType2() == 122 || columndefinition.getType2() == 123)
            return;
        int i = TablePageLoader.mapPage(indexcolumndescriptor.getPageSize());
        if (columndefinition.getLength() > i) {
            Object aobj[] = {
                    s, indexcolumndescriptor.getName(), columndefinition.getColumnName().getName().getStringValue(), new Integer(i)
            };
            throw new dbexcpException(15014, aobj);
        }
    }

    /**
     * Drops each named column in turn. Dependents are checked first with the cascade flag, then
     * dependent constraints and indexes are removed, then recorded dependencies are noted. The
     * column's values are then cleared and later columns move up.
     */
    private void applyDroppedColumns(String s, IndexColumnDescriptor indexcolumndescriptor, collxnVector collxnvector, boolean flag)
            throws dbexcpException {
        DropTableCommand droptablecommand = new DropTableCommand();
        collxnIEnumerator collxnienumerator = collxnvector.elements();
        // Type 2 tables reject any column drop (15106) before anything is changed.
        if (collxnienumerator.hasMoreElements() && indexcolumndescriptor.getTableType() == 2) {
            throw new dbexcpException(15106);
        }
        while (collxnienumerator.hasMoreElements()) {
            String s1 = ((QualifiedName) collxnienumerator.nextElement()).getName().getStringValue();
            ColumnDescriptor columndescriptor = SystemCatalog.getEntryOrThrow(indexcolumndescriptor.getTableId(), s1);
            ColumnNullability.checkDependents(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId(), columndescriptor.getColumnNumber(), flag);
            collxnIEnumerator collxnienumerator1 = SystemCatalog.getMatchingChildren(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId(), columndescriptor.getColumnNumber());
            while (collxnienumerator1.hasMoreElements()) {
                ConstraintDescriptor2 constraintdescriptor2 = (ConstraintDescriptor2) collxnienumerator1.nextElement();
                // A dependent constraint whose type is not "C" blocks the drop without cascade
                // (15002); a "C" constraint is dropped either way.
                if (!constraintdescriptor2.getConstraintType().equalsIgnoreCase("C") && !flag) {
                    Object aobj[] = {
                            s1
                    };
                    throw new dbexcpException(15002, aobj);
                }
                droptablecommand.dropConstraint(indexcolumndescriptor, constraintdescriptor2.getName(), constraintdescriptor2.getIndexId(), constraintdescriptor2.getConstraintType(), flag);
            }
            collxnIEnumerator collxnienumerator2 = SystemCatalog.getIntegerIds(indexcolumndescriptor.getTableId(), columndescriptor.getColumnNumber());
            // Any index on the column blocks the drop without cascade (15090); with cascade each
            // index id is dropped.
            if (collxnienumerator2.hasMoreElements() && !flag) {
                Object aobj1[] = {
                        s1
                };
                throw new dbexcpException(15090, aobj1);
            }
            while (collxnienumerator2.hasMoreElements()) {
                int i = ((Integer) collxnienumerator2.nextElement()).intValue();
                RenameTableCommand.dropIndex(indexcolumndescriptor.getTableId(), i);
            }
            collxnIEnumerator collxnienumerator3 = SystemCatalog.getSysIndexColumnMatches(indexcolumndescriptor.getTableId(), columndescriptor.getColumnNumber());
            // Matching SysIndexColumn rows block the drop without cascade (15094); with cascade
            // each owner and object id pair is recorded in a DependencyRecorder.
            if (collxnienumerator3.hasMoreElements() && !flag) {
                Object aobj2[] = {
                        s1
                };
                throw new dbexcpException(15094, aobj2);
            }
            if (collxnienumerator3.hasMoreElements()) {
                DependencyRecorder dependencyrecorder = new DependencyRecorder();
                while (collxnienumerator3.hasMoreElements()) {
                    SysIndexColumn sysindexcolumn = (SysIndexColumn) collxnienumerator3.nextElement();
                    dependencyrecorder.record(sysindexcolumn.getOwnerId(), sysindexcolumn.getObjectId());
                }
            }
            // The catalog entry is updated rather than deleted here: it gets the same flag
            // applyModifiedColumns sets for nullable columns and the default "NULL", and every
            // row's value is then set to null.
            SystemCatalog.setEntryFlag(columndescriptor, true);
            columndescriptor.setDefaultString("NULL");
            columndescriptor.update();
            String s2 = (new StringBuffer()).append("UPDATE \"").append(doubleChar(s, '"')).append("\".\"").append(doubleChar(indexcolumndescriptor.getName(), '"')).append("\" SET \"").append(doubleChar(s1, '"')).append("\" = null").toString();
            SqlExecutor sqlexecutor = new SqlExecutor();
            ensureSessionContext();
            sqlexecutor.run(sessionManager.getCurrentSession(), s2, new collxnVector().elements());
            droptablecommand.removeConstraintRows(indexcolumndescriptor, s1);
            // Later columns move up one place: with positions 1 to 5 and column 3 dropped, 4
            // becomes 3 and 5 becomes 4; the dropped entry keeps 3.
            shiftColumnPositions(indexcolumndescriptor, columndescriptor.getPosition());
        }

    }

    /**
     * Drops the named constraints in list order; if one fails, earlier drops in this call are left
     * for execute's rollback to undo.
     */
    private void applyDroppedConstraints(IndexColumnDescriptor indexcolumndescriptor, collxnVector collxnvector, boolean flag)
            throws dbexcpException {
        DropTableCommand droptablecommand = new DropTableCommand();
        collxnIEnumerator collxnienumerator = collxnvector.elements();
        while (collxnienumerator.hasMoreElements()) {
            String s = ((parseToken) collxnienumerator.nextElement()).getStringValue();
            ConstraintDescriptor2 constraintdescriptor2 = SystemCatalog.findEntryByName(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId(), s);
            // A constraint already dropped, say named twice in this statement, fails with 15056.
            if (constraintdescriptor2 == null) {
                Object aobj[] = {
                        indexcolumndescriptor.getName(), s
                };
                throw new dbexcpException(15056, aobj);
            }
            int i = constraintdescriptor2.getIndexId();
            String s1 = constraintdescriptor2.getConstraintType();
            // A constraint of type "P" cannot be dropped from a type 2 table (15105).
            if (s1.equalsIgnoreCase("P") && tableRef.getTableInfo().getTableType() == 2) {
                throw new dbexcpException(15105);
            }
            droptablecommand.dropConstraint(indexcolumndescriptor, s, i, s1, flag);
        }
    }

    /**
     * Renames the table after checks: a schema given with the new name must match the table's own
     * (15100), and the new name must be free in the schema (15101). Any catalog record referencing
     * the table fails the rename with 15099, and any SysTableEntry for the table fails it with
     * 15094. Then the descriptor and the affected constraint names are rewritten.
     */
    private void renameTable(IndexColumnDescriptor indexcolumndescriptor)
            throws dbexcpException {
        if (renameSpec.getCorrelationName().getStringValue() != null && !tableRef.getSchemaName().getStringValue().equals(renameSpec.getCorrelationName().getStringValue())) {
            throw new dbexcpException(15100, renameSpec.getCorrelationName().getStringValue());
        }
        if (SystemCatalog.findDescriptorByName(tableRef.getTableInfo().getSchemaId(), renameSpec.getTableName().getStringValue()) != null) {
            throw new dbexcpException(15101, renameSpec.getTableName().getStringValue());
        }
        // findAll(0) returns every record, which is scanned for references to this table's schema
        // and table ids.
        collxnIEnumerator collxnienumerator = (new ColumnCatalogRecord()).findAll(0).elements();
        String s = null;
        while (collxnienumerator.hasMoreElements()) {
            ColumnCatalogRecord columncatalogrecord = (ColumnCatalogRecord) collxnienumerator.nextElement();
            if (columncatalogrecord.getReferencedSchemaId() == indexcolumndescriptor.getSchemaId() && columncatalogrecord.getReferencedTableId() == indexcolumndescriptor.getTableId()) {
                String s1;
                // The list starts with a space and is joined by commas, so two referencing objects
                // give " A.V1, B.V2", each as owner name dot object name.
                if (s == null) {
                    s1 = " ";
                } else {
                    s1 = (new StringBuffer()).append(s).append(", ").toString();
                }
                s = (new StringBuffer()).append(s1).append(SystemCatalog.getUserNameById(columncatalogrecord.getSchemaId())).append(".").append(SystemCatalog.findObjectByKeys(columncatalogrecord.getSchemaId(), columncatalogrecord.getObjectId()).getName()).toString();
            }
        }
        if (s != null) {
            throw new dbexcpException(15099, s);
        }
        collxnienumerator = SystemCatalog.getSysTableEntries(indexcolumndescriptor.getTableId());
        String s2 = null;
        String s3;
        while (collxnienumerator.hasMoreElements()) {
            if (s2 == null) {
                s3 = " ";
            } else {
                s3 = (new StringBuffer()).append(s2).append(", ").toString();
            }
            s2 = (new StringBuffer()).append(s3).append(((SysTableEntry) collxnienumerator.nextElement()).getName()).toString();
        }
        if (s2 != null) {
            throw new dbexcpException(15094, s2);
        }
        // The descriptor is deleted and inserted again under the new name rather than updated in
        // place.
        indexcolumndescriptor.delete();
        indexcolumndescriptor.setName(renameSpec.getTableName().getStringValue());
        indexcolumndescriptor.insert();
        // First this table's own constraints are renamed, then every IndexEntry whose referenced
        // table is this one, which renames constraints held by other tables.
        collxnienumerator = SystemCatalog.getTypedEntries(indexcolumndescriptor.getSchemaId(), indexcolumndescriptor.getTableId()).elements();
        while (collxnienumerator.hasMoreElements()) {
            renameConstraint(indexcolumndescriptor.getTableId(), (ConstraintDescriptor2) collxnienumerator.nextElement());
        }
        IndexEntry indexentry = new IndexEntry();
        for (indexentry.open(); indexentry.next();) {
            if (indexentry.getReferencedTableId() == indexcolumndescriptor.getTableId()) {
                renameConstraint(indexentry.getTableId(), SystemCatalog.findEntryById(indexentry.getSchemaId(), indexentry.getTableId(), indexentry.getConstraintId()));
            }
        }

    }

    /**
     * Renames one constraint, and any index of table i that has the same old name, to the name
     * renameSystemConstraint gives; a null result means the constraint keeps its name.
     */
    private void renameConstraint(int i, ConstraintDescriptor2 constraintdescriptor2)
            throws dbexcpException {
        String s = renameSystemConstraint(constraintdescriptor2.getName(), tableRef.getTableName().getStringValue(), renameSpec.getTableName().getStringValue());
        if (s == null) {
            return;
        }
        IndexDescriptor indexdescriptor;
        if ((indexdescriptor = SystemCatalog.getFieldEntries(i, constraintdescriptor2.getName())) != null) {
            indexdescriptor.delete();
            indexdescriptor.setName(s);
            indexdescriptor.insert();
        }
        constraintdescriptor2.delete();
        constraintdescriptor2.setName(s);
        constraintdescriptor2.insert();
    }

    // Builds the new name of a system-named constraint after a table rename; user-named constraints give null.
    private String renameSystemConstraint(String s, String s1, String s2) {
        String s4 = null;
        // Names without the marker return null.
        if (s.indexOf("_SYSTEMNAMEDCONSTRAINT_") != -1) {
            // A foreign key name not starting with the old table name and "_" has its first
            // "_old_" segment replaced: with T renamed to U,
            // CHILD_FOREIGNKEY_T_SYSTEMNAMEDCONSTRAINT_1 becomes
            // CHILD_FOREIGNKEY_U_SYSTEMNAMEDCONSTRAINT_1.
            if (s.indexOf("_FOREIGNKEY_") != -1 && s.indexOf((new StringBuffer()).append(s1).append("_").toString()) != 0) {
                String s3 = (new StringBuffer()).append("_").append(s1).append("_").toString();
                int i = s.indexOf(s3);
                s4 = (new StringBuffer()).append(s.substring(0, i)).append("_").append(s2).append("_").append(s.substring(i + s3.length())).toString();
            } else {
                // Otherwise the first characters, as many as the old name has, are replaced:
                // T_PRIMARY_SYSTEMNAMEDCONSTRAINT_1 becomes U_PRIMARY_SYSTEMNAMEDCONSTRAINT_1.
                s4 = (new StringBuffer()).append(s2).append(s.substring(s1.length())).toString();
            }
        }
        return s4;
    }

    public int getCommandId() {
        return 5;
    }

    /**
     * Passed to IndexCommand.findMatchingIndex when looking for an index that already covers a new
     * constraint's columns.
     */
    private int getCatalogFlag() {
        return tableRef.getTableInfo().getCatalogFlag();
    }

    /**
     * Callers ignore the returned manager and call this before each
     * sessionManager.getCurrentSession() use.
     */
    private sessionManager ensureSessionContext() {
        return sessionManager.getSessionManager();
    }

    // Doubles every occurrence of the given quote character so the text can sit between such quotes.
    private static String doubleChar(String s, char c) {
        // A null string, or one without the character, is returned unchanged.
        if (s == null || s.indexOf(c) == -1) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            sb.append(ch);
            if (ch == c) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Builds and runs a CREATE INDEX statement for each new constraint that needs one. Its key
     * columns are gathered into a KeyEntryList, in constraint order, of column id, the value 1 and
     * position.
     */
    private void createIndexesForConstraints(TableDefinition tabledefinition)
            throws dbexcpException {
        String s = "Create {0} Index  from Constraint {1} on {2}.{3} ( {4} ) ";
        collxnIEnumerator collxnienumerator = tabledefinition.getConstraints();
        String s1 = "\"";
        int lastIndex = -1;
        int i;
        while (collxnienumerator.hasMoreElements()) {
            String s3 = "";
            ConstraintDefinition constraintdefinition = (ConstraintDefinition) collxnienumerator.nextElement();
            if (constraintdefinition.needsIndex()) {
                collxnIEnumerator collxnienumerator1 = constraintdefinition.getColumnNames();
                KeyEntryList keyentrylist = new KeyEntryList();
                for (short position = 0; collxnienumerator1.hasMoreElements(); position++) {
                    if (position > 0) {
                        s3 = (new StringBuffer()).append(s3).append(", ").toString();
                    }
                    String s5 = (String) collxnienumerator1.nextElement();
                    s3 = (new StringBuffer()).append(s3).append(s1).append(doubleChar(s5, '"')).append(s1).toString();
                    keyentrylist.addEntry((short) SystemCatalog.getEntryIdByName(tabledefinition.getTableId(), s5), (byte) 1, position);
                }

                String s2 = "";
                i = 4;
                // Type 1 gives "unique" and index kind 4; type 2 gives "primary" and kind 1 and is
                // rejected on type 2 tables (15104); any other type leaves the word blank with
                // kind 4.
                if (constraintdefinition.getConstraintType() == 1) {
                    s2 = "unique";
                }
                if (constraintdefinition.getConstraintType() == 2) {
                    if (tableRef.getTableInfo().getTableType() == 2) {
                        throw new dbexcpException(15104);
                    }
                    s2 = "primary";
                    i = 1;
                }
                // A unique constraint C1 on columns A and B of S.T gives: Create unique Index
                // from Constraint "C1" on "S"."T" ( "A", "B" ), with " index pagesize n" appended
                // when a page size is set.
                String s4 = MessageFormat.format(s, new String[] {
                        s2, (new StringBuffer()).append(s1).append(doubleChar(constraintdefinition.getName().getStringValue(), '"')).append(s1).toString(), (new StringBuffer()).append(s1).append(doubleChar(resolveSchemaName(), '"')).append(s1).toString(), (new StringBuffer()).append(s1).append(doubleChar(tabledefinition.getTableReference().getObjectName().getStringValue(), '"')).append(s1).toString(), s3
                });
                if (constraintdefinition.getIndexPageSize() > 0) {
                    s4 = (new StringBuffer()).append(s4).append(" index pagesize ").append(constraintdefinition.getIndexPageSize()).toString();
                }
                String s6[] = {
                        s4
                };
                // When an index with the same key entries already exists, renameTableEntry runs
                // with its name before the new statement is run.
                String s7 = IndexCommand.findMatchingIndex(tableRef.getTableInfo().getSchemaId(), getCatalogFlag(), keyentrylist, i, true);
                if (s7 != null) {
                    renameTableEntry(tableRef.getSchemaName(), tableRef.getTableName(), s7);
                }
                SqlExecutor.runAll(s6);
            }
        }

    }

    /**
     * Builds a holder of schema, table and the given index name and runs a RenameTableCommand with
     * it.
     */
    private void renameTableEntry(parseToken parsetoken, parseToken parsetoken1, String s)
            throws dbexcpException {
        ParseTokenHolder parsetokenholder = new ParseTokenHolder();
        parsetokenholder.setSchemaName(parsetoken);
        parsetokenholder.setTableName(parsetoken1);
        parsetokenholder.setToken(new parseToken(s));
        RenameTableCommand renametablecommand = new RenameTableCommand();
        renametablecommand.setDefinition(parsetokenholder);
        renametablecommand.execute();
    }

    /**
     * Moves every column whose position is greater than i back by one and saves it; columns at or
     * before i are not touched.
     */
    private void shiftColumnPositions(IndexColumnDescriptor indexcolumndescriptor, int i)
            throws dbexcpException {
        collxnIEnumerator collxnienumerator = SystemCatalog.getEntries(indexcolumndescriptor.getTableId()).elements();
        while (collxnienumerator.hasMoreElements()) {
            ColumnDescriptor columndescriptor = (ColumnDescriptor) collxnienumerator.nextElement();
            int j = columndescriptor.getPosition();
            if (j > i) {
                j--;
                columndescriptor.setPosition(j);
                columndescriptor.update();
            }
        }
    }
}
