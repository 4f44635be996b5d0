package com.taldevex.exp;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.lob.LobValue;
import com.taldevex.tcheck.Visitor;
import com.taldevex.tcheck.VisitorProvider;

import java.math.BigDecimal;

/**
* Class for converting between types.
* Implements the CAST(x AS type) expression, which converts a value
* represented by x to a specified type.
*
*/
public class ScaledBinaryCall extends BinaryOperation
implements VisitorProvider {

	/**
	 * When true, the size, range and null errors below are not thrown, and the value is passed on
	 * as computed.
	 */
	boolean checked = false;

	/**
	* Create a new CAST scalar expression.
	* @param target Operand which gets converted
	* @param source Operand whose datatype is the target of the
	* conversion.
	*/
	public
	ScaledBinaryCall(Operand target, Operand source) {
		// Operand 0 is the value being converted and operand 1 supplies the target type.
		// getTarget, getSource, setTarget and evaluate rely on this order.
		this.setOperand(0, target);
		this.setOperand(1, source);
	}

	/* 
	* Evaluate the expression.
	* Size, range and null errors are not thrown in checked mode.
	*
	*/
	public void evaluate() throws dbexcpException {

		Operand targetOperand = getOperand(0);
		Operand sourceOperand = getOperand(1);

		// string type
		if ((targetOperand.getValue().getTypeId() == 2) && (sourceOperand.getValue().getTypeId() == 2) &&
			!(targetOperand.getValue().isNull()) && 
			!((StringValue)targetOperand.getValue()).assign((StringValue)sourceOperand.getValue()) &&
			!checked) {
			// Thrown only when the target is non-null, assign returns false and checked is off. In
			// checked mode assign still runs and its result is ignored. When this condition is
			// false, a type id 2 pair skips the numeric branch and is handled by the final else
			// branch.
			throw new dbexcpException(25201, targetOperand.getValue().toString());
		} 
		else if ((targetOperand.getValue().getTypeId() == 1) && (sourceOperand.getValue().getTypeId() == 1) &&
				(targetOperand.getValue() != null) && (sourceOperand.getValue() != null) && !targetOperand.getValue().isNull())
		{ 
			// This branch handles only type id 1 on both sides with a non-null target.
			ColumnType colValue = (ColumnType) targetOperand.getValue();
			ColumnType colOperand = (ColumnType) sourceOperand.getValue();
			int typeId = colOperand.getSqlType();

			int totalDigitsValue = colValue.getSize();
			int decDigitsValue = colValue.getPrecision();
			// Integer digits are size minus precision. Size 7 with precision 2 gives 5.
			int intDigitsValue = totalDigitsValue - decDigitsValue;
			int totalDigitsOperand = colOperand.getSize();
			int decDigitsOperand = colOperand.getPrecision();
			int intDigitsOperand = totalDigitsOperand - decDigitsOperand;

			// If isCaseSensitive() is true, integer digits are compared and surplus decimals are
			// cut. Otherwise the total-digit path below is used.
			if (colOperand.isCaseSensitive())
			{
				// a zero with one integer digit needs no check against a type without integer digits
				if (intDigitsOperand != 0 || intDigitsValue != 1 || colValue.intValue2() != 0) {
					// Skipped only for a zero value with one integer digit going into a type with
					// no integer digits, such as 0.5.
					if (intDigitsValue > intDigitsOperand) {
						//don't enforce size check in "checked" mode.
						if (!checked) {
							// Thrown for too many integer digits. For example, 12345.6 has 5
							// integer digits, but size 5 with precision 2 allows only 3.
							throw new dbexcpException(25203, colValue.toString());
						}
					} else if (intDigitsValue == intDigitsOperand) {	
						// Equal digit counts can still exceed the Java range. Type ids 4, 5 and 9
						// are checked against the int, short and long bounds.
						switch (typeId) {
							case 4:
								double value = colValue.doubleValue();
								// For example, 9999999999 has 10 digits but is greater than
								// Integer.MAX_VALUE (2147483647).
								if ( (value > Integer.MAX_VALUE || value < Integer.MIN_VALUE) && !checked)
								{
									throw new dbexcpException(25203, colValue.toString());				
								}
								break;
							case 5:
								value = colValue.doubleValue();
								if ( (value > Short.MAX_VALUE || value < Short.MIN_VALUE)  && !checked)
								{
									throw new dbexcpException(25203, colValue.toString());				
								}
								break;
							case 9:
								// note - we use String value & BigDecimal to properly handle Long.MAX_VALUE
								// and Long.MIN_VALUE compares
								String strVal = colValue.toPlainString();
								BigDecimal bdVal = new BigDecimal(strVal);
								if ( ((bdVal.compareTo(new BigDecimal(new Long(Long.MAX_VALUE).toString())) > 0)||(bdVal.compareTo(new BigDecimal(new Long(Long.MIN_VALUE).toString())) < 0)) && !checked)
								{
									throw new dbexcpException(25203, strVal);				
								}
								break;
						}
					}
				}

				// Stays null when no truncation is needed. In that case the original value object
				// is kept.
				String tempStr = null;
				// truncate the decimal digits that the target type does not hold
				if (decDigitsValue > decDigitsOperand) {
					String strValue;
					int    decPoint;

					strValue = colValue.toPlainString();
					decPoint = strValue.indexOf('.');
					if (decPoint >= 0) {
						if (decDigitsOperand == 0)
							tempStr = strValue.substring(0, decPoint);
						else {
							// This cuts the text after decDigitsOperand digits past the point and
							// never rounds: "12.345" with 2 becomes "12.34". With 0, the point is
							// dropped too, so "12.9" becomes "12".
							if (strValue.length()-decPoint-1 > decDigitsOperand)
								tempStr = strValue.substring(0, decPoint+decDigitsOperand+1);
						}
					}
				}

				if (tempStr != null) {
					setValue(new ColumnType(tempStr));
				} else {
					setValue(colValue);
				}

			} else {
				// On this path, the value's integer digits are compared with the source's total
				// digits, not with its integer digits.
				if ((intDigitsValue > totalDigitsOperand) &&
				 !checked) {
					throw new dbexcpException(25203, colValue.toString());
				} 
				
				// For type id 7, a value beyond plus or minus Float.MAX_VALUE raises 25203 unless
				// checked.
				if(typeId == 7){
					double value = colValue.doubleValue();
					if( (value > Float.MAX_VALUE || value < (-Float.MAX_VALUE)) &&  !checked ){
						throw new dbexcpException(25203, colValue.toString());				
					}
				}

				// A null string means no truncation was applied, so the same value object is kept.
				String str = colValue.toTruncatedString(totalDigitsOperand);
					
				if (str != null) {
					setValue(new ColumnType(str));
				} else {
					setValue(colValue);
				}
			}
		} else {
			// Every other case, including a string pair, ends here. The source must be a
			// ColumnExpression or the cast throws. A null target is rejected when the source
			// column is declared not nullable.
			if (!((ColumnExpression)sourceOperand).getContext().getDescriptor().isNullable() && 
				(targetOperand.getValue().isNull())
			   ) {
				if (!checked) {
					Object[] messageArgs = new Object[1];
					messageArgs[ 0 ] = "";
       				throw new dbexcpException(25204, messageArgs);
				}
 			}

			// Here a source with type id 7 is a StreamValue. The stream is copied and the source's
			// own value object is reused as the result with the new buffer.
			if (!targetOperand.getValue().isNull() && 
					(sourceOperand.getValue().getTypeId() == 7)) {
				LobValue outValue = new LobValue();
				outValue.copyStream(((ColumnExpression)sourceOperand).getContext().getTableRef(),
					sourceOperand.getValue(), targetOperand.getValue());
				StreamValue streamValue = (StreamValue)sourceOperand.getValue();
				streamValue.setBuffer(outValue.getBuffer());
				this.setValue(streamValue);
			} else {
				this.setValue(targetOperand.getValue());
			}
		}
	}


	/** 
	* Get expression's precision. 
	* @return precision value
	*/
	public int
	getPrecision() {
		// Taken from the source's declared precision, not from the converted value.
		return ((ColumnExpression)this.getOperand(1)).getDeclaredPrecision();
	}

	/** 
	* Get the buffer of the expression's value.
	* @return buffer of the value
	*/
	public BufferPage
	getCollator() {
		return this.getValue().getBuffer();
	}

	/** 
	* Returns the negation of the value's isNullable().
	* @return true if the value's isNullable() is false; false otherwise.
	*/
	public boolean
	isNullable() {
		return !this.getValue().isNullable();
	}

	/** 
	* Returns the operand that gets converted.
	* @return operand
	*/
	public Operand
	getTarget() {
		return this.getOperand(0);
	}

	/** 
	* Returns the operand whose type is the target of the conversion.
	* @return operand
	*/
	public Operand
	getSource() {
		return this.getOperand(1);
	}

	/** 
	* Attach the Visitor that type-checks the CAST expression.
	* @return the Visitor for this Expression
	*/
	public Visitor
	getVisitor() {
		return new TypedBinaryOperator();
	}

	/** 
	* Sets the first operand as the target operand
	* @param o target operand 
	*/
	public void setTarget(Operand o) {
		this.setOperand(0, o);
	} 

	/** 
	* Sets whether size, range and null errors are suppressed.
	* @param b true to suppress the errors
	*/
	public void
	setChecked(boolean b) {
		checked = b;
	}

}
