/*
 * CAST from binary to BLOB that wraps the binary value's input stream in a LOB instead of copying
 * the bytes, then tags the result with the BLOB type code.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This class represents a CAST operator.
 */
public class castBinaryToBlob extends castBase {

	public void evaluateOperator() throws dbexcpException {
		dtBinary d1 = (dtBinary)getSourceExpression().getData();

        dtBase outd =  null;
        // A null binary yields a LOB marked as SQL null, so nulls survive the cast instead of
        // becoming an empty LOB.
        if(d1.isNull()){
            outd = new dtLob();
            outd.setNullBufferRange(); // set as sql null
        }else {
		final int precision = d1.getPrecision();
            // The binary's precision is passed as the LOB length.
            outd = new dtLob(d1.getInputStream(), precision);
        }
		outd.setSQLType(getResultDataType());
		setData(outd);
	}

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castBinaryToBlob();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLBlob;
	}

	public int getDisplaySize() {
		return 0;
	}

}
