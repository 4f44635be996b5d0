package com.taldevex.atable;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.ctable.ctableExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumn;
import com.taldevex.def.defColumnSpec;
import com.taldevex.def.defConstraint;
import com.taldevex.def.defForeignKey;
import com.taldevex.def.defIndex;
import com.taldevex.def.defPrimaryKey;
import com.taldevex.def.defSchema;
import com.taldevex.def.defTable;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refColumn;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatCatalog;
import com.taldevex.syscat.syscatIndexEntry;

/**
 * Checks an ALTER TABLE against the catalog and resolves the columns its new constraints use,
 * caching them by name.
 */
public class atableExecutor extends ctableExecutor {
    /**
     * Maps a column name, exactly as written, to its resolved column reference; filled by
     * resolveAttributes and read by the key checks.
     */
    private collxnHashtable resolvedColumns;

    public
    atableExecutor() {
        resolvedColumns = new collxnHashtable();
    }

    //
    // Prepares the command and rejects tables of type 5.
    //
    public void
    prepare(compileContext codecontext) throws dbexcpException {
        super.prepare(codecontext );

        // The type test uses the table named by the parsed reference, not the definition that only
        // holds the new columns and constraints.
        defTable t = ((atableCommand)codecontext.getCommand()).
               getContext().getTableDef();

        //
        // Tables of this type cannot be altered.
        //
        if (t.getTableType() == 5) {
            // 15102 carries the schema name and the table name, in that order.
            throw new dbexcpException(15102,
                    new Object[] { t.getQualifiedName().getName().getStringValue(),
                                   t.getQualifiedName().getTableName().getStringValue() });
        }
    }

    //
    // Checks the constraints and columns named by the command
    // against the catalog.
    //
    protected void
    preBind(compileContext codecontext) throws dbexcpException {
        defTable tableDef =  ((atableCommand)codecontext.getCommand()).
                       getTableDef();
        atableCommand cmd = (atableCommand)codecontext.getCommand();
        String tableName = tableDef.getQualifiedName().getTableName().getStringValue();
        // Both ids are looked up once here because every catalog check below needs them.
        int schemaID = syscatCatalog.getSchemaId(cmd.getSchemaName());
        int tableID = syscatCatalog.getTableId(cmd.getSchemaName(), tableName);

        //
        // Set the table number for later to build the table def.
        //
        tableDef.setTableNumber(tableID);

        collxnVector addedColumns = cmd.getAddedColumns();
        collxnVector droppedColumns = cmd.getDroppedColumns();
        collxnIEnumerator adds = addedColumns.elements();
        collxnIEnumerator drops = droppedColumns.elements();
        collxnIEnumerator modifies = cmd.getModifiedColumns().elements();


        //
        // If there are new constraints, make sure that none of their
        // names is already used by a constraint of this table.
        //

        if (tableDef.getAttributes().hasMoreElements() == true) {
            collxnIEnumerator elements = tableDef.getAttributes();

            while (elements.hasMoreElements() == true) {
                defConstraint attribute = (defConstraint)elements.nextElement();
                String cname = attribute.getNameToken().getStringValue();

                // The first name already used by this table raises 15057 with the table and
                // constraint name; later names are not checked.
                if (syscatCatalog.findConstraint(schemaID, tableID, cname) != null) {
                    throw new dbexcpException(15057, new Object[] { tableName, cname });
                }
            }
        }

        //
        // Check the columns to be added.
        //
        while (adds.hasMoreElements() == true) {
            defColumn cdef = (defColumn)adds.nextElement();
            String colName = cdef.getName().getName().getStringValue();

            //
            // Column name .. does it exist.
            //
            try {
                syscatCatalog.ensureColumn(tableID, colName);
            } catch (dbexcpException e) {

                //
                // This is ok.
                //
                continue;
            }
        }

        // The adds enumerator was used up by the loop above, so a fresh one is taken for the
        // definition checks.
        collxnIEnumerator e = addedColumns.elements();

        checkColumnDefinitions(codecontext, e);

        //
        // Check the columns to be modified.
        //
        while (modifies.hasMoreElements() == true) {
            // Unlike added columns, a modified column must already exist; any exception from
            // ensureColumn propagates here.
            defColumnSpec cdef = (defColumnSpec)modifies.nextElement();
            String colName = cdef.getName().getStringValue();

            //
            // Column name .. does it exist.
            //
            syscatCatalog.ensureColumn(tableID, colName);
        }

        //
        // Each dropped name must be an existing constraint of the table.
        //
        while (drops.hasMoreElements() == true) {
            // Dropped items are parse tokens looked up as constraint names; one not found raises
            // 15056 with the table name.
            parseToken cdef = (parseToken)drops.nextElement();
            String colName = cdef.getStringValue();

            if (syscatCatalog.findConstraint(
                            schemaID, tableID, colName) == null) {
                throw new dbexcpException(15056, new Object[] { tableName, colName });
            }
        }
    }

    //
    // Resolve items.
    //
    public void
    resolveItems(compileContext codecontext) throws dbexcpException {
        defTable t = ((atableCommand)codecontext.getCommand()).
               getTableDef();

        // Table columns are resolved first; the constraint steps below look column names up in the
        // table and in the cache.
        resolveTableColumns(t);

        //
        // Now if we have any attributes, let's define an access
        // path or more to resolve the constraints.
        //
        if (t.getAttributes().hasMoreElements() == true) {
            // One row reference is shared, so columns created while resolving constraints are the
            // ones the foreign key step later reads.
            refTable rowRef = new refTable(t);

            //
            // Resolve the column attributes relative to table
            //
            resolveAttributes(t, rowRef);

            //
            // If a primary key exists .. then no keys can be nullable.
            //
            checkPrimaryKeys(t.getAttributes(), t.getColumns());

            //
            // Check to make sure that the foreign keys
            // reference legit entities.
            //
            resolveForeignKeys(t, t.getAttributes(), rowRef);
        }
    }

    /**
     * Each name must already be in the cache; a nullable column raises 15016 naming it.
     */
    private void
    checkPrimaryKeyColumns(collxnIEnumerator items, collxnIEnumerator columns) throws dbexcpException {
        while (items.hasMoreElements() == true) {
            String columnName = (String)items.nextElement();

            refColumn ref = getResolved(columnName);

            if (ref.getColumnRef().isColumnNullable()) {
                throw new dbexcpException(15016, new Object[] { columnName });
            }
        }
    }

    /**
     * For each foreign key: resolve its own columns, open the referenced table, reject types 5 and
     * 3, then pick the index the key points at and store it on the constraint.
     */
    void resolveForeignKeys(defTable t,
                        collxnIEnumerator attributes, refTable rowRef)
    throws dbexcpException {
        boolean alreadyDefined = false;

        while (attributes.hasMoreElements() == true) {
            defConstraint attr = (defConstraint)attributes.nextElement();

            if (attr instanceof defForeignKey) {
                alreadyDefined = true;

                // Referencing columns are collected in the constraint's order; checkKeyTypes pairs
                // them by position with the referenced keys.
                collxnVector refs = new collxnVector();

                //
                // So let's resolve the keys.  After we do this we can
                // quickly resolve the reference portion in the following
                // stage.
                //
                collxnIEnumerator k = attr.getColumns().elements();

                while (k.hasMoreElements() == true) {
                    defColumnSpec sc = (defColumnSpec)k.nextElement();

                    // This depends on resolveAttributes having cached every column the constraint
                    // names.
                    refColumn cref = getResolved(sc.getName().getStringValue());

                    refs.addElement(cref.getColumnRef());
                }

                //
                // Now let's check to see if the specified foreign key
                // references an existing table.
                //
                refTable ref = ((defForeignKey)attr).getReference();
                defSchema schema = new defSchema();

                schema.findByName(ref.getSchemaToken());

                defTable def = defTable.openByName(schema,
                                ref.getNameToken());

                // Right after this check the definition is attached to ref, and everything below
                // reads it back through ref.getTableDef().
                if (def == null) {
                    throw new dbexcpException(15009,
                            new Object[] { ref.getSchemaToken().getStringValue(),
                                           ref.getNameToken().getStringValue() });
                }

                //
                // Attach the definition to the table reference.
                //
                ref.setTableDef(def);

                //
                // The referenced table must not be of type 5 or 3.
                //
                if (def.getTableType() == 5) {
                    throw new dbexcpException(15102,
                            new Object[] { ref.getSchemaToken().getStringValue(),
                                           ref.getNameToken().getStringValue() });
                }

                if (def.getTableType() == 3) {
                    throw new dbexcpException(15067,
                            new Object[] { ref.getSchemaToken().getStringValue(),
                                           ref.getNameToken().getStringValue() });
                }

                collxnVector referenceKeys = new collxnVector();

                //
                // Without key columns the reference is to the primary
                // key of the referenced table.
                //
                // With key columns:
                //
                // 1) All the column names are specified.
                // 2) All the column names have been specified in the
                // table definition.
                // 3) The columns must make up an access path of the
                // target table.
                //
                defIndex index = null;

                // A key column count below one means the reference is to the primary key of the
                // referenced table.
                if (((defForeignKey)
                                    attr).getKeyColumnCount() < 1) {
                                    //
                                    // This is a primary key reference.  Let's get
                                    // the path for the primary key.
                                    //
                                    index = ref.getTableDef().findPrimaryPath();

                                    // findPrimaryIndex throws 15058 rather than return null, so
                                    // index is never null in the loop below.
                                    if (index == null) {
                                        index = findPrimaryIndex(ref);
                                    } 
                                    //
                                    // Now we need to resolve the columns
                                    // to something meaningfull.
                                    //
                                    for (int idexx = 0;
                                                    idexx < index.getColumnCount(); idexx++) {
                                        // Referenced columns are taken in the index's column order
                                        // so they pair up with the referencing columns.
                                        referenceKeys.addElement(ref.getTableDef().findColumnById(
                                                        index.getColumnId(idexx)));
                                    } 
                                    //
                                    // Make sure the referencing and the referenced
                                    // columns match in number and type.
                                    //
                                    checkKeyTypes(refs, referenceKeys, attr);
                } else {
                    //
                    // The key columns were named; find them in the
                    // referenced table.
                    //
                    collxnIEnumerator cols = ((defForeignKey)attr).
                                    getKeyColumnElements();

                    //
                    // Loop thru the columns and resolve.
                    //
                    int idx = 0;

                    while (cols.hasMoreElements() == true) {
                        expColumn col = (expColumn)cols.nextElement();

                        //
                        // Find the column def for this object.
                        //
                        defColumn column = ref.getTableDef().
                                        findColumn(col.getColumnName().getStringValue());

                        // 15018 names the missing column, then the referenced schema and table.
                        if (column == null) {
                            throw new dbexcpException(15018,
                                    new Object[] { col.getColumnName().getStringValue(),
                                                   ref.getSchemaToken().getStringValue(),
                                                   ref.getNameToken().getStringValue() });
                        }

                        referenceKeys.addElement(column);
                    }

                    // Types are checked before the access path lookup, so a count mismatch is
                    // reported as 15047 instead of a missing path.
                    checkKeyTypes(refs, referenceKeys, attr);

                    //
                    // Collect the object ids of the referenced columns
                    // to look up the access path.
                    //
                    int[] refIds = new int[referenceKeys.size()];

                    idx = 0;

                    collxnIEnumerator elements =
                        referenceKeys.elements();

                    while (elements.hasMoreElements() == true) {
                        defColumn c = (defColumn)elements.nextElement();

                        refIds[idx++] = c.getObjectId();
                    }

                    // The path is looked up by the referenced columns' object ids in the order
                    // they were named; null means no path matches.
                    index = ref.getTableDef().findAccessPath(refIds);
                }

                // Only the named-column branch can leave index null here; 15017 names the
                // constraint and the referenced table.
                if (index == null) {
                    throw new dbexcpException(15017,
                            new Object[] { attr.getNameToken().getStringValue(),
                                           ref.getNameToken().getStringValue() });
                }

                ((defForeignKey)attr).setIndexSpec(index);
            }
        }
    }

    //
    // Check for duplicate primary keys
    //
    private void checkPrimaryKeys(collxnIEnumerator attributes, collxnIEnumerator columns)
    throws dbexcpException {
        // A second primary key among the new constraints raises 15015 with no arguments.
        boolean alreadyDefined = false;

        while (attributes.hasMoreElements() == true) {
            defConstraint attr = (defConstraint)attributes.nextElement();

            if (attr instanceof defPrimaryKey) {
                if (alreadyDefined == true) {
                    throw new dbexcpException(15015);
                }

                alreadyDefined = true;

                //
                // Check the columns of the primary key.
                //
                checkPrimaryKeyColumns(attr.getColumnNames(), columns);
            }
        }
    }

    //
    // Resolving the structure amounts to making sure that
    // all of the column objects are defined.
    //
    private void resolveAttributes(defTable currentTable, refTable rowRef)
    throws dbexcpException {
        //
        // let's flow thru the attributes.  Validate any specified
        // column names against the column defs.
        //
        collxnIEnumerator attributes =
            currentTable.getAttributes();

        // Each column is taken from the cache, else from the table, else built and resolved
        // against rowRef; every result is cached once.
        while (attributes.hasMoreElements() == true) {
            defConstraint current = (defConstraint)attributes.nextElement();
            collxnIEnumerator scers = current.getColumns().elements();

            //
            // Resolve each column named by the constraint.
            //
            while (scers.hasMoreElements() == true) {
                defColumnSpec t = (defColumnSpec)
                           scers.nextElement();

                refColumn cr = getResolved(t.getName().getStringValue());

                //
                // If it's not known about, then let's go query
                // for it and get the column def.
                //
                if (cr == null) {
                    // Found columns are wrapped in a fresh reference; only unknown names get a new
                    // column added to the table.
                    defColumn r =
                        currentTable.
                        findColumn(t.getName().getStringValue());

                    //
                    // We need to create a dummy column reference in order
                    // to resolve the needed column obj.
                    //
                    if (r != null) {
                        cr = new refColumn(r);
                    } else {
                        //
                        // The column is not part of the table yet:
                        // build a column for it.
                        //
                        defColumn tempColumn = new defColumn(t);

                        //
                        // Let's try to resolve this column relative to
                        // the newly constructed row ref.
                        //
                        if (!tempColumn.resolveFrom(new expColumn(t),
                                        rowRef)) {
                            //
                            // Resolve error.
                            //
                            throw new dbexcpException(15051,
                                    tempColumn.getName().
                                    getName().getStringValue());
                        }

                        // Adding the column lets later findColumn calls on this table see it.
                        currentTable.addColumn(tempColumn);

                        //
                        // Otherwise let's connect it to the current
                        // row ref.
                        //
                        cr = rowRef.getOrCreateColumnRef(tempColumn);
                    }

                    //
                    // Let's cache it for later reference.
                    //
                    putResolved(t.getName().getStringValue(), cr);
                }
            }
        }

        //
        // Also we need to make sure that no constraint names the
        // same column more than once.
        //
        collxnIEnumerator adefs = currentTable.getAttributes();

        // Duplicates are counted within each single constraint only; the same column named by two
        // different constraints is allowed. For example a key on (a, a) counts 2 and raises 15052.
        while (adefs.hasMoreElements() == true) {
            collxnIEnumerator colnames =
                ((defConstraint)adefs.nextElement()).
                getColumnNames();

            //
            // Count the occurrences of each name within every constraint.
            //
            while (colnames.hasMoreElements() == true) {
                String cname = (String)colnames.nextElement();
                collxnIEnumerator anothertime = currentTable.getAttributes();

                while (anothertime.hasMoreElements() == true) {
                    int count = 0;
                    collxnIEnumerator namesagain =
                        ((defConstraint)anothertime.
                                        nextElement()).
                        getColumnNames();

                    while (namesagain.hasMoreElements() == true) {
                        String compareName = (String)namesagain.
                                        nextElement();

                        if (compareName.equals(cname) == true) {
                            count++;
                        }
                    }

                    // The count restarts for every constraint scanned, so a name is checked
                    // separately against each constraint's list.
                    if (count > 1) {
                        throw new dbexcpException(15052,
                                new Object[] { cname });
                    }
                }
            }
        }
    }

    //
    // This ensures that the referenced keys are correct and type
    // matches the referencing columns.
    //
    private void checkKeyTypes(collxnVector references,
                                                                                                 collxnVector
                                                                                                                 referenceKeys,
                                                                                                 defConstraint
                                                                                                                                 keyedattribute)
    throws dbexcpException {
        //
        // Check to make sure that the key list is the same size
        // as the reference key list for this instance.
        //
        if (references.size() !=
                        referenceKeys.size()) {
            // The message carries the constraint name, then the referencing count, then the
            // referenced count; 2 columns against 1 key gives "2" and "1".
            throw new dbexcpException(15047,
                    new String[] { keyedattribute.
                                   getNameToken().getStringValue(),
                                   Integer.toString(
                                                   references.size()),

                                   Integer.toString(
                                                   referenceKeys.size()) });
        }

        collxnIEnumerator k1 = references.elements();
        collxnIEnumerator k2 =
            referenceKeys.elements();

        // The sizes were checked equal above, so k2 never runs out before k1.
        while (k1.hasMoreElements() == true) {
            defColumn c1 = (defColumn)k1.nextElement();
            defColumn c2 = (defColumn)k2.nextElement();

            if (c1.isSameType(c2) == false) {
                //
                // The types must match.  Other length etc isn't as
                // crucial.
                //
                throw new dbexcpException(15048,
                        new String[] { keyedattribute.
                                       getNameToken().getStringValue(),
                                       c1.getName().getName().
                                       getStringValue(), c2.getName().
                                       getName().getStringValue() });
            }
        }
    }

    /**
     * Returns null for a name not yet cached; resolveAttributes relies on that to decide whether
     * to resolve.
     */
    private refColumn getResolved(String
                    name) {
        return (refColumn)
                        resolvedColumns.get(name);
    }

    private void putResolved(String
                                    name, refColumn ref) {
        resolvedColumns.put(name, ref);
    }

    //
    // finds primary path for index. Index name will be the same as the
    // primary key name.
    //
    private defIndex findPrimaryIndex(refTable ref)
    throws dbexcpException {
        defIndex index = null;
        collxnIEnumerator paths =
                    ref.getTableDef().
                    getAccessPaths();
        int tableID = syscatCatalog.getTableId(ref.getSchemaToken().
                        getStringValue(), ref.getNameToken().getStringValue());
        int schemaID = syscatCatalog.getSchemaId(ref.getSchemaToken().
                        getStringValue());
        collxnIEnumerator cols = syscatCatalog.getColumnEntries(schemaID, tableID);

        // Every access path is compared with each catalog column entry; 15058 follows when
        // nothing matched.
        while (index == null && cols.hasMoreElements()) {
            syscatIndexEntry colentry =
                                    (syscatIndexEntry)cols.nextElement();
            String pkname = colentry.getColumnName();

            paths = ref.getTableDef().getAccessPaths();

            while (paths.hasMoreElements()) {
                defIndex accessPath = (defIndex)
                                paths.nextElement();

                if (accessPath.getIndexDef().
                                getName().equalsIgnoreCase(pkname) == true) {
                    index = accessPath;
                    break;
                }
            }
        }

        if (index == null) {
            throw new dbexcpException(15058, new Object[] { ref.getSchemaToken().
                                   getStringValue(), ref.getNameToken().getStringValue() });
        }

        return index;
    }
}
