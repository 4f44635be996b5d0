/*
 * Base for expressions with a fixed number of child slots, plus static helpers that walk
 * expression trees. The constructor sizes the child array from childCount(), addChild fills it in
 * order, and open evaluates every child before calling the subclass's onOpen. The static
 * equivalent test drives findEquivalent, which collectColumns uses to sort references into result
 * vectors. findColumn and findConstant locate the first column or literal in a tree; createSorter
 * uses them to estimate key widths and getCollator to pick a locale.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.datatype.DataValue2;
import com.taldevex.qexp.QueryTree;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.ExternalSorter;
import com.taldevex.sort.Sorter;
import com.taldevex.tcheck.ClauseTracker;

import java.text.Collator;
import java.util.Locale;

public abstract class CompositeExpression extends AbstractExpression implements ClauseTracker, ExpressionContainer {
	private Expression[] children;
	private int count;

	/**
	 * childCount() is called here, before any subclass field is initialised, so overrides must
	 * return a value that does not depend on those fields.
	 */
	public CompositeExpression() {
		children = new Expression[childCount()];
	}

	public void addChild(Expression pExpression) {
		// Slots fill from 0 upward; a call beyond childCount() slots throws
		// ArrayIndexOutOfBoundsException.
		children[count++] = pExpression;
	}

	public collxnIEnumerator childEnumerator() {
		return new ExpressionArrayEnumerator(children);
	}

	public void open() throws dbexcpException {
		// Every slot must hold an expression by now, because each one is evaluated before onOpen
		// runs.
		for (int i = 0; i < children.length; i++) {
			children[i].evaluate();
		}
		onOpen();
	}

	protected abstract void onOpen() throws dbexcpException;
	public Expression childAt(int pIndex) {
		return children[pIndex];
	}
	public collxnIEnumerator elements() {
		return childEnumerator();
	}
	public boolean isValid() throws dbexcpException {
		collxnIEnumerator enumChild = this.childEnumerator();
		while (enumChild.hasMoreElements()) {
			if (!((Expression) enumChild.nextElement()).isValid()) {
				return false;
			}
		}
		return true;
	}

	public void setChild(int pIndex, Expression pExpression) {
		children[pIndex] = pExpression;
	}

	/**
	 * Replaces the whole array without changing count, so later addChild calls continue at the old
	 * position.
	 */
	public void setChildren(Expression[] pChildren) {
		children = pChildren;
	}

	public abstract int childCount();

	public boolean acceptsChild(Expression comp) {
		return true;
	}

	/**
	 * Two expressions of different runtime classes are never equivalent. Any two constants, or any
	 * two parameters, match whatever their values; parameter slots and subqueries match only
	 * themselves. Columns use equals, and literals need the same type code and a compareTo of 0,
	 * so equal values with different type codes differ. Every other class compares structurally:
	 * same child count, acceptsChild, then each child pair recursively.
	 */
	public static final boolean equivalent(Expression e1, Expression e2)
			throws dbexcpException {
		if (e1 == e2) {
			return true;
		}
		// shortcut, this rules out expressions of different classes
		if (e1.getClass() != e2.getClass()) {
			return false;
		}
		if (e1 instanceof ConstantExpression || e1 instanceof ParameterExpression) {
			return true;
		} else if (e1 instanceof ParameterSlot) {
			return false;
		} else if (e1 instanceof ColumnExpression) {
			return ((ColumnExpression) e1).equals(e2);
		} else if (e1 instanceof LiteralExpression) {
			DataValue2 v1 = ((AbstractExpression) e1).getDataValue();
			DataValue2 v2 = ((AbstractExpression) e2).getDataValue();
			if (v1.getTypeCode() != v2.getTypeCode()) {
				return false;
			}
			return (v1.compareTo(v2) == 0);
		} else if (e1 instanceof QueryExpression) {
			return QueryExpression.equivalent((QueryExpression) e1, (QueryExpression) e2);
		} else if (e1 instanceof SubqueryExpression) {
			return false;
		} else {
			int childcount = ((CompositeExpression) e1).childCount();
			if ((((CompositeExpression) e2).childCount() == childcount)
					&& ((CompositeExpression) e1)
							.acceptsChild((CompositeExpression) e2)) {
				for (int i = 0; i < childcount; i++) {
					if (!equivalent(((CompositeExpression) e1).childAt(i),
							((CompositeExpression) e2).childAt(i))) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Collects the column references of an expression tree, and the
	 * expressions equivalent to one in pClauseExpr, into the given vectors.
	 */
	public static final void collectColumns(Expression pExpr,
			collxnVector results, collxnVector pAggregates, collxnVector pUniquelyIdentif,
			boolean pGrouped, collxnVector pClauseExpr,
			collxnVector pReferencesTable) throws dbexcpException {
		// A match in pClauseExpr is taken whole and not descended into, but only outside
		// aggregates. Outer column references are dropped; other columns go to pUniquelyIdentif
		// inside an aggregate and to results outside. For a composite holding SUM(a) and b, with
		// pClauseExpr empty, SUM(a) goes to pAggregates, a to pUniquelyIdentif and b to results.
		// pGrouped is a local copy, so the grouped flag covers only the aggregate's own subtree.
		if (!pGrouped && findEquivalent(pExpr, pClauseExpr) != null) {
			results.addElement(pExpr);
		} else if (pExpr instanceof ColumnExpression) {
			if (!((ColumnExpression) pExpr).isOuterReference()) {
				if (pGrouped) {
					pUniquelyIdentif.addElement(pExpr);
				} else {
					results.addElement(pExpr);
				}
			}
		} else if (pExpr instanceof CompositeExpression) {
			if (pExpr instanceof AggregateFunction) {
				// if it is an aggregate function collect it separately
				// and set pGrouped to true
				if (pAggregates != null) {
					pAggregates.addElement(pExpr);
				}
				pGrouped = true;
			} else if (pExpr instanceof SubqueryExpression) {
				QueryTree query = ((SubqueryExpression) pExpr).getQuery();
				if (query.isCorrelated()) // correlated
				{
					SubqueryExpression.collectFromQuery(query, results,
							pClauseExpr, pReferencesTable);
				}
			}
			CompositeExpression comp = (CompositeExpression) pExpr;
			int childCount = comp.childCount();
			Expression child;
			for (int i = 0; i < childCount; i++) {
				child = comp.childAt(i);
				collectColumns(child, results, pAggregates, pUniquelyIdentif,
						pGrouped, pClauseExpr, pReferencesTable);
			}
		} else if (pExpr instanceof QueryExpression) {
			QueryExpression qe = (QueryExpression) pExpr;
			int columnCount = qe.getColumnCount();

			for (int i = 0; i < columnCount; i++) {
				collectColumns(qe.getColumn(i), results, pAggregates, pUniquelyIdentif,
						pGrouped, pClauseExpr, pReferencesTable);
			}
		}
	}

	/**
	 * Returns the first expression in pSearchIn that is equivalent to pEc,
	 * or null if there is none.
	 * 
	 * @param pEc
	 *            the expression the other expressions are compared to
	 * @param pSearchIn
	 *            a collection of expressions to look for equivalence in
	 */
	final public static Expression findEquivalent(Expression pEc,
			collxnVector pSearchIn) throws dbexcpException {
		Expression candidate;
		collxnIEnumerator elements = pSearchIn.elements();
		while (elements.hasMoreElements()) {
			candidate = (Expression) elements.nextElement();
			if (equivalent(pEc, candidate)) {
				return candidate;
			}
		}
		return null;

	}

	/**
	 * Each key's width starts at 10. A key containing a column uses 0.75 of its declared length,
	 * or 0.75 of half a page when the type is 30 or 40 and the length reaches the page size.
	 * Otherwise a key containing a literal uses 0.75 of its byte length, and every key adds 1. For
	 * a length-40 column plus a key with neither, the total is 31+11=42. With a sort size of 512,
	 * 524288/42 gives 12483; pCount 100 then limits the buffer to 100. An empty key list leaves
	 * the total 0 and the division throws, so at least one key is required.
	 */
	final public static Sorter createSorter(collxnVector pSortCols, long pCount)
			throws dbexcpException {
		Collator c = null;
		int colWidth = 0;
		int totalRowWidth = 0;
		DataValue2 dv;

		collxnIEnumerator sortCols = pSortCols.elements();
		while (sortCols.hasMoreElements()) {
			colWidth = 10;
			Expression sortkey = (Expression) sortCols.nextElement();

			dv = sortkey.getDataValue();
			// The collator comes from the first key whose value has one; later keys never replace
			// it.
			if (c == null) {
				if (dv != null && dv.getCollator() != null) {
					c = dv.getCollator();
				}
			}

			ColumnExpression ce = findColumn(sortkey);
			if (ce != null) {
				ColumnDef colDef = ce.getColumnRef().getColumnDef();
				int pageSize = sessionManager.getCurrentDatabase()
						.getDatabaseIniParams().getDatabasePageSize();

				if ((colDef.getType() == 30 || colDef.getType() == 40)
						&& colDef.getLength() >= pageSize) {
					colWidth = (int) ((pageSize / 2) * 0.75);
				} else {
					colWidth = (int) (colDef.getLength() * 0.75);
				}

			} else {
				AbstractExpression ae = findConstant(sortkey);
				if (ae != null) {
					colWidth = (int) (ae.getDataValue().getBytes().getLength() * 0.75);
				}
			}
			sortkey.setReevaluate(true);
			totalRowWidth += colWidth + 1;
		}

		int sortSize = (1024 * sessionManager.getCurrentDatabase()
				.getDatabaseIniParams().getSortSize())
				/ totalRowWidth;
		Sorter sorter = new ExternalSorter(c);
		int bufferSize = sortSize;
		if (pCount < sortSize)
		{
			bufferSize = (int) pCount;
		}
		sorter.open(bufferSize, sortSize);
		return sorter;
	}

	/**
	 * Only the table locale of the first column found yields a collator; null when there is no
	 * column or no locale.
	 */
	public static Collator getCollator(Expression pExpr) {
		ColumnExpression ce = findColumn(pExpr);
		if (ce != null) {
			Locale l = ce.getColumnRef().getTable().getTableDef().getLocale();
			if (l != null) {
				return Collator.getInstance(l);
			}

		}
		return null;
	}

	/**
	 * Depth-first, returning the first column in child order. The subquery test must come before
	 * the composite test because SubqueryExpression is a CompositeExpression; a subquery is
	 * searched through its query's first column, not its child slot.
	 */
	public static ColumnExpression findColumn(Expression pExpr) {
		ColumnExpression ce = null;
		int count = 0;
		if (pExpr instanceof ColumnExpression) {
			ce = (ColumnExpression) pExpr;
		} else if (pExpr instanceof SubqueryExpression) {
			ce = findColumn((((SubqueryExpression) pExpr).getQuery().getColumn(0)));
		} else if (pExpr instanceof CompositeExpression) {
			CompositeExpression cmpExp = (CompositeExpression) pExpr;
			count = cmpExp.childCount();
			for (int i = 0; i < count; i++) {
				ce = findColumn(cmpExp.childAt(i));
				if (ce != null) {
					break;
				}
			}
		} else if (pExpr instanceof QueryExpression) {
			QueryExpression qe = (QueryExpression) pExpr;
			count = qe.getColumnCount();
			for (int i = 0; i < count; i++) {
				ce = findColumn(qe.getColumn(i));
				if (ce != null) {
					break;
				}
			}
		}
		return ce;
	}

	/**
	 * Same search order as findColumn, but for the first literal.
	 */
	public static LiteralExpression findConstant(Expression pExpr) {
		LiteralExpression lEx = null;
		int count = 0;
		if (pExpr instanceof LiteralExpression) {
			lEx = (LiteralExpression) pExpr;
		} else if (pExpr instanceof SubqueryExpression) {
			lEx = findConstant((((SubqueryExpression) pExpr).getQuery().getColumn(0)));
		} else if (pExpr instanceof CompositeExpression) {
			CompositeExpression cmpExp = (CompositeExpression) pExpr;
			count = cmpExp.childCount();
			for (int i = 0; i < count; i++) {
				lEx = findConstant(cmpExp.childAt(i));
				if (lEx != null) {
					break;
				}
			}
		} else if (pExpr instanceof QueryExpression) {
			QueryExpression qe = (QueryExpression) pExpr;
			count = qe.getColumnCount();
			for (int i = 0; i < count; i++) {
				lEx = findConstant(qe.getColumn(i));
				if (lEx != null) {
					break;
				}
			}
		}
		return lEx;
	}

	/**
	 * Children are joined with commas inside parentheses, so two literal children print
	 * "(CONSTANT,CONSTANT)"; an enumeration failure is ignored and leaves whatever was built so
	 * far.
	 */
	public String toString() {
		collxnIEnumerator enumExp;
		String exprStr = "(";
		boolean first = true;
		Expression expr;
		try {
			enumExp = childEnumerator();

			while (enumExp.hasMoreElements()) {
				expr = (Expression) enumExp.nextElement();

				if (first) {
					exprStr = exprStr + expr.toString();
					first = false;
				} else {
					exprStr = exprStr + "," + expr.toString();
				}
			}
		} catch (dbexcpException de) {
		}
		exprStr = exprStr + ")";
		return exprStr;
	}

}
