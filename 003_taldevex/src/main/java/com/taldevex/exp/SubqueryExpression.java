/*
 * Evaluates a nested query as a scalar, taking the first column of its first row as this
 * expression's value. onOpen opens a cursor, caches that value, enforces a single row when the
 * query demands it, and stops re-evaluating after one run unless kept open or correlated. reset
 * rewrites the query into a scan of a temporary table, with a condition pairing its column and the
 * filter expression, so setFilter must precede reset. The static collect methods walk every scope
 * of a query for CompositeExpression.collectColumns.
 */
package com.taldevex.exp;

import com.taldevex.bexp.ConditionItem;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.compile.SqlCompiler;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.IndexDef;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.TableDef;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StreamValue;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryFilter;
import com.taldevex.qexp.QueryScope;
import com.taldevex.qexp.QueryTree;
import com.taldevex.qexp.ScopeItem;
import com.taldevex.ref.ColumnControl;
import com.taldevex.ref.RowHandle;
import com.taldevex.syscat.IndexKeyBuilder;
import com.taldevex.syscat.SysTableRef;
import com.taldevex.tcheck.CheckState;
import com.taldevex.tcheck.TypeChecked;

public class SubqueryExpression extends CompositeExpression implements
		TypeChecked {
	private QueryTree query;
	/**
	 * Byte copy of the last result when the first column was a literal, used to restore bytes that
	 * have gone null.
	 */
	private ByteStream buffer = null;
	private collxnIEnumerator cursor;
	/**
	 * When true, onOpen leaves re-evaluation on, so every open reruns the query.
	 */
	private boolean keepOpen = false;
	private Expression filter;

	public CheckState createState() {
		return new SubqueryCheckState();
	}

	public SubqueryExpression(QueryTree pQt) {
		query = pQt;
		query.getColumn(0);
		// The superclass constructor sized the child array from childCount, which is 1 here, so
		// this placeholder fills the only slot until wrapInQuery replaces it.
		addChild(new LiteralExpression());
	}

	public void setKeepOpen(boolean pKeepOpen) {
		keepOpen = pKeepOpen;
	}

	public void setBuffer(ByteStream pBuffer) {
		this.buffer = pBuffer;
	}

	public void setFilter(Expression pFilter) {
		filter = pFilter;
	}

	public void reset() throws dbexcpException {
		query.setMode(0);
		wrapInQuery(buildIdentityTable());
	}

	public Object[] getValues() {
		return query.getValues();
	}

	public QueryTree getQuery() {
		return query;
	}

	public int childCount() {
		return 1;
	}

	public collxnIEnumerator getCursor() {
		return cursor;
	}

	/**
	 * Any correlated subquery is invalid; children are not consulted.
	 */
	public boolean isValid() {
		if (query.isCorrelated()) {
			return false;
		}
		return true;
	}

	/**
	 * Each scope contributes its projection, source expression, every scope item expression, and,
	 * when it has a filter, the filter itself plus its where-clause conditions. collectColumns
	 * calls this with pClauseExpr and pReferencesTable in the aggregate and identifier positions.
	 */
	public static final void collectFromQuery(QueryTree pQuery,
			collxnVector results, collxnVector pAggregates,
			collxnVector pUniquelyIdentif) throws dbexcpException {
		QueryScope scope;
		WhereClause clause;
		collxnIEnumerator scopes = pQuery.scopes();
		collxnIEnumerator enumWhereClause;
		while (scopes.hasMoreElements()) {
			scope = (QueryScope) scopes.nextElement();
			collectFromExpr(scope.getProjection(), results, pAggregates,
					pUniquelyIdentif);
			collectFromExpr(scope.getSource().getExpression(), results, pAggregates,
					pUniquelyIdentif);
			for (enumWhereClause = scope.items(); enumWhereClause
					.hasMoreElements();) {
				collectFromExpr(((ScopeItem) enumWhereClause
						.nextElement()).getExpression(), results, pAggregates,
						pUniquelyIdentif);
			}
			QueryFilter ptr = scope.getFilter();
			if (ptr != null) {
				collectFromExpr(scope.getFilter(), results, pAggregates,
						pUniquelyIdentif);
				clause = ptr.getWhereClause();
				if (clause != null) {
					collectFromVector(clause.getConditions(), results,
							pAggregates, pUniquelyIdentif);
				}
			}
		}
	}

	public static final void collectFromVector(
			collxnVector qexprs, collxnVector results,
			collxnVector pAggregates, collxnVector pUniquelyIdentif)
			throws dbexcpException {
		for (int i = 0; i < qexprs.size(); i++) {
			collectFromExpr((Expression) qexprs
					.elementAt(i), results, pAggregates, pUniquelyIdentif);
		}

	}

	public static final void collectFromExpr(Expression pExpr,
			collxnVector results, collxnVector pAggregates,
			collxnVector pUniquelyIdentif) throws dbexcpException {
		// An expression matching an entry of pAggregates is taken whole. A column is kept only
		// when its table is in pUniquelyIdentif, so that vector holds tables here rather than
		// columns.
		if (CompositeExpression.findEquivalent(pExpr, pAggregates) != null) {
			results.addElement(pExpr);
		} else if (pExpr instanceof ColumnExpression) {
			ColumnExpression column = (ColumnExpression) pExpr;
			if (pUniquelyIdentif.contains(column.getColumnRef().getTable())) {
				results.addElement(column);
			}
		} else if (pExpr instanceof CompositeExpression) {
			if (pExpr instanceof SubqueryExpression) {
				QueryTree query = ((SubqueryExpression) pExpr).getQuery();
				if (query.isCorrelated()) // correlated
				{
					collectFromQuery(query, results, pAggregates,
							pUniquelyIdentif);
				}
			}
			CompositeExpression comp = (CompositeExpression) pExpr;
			int childCount = comp.childCount();
			Expression child;
			for (int i = 0; i < childCount; i++) {
				child = comp.childAt(i);
				collectFromExpr(child, results, pAggregates, pUniquelyIdentif);
			}
		} else if (pExpr instanceof QueryExpression) {
			QueryExpression qe = (QueryExpression) pExpr;
			int columnCount = qe.getColumnCount();
			for (int i = 0; i < columnCount; i++) {
				collectFromExpr(qe.getColumn(i), results, pAggregates,
						pUniquelyIdentif);
			}
		}
	}

	/**
	 * The child slot receives the old query before query is replaced. The new query copies the
	 * parent, single-row flag, level, correlation and mode, and the parent then attaches it.
	 */
	private void wrapInQuery(RowHandle pTempTable)
			throws dbexcpException {
		setChild(0, new MaterializedQueryExpression(query, pTempTable));
		QueryTree newQuery = new QueryTree();
		QueryScope newS = new QueryScope();
		newQuery.addScope(newS);
		ColumnExpression ce = null;
		ColumnDef column = pTempTable.getTableDef().getColumn(0);
		ce = new ColumnExpression(pTempTable.getColumnReference(column));
		newS.addColumn(ce);
		ConditionItem predicate = null;
		predicate = new ConditionItem();
		predicate.addOperand(ce);
		predicate.addOperand(filter);
		newS.addTable(pTempTable);
		WhereClause clause = new WhereClause();
		clause.addCondition(predicate);
		newS.setWhereClause(clause);

		newQuery.attach(query.getParent());
		newQuery.setSingleRow(query.isSingleRow());
		newQuery.setLevel(query.getLevel());
		newQuery.setCorrelated(query.isCorrelated());
		newQuery.setMode(query.getMode());
		query.getParent().attach(newQuery);
		query = newQuery;
	}

	protected void onOpen() throws dbexcpException {
		if (!isReevaluate()) {
			return;
		}
		cursor = query.openCursor();

		if (cursor.hasMoreElements()) // get the first tuple
		{
			cursor.nextElement();
			Expression col1 = query.getColumn(0);
			col1.evaluate();
			// The value is adopted only when the column returns a different value object, and a
			// literal's bytes are copied so they survive later changes.
			if (col1.getDataValue() != getDataValue()) {

				setDataValue(col1.getDataValue()); // cache result
				if (col1 instanceof LiteralExpression) {
					buffer = col1.getDataValue().getBytes().copy();
				} else {
					buffer = null;
				}
			}
			if (col1.getDataValue().getBytes() == null && buffer != null) {
				col1.getDataValue().setBytes(buffer);
			}
			// check for cardinality violation.

			if (query.isSingleRow()) {
				// The bytes are copied before probing for a second row and written back after, so
				// the probe does not change the returned value. A second row raises error 25011.
				ByteStream dv = col1.getDataValue().getBytes() == null ? null
						: col1.getDataValue().getBytes().copy();
				if (cursor.hasMoreElements()) {
					throw new dbexcpException(25011);
				}
				// If cursor.hasMoreElements() was false, then keep the column.
				col1.getDataValue().setBytes(dv);
				cursor.releaseResources();
			}
		} else { // result is empty
			// An empty result leaves this expression's bytes null, and the cursor is released.
			// With several rows and no single-row rule, the cursor stays open and remains
			// reachable through getCursor.
			getDataValue().setBytes((ByteStream) null);
			cursor.releaseResources();
		}

		// Only a non-correlated subquery that is not kept open is evaluated once; later opens
		// return the cached value.
		if ((!keepOpen) && (!query.isCorrelated())) // if non-correlated
		{
			setReevaluate(false);
		}
	}

	/**
	 * Column C0 copies the data type, size and length of the query's first column, read after a
	 * compiler visits it. A non-stream value also gets column C1, marked IDENTITY with type 4 and
	 * size 10, and a primary index over C0 then C1. A stream value gets only C0 and no index.
	 */
	private RowHandle buildIdentityTable()
			throws dbexcpException {
		RowHandle table = RowHandle.createTemporary(1);
		TableDef def = table.getTableDef();
		ColumnDef column;

		Expression expression = query.getColumn(0);
		SqlCompiler comp = new SqlCompiler("");
		comp.visit(expression);
		DataValue2 value = expression.getDataValue();

		QualifiedName qn = new QualifiedName(table.getTableName(), "C0");
		column = new ColumnDef(0, qn, 0, value.getDataType(), value.getSize(), value
				.getLength(), true, null);
		ColumnControl colcontrol = new ColumnControl(column);
		colcontrol.setTable(table);
		table.addColumn(column, colcontrol);
		def.addColumn(column);

		if (!(value instanceof StreamValue)) {
			qn = new QualifiedName(table.getTableName(), "C1");
			column = new ColumnDef(1, qn, 1, 4, 10, 0,
					false, new parseToken("IDENTITY"));
			colcontrol = new ColumnControl(column);
			colcontrol.setTable(table);
			table.addColumn(column, colcontrol);

			def.addColumn(column);
			def.setColumnCount((short) 2);
			SysTableRef systable = new SysTableRef();
			systable.setName(".T1_PRIMARYKEY");
			systable.setId(0);
			systable.setFlags(12);
			systable.setType(1);
			IndexKeyBuilder tis = new IndexKeyBuilder();
			tis.addKeyPart((short) 0, (byte) 1, (short) 0);
			tis.addKeyPart((short) 1, (byte) 1, (short) 1);
			systable.setKeyDescriptor(tis.build());
			IndexDef primIndex = new IndexDef(systable, def);
			collxnVector indices = new collxnVector();
			indices.addElement(primIndex);
			def.setIndexes(indices);
		}

		return table;
	}

}
