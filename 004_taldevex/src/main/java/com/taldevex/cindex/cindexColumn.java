package com.taldevex.cindex;

import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;

/**
 *
 * CINDEXCOLUMN
 * This class represents a single expression which is used on a create index statement.
 *
*/


public class cindexColumn {

	private expColumn	m_Column;
	private int		m_SortType;


	// Constructor : Accept the ith Expression which is used in the Index Create Statement.

	public cindexColumn(expInterface col) {

		// The cast assumes the parser only hands in column expressions; any other expression type
		// fails here with a ClassCastException.
		m_Column = (expColumn)col;
	}

	// Method To Set Sort Type.

	public void setSortType(int st) {

		// Expects CINDEX_ASCENDING or CINDEX_DESCENDING; the field stays 0, which equals
		// CINDEX_DESCENDING, until this is called.
		m_SortType = st;
	}

	// Method To Get the Sort Type Value.

	public final int getSortType() { 

		return m_SortType;
	}

	// Method To Get the Actual Expression.

	public expColumn getIndexColExp() { 

		return m_Column;
	}
}
