/*
 * Stores a new view in the catalog as a kind of table creation. The parser hands over the table
 * definition, the view info and the query, and ViewDefinitionCommand then resolves the query and
 * calls defineColumns, which adds one column per select-list item. execute writes the alias-style
 * record, then the catalog entry, then gathers each distinct referenced table across set members
 * and nested subqueries into referencedColumns, and finally writes one dependency row per used
 * base column. The alter flag is set whether or not these steps succeed.
 */
package com.taldevex.cview;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.TableDef;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryScope;
import com.taldevex.qexp.ExecContext;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.ref.RowHandle;
import com.taldevex.ref.ColumnRef;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SysViewDependencyRow;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.CatalogEntry;
import com.taldevex.syscat.SysAliasRow;

public class CreateViewCommand extends CreateTableCommand {
	private ColumnDescriptor viewInfo;
	/**
	 * Explicit view column names as ColumnExpression items; when present their count must equal
	 * the select-list size.
	 */
	private collxnVector columnNames = null;
	private QueryBlockSet queryExpression = null;
	/**
	 * The references to the tables used by this view, one per catalog id.
	 */
	private collxnVector referencedColumns = new collxnVector();

	/**
	 * Stored as 1 or 0 in the nullable byte of the row that writeViewRecord inserts.
	 */
	private boolean securityFlag = false;

	/**
	 * Executes the CREATE VIEW command.
	 * @throws dbexcpException
	 */

	public void execute()
		throws
			com.taldevex.dbexcp.dbexcpException {
		SqlCompiler sqlCompiler = null;
		beforeExecute();

		currentSessionManager();
		sessionManager.getCurrentSession();
		try
                {
			//
			// Build the table descriptor information
			//
			setViewInfo(buildTableInfo());

			prepareDefinition();

			writeViewRecord("S", securityFlag);

			writeViewMetadata();
			collectReferences((ExecContext) queryExpression);

			// Depends on collectReferences having filled referencedColumns, which starts empty;
			// called earlier it would write no rows.
			writeViewDependencies();

		}
		finally
                {
			// Placed in finally so the alter flag is raised even when a catalog write throws.
			getCommandState().setAlterFlag(true);
		}
	}

	/**
	 * Gets the unique command id of create view
	 * @return create view command id
	 */

	public int getCommandId() {
		return 34;
	}

	public void setSecurityFlag(boolean securityFlag) {
		this.securityFlag = securityFlag;
	}

	public void setColumnNames(collxnVector names) {
		this.columnNames = names;
	}

	public collxnVector getColumnNames() {
		return columnNames;
	}

	public void setQueryExpression(QueryBlockSet expression) {
		this.queryExpression = expression;
	}

	public QueryBlockSet getTableName() {
		return queryExpression;
	}

	public ColumnDescriptor getSession() {
		return viewInfo;
	}

	public void setViewInfo(ColumnDescriptor info) {
		this.viewInfo = info;
	}

	public void defineColumns(TableDef tableDef)
		throws dbexcpException {
		SqlCompiler sqlCompiler = new SqlCompiler("");
		collxnVector selectList =
			queryExpression.getQuery(0).getSelectList();
		int size = selectList.size();
		collxnVector nameList = new collxnVector(size);
		TableDef targetDef = tableDef;
		// A null argument, as passed by ViewDefinitionCommand, means the command's own table
		// definition receives the columns.
		if (tableDef == null) {
			targetDef = getTableDef();
		}
		String tempName;
		boolean nullable = true;
		if (columnNames != null) {
			// Error 15065 when the explicit names and the select list differ in count, e.g. two
			// names for three select items.
			if (columnNames.size() != size) {
				throw new dbexcpException(15065);
			}
		}
		for (int seen = 0; seen < size; seen++) {
			AbstractExpression expression = (AbstractExpression) selectList.elementAt(seen);
			// Name precedence: explicit names, else the expression's alias, else the bare column
			// name; any other unaliased expression fails with 15064 and the text null.
			if (columnNames != null) {
				tempName = ((ColumnExpression) columnNames.elementAt(seen))
					.getColumnName().getStringValue();
			}
			else {
				if ((tempName = expression.getAlias()) == null) {
					if (expression instanceof ColumnExpression) {
						tempName =
							((ColumnExpression) expression).getColumnName().getStringValue();
					}
					else {
						Object[] vars = { "null"};
						throw new dbexcpException(15064, vars);
					}
				}
			}
			// Linear, case-sensitive duplicate check against names already accepted: SELECT a, b,
			// a fails on the third item with 15064 naming a.
			for (int i = 0; i < nameList.size(); i++) {
				if (tempName.equals(nameList.elementAt(i))) {
					Object[] vars = { tempName};
					throw new dbexcpException(15064, vars);
				}
			}
			nameList.addElement(tempName);

			parseToken baseToken = new parseToken(tempName);
			QualifiedName columnName = new QualifiedName();
			columnName.setName(baseToken);
			// Both the position and the ordinal passed to ColumnDef equal the select-list index,
			// and every column is created nullable.
			final int columnOrdinal = seen;
			// Visiting each expression with this compiler comes before its data value is read for
			// the column's type, length and scale.
			sqlCompiler.visit(expression);
			DataValue2 dataValue = expression.getDataValue();
			ColumnDef columnDefinition =
				new ColumnDef(
					seen,
					columnName,
					columnOrdinal,
					dataValue.getTypeCode(),
					dataValue.getLength(),
					dataValue.getScale(),
					nullable,
					null);
			targetDef.addColumn(columnDefinition);
		}
	}

	public void prepareDefinition() {
	}

	private void writeViewRecord(String i, boolean nullable)
		throws dbexcpException {
		TableDef viewDef = getTableDef();
		int tableNumber = viewDef.getTableNumber();
		int dbId = viewDef.getCatalogId();

		// The row's length is the size PasswordHasher reports for this table number.
		int tableSize = PasswordHasher.getTableInfo(tableNumber).getSize();

		SysAliasRow sysAliasRow = new SysAliasRow();
		sysAliasRow.setScale(2);
		sysAliasRow.setLength(tableSize);
		sysAliasRow.setName(i);
		sysAliasRow.setTableId(viewDef.getTableNumber());
		sysAliasRow.setColumnId(viewDef.getCatalogId());
		sysAliasRow.setNullable(nullable ? (byte) 1 : (byte) 0);

		sysAliasRow.insert();
	}

	/**
	 * Writes the catalog entry describing the view.
	 */
	private void writeViewMetadata() throws dbexcpException {
		TableDef viewDef = getTableDef();
		CatalogEntry entry = new CatalogEntry();
		entry.setId(viewDef.getTableNumber());
		entry.setName(viewDef.getQualifiedName().getTableName().getStringValue());
		entry.setPosition(viewDef.getCatalogId());
		entry.setDescription(viewInfo.getRemarks());
		entry.setFlag(
			viewInfo.isNotNull() ? (byte) 1 : (byte) 0);
		entry.setSqlText(viewInfo.getNullFlag());

		entry.insert();
	}

	/**
	 * Collect the table references of a query expression, either a
	 * single query or each query of a set.
	 */
	private void collectReferences(ExecContext expression)
		throws dbexcpException {
		collxnIEnumerator enumeration = null;
		// A single query is processed directly; anything else is treated as a QueryBlockSet and
		// each of its queries is processed in turn.
		if (expression instanceof QueryScope) {
			collectReferencedColumns((QueryScope) expression);
		}
		else {
			enumeration = ((QueryBlockSet) expression).queries();
			while (enumeration.hasMoreElements()) {
				QueryScope query = (QueryScope) enumeration.nextElement();
				collectReferencedColumns(query);
			}
		}
	}

	/**
	 * Extract the table references from the given query and add them
	 * to the referencedColumns collection if no reference with the
	 * same catalog id is there yet.
	 * @param scope the query to collect from.
	 */
	private void collectReferencedColumns(QueryScope scope)
		throws dbexcpException {
		RowHandle srto = null;
		TableDef td = null;
		TableDef tdtest = null;
		boolean found = false;

		collxnIEnumerator enumeration = scope.tableReferences();
		while (enumeration.hasMoreElements()) {
			srto = (RowHandle) enumeration.nextElement();
			td = srto.getTableDef();
			found = false;
			collxnIEnumerator known = referencedColumns.elements();
			while (known.hasMoreElements() && !found) {
				tdtest = ((RowHandle) known.nextElement()).getTableDef();
				// Deduplication is by catalog id only: the first RowHandle seen for a catalog id
				// is kept and later ones, including those met in subqueries, are dropped, so
				// writeViewDependencies walks only the columns of the kept handle.
				if (td.getCatalogId() == tdtest.getCatalogId()) {
					found = true;
				}
			}
			if (!found) {
				referencedColumns.addElement(srto);
			}
		}

		// recursively process the nested queries as well
		collxnIEnumerator children = scope.subqueries();
		// Each subquery goes back through collectReferences, so nesting of any depth and set
		// operations inside subqueries are covered.
		while (children.hasMoreElements()) {
			collectReferences((ExecContext) children.nextElement());
		}
	}

	/**
	 * Writes one dependency row per column used from each referenced table.
	 * @throws dbexcpException
	 */
	private void writeViewDependencies() throws dbexcpException {
		RowHandle crimsonItem = null;
		collxnIEnumerator enumerator = null;

		TableDef viewDef = getTableDef();
		int tableNumber = viewDef.getTableNumber();
		int catalogId = viewDef.getCatalogId();

		// One row object is reused for every insert: the view's table number and catalog id are
		// set once, while the base table ids and column id are overwritten before each insert,
		// e.g. two base tables with two and three used columns give five rows.
		SysViewDependencyRow dependencyRow = new SysViewDependencyRow();
		dependencyRow.setViewTableNumber(tableNumber);
		dependencyRow.setViewCatalogId(catalogId);

		enumerator = referencedColumns.elements();
		while (enumerator.hasMoreElements()) {
			crimsonItem = (RowHandle) enumerator.nextElement();
			TableDef base = crimsonItem.getTableDef();
			tableNumber = base.getTableNumber();
			catalogId = base.getCatalogId();
			collxnIEnumerator columns = crimsonItem.columns();
			while (columns.hasMoreElements()) {
				ColumnRef column = (ColumnRef) columns.nextElement();
				int id = column.getColumn().getId();
				dependencyRow.setTableNumber(tableNumber);
				dependencyRow.setCatalogId(catalogId);
				dependencyRow.setColumnId(id);
				dependencyRow.insert();
			}
		}
	}

	private sessionManager currentSessionManager() {
		return sessionManager.getSessionManager();
	}

};
