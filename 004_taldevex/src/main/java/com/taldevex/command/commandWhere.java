/*
 * Holds a clause as a list of boolean conjuncts and evaluates it two ways: isTrue needs every
 * conjunct true, while isNotFalse lets null results pass. setBooleanExp splits AND nodes so the
 * list stays flat. associatePredicateTable copies predicates on an inline view's table into that
 * view's clause and def area, descending into OR nodes. checkSourceColumns collects one column per
 * predicate. When compileMain.typeCheck reaches this object, it checks each conjunct through
 * getTypeCheckElements.
 */
package com.taldevex.command;

import com.taldevex.bexp.bexpAnd;
import com.taldevex.bexp.bexpEquals;
import com.taldevex.bexp.bexpInterface;
import com.taldevex.bexp.bexpOr;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;
import com.taldevex.tcheck.tcheckContainerCollection;

public class commandWhere implements tcheckContainerCollection {

	/**
	 * Conjuncts in insertion order, treated as joined by AND; an empty list passes both isTrue and
	 * isNotFalse.
	 */
	private collxnVector m_Expressions = new collxnVector();
	
	public void addBooleanExpression(expInterface expBoolean) {
		m_Expressions.addElement(expBoolean);
	}

	public collxnVector getExpressionVector() {
		return m_Expressions;
	}
	
	public collxnIEnumerator elements() {
		return m_Expressions.elements();
	}
	
	public int getExpressionCount() {
		return m_Expressions.size();
	}

	// Elements that need to be type checked in a where clause are boolean expressions that are held in a vector
	public collxnIEnumerator getTypeCheckElements() {
		return elements();
	}

	// Returns true if any condition contains a null operand
	public boolean isAnyNullSourceOperand() throws dbexcpException {

		collxnIEnumerator enu = m_Expressions.elements();

		while (enu.hasMoreElements()){

			Object expBoolean =  enu.nextElement();
			// Every conjunct must be an equality, or this cast fails. Operand 1 is evaluated
			// before its data is read, so the null test sees a current value.
			bexpEquals expEquals = (bexpEquals) expBoolean;
			expEquals.getOperand(1).evaluate();
			if (expEquals.getOperand(1).getData().isNull())
				return true;
		}

		return false;
	}

	public collxnVector getSourceColumns() throws dbexcpException {
		
		collxnVector vSourceColumns = new collxnVector();
		return checkSourceColumns(m_Expressions.elements(), vSourceColumns);

	}

	public final boolean isTrue() throws dbexcpException {

		// Starts true so an empty clause passes; the loop stops at the first null or false
		// conjunct, leaving later ones unevaluated.
		boolean blnIsTrue = true;
		collxnIEnumerator enu = m_Expressions.elements();
		while (enu.hasMoreElements()) {
			expInterface e = (expInterface) enu.nextElement();
			e.evaluate();
			dtBoolean data = (dtBoolean) e.getData();
			if (data.isNull()){
				blnIsTrue = false;
				break;
			}
			if (!data.getBooleanValue()) {
				blnIsTrue = false;
				break;
			}
		}
		return blnIsTrue;

	}

	/**
	 * No condition may be false; a null (unknown) result passes, as a CHECK constraint requires.
	 * An empty clause passes.
	 */
	public final boolean isNotFalse() throws dbexcpException {

		collxnIEnumerator enu = m_Expressions.elements();
		while (enu.hasMoreElements()) {
			expInterface e = (expInterface) enu.nextElement();
			e.evaluate();
			dtBoolean data = (dtBoolean) e.getData();
			if (!data.isNull() && !data.getBooleanValue()) {
				return false;
			}
		}
		return true;

	}

	//
	// It will return true if there is at least one predicate associated with
	// the inline view with no outer references.
	//
	public boolean associatePredicateTable(collxnIEnumerator enu,
		qexpQueryBlock qexpInlineView) throws dbexcpException {


		String tableName = ((refTable) qexpInlineView.tables().nextElement())
			.getTableName().getStringValue();

		commandWhere cmdWhere = qexpInlineView.getWhereClause();

		boolean blnAssociated = false;
		while (enu.hasMoreElements()) {
			boolean blnAssociatePredicate = false;
			bexpInterface bexpBoolean = (bexpInterface) enu.nextElement();

			for (int index = 0; index < bexpBoolean.getNumberOfOperands();
				index++) {

				if (bexpBoolean.getOperand(index) instanceof expColumn) {

					expColumn expc = (expColumn) bexpBoolean.getOperand(index);
					parseToken tableRef = expc.getTableName();

					// An unqualified column cannot be tied to a table, so it is reported as
					// ambiguous with its name and position.
					if (tableRef == null) {

						parseToken column = expc.getColumnName();
						throw new dbexcpException(dbexcpException.dbexcpAmbiguousColumnReference,
							new String[] { column.getStringValue(),
										   column.getPosition() + "" });
					}

					if (tableName.equalsIgnoreCase(tableRef.getStringValue())) {

						qexpInlineView.getDefArea().addColumnExpression(expc);
						blnAssociatePredicate = true;
						blnAssociated = true;
					}
					else if (blnAssociatePredicate == true) {
						// Only a foreign column after a matching one is rejected: v.a = t.b
						// throws, while t.b = v.a passes with v.a matched.
						throw new dbexcpException(dbexcpException.dbexcpInvalidTable,
							new String[] { tableRef.getStringValue(),
										   tableRef.getPosition() + "" });
					}
				}
			}
			// An OR with no direct match is split into its two operands and searched recursively;
			// the recursion adds any matching operand to the view's clause through setBooleanExp.
			if (blnAssociatePredicate == false && bexpBoolean instanceof bexpOr) {

				collxnVector vExpBoolean = new collxnVector();
				vExpBoolean.addElement(bexpBoolean.getOperand(0));
				vExpBoolean.addElement(bexpBoolean.getOperand(1));

				// A match found here is added to any match on an earlier predicate.
				boolean blnOrAssociated = associatePredicateTable(vExpBoolean.elements(),
					qexpInlineView);

				if (blnOrAssociated == true) {
					blnAssociated = true;
					blnAssociatePredicate = true;
					// Those operand copies are taken out again so the whole OR, added just below,
					// stands in their place.
					cmdWhere.getExpressions().removeElement(vExpBoolean.elementAt(1));
					cmdWhere.getExpressions().removeElement(vExpBoolean.elementAt(0));
				}
			}
			if (blnAssociatePredicate == true) {
				cmdWhere.setBooleanExp(bexpBoolean);
			}
		}
		return blnAssociated;
	}

	public void setBooleanExp(bexpInterface expBoolean) throws dbexcpException {
		m_Expressions.addElement(expBoolean);
		boolean blnRepeat = true;

		// Each pass splits the first AND found and rescans, since the list changed: a AND (b AND
		// c) becomes [a, b AND c], then [a, b, c], and a pass finding no AND ends the loop.
		while (blnRepeat) {
			blnRepeat = false;
			collxnIEnumerator enu = m_Expressions.elements();
			while (enu.hasMoreElements()) {
				Object object = enu.nextElement();
				if (object instanceof bexpAnd) {
					blnRepeat = true;
					m_Expressions.addElement(((bexpAnd)object).getOperand(0));
					m_Expressions.addElement(((bexpAnd)object).getOperand(1));
					m_Expressions.removeElement(object);
					break;
				}
			}
		}
	}

	private collxnVector checkSourceColumns(collxnIEnumerator enu,
		collxnVector vSourceColumns) throws dbexcpException {

		while (enu.hasMoreElements()) {

			bexpInterface expBoolean = (bexpInterface) enu.nextElement();
			// Operand 0 wins, so x = y with two columns yields only x; an OR with no column
			// operand is recursed into, so (a = 1 OR b = 2) yields a and b.
			if (expBoolean.getOperand(0) instanceof expColumn) {
				vSourceColumns.addElement(expBoolean.getOperand(0));
			}
			else if (expBoolean.getOperand(1) instanceof expColumn) {
				vSourceColumns.addElement(expBoolean.getOperand(1));
			}
			else if (expBoolean instanceof bexpOr) {

				collxnVector vEquals = new collxnVector();
				vEquals.addElement(expBoolean.getOperand(0));
				vEquals.addElement(expBoolean.getOperand(1));
				vSourceColumns = checkSourceColumns(vEquals.elements(),
					vSourceColumns);
			}
		}
		return vSourceColumns;
	}

	private collxnVector getExpressions() {
		return m_Expressions;
	}
}
