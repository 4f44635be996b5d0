/*
 * Casts every column of a set operation's queries to one shared type. alignRows walks the column
 * positions. For each position, alignColumn collects that expression from every query and asks
 * mergeColumnTypes for a common type. It then replaces each expression in its query with a cast to
 * that type. Expressions whose type groups differ raise a dbexcpException.
 */
package com.taldevex.qexp;

import com.taldevex.cast.CastOperator;
import com.taldevex.cast.CastRegistry;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.CastExpression;
import com.taldevex.exp.ConstantExpression;
import com.taldevex.exp.ParameterSlot;
import com.taldevex.sql.TypeCatalog;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;

/**
 * This class is responsible for aligning the column data types
 * of the queries of a set operation by means of cast expressions
 */

public class ColumnAligner implements TypeChecker {

	public void alignRows(Object obj) throws dbexcpException {

		QueryBlockSet aqs = (QueryBlockSet)obj;
		// With zero or one query there is nothing to align against, so the expressions are left
		// unwrapped.
		if (aqs.queryCount() <= 1) {
			return;
		}

		// The column count comes from the set as a whole, so every query must expose at least this
		// many expressions for getExpression(i) to succeed.
		int colCount = aqs.expressionCount();
		for (int i = 0; i < colCount; i++) {
			alignColumn(aqs, i);
		}
	}

	private void alignColumn(QueryBlockSet aqs, int i) throws dbexcpException {

		int qc = aqs.queryCount();
		collxnVector exprVector = new collxnVector(qc);

		for (int j = 0; j < qc; j++) {
			exprVector.addElement(aqs.getQuery(j).getExpression(i));
		}

		// The merged type is computed once per column, before any expression is replaced, and the
		// same cdv is then passed to every cast of that column.
		DataValue2 cdv = mergeColumnTypes(exprVector);

		for (int j = 0; j < qc; j++) {

			AbstractExpression ae = (AbstractExpression)aqs.getQuery(j).getExpression(i);

			CastExpression ce;
			// Parameter slots get a cast from CastRegistry for source code 120 to the merged type
			// code, with a TypeDescriptor2 carrying that code. Every other expression gets a plain
			// CastExpression.
			if (ae instanceof ParameterSlot) {
				ce = CastRegistry.findCast(120, cdv.getTypeCode());
				CastOperator ce1 = (CastOperator)ce;
				ce1.setExpression(ae);
				TypeDescriptor2 td1 = new TypeDescriptor2();
				td1.setType(cdv.getTypeCode());
				ce1.setDefinition(td1);
			} else {
				ce = new CastExpression();
			}
			ce.setIgnoreNulls(true);
			ce.setOperand(ae, cdv.getTypeCode());
			ce.setDataValue(cdv);
			ce.setMaxLength(cdv.getLength());
			ce.setScale(cdv.getScale());
			// Copying the operand's name keeps the column's name after it is wrapped in the cast.
			ce.setName(ae.getName());

			aqs.getQuery(j).setExpression(ce, i);
			// Casts that are Deferrable are handed to the cast's owner for later processing.
			if (ce instanceof Deferrable) {
				ce.getOwner().addDeferred(ce);
			}
		}
	}

	private DataValue2 mergeColumnTypes(collxnVector exprVector) throws dbexcpException {

		DataValue cdvsample = null;
		int tt = 0;
		DataValue2 cdv = null;
		for (int i = 0; i < exprVector.size(); i++) {

			AbstractExpression ae = (AbstractExpression)exprVector.elementAt(i);
			// The first non-constant expression with a value fixes the type code and group. Later
			// ones only widen scale and length, each on its own. For example, (length 10, scale 2)
			// and (length 8, scale 4) in one group give length 10, scale 4.
			cdvsample = ((DataValue)ae.getDataValue());

			// don't merge constants
			if (cdvsample == null || ae instanceof ConstantExpression) {
				// Constants and expressions without a value neither set nor widen the type, yet
				// they are still cast to the merged type.
				continue;
			}

			if (tt == 0) {
				tt = TypeCatalog.getTypeGroup(cdvsample.getTypeCode());
				cdv = DataValue.createValue(cdvsample.getTypeCode(), cdvsample.getLength(), cdvsample.getScale());
			} else {

				// Only the type group must match. The merged type keeps the first expression's
				// type code.
				if (tt != TypeCatalog.getTypeGroup(cdvsample.getTypeCode())) {
					throw new dbexcpException(15035);
				}

				if (cdvsample.getScale() > cdv.getScale()) {
					cdv.setScale(cdvsample.getScale());
				}
                if (cdvsample.getLength() > cdv.getLength()) {
                    cdv.setLength(cdvsample.getLength());
                }
			}
		}

		// no column type could be merged: fall back to a default type
		if (tt == 0) {
			// Length is the largest length among the expressions' values, or 64 when no value
			// has a length or the vector is empty.
			int tempLength = 0;
			for (int i = 0; i < exprVector.size(); i++) {
				DataValue dv = (DataValue)((AbstractExpression)exprVector.elementAt(i)).getDataValue();
				if (dv != null && dv.getLength() > tempLength) {
					tempLength = dv.getLength();
				}
			}
			if (tempLength == 0) {
				tempLength = 64;
			}
			// For example, constants only, with lengths 5 and 20, give type code 12, length 20,
			// scale 0.
			cdv = DataValue.createValue(12, tempLength, 0);
		}

		return cdv;
	}
}
