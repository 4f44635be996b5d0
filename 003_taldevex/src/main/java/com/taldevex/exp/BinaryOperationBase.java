package com.taldevex.exp;

import com.taldevex.bexp.QuantifiedCompareOperator;
import com.taldevex.cast.AssignmentCast;
import com.taldevex.datatype.DataValue2;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;

import java.text.Collator;

public abstract class BinaryOperationBase extends ExpressionBase implements dbexcpConstants {

	public void a(Object c) throws dbexcpException {

		// Typecheck this operator. When one operand is a parameterslot
		// (e.g., where c1 > ? ), the parameterslot is assigned the type of the
		// other operand, and a cast to that type is attached to it. When both
		// operands are parameterslots, both get the character type.

		ExpressionContainer cc = (ExpressionContainer)c;
		Expression left = cc.childAt(0);
		Expression right = cc.childAt(1);

		int indexParm = -1;
		boolean parmFound = false;
		Expression cLit = null;
		int opid = -1;
		Expression parm = null;

		int characterType = getCharacterType(cc);
		// This is the spec used when a parameter has nothing to take a type from: type code 12
		// with length 64, or type code 3 with length 38 inside a TernaryExpr.
		int length = 64;
		if (characterType == 3) length = 38;
		int scale = 0;

		int atype = characterType;
		int alength = length;
		int ascale = scale;

		// test LHS if we can find any ParameterSlot nodes.
		if (left instanceof ParameterSlot) {
			indexParm = 0;
			parmFound = true;
			parm = left;
			cLit = right;
		} else {
			// Only operands that are not parameters are checked against the expected type id.
			checkOperandType(left);
		}

		// test RHS parameter
		if (right instanceof ParameterSlot) {
			if (parmFound==true) {
				//both sides are parm, use char type
				((ParameterSlot)left).getState().setTypeSpec(atype, alength, ascale);
				((ParameterSlot)right).getState().setTypeSpec(atype, alength, ascale);

				// Setting -1 keeps the single-parameter rebinding below from running.
				indexParm = -1;
				opid = atype;

				// Every parameter cast here uses operator id 120.
				AssignmentCast n = (AssignmentCast)createResultNodeOfType(left, 120, opid);
				n.setAssignmentFlag(true);
				cc.setChild(0, n);

				n = (AssignmentCast)createResultNodeOfType(right, 120, opid);
				n.setAssignmentFlag(true);
				cc.setChild(1, n);
			} else {
				//the right hand side is a parm, it takes the type of the left side
				indexParm = 1;
				parmFound = true;
				parm = right;
				cLit = left;
			}
		} else {
			checkOperandType(right);
		}

		// did we find a parameter? if so, rebind its type with the one of
		// the operand that is not a parameter
		if (parmFound==true && indexParm != -1) {
			DataValue2 val = cLit.getValue();
			// If the other operand has no value yet, the parameter keeps the default character
			// spec.
			if (val != null) {
				atype = val.getTypeCode();
				alength = val.getLength();
				ascale = val.getScale();
			}
			opid = atype;

			// rebind parameterslot type, length, scale
			((ParameterSlot)parm).getState().setTypeSpec(atype, alength, ascale);

			// Parameter is implicitly cast to the type of the operand with
			// which it is compared; some type codes are cast to another one
			if (opid == 30) {
				opid = 121;
			} else if (opid == 40) {
				opid = 12;
			}
			AssignmentCast n = (AssignmentCast)createResultNodeOfType(parm, 120, opid);
			n.setAssignmentFlag(true);
			cc.setChild(indexParm, n);

			// ColumnExpressions may be nullable
			if (cc instanceof ColumnExpression2) {
				// Inside an assignment, the non-parameter side is cast to ColumnExpression, so it
				// must be a column.
				ColumnDef def = ((ColumnExpression)cLit).getTable().getColumnDef();
				((ParameterSlot)parm).getState().setNullableFlag(def.isNullable() ? 1 : 0);
			
				// the left side also gets a cast to the column's type
				n = (AssignmentCast)createResultNodeOfType(parm, 120, atype);
				n.setAssignmentFlag(true);
				((ColumnExpression2)cc).setLeft(n);
			}
		}

		if (!parmFound) {

			//determine operand type of the binary operation, if it wasn't 
			//already decided by the parameter expression.

			//NOTE: it is okay if one of the operand values are null.
			//due to select null + 3 from table

			DataValue2 lval = left.getValue();
			DataValue2 rval = right.getValue();
			// If the left value is null, the right value supplies the type.
			if (lval == null) lval = rval;
			if (lval != null) {
				atype = lval.getTypeCode();
				alength = lval.getLength();
				ascale = lval.getScale();
			}
			opid = atype;
		}

		// When one side is binary and the other side is a string, cast
		// the string side to the type of the binary side.
		Expression node = null;
		Expression arg = null;
		int castId = -1;

		// left and right still hold the original children, not any casts installed above.
		DataValue2 left1Val = left.getValue();
		DataValue2 right1Val = right.getValue();

		if (left1Val != null && right1Val != null) {
			if (left1Val.getTypeId() == 4 &&
			right1Val.getTypeId() == 2) {
				node = right;
				castId = 1;
				arg = left;

			} else if (right1Val.getTypeId() == 4 &&
			left1Val.getTypeId() == 2) {
				node = left;
				castId = 0;
				arg = right;
			}

			if (node != null) {
				// The string side is replaced by an implicit cast to the binary side's type code,
				// and the cast takes the binary side's value.
				ImplicitCast n = new ImplicitCast();
				n.setOperand(node, arg.getValue().getTypeCode());

				AbstractExpression target = n.buildResult();

				target.setValue(arg.getValue());
				cc.setChild(castId, target);
			}
		}

		if (cc instanceof QuantifiedCompareOperator) {
			QuantifiedCompareOperator qop = (QuantifiedCompareOperator)cc;

			int count = qop.childCount();
			// Children from index 2 onward are the quantified list. Parameter slots among them are
			// cast to the operator's type.
			for (int i = 2; i < count; i++) {
				Expression child = cc.childAt(i);
				if (child instanceof ParameterSlot) {
					//set the type of this parameter slot
					AssignmentCast n = (AssignmentCast)createResultNodeOfType(child, 120, opid);
					n.setAssignmentFlag(true);
					cc.setChild(i, n);

					//rebind the parameter type
					((ParameterSlot)child).getState().setTypeSpec(atype, alength, ascale);
				}
			}
		}

		// now we check for different collation in a comparison.  If the collation is
		// different, we throw exception
		Expression leftExpr = cc.childAt(0);
		// Children are read again so that casts installed above take part in the collation check
		// and the result.
		Expression rightExpr = cc.childAt(1);

		DataValue2 leftVal = leftExpr.getValue();
		DataValue2 rightVal = rightExpr.getValue();

		if (leftVal != null && rightVal != null) {
			Collator leftCollator = leftVal.getCollator();
			Collator rightCollator = rightVal.getCollator();

			// If either side has no collator, the check is skipped. Otherwise the two collators
			// must be equal.
			if (leftCollator != null && rightCollator != null) {
				if (!leftCollator.equals(rightCollator)) {
					throw new dbexcpException(78005, new Object[] {leftExpr.toString(), rightExpr.toString()});
				}
			}
		}

		// call the sqlValue's operation
		DataValue2 result = combine(leftVal, rightVal);
		// The result's type code comes from the common type of the final operands.
		result.setTypeCode(compareOperands(leftExpr, rightExpr));
		cc.setValue(result);
	}

	/**
	* Check if subnode is of the correct type as expected by the
	* operation.
	*
	* @param subnode.
	*
	*/
	private void checkOperandType(Expression subnode) throws dbexcpException {
		int type = getExpectedType();
		if (type == 0) {
			return;
		}
		// The comparison is on type id, not type code.
		if (subnode.getValue() != null && type != subnode.getValue().getTypeId()) {
			throw new dbexcpException(78002);
		}
	}

	/**
	* Get the character string type.
	*
	* @return the character type code.
	*
	*/
	private int getCharacterType(ExpressionContainer cc) {
		if (cc instanceof TernaryExpr) return 3;
		return 12;
	}

	protected abstract int getExpectedType();
	protected abstract DataValue2 combine(DataValue2 left, DataValue2 right) throws dbexcpException;

}
