/*
 * Binds binary data at a parameter position: a byte array is stored with its length recorded, and
 * a stream goes to readInputStream with the given length; the type code is 3.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;

public class apiBindParameterBinary extends apiBindParameter
{
    public apiBindParameterBinary(int position, int jdbcType, byte[] inline)  
    {
        super(position, jdbcType, inline);

        if (inline != null)
            setLength(inline.length);
    }
    
    public apiBindParameterBinary(int position, int jdbcType, InputStream in, int length)  throws dbexcpException
    {
        super(position, jdbcType, null);

        if (in != null)
            readInputStream(in, length, false, null);
    }

	public int getBindParameterType()
	{
		return 3;
	}

    public void releaseResources()
    {
    }
}
