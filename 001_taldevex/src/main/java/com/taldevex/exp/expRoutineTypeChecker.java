package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckChecker;

import java.text.Collator;
import java.util.Locale;

public class expRoutineTypeChecker 
	implements tcheckChecker {
	
	/**
	 * Type Checks the expression each of its operands and its result.
	 */
    public void typeCheck(Object theNode)
        throws dbexcpException {
		                                                      
		Collator collator = null;

		expRoutine expNode = (expRoutine)theNode;
		// A node with no resolved routine cannot be typed, so 25006 is raised.
		if (expNode.getRefRoutine() == null) {
		    throw new dbexcpException(25006 , "function in this syntax");
		}  

		expBase node = (expBase)theNode;
		dtInterface result;

		// routine type 86 is a function
		if (expNode.getRefRoutine().getDefRoutine().getRoutineType() == 86) {
			// Determine result data type
			defDataType defDT =  expNode.getRefRoutine().getReturnDataType(); 

			// if CHAR, VARCHAR, or LONGVARCHAR determine collation
			int type = defDT.getType();
			result = dtBase.generateDataForSQLDataType(type);
			
			switch (type) {
			case 1:
			case 12: 
			case 40:
				// iterate over all
				int numOfElements = expNode.getNumberOfOperands();
				// Unlike expSQLFunction, differing operand collators are not an error here; the
				// last non-null one wins. Collators A, none, B give B.
				for (int i=0; i<numOfElements; i++) {
					expInterface expression = expNode.getOperand(i); 
					if (expression != null) {
						dtInterface curData = expression.getData();
						if (curData != null) {
							Collator curCollator = curData.getCollator();
							if (curCollator != null) {
								collator = curCollator;
							}
						}
					}
				}

				if (collator != null) {
					// We have determined a new collation, use it.
					result.setCollator(collator);
				} else {
					// If we still don't have a collation type it from dbprops
 					String language = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.language");
				    String country  = sessionManager.getCurrentDatabase().getDbProps().getStrValue("locale.country");
					if (language != null && country != null) {
					   	result.setCollator(Collator.getInstance(new Locale(language.toLowerCase(Locale.ENGLISH),
																country.toUpperCase(Locale.ENGLISH))));
						}
					}
				break;
			default:
				break;
		  }

			// Set result data
			node.setData(result);
			result.setScale(defDT.getScale());
			// Precision comes from the declared length, and the SQL type is reset to the declared
			// type.
			result.setPrecision(defDT.getLength());
			result.setSQLType(defDT.getType());
		}
	}
}
