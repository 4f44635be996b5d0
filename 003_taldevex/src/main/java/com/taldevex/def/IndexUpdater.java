package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;
import com.taldevex.ri.RefPlanner;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.IndexWriter;
import com.taldevex.table.StorageIndexer;
import com.taldevex.table.TableAccessor;

/**
 * Adds an index's key columns, and for B-tree indexes the row columns, to the index writer for a
 * row.
 */
public class IndexUpdater implements Compilable {

    private ParseContext context;

    public IndexUpdater() { }

    /**
     * compile 
     *
     * @param context the context
     */

    public void compile(ParseContext context) throws dbexcpException {

        // The context is stored before setUp so that overrides of setUp can use the context
        // getters. Both getters need compile to have run first.
        this.context = context; setUp();

    }

    /**
     * Updates indexes for a table based upon an IndexDef built
     * on the table.
     *
     * @param row is the row handle whose columns are written to the index.
     * @param index is the index definition on the table.
     */

    public void updateIndexes(RowHandle row, IndexDef index) throws dbexcpException {

        TableAccessor accessor = row.getAccess();
        StorageIndexer indexer = accessor.getIndexer();
        ColumnMap map = row.getRowSet();

        // Created on first use and stored on the accessor, so later calls for the same accessor
        // reuse it.
        if (indexer == null) {

            indexer = new StorageIndexer(accessor.getTable());

            accessor.setIndexer(indexer);

        }

        int count = index.getColumnCount();

        IndexWriter writer = indexer.getWriter(index, accessor);

        // Key columns are added in index order. Each one is cleared from the row's column map
        // right after it is added.
        for (int i = 0; i < count; i++) {

            int id = index.getColumnId(i); // column id in the table

            writer.addKeyColumn(id, index.getColumnNullability(i), index.getDataType(i), index.getCollator());

            map.clearColumn(id);

        }

        /*
        ** If the index spec is a BTree index we need to
        ** add the values of the row id or, for a unique
        ** index, the other columns of the table too.
        */

        if (index.isBtree() && !index.isFunctional() && !index.isPartial()) {

            // Non-unique: the row id columns are added after the keys, each with nullability 1.
            // Unique: every table column not already a key is added instead. Functional and
            // partial indexes get neither.
            if (!index.isUniqueIndex()) {

                IndexDef recordId = index.getTable().getRowIdIndex();

                int idCount = recordId.getColumnCount();

                for (int i = 0; i < idCount; i++) {

                    int id = recordId.getColumnId(i);

                    writer.addRowColumn(id, 1, recordId.getDataType(i), index.getCollator());

                    map.clearColumn(id);

                }
            }
            else {

                collxnVector v = index.getTable().getColumns();

                int size = v.size();

                for (int i = 0; i < size; i++) {

                    ColumnDef column = (ColumnDef)v.elementAt(i);
                    // The column's position serves as its id, both for containsColumn and for the
                    // writer.
                    int id = column.getPosition();
                    int type = column.getType2();

                    if (!index.containsColumn(id)) {

                        writer.addRowColumn(id, 1, type, index.getCollator());

                        map.clearColumn(id);

                    }
                }
            }
        }
    }

    protected void setUp() throws dbexcpException { }

    protected Command getCommandContext() { return context.getCommand(); }

    protected RefPlanner getRuntimeContext() { return context.getRefs(); }

}
