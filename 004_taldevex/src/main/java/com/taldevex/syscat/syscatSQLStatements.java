package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * syscatSQLStatements acts as a data mapper for
 * each server-side row of the SQL statements system catalog.
 * <p>
 * <strong>Key Fields</strong>:<pre>
 * m_trid
 * m_statementType
 * </pre>
 * <strong>Descriptive Fields</strong>: <pre>
 * m_type
 * m_SQLText
 * </pre>
 * <p><p>
 */
public class syscatSQLStatements extends syscatCatalog
{
    /**
     * Both columns are keys, so the data buffer holds only type and SQLText.
     */
    private bufferRange m_range;
    int m_trid;
    int m_statementType;
    String m_type;
    String m_SQLText;

    // Structural Constants: these appear in every derived class.
    /**
     * KEYS is the number
     * of fields (columns) used in the user-specified
     * keys.
     */
    public final int KEYS = 2;
    /**
     * FIELDS is the number
     * of declared fields (columns).
     */
    public final int FIELDS = 4;
    // Meta Constants
    public final int trid_POS = 0;
    public final int statementType_POS = 1;
    public final int type_POS = 2;
    public final int SQLText_POS = 3;

    /**
     * Constructs a syscatSQLStatements data mapper for method calls.
     */
    public syscatSQLStatements()
    {
        super();
    }

    /**
     * Constructs a syscatSQLStatements holding the values of a complete table row.
     */
    public syscatSQLStatements(
        int trid,
        int statementType,
        String type,
        String SQLText)
    {
        super();
        m_trid = trid;
        m_statementType = statementType;
        m_type = type;
        m_SQLText = SQLText;
    }

    /**
     * Returns the parent catalog's internal page ID.
     */
    public int getInternalPageId() throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(25);
    }

    public final int getTrid()
    {
        return m_trid;
    }
    public final void putTrid(int i)
    {
        m_trid = i;
    }
    public final int getStatementType()
    {
        return m_statementType;
    }
    public final void putStatementType(int i)
    {
        m_statementType = i;
    }
    public final String getType()
    {
        return m_type;
    }
    public final void putType(String s)
    {
        m_type = s;
    }
    public final String getSQLText()
    {
        return m_SQLText;
    }
    public final void putSQLText(String s)
    {
        m_SQLText = s;
    }

    /**
     * Full key in _POS order: trid, then statementType.
     */
    public final btreeKey constructKey() throws dbexcpException
    {
        btreeKey key = new btreeKey();
        key.addIntElement(m_trid);
        key.addIntElement(m_statementType);
        return key;
    }

    /**
     * 1 gives trid alone, and 2 or more gives trid and statementType. A count of zero or less
     * returns the full key.
     */
    public final btreeKey constructKey(int keyCount) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        if (keyCount <= 0)
             return this.constructKey();
        int currKey = 0;
        // Turns the count into the index of the last key column to include.
        --keyCount;

        currKey = trid_POS;
        key.addIntElement(m_trid);
        if (keyCount == currKey)
             return key;

        currKey = statementType_POS;
        key.addIntElement(m_statementType);
        if (keyCount == currKey)
             return key;

        // Reached only when keyCount exceeds KEYS, so the full key is returned.
        return key;
    }

    /**
     * Serializes type, then SQLText, each as a length-prefixed buffer. The order must match
     * extractDataFromBuffer.
     */
    public final bufferRange constructData() throws dbexcpException
    {

        byte[] tmpbuffer_ = null;
        String type_Str = null;
        String SQLText_Str = null;
        // Starts at zero because every stored column here is variable-length.
        int array_size_ = 0;
        int alloc_size_ = 0;

        // no field in constant
        //////////// type Allocation
        // Get the actual string.
        try
        {
            type_Str = new String(this.getType().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        // Each string needs its encoded length plus its length prefix. For example, a 5-byte type
        // adds 5 plus the prefix size.
        alloc_size_ = new bufferRange(type_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// type Allocation
        //////////// SQLText Allocation
        // Get the actual string.
        try
        {
            SQLText_Str = new String(this.getSQLText().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        alloc_size_ = new bufferRange(SQLText_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// SQLText Allocation
        tmpbuffer_ = new byte[array_size_];
        bufferRange range = new bufferRange(tmpbuffer_);
        bufferOutputStream ostrm = new bufferOutputStream(range);
        String $xxtype = type_Str;
        if ($xxtype == null)
            $xxtype = "";
        bufferRange rangetype =
            new bufferRange($xxtype);
        ostrm.putBufferWithLength(rangetype);
        String $xxSQLText = SQLText_Str;
        if ($xxSQLText == null)
            $xxSQLText = "";
        bufferRange rangeSQLText =
            new bufferRange($xxSQLText);
        ostrm.putBufferWithLength(rangeSQLText);

        return range;
    }

    /**
     * Reads type and then SQLText, mirroring constructData. trid and statementType come from the
     * key instead.
     */
    public final void extractDataFromBuffer(bufferRange dataRange)
        throws dbexcpException
    {
        bufferInputStream istrm = new bufferInputStream(dataRange);
        this.putType(istrm.getBufferWithLength().convertToString());
        this.putSQLText(istrm.getBufferWithLength().convertToString());

    }

    /**
     * Indexes follow the order constructKey adds them.
     */
    public final void extractKeyFlds(btreeKey key) throws dbexcpException
    {

        this.putTrid(key.getIntElement(0));
        this.putStatementType(key.getIntElement(1));
    }

    /**
     * Values follow the _POS order: trid, statementType, type, SQLText.
     */
    public collxnVector genValueVector()
    {
        collxnVector cvec = new collxnVector();
        cvec.addElement(Integer.toString(m_trid));
        cvec.addElement(Integer.toString(m_statementType));
        cvec.addElement(m_type);
        cvec.addElement(m_SQLText);
        return cvec;
    }

    public String genCSVString() throws dbexcpException
    {
        return syscatStatic.genCSVString(this.genValueVector());
    } // end of genCSVString()

} // end of syscatSQLStatements.java
