/*
 * Validates and produces, in onOpen, the value that child 0 (the source) will store into the
 * column expression held as child 1. String values are length-checked through adjustLength.
 * Decimal values are checked for integer-digit overflow and range, then cut down to the column's
 * scale. A non-nullable column rejects a null source, and stream columns get the source written
 * into a LobValue buffer. The ignoreErrors flag, set through setIgnoreErrors, turns off each of
 * these exceptions. BinaryOperationBase calls setLeft to put a cast node in place of child 0.
 */
package com.taldevex.exp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.LobValue;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;

import java.math.BigDecimal;

public class ColumnExpression2 extends BinaryExpr implements Deferrable {

	/**
	 * When true, each check in onOpen that would throw is skipped, and the value is still
	 * assigned.
	 */
	boolean ignoreErrors = false;

	public ColumnExpression2(Expression target, Expression right) {
		setChild(0, target);
		setChild(1, right);
	}

	public void onOpen() throws dbexcpException {

		Expression target = childAt(0);
		Expression right = childAt(1);

		// both sides are strings: the value must fit the target
		if(target.getValue().getTypeId() == 2
		&& right.getValue().getTypeId() == 2
		&& !target.getValue().isNull()) {

			// See if longer than the specified max
			if(!((StringDataValue)target.getValue()).adjustLength( (StringDataValue)right.getValue()) && !ignoreErrors ) {
				// The string path does not return here, so a value that passed the length check
				// still goes through the nullability and stream handling further down.
				throw new dbexcpException(25201, target.getValue().toString()); 
			}
		}

		// both sides are decimals: check range and scale against the target
		if (target.getValue().getTypeId() == 1 &&
                         right.getValue().getTypeId() == 1 &&
                         target.getValue() != null &&
                         right.getValue() != null &&
                         !target.getValue().isNull()) {

                        // Check if out of range. First, get the types of value being read.
                        SqlDecimal leftVal = (SqlDecimal)target.getValue();
                        SqlDecimal rightVal = (SqlDecimal)right.getValue();
                        // targetType is the column value's type code, and it selects the range
                        // checks below.
                        int targetType = rightVal.getTypeCode();

                        // digits left of the decimal point on each side
                        int leftLength = leftVal.getLength();
                        int leftScale = leftVal.getScale();
                        // Integer digits are length minus scale. A source of length 5 and scale 2
                        // (such as 123.45) has 3, and a column of length 4 and scale 2 has 2, so
                        // the localized check below throws 25203.
                        int leftLhs = leftLength - leftScale;

                        int rightLength = rightVal.getLength();
                        int rightScale = rightVal.getScale();
                        int rightLhs = rightLength - rightScale;

                	if ( rightVal.isLocalized() ) {
				// The one overflow let through is a source with 1 integer digit whose integer
				// value is 0 going into a column with no integer digits; for example, 0.5 passes.
				if ( !( rightLhs==0 && leftLhs==1 && leftVal.toInt() == 0)
				&& leftLhs > rightLhs && !ignoreErrors ) {
					throw new dbexcpException(25203, leftVal.toString()); 
				}

				// if exactly equal, check the range
				if (leftLhs == rightLhs) {
					// Only when the integer-digit counts are equal do type codes 9, 4 and 5 get an
					// explicit bound check on the value; any other code is not checked.
					switch (targetType) {
						case 9: {
							String textVal = leftVal.toPlainText();
							BigDecimal bval = new BigDecimal(textVal);
							// The bounds are Long.MAX_VALUE and Long.MIN_VALUE. They are compared
							// as BigDecimal values built from the plain text, so a source beyond
							// the long range is still compared exactly.
							BigDecimal maxVal = new BigDecimal(new Long(Long.MAX_VALUE).toString());
							BigDecimal minVal = new BigDecimal(new Long(Long.MIN_VALUE).toString());

							int max = bval.compareTo(maxVal);
							int min = bval.compareTo(minVal);
							if ((max > 0 || min < 0) && !ignoreErrors)
								throw new dbexcpException(25203, textVal); 
							break;
						}
						case 4: {
							double doubleVal = leftVal.toDouble();
							// These bounds are the Java int range.
							if ((doubleVal > 2.147483647E09
							|| doubleVal < -2.147483648E09) && !ignoreErrors) {
								throw new dbexcpException(25203, leftVal.toString()); 
							}
							break;
						}
						case 5: {
							double doubleVal = leftVal.toDouble();
							// These bounds are the Java short range.
							if ((doubleVal > 32767.0
							|| doubleVal < -32768.0) && !ignoreErrors) {
								throw new dbexcpException(25203, leftVal.toString()); 
							}
							break;
						}
						default:
							// no range check for other types
					}
				}

				// Truncate the fraction of the value to the target scale.
				if (leftScale > rightScale) {
					// Cutting the text drops extra fraction digits without rounding. For "12.345"
					// with rightScale 1, indexOf('.') is 2 and substring(0, 4) gives "12.3"; with
					// rightScale 0 the result is "12".
					String text = leftVal.toPlainText();

					if (rightScale == 0) {
						text = text.substring(0, text.indexOf('.'));
					} else {
						text = text.substring(0, text.indexOf('.') + rightScale + 1);
					}

					setValue(new SqlDecimal(text));
				} else {
					setValue(leftVal);
				}
			} else {

			///////////////////////////////
			//non-localized
			///////////////////////////////

			// check length mismatch
			if (leftLhs > rightLength && !ignoreErrors) {
				// A non-localized value throws when the source's integer digits exceed the
				// column's whole length, not the column's integer digits.
				throw new dbexcpException(25203, leftVal.toString()); 
			}

			//check range-mismatch for float
			if (targetType == 7) {
				double doubleVal = leftVal.toDouble();
				// -Float.MAX_VALUE is the most negative float, whereas Float.MIN_VALUE would be
				// the smallest positive one.
				if ((doubleVal > Float.MAX_VALUE
				|| doubleVal < -Float.MAX_VALUE) && !ignoreErrors) {
					throw new dbexcpException(25203, leftVal.toString()); 
				}
			}

			// Set ret value to truncated string
                        String value = leftVal.truncateTo(rightLength);
                        // When truncateTo returns null, the original decimal value is kept as it
                        // is.
                        if (value != null) {
                                leftVal = new SqlDecimal(value);
				}

				setValue(leftVal);
			}
			// Decimal values return here, so they skip the nullability and stream handling below.
			return;
		}

		// This cast takes child 1 to be a ColumnExpression, and the exception gets a single
		// empty-string argument.
		if (!((ColumnExpression)right).getTable().getColumnDef().isNullable() && target.getValue().isNull() && !ignoreErrors) {
			Object [] args = new Object[1];
			args[0] = "";
			throw new dbexcpException(25204, args);
		}

		// A non-null source going into a column whose value has type id 7 is written to stream
		// storage through the column's table context. The column's own StreamValue then takes the
		// new buffer and becomes this node's value.
		if (!target.getValue().isNull() && right.getValue().getTypeId() == 7) {
			LobValue buffer = new LobValue();

			//write the given stream to streamfiles
			buffer.writeStream(((ColumnExpression)right).getTable().getContext(), right.getValue(), target.getValue());

			StreamValue clone = (StreamValue) right.getValue();
			clone.setBuffer(buffer.getBuffer());

			setValue(clone);
		} else {
			//don't copy column value, just copy the pointer.
			setValue(target.getValue());
		}
	}

	public int getTargetSize() {
		// Returns the column index of child 1, not a byte size.
		int columnIndex = ((ColumnExpression)childAt(1)).getColumnIndex();
		return columnIndex;
	}

	public ByteStream getDataBuffer() {
		// Returns the buffer of this node's current value, which onOpen assigns.
		return getValue().getBuffer();
	}

	public boolean isNotNull() {
		return !getValue().hasValue();	
	}

	public Expression getLeft() {
		return childAt(0);
	}

	public Expression getRight() {
		return childAt(1);	
	}

	/**
	* Create the type checker for this node.
	*
	* @return the type checker
	*
	*/
	public TypeChecker createChecker() {
		// Type checking for this node is done by a new NullSafeOperator on each call.
		return new NullSafeOperator();
	}

	public void setLeft(Expression target) {
		// Replaces child 0; BinaryOperationBase calls this to attach an assignment cast for a
		// parameter slot.
		setChild(0, target);
	}

	public void setIgnoreErrors(boolean ignoreErrors) {
		this.ignoreErrors = ignoreErrors;
	}

}
