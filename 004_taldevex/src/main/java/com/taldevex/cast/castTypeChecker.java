/*
 * Type-checks a cast expression by giving it fresh data of the cast operator's result type, made
 * by dtBase.generateDataForSQLDataType. castMarkerToAny expressions are skipped, so their data
 * stays as it is.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expCast;
import com.taldevex.exp.expOperatorTypeChecker;

/**
* This class type checks the cast expression.
*/

public class castTypeChecker
    extends expOperatorTypeChecker implements dbexcpConstants {

    public castTypeChecker() {
        super();
    }

    public void typeCheck(Object castExpression) throws dbexcpException {

        expCast ref = (expCast)castExpression;

	if (ref instanceof castMarkerToAny) {
	  //parameter marker casts keep their data unchanged
	  return;
	}
        
        // The type comes from getResultDataType, which each concrete cast fixes, for example
        // SQLInteger for castStringToInteger. A non-expCast argument throws ClassCastException
        // above.
        ref.setData(generateResultData(ref.getCastOperator().getResultDataType()));

         return;

    }


    private dtInterface generateResultData(int resultDataType)
        throws dbexcpException {

        return dtBase.generateDataForSQLDataType(resultDataType);

    }


}
//eof
