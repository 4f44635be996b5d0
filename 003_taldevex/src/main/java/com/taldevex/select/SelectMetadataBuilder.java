/*
 * Walks the query set's expressions alongside its current-query enumerator, building one
 * ColumnMetadata per expression and appending them in order to the SelectCommand taken from the
 * parse context. Column references take schema, table, type, scale and length from their column
 * definition. Other expressions take them from their data type and use the element name as the
 * fallback label.
 */
package com.taldevex.select;

import com.taldevex.api.ColumnMetadata;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.datatype.TypedValue;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;

/**
 * SelectMetadataBuilder builds the column metadata of a SELECT command's result.
 */
public class SelectMetadataBuilder {
	public void buildResultSet(ParseContext ctx) throws dbexcpException {
		SelectCommand sc = (SelectCommand) ctx.getCommand();
		SelectCommand cmd = (SelectCommand) ctx.getCommand();
		collxnIEnumerator c = buildColumnMetadata((QueryBlockSet) sc.getContext());
		while (c.hasMoreElements()) {
			sc.addRow((ColumnMetadata) c.nextElement());
		}
	}

	protected collxnIEnumerator buildColumnMetadata(QueryBlockSet qe) throws dbexcpException {
		collxnVector columns = new collxnVector();
		collxnIEnumerator ie = qe.expressionEnumerator();
		// Advanced once per expression in both branches so it stays aligned with ie; only the
		// second branch reads its element, as the expression's name.
		collxnIEnumerator otherie = qe.currentQueryEnumerator();
		int index = 0;
		while (ie.hasMoreElements()) {
			ColumnMetadata cmd = new ColumnMetadata();
			AbstractExpression cx = (AbstractExpression) ie.nextElement();
			int type = 0;
			int scale = 0;
			int len = 0;
			String name = cx.getAlias();
			if (cx instanceof ColumnExpression) {
				ColumnDef cd = ((ColumnExpression) cx).getColumnRef().getColumnDef();
				RowHandle rh = ((ColumnExpression) cx).getColumnRef().getRowHandle();
				cmd.setSchemaName(rh.getSchemaToken().getStringValue());
				cmd.setBaseTableName(rh.getNameToken().getStringValue());
				if (name == null) {
					cmd.setColumnLabel(((ColumnExpression) cx).getColumnToken().getStringValue());
				} else {
					cmd.setColumnLabel(name);
				}
				type = cd.getType();
				scale = cd.getScale();
				len = cd.getLength();
				cmd.setRemarks(cmd.getColumnName());
				cmd.setPosition(utilSQL.columnDisplaySize(cd, cx));
				// Nullable is 1 when the column allows nulls or its row handle is materialized,
				// else 0; computed expressions get 2 below.
				cmd.setNullable(((cd.isNullable() || rh.isMaterialized()) ? 1 : 0));
				cmd.setReadOnly(cd.isIdentity());
				cd = null;
				rh = null;
				otherie.nextElement();
			} else {
				cmd.setSchemaName(new String(""));
				cmd.setBaseTableName(new String(""));
				String elementName = (String) otherie.nextElement();
				if (name == null) {
					// An unaliased cast of a single column takes that column's name as its label.
					// Example: a cast of column PRICE is labelled PRICE rather than the element
					// name.
					if ((cx instanceof CastExpression) && ((CastExpression) cx).hasSingleOperand() && (((CastExpression) cx).getOperand(0) instanceof ColumnExpression)) {
						cmd.setColumnLabel(((ColumnExpression) ((CastExpression) cx).getOperand(0)).getColumnToken().getStringValue());
					} else {
						cmd.setColumnLabel(elementName);
					}
				} else {
					cmd.setColumnLabel(name);
				}
				cmd.setRemarks(cmd.getColumnName());
				TypedValue v = cx.getDataType();
				// An expression with no type gets a string value with type code 12 and length 64,
				// stored back on the expression so later calls see it.
				if (v == null) {
					v = new StringDataValue(null);
					v.setTypeCode(12);
					v.setLength(64);
					cx.setDataType(v);
				}
				type = v.getTypeCode();
				scale = v.getScale();
				len = v.getLength();
				cmd.setCaseSensitive(cx.isCaseSensitive());
				cmd.setNullable(2);
			}
			// Every column gets the current database name as its table name.
			cmd.setTableName(new String(sessionManager.getCurrentDatabase().getDatabaseName()));
			cmd.setPrecision(index++);
			// some type codes are reported as other types depending on their scale
			if ((type == 40) && (scale == 1)) {
				type = 124;
				scale = 0;
			} else if ((type == 30) && (scale > 0)) {
				if (scale == 1) {
					type = 121;
				} else if (scale == 2) {
					type = 122;
				} else if (scale == 3) {
					type = 123;
				}
				scale = 0;
			}
			cmd.setScale(type);
			cmd.setDisplaySize((utilSQL.isTypeNumeric(type)) ? scale : 0);
			cmd.setSqlType(len);
			cmd.setTypeName(utilSQL.getTypeName(type));
			cmd.setClassName(utilSQL.getTypeClassName(type));
			cmd.setCaseSensitive(utilSQL.isTypeNumeric(type));
			columns.addElement(cmd);
		}
		return columns.elements();
	}
}
