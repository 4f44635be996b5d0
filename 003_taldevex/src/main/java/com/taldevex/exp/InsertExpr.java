package com.taldevex.exp;

import com.taldevex.btree.BTreeIndex;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.def.IndexUpdater;
import com.taldevex.def.TableDef;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.ref.RowHandle;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.table.TableFile;
import com.taldevex.tcheck.TypeChecker;
import com.taldevex.tcheck.TypeChecked;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * Writes the first column of every source row into storage behind a row handle. The storage is
 * created the first time the expression is opened.
 */
public class InsertExpr extends CompositeExpression implements TypeChecked
{
	/** the query block set */
	private QueryBlockSet
		source;

	private collxnVector
		rowBuffer = new collxnVector();

	private collxnVector
		keyBuffer = new collxnVector();

	/** handle of the target rows */
	private RowHandle
		store;

	//
	private int
		indexRoot;

	//
	private TableAccessor
		writer;

	/** transaction instance */
	private transxnBase
		transaction;

	/** cursor whose value is written as the second column, if any. */
	private CursorFetchNode auxCursor = null;
							   
	/** column map for insert. */
	private ColumnMap values;

    public InsertExpr(QueryBlockSet source, RowHandle s)
		throws dbexcpException
	{
		super();

		// add child parameter placeholder
		addChild(new LiteralExpression());
		this.source = source;
		store = s;
		// initValues reads the table's access method from store, so store must be assigned before
		// this call.
		initValues();
	}

    public QueryBlockSet getSource() {
		return source;
	}
	
	public Object[] getState()
	{
		return source.getState();
	}

	public TypeChecker createTypeChecker() {
		return new NoOpChecker2();
	}

	/**
	 * Only the placeholder child added in the constructor.
	 */
	public int childCount()
	{
		return 1;
	}

	/**
	 * One time initialization of the storage the rows are written to:
	 * a new B-tree for access method 2, otherwise a new table file.
	 */
	void setUpStorage() throws dbexcpException
	{
		// Captured once here and used for every row this expression writes.
		transaction = transxnManager.getTxnManager().getCurrentTransaction();
		TableDef table = store.getTableDef();

		// Access method 2 writes a second column from a cursor, matching the extra column set up
		// in initValues.
		if(table.getAccessMethod() == 2)
		{
	    	writer = new TableAccessor();
			store.setAccess(writer);

			IndexDef primary = table.findPrimaryPath();
			BTreeIndex tree = new BTreeIndex(primary.getColumnCount(),
											 primary.getPageSize(), true, writer);

			tree.buildIndex();
			indexRoot =  tree.getBtreeId();
			// The primary path gets the new root before its statistics load and before it is
			// attached to the tree.
			primary.setRootPageId(indexRoot);
			primary.loadStatistics();

			collxnVector indicies = new collxnVector();
			indicies.addElement(primary);
			tree.setEntries(indicies);

			// record the new tree id on the row handle.
			store.setTableId(indexRoot);

			// update any indexes
			new IndexUpdater().updateIndexes(store, primary);

			// create the main cursor for the copy process
			auxCursor = new CursorFetchNode(store, 4);
		}
		else		
		{
			// create a table file with the default page size
			TableFile tbl = new TableFile(cacheManager.getCacheManager().getDefaultPageSizeInK(),
										  cacheManager.getCacheManager().getDefaultPageSizeInK());

			writer = tbl.getAccessor();
			indexRoot = tbl.getFileId();
			store.setAccess(writer);
		}
	}
    
    void writeRow(Expression row) throws dbexcpException
    {
		// Column 0 always takes the row value. Column 1 is filled only when auxCursor exists,
		// which is only for access method 2.
		values.setColumnData(0, row.getValue().getBuffer());
		// cursor is set up
        if(auxCursor != null)
        {
            auxCursor.resolve();
            values.setColumnData(1, auxCursor.getValue().getBuffer());
        }
        writer.insertRow(values, transaction);
	}

	protected void onOpen()
		throws dbexcpException
	{
		// Without this guard a second open would build new storage and write every row again.
		if(!needsOpen())
		{
			return;
		}

		setUpStorage();
		// Each nextElement positions the source, and expression 0 is then read from the current
		// row.
		collxnIEnumerator rows = source.sourceEnumerator();
		int count = 0;
		while (rows.hasMoreElements())
		{
			rows.nextElement();
			Expression col = source.getExpression(0);
			col.resolve();

			// force a copy of the value's buffer
			col.getValue().setBuffer(col.getValue().getBuffer().copy());
			writeRow(col);
			count++;
		}

		// Marked as opened before closing, so a failure in close still prevents a second copy.
		setNeedsOpen(false);
		writer.close();

		// release the source enumerator
		rows.releaseResources();
	}

	///////////////////////////////////////////////////////////////////////////
	//	private methods
	///////////////////////////////////////////////////////////////////////////

	/**
	 * Initializes the column map of the rows to insert.
	 */
	private void initValues() throws dbexcpException
	{
		// Column 1 exists only for access method 2, matching the cursor created in setUpStorage.
		values = new ColumnMap();
		values.clearColumn(0);

		// extra column for the cursor value
		if (store.getTableDef().getAccessMethod() == 2)
            values.clearColumn(1);
	}
}
