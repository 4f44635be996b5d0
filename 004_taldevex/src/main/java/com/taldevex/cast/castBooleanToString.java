/*
 * Shared BOOLEAN-to-string cast: the result is the boolean's own text form, tagged with the type
 * code the subclass returns, and the display size is the fixed boolean display length.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtString;

/**
 * This class casts boolean to string
 */

public abstract class castBooleanToString extends castBase {

	public void evaluateOperator() throws dbexcpException {
		dtBoolean d1 = (dtBoolean)getSourceExpression().getData();
		dtBase outd = new dtString(d1.toString());
                outd.setSQLType(getResultDataType());
		setData(outd);
	}

	public int getDisplaySize() {
		return dtConstants.DT_BOOLEAN_DISPLAY_LENGTH;
	}

}
