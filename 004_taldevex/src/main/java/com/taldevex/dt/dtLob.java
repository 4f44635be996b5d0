/*
 * Large-object value whose content can come from a caller's InputStream, a File, or the stored
 * buffer range. getInputStream picks the source in that order, and getValue, getBytes and
 * convertToString all read through it. When the data lives in the buffer range, it is read through
 * lobAccess if it does not fit in a page, or through the superclass stream if it does. Streams
 * that getInputStream opens itself are closed after reading, but a caller-supplied stream is left
 * open.
 */
package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.lobAccess;
import com.taldevex.sql.sqlDataTypeConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * LOB datatype.
 */

public class dtLob extends dtBase implements dbexcpConstants
{

    /**
     * When set, each getInputStream call opens a new FileInputStream on this file.
     */
    private File m_File = null;
    /**
     * Caller-supplied stream; it takes precedence over the file and the buffer range, and this
     * class never closes it.
     */
    private InputStream m_InputStream;

    /**
     * With neither a stream nor a file, the content is read from the buffer range.
     */
    public dtLob()
    {
    }

    /**
     * Constructor.
     */
    public dtLob(InputStream is, int size) throws dbexcpException
    {
        m_InputStream = is;
        setPrecision(size);
        // The size is kept as the precision, and a new empty bufferRange is attached.
        setBufferRange(new bufferRange());

    }

    public dtLob(Object ob, int size) throws dbexcpException
    {
        // Any argument that is not a File is cast to InputStream; other types throw
        // ClassCastException.
        if (ob instanceof File)
        {
            m_File = (File)ob;
        }
        else
        {
            m_InputStream = (InputStream)ob;
        }
        setPrecision(size);
        setBufferRange(new bufferRange());
    }

    /**
     * Get the InputStream for the BLOB data.
     */
    public InputStream getInputStream() throws dbexcpException
    {
        InputStream is = null;
        if (m_InputStream != null)
        {
            is = m_InputStream;
        }
        else if (m_File != null)
        {
            try
            {
                is = new FileInputStream(m_File);
            }
            catch (FileNotFoundException e)
            {
                throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, e.toString());
            }
        }
        else
        {
            // The false flag matches getLobAccess passing isDataFitInPage(), which is false on
            // this path.
            if (!isDataFitInPage())
            {
                is = (new lobAccess(getBufferRange(), false)).getInputStream();
            }
            else
            {
                is = super.getInputStream();
            }
        }
        return is;
    }

    /**
     * Returns the value as an InputStream.
     *
     * @return InputStream or null
     */
    public Object getValue() throws dbexcpException
    {
        if (isNull())
        {
            return null;
        }
        else
        {
            return getInputStream();
        }
    }

    public byte[] getBytes() throws dbexcpException
    {
        if (isNull())
        {
            return null;
        }
        else
        {
            // Reads the whole content into memory in 2048-byte chunks; running out of memory is
            // reported as a too-large error.
            InputStream in = getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            int len, readLen = 0;
            try
            {
                while( (len = in.read(buf)) != -1)
                {
                    out.write(buf, 0, len);
                    readLen += len;
                }
            }
            catch (OutOfMemoryError e)
            {
                throw new dbexcpException(dbexcpException.dbexcpLobTooLargeForConversion);
            }
            catch (IOException e)
            {
                throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, e.toString());
            }
            finally
            {
                // Only streams opened by getInputStream (file or buffer) are closed; a close
                // failure is ignored.
                if (m_InputStream == null)
                {
                    try { in.close(); } catch (IOException ex) { }
                }
            }
            return out.toByteArray();
        }
    }

    // Return display size of 0.
    public int getDisplaySize()
    {
        return 0;
    }

    /**
     * Returns null when conversion fails instead of throwing.
     */
    public String toString()
    {
        try
        {
            return convertToString();
        }
        catch (dbexcpException ex)
        {
            return null;
        }
    }

    /**
     * Method to return the String representation of the dtLob's underlying
     * readers or inputstreams
     */
    public String convertToString() throws dbexcpException
    {
        StringWriter sw = new StringWriter();
        Reader fr = null;
        try {
            // The bytes are decoded as UTF-8 whatever their source.
            fr = new BufferedReader(new InputStreamReader(getInputStream(),
                                                          "UTF8"));
        } catch (UnsupportedEncodingException exc) {
            throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[] {
                                      "UTF8"});
        }

        int bytesread = 0;
        char[] buffer = new char[1024];

        try
        {
            while ((bytesread = fr.read(buffer)) != -1)
            {
                sw.write(buffer, 0, bytesread);
                bytesread += bytesread;
            }

            // for the situation where the data is stored as BIN
            // data and should be extracted as a String
            if (getSQLType() == sqlDataTypeConstants.SQLClob)
            {
                bufferRange localRange = new bufferRange(sw.toString().
                    getBytes("UTF8"));
                return localRange.convertToString();
            }
            else
            {
                return sw.toString();
            }
        }
        catch (OutOfMemoryError e)
        {
            throw new dbexcpException(dbexcpException.dbexcpLobTooLargeForConversion);
        }
        catch (IOException e)
        {
            throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, e.toString());
        }
        finally
        {
            if (m_InputStream == null)
            {
                try { fr.close(); } catch (IOException ex) { }
            }
        }

    }

    /**
     * getBaseType : Returns the base type for this datatype
     */
    public int getBaseType()
    {
        return DT_BASE_LOB;
    }

    /**
     * getLobAccess : Get the lobAccess for this dtLob
     */
    public lobAccess getLobAccess() throws dbexcpException
    {
        lobAccess la = null;
        // A null value still gets a lobAccess, marked null, so callers never receive null.
        if (!isNull())
        {
            la = new lobAccess(getBufferRange(), isDataFitInPage());
        }
        else
        {
            la = new lobAccess();
            la.setNullBufferRange();
        }
        return la;
    }

    /**
     overrides the method in dtBase
     */
    public void setPrecision(int precision)
    {
        super.setPrecision(precision);
    }

    /**
     * getNullBufferRange : Get the NULL buffer range
     */
    private bufferRange getNullBufferRange()
    {
        return bufferRange.getNullBufferRange();
    }

}
