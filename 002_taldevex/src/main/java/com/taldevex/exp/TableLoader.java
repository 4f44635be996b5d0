/*
 * Copies the rows produced by a query expression into new storage attached to a table reference.
 * The constructor prepares the row writer, and evaluate opens the storage, walks the query's
 * enumerator and passes each row to writeRow under the current transaction. When the table
 * definition's type code is 2, the storage gets a B-tree primary index and a ReferenceValue that
 * fills a second column of each row; otherwise page-based storage from a TableEnumerator is used.
 */
package com.taldevex.exp;

import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.Operation;
import com.taldevex.def.TableDefinition;
import com.taldevex.query.QueryExpression2;
import com.taldevex.ref.TableRef;
import com.taldevex.table.StorageInfo;
import com.taldevex.table.TableEnumerator;
import com.taldevex.table.TableRow;
import com.taldevex.tcheck.ArgsProvider;
import com.taldevex.tcheck.Visitor;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* Writes the rows of a query expression into the storage of a table reference.
*
*/
public class TableLoader extends FunctionCall 
	implements ArgsProvider {

	private collxnVector rows = new collxnVector();
	private collxnVector pending = new collxnVector();
	private TableRef cursor;
	private int pageSize;
	private StorageInfo storage;
	private QueryExpression2 table;
	private TableRow writer;
	private transxnBase transaction;
	/**
	 * Set only by the type-code-2 branch of openStorage; while null, writeRow fills column 0
	 * alone.
	 */
	private ReferenceValue indexWriter = null;

	/**
	* Creates a loader for the rows of a query expression.
	* @param table query expression that supplies the rows
	* @param cursor table reference that receives the rows
	* @throws dbexcpException if the row writer can't be set up
	*/
	public 
	TableLoader(QueryExpression2 table, TableRef cursor)
	throws dbexcpException {
		// Gives the call the single operand that getArity reports.
		addOperand(new ColumnNode());
		this.table = table;
		this.cursor = cursor;
		// The writer's column count depends on the cursor's table definition, so it is built here,
		// before any storage exists.
		initWriter();
	}

	public QueryExpression2 getTable() { return table; }

	public Object[] getArgs() { return table.getArgs(); } 
	
	public Visitor getVisitor() {
		return new NullCheck();
	}

	public int getArity() { return 1; }

	void openStorage() throws dbexcpException {
		// writeRow saves every row under this transaction, so openStorage must run before the
		// first write.
		transaction = transxnManager.getTxnManager().getCurrentTransaction();
		TableDefinition td = cursor.getTableDef();
		if (td.getTypeCode() == 2) {
			storage = new StorageInfo();
			cursor.attachTable(storage);
			IndexDescriptor desc = td.getPrimaryIndex();
			BTreeEnumerator iterator = new BTreeEnumerator(desc.getColumnCount(), desc.getIndexType(), true, storage);
			iterator.buildIndexEntries();
			// In this branch pageSize holds the index page number, which also becomes the index
			// descriptor's page and the cursor's table id.
			pageSize = iterator.getOpenIndex();
			desc.setPageNumber(pageSize);
			desc.load();
			collxnVector keys = new collxnVector();
			keys.addElement(desc);
			iterator.setChildKeys(keys);
			cursor.setTableId(pageSize);
			(new Operation()).execute(cursor, desc, false);
			indexWriter = new ReferenceValue(cursor, 4);
		} else {
			TableEnumerator iterator = new TableEnumerator(
				cacheManager.getCacheManager().getDefaultPageSizeInK(),
				cacheManager.getCacheManager().getDefaultPageSizeInK());
			storage = iterator.getStorage();
			pageSize = iterator.getPageSize();
			cursor.attachTable(storage);
		}
	}

	void writeRow(Operand current) throws dbexcpException {
		// Column 0 receives the operand's value buffer.
		writer.setColumn(0, current.getValue().getBuffer());
		if (indexWriter != null) {
			// Advancing before reading gives each written row its own value in column 1.
			indexWriter.advance();
			writer.setColumn(1, indexWriter.getValue().getBuffer());
		}
		storage.saveContext(writer, transaction);
	}

	protected void evaluate() throws dbexcpException {
		if (!canExecute()) return;
		openStorage();
		collxnIEnumerator e = table.openEnumerator();
		int count = 0;
		while (e.hasMoreElements()) {
			e.nextElement();
			Operand current = table.getExpression(0);
			current.moveNext();
			// The operand keeps a duplicate of its buffer, and that duplicate is the buffer
			// writeRow stores.
			current.getValue().setBuffer(current.getValue().getBuffer().duplicate());
			writeRow(current);
			count++;
		}
		// Pending rows are flushed before the row lock and the enumerator's resources are
		// released.
		flushRows(false);
		storage.releaseRowLock();
		e.releaseResources();
	}

	private void initWriter() throws dbexcpException {
					writer = new TableRow();
					// Column 1 is cleared only for type code 2, matching the only case in which
					// writeRow fills it.
					writer.clearColumn(0);
					if (cursor.getTableDef().getTypeCode() 
						== 2)
						writer.clearColumn(1);
	}
}
