/*
 * Abstract base for CAST operators: it stores the source expression, which is also operand 0, and
 * the declared target type. Each subclass supplies evaluateOperator, the SQL type code of its
 * result and its display size.
 */
package com.taldevex.cast;

import com.taldevex.def.defDataType;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * This class represents a CAST operator.
 */
public abstract class castBase extends expCast implements tcheckElement {

	private defDataType m_ResultDataType = null;

	private expInterface m_SourceExpression = null;

	public expInterface getSourceExpression() {
		return m_SourceExpression;
	}

	public abstract int getResultDataType();

	public defDataType getResultType() {
		return m_ResultDataType;
	}

	public void setResultDataType(defDataType resultType) {
		m_ResultDataType = resultType;
	}

	public void setSourceExpression(expInterface srcExpression) {
		m_SourceExpression = srcExpression;
		// Also registers the source as operand 0, so generic expression code sees it as this
		// cast's input.
		setOperand(0, m_SourceExpression);
	}

    public tcheckChecker getTypeChecker(){
        return new castTypeChecker();
    }

	public abstract int getDisplaySize();
}
