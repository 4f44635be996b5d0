/*
 * Type-check visitors build on these helpers to wrap an operand in a cast operator produced by
 * CastFactory, and to rank two operands through CastComparator.
 */
package com.taldevex.exp;

import com.taldevex.cast.CastComparator;
import com.taldevex.cast.CastFactory;
import com.taldevex.cast.CastOperator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.tcheck.Visitor;

/**
* Base class for type-check visitors, with helpers that build casts.
*
*/
public abstract class ExpressionBase implements Visitor {

	protected CastOperator createOperator(Operand source, int targetType, Operand operand) throws dbexcpException {
		return createOperator(source, targetType, operand.getValue().getSqlType());
	}

	/**
	 * The cast's TypeInfo and initial value both use the source type code, and the wrapped operand
	 * becomes the cast's target.
	 */
	protected CastOperator createOperator(Operand source, int targetType, int sourceType) throws dbexcpException {
		CastOperator result = CastFactory.create(targetType, sourceType);
		TypeInfo info = new TypeInfo();
		info.setTypeCode(sourceType);
		result.setTypeInfo(info);
		result.setTarget(source);
		result.setValue(AbstractDataValue.createByType(sourceType));
		return result;
	}

	/**
	 * Both operands are cast to Expression, so a non-Expression operand raises ClassCastException.
	 */
	protected int compare(Operand one, Operand two) throws dbexcpException {
		return CastComparator.compare((Expression)one, (Expression)two);
	}
}
