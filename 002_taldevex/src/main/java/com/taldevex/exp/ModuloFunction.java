package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;

/**
* MOD(<number>, <number>) returns the Modulo [remainder] of a division.
*
*/
public class ModuloFunction
	extends FunctionBase
	implements FunctionSpec
{

	public
	ModuloFunction() {
		// Value and type 2 are set at construction, before any operands are attached.
		setValue(new ColumnType());
        setType(2);
    }
	
	/** 
	* Create the DataValue that returns the Modulo of this expression.
	* @return the output DataValue
	* @throws dbexcpException if operation not allowed
	*/
	public DataValue getOutput() throws dbexcpException {
		ColumnType col = null;

		// get the two operands
		DataValue op1Value = getOperand(0).getValue();
		DataValue op2Value = getOperand(1).getValue();

		// a null operand gives a null result
		if (op1Value.isNull() || op2Value.isNull())
		{
			col = new ColumnType();
			col.setNull(true);
		}
		else
		{		
			ColumnType colDesc1 = null;
			ColumnType colDesc2 = null;
			String str = null; 
			if (op1Value instanceof ColumnType) {
				colDesc1 = (ColumnType) op1Value;
			} else {
				str = op1Value.toDisplayString();

				colDesc1 = new ColumnType(str);
			}

			// make sure we are an integer value only (i.e., scale == zero)
			if (colDesc1.getPrecision() > 0) {
                Object[] messageArgs = new Object[1];
				messageArgs[ 0 ] = colDesc1.toString();
       			throw new dbexcpException(25203, messageArgs);
			}

			if (op2Value instanceof ColumnType) {
				colDesc2 = (ColumnType) op2Value;
			} else {
				str = op2Value.toDisplayString();

				colDesc2 = new ColumnType(str);
			}		

			// make sure we are an integer value only (i.e., scale == zero)
			if (colDesc2.getPrecision() > 0) {
                Object[] messageArgs = new Object[1];
				messageArgs[ 0 ] = colDesc2.toString();
       			throw new dbexcpException(25203, messageArgs);
			}

			// do division and determine remainder
			long l1 = colDesc1.toLong();
			// Both operands are limited to the int range because the remainder is returned as an
			// int.
			if ((l1 > Integer.MAX_VALUE) || (l1 < Integer.MIN_VALUE)) {
                Object[] messageArgs = new Object[1];
				messageArgs[ 0 ] = new Long(l1);
       			throw new dbexcpException(25203, messageArgs);
		
			}
			
			long l2 = colDesc2.toLong();
			if ((l2 > Integer.MAX_VALUE) || (l2 < Integer.MIN_VALUE)) {
                Object[] messageArgs = new Object[1];
				messageArgs[ 0 ] = new Long(l2);
       			throw new dbexcpException(25203, messageArgs);
		
			}
			
			// Integer division truncates, so the sign follows the dividend: MOD(-7, 2) gives -1
			// and MOD(7, -2) gives 1. The int cast keeps the value because the remainder is
			// smaller in magnitude than l2. An l2 of 0 makes the division throw
			// ArithmeticException.
			long lResult = l1-(l1/l2)*l2;

			// determine remainder
			col = new ColumnType((int) lResult);
        }
        
		return col;
	}
	

	/**
	* Return function code for this expression.
	* @return the function code.
	*/
	public int getFunctionCode() {
		return 120;
	}

}
