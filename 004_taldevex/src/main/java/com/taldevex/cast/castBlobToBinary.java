/*
 * CAST from BLOB to binary that reads the whole LOB stream into memory and returns it as one
 * binary value typed SQLBinary.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtLob;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class represents a CAST operator.
 */
public class castBlobToBinary extends castBase {

	public void evaluateOperator() throws dbexcpException {
		// Read all the input.
		InputStream instream = ((dtLob)getSourceExpression().getData()).getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read;
		// Reads in chunks of up to 2048 bytes; a 5000-byte LOB read in full chunks takes reads of
		// 2048, 2048 and 904 bytes before -1 ends the loop.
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
		// Close the stream.
        try {
            // Failures on close are ignored because all bytes are already in the buffer.
            instream.close();
        }
        catch (Exception ignored) {}
		dtBase outd = new dtBinary(baos.toByteArray());
		outd.setSQLType(getResultDataType());
		setData(outd);
	}

	public expInterface getCastOperator(expInterface operand, defDataType dt) {
		castBase cast = new castBlobToBinary();
		cast.setSourceExpression(operand);
		cast.setResultDataType(dt);
		return cast;
	}

	public int getResultDataType() {
		return sqlDataTypeConstants.SQLBinary;
	}

	public int getDisplaySize() {
		return 0;
	}

}
