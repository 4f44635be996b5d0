/*
 * Type-checks a binary call and stores a computed value on it. visit checks operands that are not
 * TypedOperand against operandType() and wraps TypedOperand operands in CastGeneric casts whose
 * target comes from the other operand or from a default. It then replaces an operand of operand
 * type 2 that faces one of type 4, and extends the cast to any extra TypedOperand arguments of a
 * VarArgCall. It rejects operands with different collators, then passes the final operand values
 * to the subclass's applyOperator. The steps share the local type, size and precision, which
 * earlier steps settle for later ones.
 */
package com.taldevex.exp;

import com.taldevex.bexp.VarArgCall;
import com.taldevex.cast.CastGeneric;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TypeInfo;
import com.taldevex.datatype.DataValue;

import java.text.Collator;

/**
 * abstract base class for binary operator expressions:
 * coerces parameter operands and rejects operands
 * with different collations
 */
public abstract class BinaryCollatedOperator extends ExpressionBase implements dbexcpConstants {

    /**
     * Precondition: obj is a BinaryCall whose operands 0 and 1 are present.
     */
    public void visit(Object obj) throws dbexcpException {
        BinaryCall call = (BinaryCall)obj;
        Operand left = call.getOperand(0);
        Operand right = call.getOperand(1);
        //desired type for operands
        int desiredType = -1;

        //desired type for results
        int resultsType = defaultResultType(call);
        // These defaults (size 64, or 38 with type 3 for a ComparisonCall, precision 0) last only
        // when both operands are TypedOperands or no operand value is available.
        int resultSize = 64;
        if (resultsType == 3)
        	resultSize = 38;
        int resultPrecision = 0;

        //which one needs coercion
        boolean needsCoercion = false;
        // A value of -1 with needsCoercion true marks the case where both operands are typed,
        // which the right-operand branch handles completely; 0 or 1 names the single operand cast
        // further down.
        int coercedOperand = -1;
        //holds the operand which is ok type
        Operand nonCoercedOp = null;
        Object coercedColumnName = null;
        //holds the operand which needs coercion
        Operand coercedOp = null;
        Object nonCoercedColumnName = null;

        // A TypedOperand on the left skips the operandType check, since its type is taken from the
        // other side.
        if (left instanceof TypedOperand) {
            needsCoercion = true;
            coercedOperand = 0;
            coercedOp = left;
            nonCoercedOp = right;
        } else {
            checkOperandType(left);
        }
        //now check right operand
        if (right instanceof TypedOperand) {
            if (needsCoercion) {
                //both operands need coercion: both get the default result type
                TypeInfo lTypeInfo = ((TypedOperand)(left)).getTypeInfo();
                lTypeInfo.setTypeParams(resultsType, resultSize, resultPrecision);
                TypeInfo rTypeInfo = ((TypedOperand)(right)).getTypeInfo();
                rTypeInfo.setTypeParams(resultsType, resultSize, resultPrecision);

                // Resetting to -1 keeps the single-operand block below from running a second time.
                coercedOperand = -1;
                desiredType = resultsType;
                CastGeneric castLeft = (CastGeneric)coerceOperand(left, 120, desiredType);
                DataValue val = castLeft.getValue();
                // Numeric casts get size and precision 64, whatever size was just written into the
                // TypeInfo.
                if (val.isNumeric()) {
                      val.setSize(64);
                      val.setPrecision(64);
                }
                castLeft.setNullable(true);
                call.setOperand(0, castLeft);
                CastGeneric castRight = (CastGeneric)coerceOperand(right, 120, desiredType);
                val = castRight.getValue();
                if (val.isNumeric()) {
                    val.setSize(64);
                    val.setPrecision(64);
                }
                castRight.setNullable(true);
                call.setOperand(1, castRight);
            }
            else {
                needsCoercion = true;
                coercedOperand = 1;
                nonCoercedOp = left;
                coercedOp = right;
            }
        } else {
            checkOperandType(right);
        }
        //only one operand needs coercion: it takes the type of the other one
        if (needsCoercion && coercedOperand != -1) {
            // Example: left is a value of type 12, size 20, precision 0, and right is a
            // TypedOperand; the right TypeInfo gets (12, 20, 0) and the cast targets 12. If the
            // left has no value, the defaults stay.
            DataValue val = nonCoercedOp.getValue();
            if (val != null) {
                resultsType = val.getSqlType();
                resultSize = val.getSize();
                resultPrecision = val.getPrecision();
            }
            desiredType = resultsType;
            TypedOperand literal = (TypedOperand)coercedOp;
            TypeInfo rTypeInfo = literal.getTypeInfo();
            rTypeInfo.setTypeParams(resultsType, resultSize, resultPrecision);
            // Only the cast target is remapped (30 to 121, 40 to 12); resultsType keeps the
            // original type for the TypeInfo and for the VarArgCall arguments.
            if (desiredType == 30)
                desiredType = 121;
            else if (desiredType == 40)
                desiredType = 12;

            // For a ScaledBinaryCall the other operand must be a ColumnExpression, or the cast
            // fails. The cast is stored through setCastOperand instead of replacing an operand,
            // and it copies the other operand's size and precision.
            if (call instanceof ScaledBinaryCall) {
                //the other operand is a column: take over its nullability
                ColumnExpression colExp = (ColumnExpression)nonCoercedOp;
                ColumnReference reference = colExp.getReference();
                ColumnDefinition def = reference.getDefinition();
                rTypeInfo.setFlag(def.isNullable() ? 1: 0);
                CastGeneric genericCast = (CastGeneric)coerceOperand(literal, 120, desiredType);
                val = genericCast.getValue();
                val.setSize(resultSize);
                val.setPrecision(resultPrecision);
                genericCast.setNullable(true);
                ((ScaledBinaryCall)call).setCastOperand(genericCast);
            } else {
                CastGeneric genericCast = (CastGeneric)coerceOperand(literal, 120, desiredType);
                val = genericCast.getValue();
                if (val.isNumeric()) {
                    val.setSize(64);
                    val.setPrecision(64);
                }
                genericCast.setNullable(true);
                call.setOperand(coercedOperand, genericCast);
            }
        }
        // With no TypedOperand, the left value takes precedence and the right value is used only
        // when the left has none.
        if (!needsCoercion) {
            //no parameter operands: take the type of the first typed operand
            DataValue val = left.getValue();
            if (val == null)
                val = right.getValue();
            if (val != null) {
                resultsType = val.getSqlType();
                resultSize = val.getSize();
                resultPrecision = val.getPrecision();
            }
            desiredType = resultsType;
        }

        //an operand of operand type 2 next to one of operand type 4
        //is converted to the sql type of the other operand
        Operand convertOp = null;
        Operand otherOp = null;
        int convertIndex = -1;
        // left and right still hold the operands read at the start, not the casts installed above,
        // so these checks look at the original values.
        DataValue leftValue = left.getValue();
        DataValue rightValue = right.getValue();
        if (leftValue != null && rightValue != null) {
            if (leftValue.operandType() == 4 && rightValue.operandType() == 2) {
                convertOp = right;
                convertIndex = 1;
                otherOp = left;
            } else if (rightValue.operandType() == 4 && leftValue.operandType() == 2) {
                convertOp = left;
                convertIndex = 0;
                otherOp = right;
            }
            if (convertOp != null) {
                OperandConverter converter = new OperandConverter();
                // The replacement is converted to the other operand's sql type and also gets that
                // operand's value object.
                converter.setOperand(convertOp, otherOp.getValue().getSqlType());
                Expression converted = converter.getExpression();
                converted.setValue(otherOp.getValue());
                call.setOperand(convertIndex, converted);
            }
        }

        //further parameter operands of a call with more arguments get the same coercion
        if (call instanceof VarArgCall) {
            Object col = null;
            Object param = null;
            int defn = ((VarArgCall)call).getArgCount();
            // The loop starts at 2 because operands 0 and 1 were handled above; each cast targets
            // desiredType and copies resultSize and resultPrecision.
            for (int i = 2; i < defn; i++) {
                Operand operand = call.getOperand(i);
                if (operand instanceof TypedOperand) {
                    CastGeneric castExp = (CastGeneric)coerceOperand(operand, 120, desiredType);
                    DataValue resultValues = castExp.getValue();
                    resultValues.setSize(resultSize);
                    resultValues.setPrecision(resultPrecision);
                    castExp.setNullable(true);
                    call.setOperand(i, castExp);
                    TypeInfo typeInfo = ((TypedOperand)operand).getTypeInfo();
                    typeInfo.setTypeParams(resultsType, resultSize, resultPrecision);
                }
            }
        }

        // The operands are read again so that the collation check and applyOperator see the casts
        // and converted expressions set above.
        left = call.getOperand(0);
        right = call.getOperand(1);
        DataValue left2 = left.getValue();
        DataValue right2 = right.getValue();
        if (left2 != null && right2 != null) {
            Collator col1 = left2.getCollator();
            Collator col2 = right2.getCollator();
            // The check applies only when both values carry a collator; if either collator is
            // null, the operands pass.
            if (col1 != null && col2 != null && !col1.equals(col2))
                throw new dbexcpException(78005, new Object[] {left.toString(), right.toString()});
        }

        DataValue value = applyOperator(left2, right2);
        // The sql type from resultTypeFor for the final operands replaces whatever type
        // applyOperator produced.
        value.setSqlType(resultTypeFor(left, right));
        call.setValue(value);
    }

    /**
     * subclass provides this to handle the actual operator
     */
    protected abstract DataValue applyOperator(DataValue op1, DataValue op2) throws dbexcpException;

    /**
     * subclass overrides this to support error checking, 0 disables the check
     */
    protected abstract int operandType();

    /**
     * When operandType() is nonzero, the operand must have a value whose operandType matches;
     * otherwise 78002 is thrown.
     */
    private void checkOperandType(Operand operand) throws dbexcpException {
        int check = operandType();
        if (check == 0)
            return;
        if (check != operand.getValue().operandType())
            throw new dbexcpException(78002);
    }


    /**
     * ComparisonCall gets 3; every other call gets 12.
     */
    private int defaultResultType(BinaryCall call) {
        if (call instanceof ComparisonCall)
            return 3;
        return 12;
    }
}
