/*
 * Picks a common result type for two operand expressions from a fixed table of type-code pairs.
 * resolveCommonType reads both children's data types, tries the pair in the given order and then
 * reversed, and returns the stored result. If neither order is registered and either child is a
 * ConstantExpression, that constant's value and data type are rewritten to match the other side,
 * and the new type is returned; otherwise error 25007 is thrown. typeKey is shared with
 * CastRegistry, so both tables encode pairs the same way.
 */
package com.taldevex.cast;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ConstantExpression;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilSQL;

/**
 * Resolves the common result type of two operand types.
 */
public class CastTypeResolver implements sqlDataTypeConstants
{
	/**
	 * Holds one resolver per registered pair, each carrying only its result type; the static
	 * initializer fills it once.
	 */
	static private collxnIntToObjHashtable resultTypeTable = null;

	/** result type */
	private int resultType;

	public CastTypeResolver()
	{
	}

	/**
	 * Used by registerResultType so that each table entry stores its result code.
	 */
	public CastTypeResolver(int result)
	{
		resultType = result;
	}

	/**
	 * Resolve the types of two operands to a common result type, looking up
	 * both orders of the pair. If no entry exists and one operand is a
	 * constant expression, the constant is given an empty null value of the
	 * other operand's type (type 4 when that type is 0).
	*/
	public static int resolveCommonType(
		AbstractExpression leftChild,
		AbstractExpression rightChild)
	throws dbexcpException
	{
		int leftType = leftChild.getDataType();
		int rightType = rightChild.getDataType();

		// The given order is tried first, so when both orders are registered the forward entry
		// wins.
		CastTypeResolver resolver = (CastTypeResolver)
			resultTypeTable.get(typeKey(leftType, rightType));

		if (resolver == null)
		{
			// The reversed pair is looked up only after a forward miss, so an entry registered for
			// one order can also serve the other.
			resolver = (CastTypeResolver)
				resultTypeTable.get(typeKey(rightType, leftType));

			if (resolver == null)
			{
				// If both children are constants, both branches run. Because leftType and
				// rightType were read beforehand, the two swap types, and the right branch's type
				// is returned. For example, with constant types 1 and 91, the left becomes 91, the
				// right becomes 1, and 1 is returned.
				if (leftChild instanceof ConstantExpression ||
					rightChild instanceof ConstantExpression)
				{
					// Always overwritten, since at least one of the branches below runs.
					int ret = leftType;

					// the left constant takes the type of the right side
					if (leftChild instanceof ConstantExpression)
					{
						int type = rightType;
						// A side whose type is 0 is replaced by type 4, so a left constant facing
						// type 0 becomes type 4, and 4 is returned.
						if (type == 0)
							type = 4;
						DataValue2 left =
							DataValue.createByTypeCode(type);
						// The constant's old value is dropped in favor of an empty value marked
						// null, with length and scale 0; only the type carries over.
						left.clearValue();
						left.setLength(0);
						left.setScale(0);
						left.setBufferNull(true);
						leftChild.setDataValue(left);
						leftChild.setDataType(type);
						ret = type;
					}
					// the right constant takes the type of the left side
					if (rightChild instanceof ConstantExpression)
					{
						int type = leftType;
						if (type == 0)
							type = 4;
						DataValue2 right =
							DataValue.createByTypeCode(type);
						right.clearValue();
						right.setLength(0);
						right.setScale(0);
						right.setBufferNull(true);
						rightChild.setDataValue(right);
						rightChild.setDataType(type);
						ret = type;
					}
					return ret;
				}

				// With no table entry and no constant to adjust, the error names both types in
				// left-then-right order.
				Object[] args = {utilSQL.getTypeName(leftType),
								 utilSQL.getTypeName(rightType)};
				throw new dbexcpException(25007, args);
			}
		}
		return resolver.resultType;
	}

	private static void registerResultType(int leftVal, int rightVal, int resultType)
	{
		CastTypeResolver resolver = new CastTypeResolver(resultType);
		resultTypeTable.put(typeKey(leftVal, rightVal), resolver);
	}

	/**
	 * For example, typeKey(121, 30) = 121030. Keys collide once the second code reaches 1000,
	 * since (1, 1000) and (2, 0) both give 2000; every code registered here is below 1000.
	 */
	public static int typeKey(int leftVal, int rightVal)
	{
		return leftVal * 1000 + rightVal;
	}

	static
	{
		// The table must exist before the registrations below write into it.
		resultTypeTable = new collxnIntToObjHashtable(81);

		registerResultType(16,	16,	16);

		// A numeric result is not always one of the two inputs: (5,5)→4, (4,4)→9, (9,9)→2 and
		// (6,7)→8.
		registerResultType(5,	5,	4);
		registerResultType(5,	4,	9);
		registerResultType(5,	9,	2);
		registerResultType(5,	2,	2);
		registerResultType(5,	3,	3);
		registerResultType(5,	6,	6);
		registerResultType(5,	7,	7);
		registerResultType(5,	8,	8);

		registerResultType(4,	5,	9);
		registerResultType(4,	4,	9);
		registerResultType(4,	9,	2);
		registerResultType(4,	2,	2);
		registerResultType(4,	3,	3);
		registerResultType(4,	6,	6);
		registerResultType(4,	7,	7);
		registerResultType(4,	8,	8);

		registerResultType(9,	5,	2);
		registerResultType(9,	4,	2);
		registerResultType(9,	9,	2);
		registerResultType(9,	2,	2);
		registerResultType(9,	3,	3);
		registerResultType(9,	6,	6);
		registerResultType(9,	7,	7);
		registerResultType(9,	8,	8);

		registerResultType(2,	5,	2);
		registerResultType(2,	4,	2);
		registerResultType(2,	9,	2);
		registerResultType(2,	2,	2);
		registerResultType(2,	3,	3);
		registerResultType(2,	6,	6);
		registerResultType(2,	7,	7);
		registerResultType(2,	8,	8);

		registerResultType(3,	5,	3);
		registerResultType(3,	4,	3);
		registerResultType(3,	9,	3);
		registerResultType(3,	2,	3);
		registerResultType(3,	3,	3);
		registerResultType(3,	6,	6);
		registerResultType(3,	7,	7);
		registerResultType(3,	8,	8);

		registerResultType(6,	5,	6);
		registerResultType(6,	4,	6);
		registerResultType(6,	9,	6);
		registerResultType(6,	2,	6);
		registerResultType(6,	3,	6);
		registerResultType(6,	6,	6);
		registerResultType(6,	7,	8);
		registerResultType(6,	8,	8);

		registerResultType(7,	5,	7);
		registerResultType(7,	4,	7);
		registerResultType(7,	9,	7);
		registerResultType(7,	2,	7);
		registerResultType(7,	3,	7);
		registerResultType(7,	7,	7);
		registerResultType(7,	6,	8);
		registerResultType(7,	8,	8);

		registerResultType(8,	5,	8);
		registerResultType(8,	4,	8);
		registerResultType(8,	9,	8);
		registerResultType(8,	2,	8);
		registerResultType(8,	3,	8);
		registerResultType(8,	6,	8);
		registerResultType(8,	7,	8);
		registerResultType(8,	8,	8);

		// In this group, type 40 wins over 1 and 12, and 12 wins over 1, in either order.
		registerResultType(1,	1,	1);
		registerResultType(1,	12,	12);
		registerResultType(1,	40,	40);
		registerResultType(12,	1,	12);
		registerResultType(12,	12,	12);
		registerResultType(12,	40,	40);
		registerResultType(40,	1,	40);
		registerResultType(40,	12,	40);
		registerResultType(40,	40,	40);

		registerResultType(91,	91,	91);
		registerResultType(92,	92,	92);
		registerResultType(93,	93,	93);

		// 30 paired with 121 gives 30 in either order, and 121 results only when paired with
		// itself.
		registerResultType(30,	30,	30);
		registerResultType(121,	30,	30);
		registerResultType(30,	121,	30);
		registerResultType(121,	121,	121);
	}
}
