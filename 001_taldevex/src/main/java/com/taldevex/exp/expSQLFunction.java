package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;

import java.text.Collator;

/**
 * Base for built-in SQL functions. Argument count, result type, precision and scale come from the
 * function table entry found by getFunctionID.
 */
public abstract class expSQLFunction 
	extends expSQLFunctionOperator 
	implements expISQLFunction {
	
	public tcheckChecker getTypeChecker() {
		return new expSQLFunctionTypeChecker();
	}

	public int getNumberOfOperands() {
		expTableFunction tableFunction = 
			expParser.getSQLFunctionTable().lookup(getFunctionID());
		return tableFunction.getNumberArguments();
	}

	public abstract int getFunctionID();

	protected void evaluateOperator() throws dbexcpException {

		// Only the buffer, precision and scale are copied into this node's data, so its type and
		// collator stay as type checking set them.
		dtInterface result = generateResult(); //no lazy evaluation for SQL Functions  		
		getData().setBufferRange(result.getBufferRange());                                               
		getData().setPrecision(result.getPrecision());                                                  
		getData().setScale(result.getScale());	
	}

	public abstract dtInterface generateResult()
		throws dbexcpException;

	/**
	 * Generates a data and precision/scale.
	 * @param operandsToCheck Vector of expInterfaces whose data is checked
	 * @return the dtInterface 
	 */
	protected dtInterface generateResultData(collxnVector operandsToCheck)
		throws dbexcpException {
	
		Collator collator = null;

		// Determine result data type
		int resultDataType = getResultDataType();

		// if CHAR, VARCHAR, or LONGVARCHAR determine collation
		dtInterface result = dtBase.generateDataForSQLDataType(resultDataType);
		switch (resultDataType) {
			case 1:
			case 12: 
			case 40:
				// iterate over all
				for (int i=0; i<operandsToCheck.size(); i++) {
					expInterface expression = (expInterface)operandsToCheck.elementAt(i);
					dtInterface curData = expression.getData();

					if (curData != null) {

						// get current collator 
						Collator curCollator = curData.getCollator();
						if (curCollator != null) {
							// if this is the first time determining the collator
							// set the local collator
							if (collator == null) {
								collator = curCollator;
							}
							else {
								// make sure all expressions evaluate to the same 
								// collation type
								if (!collator.equals(curCollator)) {
									throw new dbexcpException(78005,
															  new Object[] {toString(), expression.toString()});
								}
							}
						}
					}
				}
				if (collator != null) {
					result.setCollator(collator);
				}
				break;
			default:
				break;
		}

		// Determine the precision/scale
		setPrecisionAndScale(operandsToCheck, result);

		return result;
	}

	/**
	 * Sets the precision and scale.
	 */
	public void setPrecisionAndScale(collxnVector arrayOfExp, dtInterface data) {                                       
		expTableFunction tableFunction = expParser.getSQLFunctionTable().lookup(getFunctionID());

		// result type 120 takes the precision and scale of the first operand
		if ((tableFunction.getSQLResultType() == 120) &&                             
			(tableFunction.getNumberArguments() > 0)){
			data.setPrecision(getOperand(0).getData().getPrecision());
			data.setScale(getOperand(0).getData().getScale());
			return;
		}

		// An index of zero or below is a fixed value; a positive index is a 1-based operand
		// position. Precision index -10 gives 10; index 2 copies element 1's precision.
		int precisionIndex = tableFunction.m_PrecisionIndex;                                         
		int scaleIndex = tableFunction.m_ScaleIndex;                                                 
		// Get the value for precision       
		if (precisionIndex <= 0) {          
			data.setPrecision(Math.abs(precisionIndex));                                               
		}                                                                                               
		else {
			expInterface theExp = (expInterface)arrayOfExp.elementAt(precisionIndex-1);                
			// the operand's data may be null
	
			dtInterface d = theExp.getData();
			// An operand with no data contributes 0.
			if (d == null) {
				data.setPrecision(0);
			}
 			else {
				data.setPrecision(theExp.getData().getPrecision());  
			}
		}
		// Get the value for scale                                                                      
		if (scaleIndex <= 0) {                                                                          
			data.setScale(Math.abs(scaleIndex));                                                       
		}                                                                                               
		else {                                                                                          
			expInterface theExp = (expInterface)arrayOfExp.elementAt(scaleIndex-1);                    
			// the operand's data may be null
			dtInterface d = theExp.getData();
			if (d == null) {
				data.setScale(0);
			}
 			else {
				data.setScale(theExp.getData().getScale());  
			}
		}                                                                                               
	}                   

	/**
	 * Gets the result data type.
	 * @return int The result data type.
	 */
	protected int getResultDataType() {
		expTableFunction expTableFunction = expParser.getSQLFunctionTable().lookup(getFunctionID());
		int resultType = expTableFunction.getSQLResultType();
		// For 120 the type follows operand 0's SQL type when known; otherwise 120 itself is
		// returned.
		if (resultType == 120 && 
			getNumberOfOperands() > 0) {
			expInterface theExp = getOperand(0);
			if (theExp != null) {
				dtInterface curData = theExp.getData();
				if (curData != null) {
					resultType = curData.getSQLType();
				} 
			}
		}
		return resultType;
	}

	/**
	 * Returns a string representation used by the plan display.
	 */
	public String toString() {
		// For example "FUNCTION_331" followed by the superclass text.
		return (new StringBuffer("FUNCTION_").append(getFunctionID()).append(super.toString()).toString());
	}
}
