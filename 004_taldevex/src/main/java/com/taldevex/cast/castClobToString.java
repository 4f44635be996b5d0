/*
 * CAST from CLOB to a character string. When the source data is a LOB, its full byte stream is
 * read into memory and decoded as UTF-8. Any other data is converted with its own string form, so
 * an already-textual value passes through.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class represents a CAST operator.
 */
public class castClobToString extends castBase {

	public void evaluateOperator() throws dbexcpException {

		expInterface dtinter = getSourceExpression();
		dtBase outd  = null;

		if(dtinter.getData() instanceof dtLob) {
			dtLob d1 = (dtLob)dtinter.getData();

			// Read all the input
			InputStream instream = d1.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int read;
			// Bytes are gathered before decoding, so a multi-byte UTF-8 character split across two
			// 2048-byte reads is still decoded whole.
			byte buf[] = new byte[2048];

			try {
				while ((read = instream.read(buf)) != -1) {
					baos.write(buf, 0, read);
				}
			}
			catch (IOException e) {
				// A read failure ends the cast with a LOB read error that carries the I/O message.
				throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, e.toString());
			}

			try{
				outd = new dtString(new String(baos.toByteArray(),"UTF8"));
			}catch(UnsupportedEncodingException e) {
				// The encoding name is passed as the message argument of the unsupported-encoding
				// error.
				Object args[] = new Object[1];
				args[0] = "UTF8";
				throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException,args);
			}

		} else {

			String val = dtinter.getData().toString();
			outd = new dtString(val);
		}
		outd.setSQLType(getResultDataType());
		setData(outd);
	}

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castClobToString();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLCharacter;
	}

	public int getDisplaySize() {
		return 0;
	}

}
