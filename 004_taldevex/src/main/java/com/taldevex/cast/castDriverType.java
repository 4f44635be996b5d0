/*
 * Key for a pair of type codes; equality and hash both come from castResultType.calculateKey, so
 * two pairs are equal exactly when their computed keys match.
 */
package com.taldevex.cast;

public class castDriverType  {
	private int m_Term1 = 0;
	private int m_Term2 = 0;

	public castDriverType(int term1, int term2) {
		m_Term1 = term1;
		m_Term2 = term2;
	}

	public boolean equals(Object o) {
		 return hashCode() == ((castDriverType)o).hashCode();
	}

  	public int hashCode() {
		 return castResultType.calculateKey(m_Term1, m_Term2);
	}
}
