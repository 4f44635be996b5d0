/*
 * Maps one row of the schemata catalog between its fields and its stored form. The key is
 * schemaName followed by ownerId. The data buffer holds schemaId, the creation date and three
 * strings (sqlPath, countryCode, languageCode). constructData sizes a byte array first and then
 * writes the fields into it. extractDataFromBuffer and extractKeyFlds read the data and key back
 * in the same orders. genValueVector and genCSVString render all seven columns as text.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtDateTime;

import java.io.UnsupportedEncodingException;

/**
 * syscatSchemata acts as a data mapper for
 * each server-side row of the schemata system catalog.
 * <p>
 * <strong>Key Fields</strong>:<pre>
 * m_schemaName
 * m_ownerId
 * </pre>
 * <strong>Descriptive Fields</strong>: <pre>
 * m_schemaId
 * m_creation
 * m_sqlPath
 * m_countryCode
 * m_languageCode
 * </pre>
 * <p><p>
 */
public class syscatSchemata extends syscatCatalog
{
    private bufferRange m_range;
    /**
     * schemaName and ownerId form the key; schemaId is stored in the data buffer, not the key.
     */
    String m_schemaName;
    int m_ownerId;
    int m_schemaId;
    dtDateTime m_creation;
    String m_sqlPath;
    String m_countryCode;
    String m_languageCode;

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
    public final int FIELDS = 7;
    // Meta Constants
    public final int schemaName_POS = 0;
    /**
     * Positions follow declaration order from schemaName_POS at 0 to languageCode_POS at 6. The
     * first two also set the order in which constructKey(int) appends key elements.
     */
    public final int ownerId_POS = 1;
    public final int schemaId_POS = 2;
    public final int creation_POS = 3;
    public final int sqlPath_POS = 4;
    public final int countryCode_POS = 5;
    public final int languageCode_POS = 6;

    /**
     * Constructs a syscatSchemata data mapper for method calls.
     */
    public syscatSchemata()
    {
        super();
    }

    /**
     * Constructs a syscatSchemata holding the values of a complete table row.
     */
    public syscatSchemata(
        String schemaName,
        int ownerId,
        int schemaId,
        dtDateTime creation,
        String sqlPath,
        String countryCode,
        String languageCode)
    {
        // Stores each argument as given; constructData later dereferences the date and the three
        // strings, so they need values before serialization.
        super();
        m_schemaName = schemaName;
        m_ownerId = ownerId;
        m_schemaId = schemaId;
        m_creation = creation;
        m_sqlPath = sqlPath;
        m_countryCode = countryCode;
        m_languageCode = languageCode;
    }

    /**
     * Returns the parent catalog's internal page ID.
     */
    public int getInternalPageId() throws dbexcpException
    {
        // Delegates to the header-page helper with the fixed argument 1; the result does not
        // depend on this row's fields.
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(1);
    }

    public final String getSchemaName()
    {
        return m_schemaName;
    }
    public final void putSchemaName(String s)
    {
        m_schemaName = s;
    }
    public final int getOwnerId()
    {
        return m_ownerId;
    }
    public final void putOwnerId(int i)
    {
        m_ownerId = i;
    }
    public final int getSchemaId()
    {
        return m_schemaId;
    }
    public final void putSchemaId(int i)
    {
        m_schemaId = i;
    }
    public final dtDateTime getCreation()
    {
        return m_creation;
    }
    public final void putCreation(dtDateTime dt)
    {
        m_creation = dt;
    }
    public final String getSqlPath()
    {
        return m_sqlPath;
    }
    public final void putSqlPath(String s)
    {
        m_sqlPath = s;
    }
    public final String getCountryCode()
    {
        return m_countryCode;
    }
    public final void putCountryCode(String s)
    {
        m_countryCode = s;
    }
    public final String getLanguageCode()
    {
        return m_languageCode;
    }
    public final void putLanguageCode(String s)
    {
        m_languageCode = s;
    }

    /**
     * The key starts with a string and then an int, the reverse of the int-first key in the
     * routines mapper. extractKeyFlds reads element 0 as a string and element 1 as an int to
     * match.
     */
    public final btreeKey constructKey() throws dbexcpException
    {
        btreeKey key = new btreeKey();
        key.addStringElement(m_schemaName);
        key.addIntElement(m_ownerId);
        return key;
    }

    /**
     * Returns the first keyCount key columns. For example, keyCount 1 becomes 0 and matches right
     * after schemaName is added. A count of zero or less, or above 2, yields the full key.
     */
    public final btreeKey constructKey(int keyCount) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        if (keyCount <= 0)
             return this.constructKey();
        int currKey = 0;
        --keyCount;

        currKey = schemaName_POS;
        key.addStringElement(m_schemaName);
        if (keyCount == currKey)
             return key;

        currKey = ownerId_POS;
        key.addIntElement(m_ownerId);
        if (keyCount == currKey)
             return key;

        return key;
    }

    /**
     * Starts from the 4 bytes of schemaId. Each variable field then adds its byte length plus its
     * length prefix, and the array is allocated at exactly that total before writing.
     */
    public final bufferRange constructData() throws dbexcpException
    {

        byte[] tmpbuffer_ = null;
        String sqlPath_Str = null;
        String countryCode_Str = null;
        String languageCode_Str = null;
        // Fixed-size field: schemaId (one int).
        int array_size_ = 4;
        int alloc_size_ = 0;

        //////////// creation Allocation
        alloc_size_ = getCreation().getBufferRange().getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// creation Allocation
        //////////// sqlPath Allocation
        // Get the actual string.
        try
        {
            // getSqlPath() is dereferenced directly, so sqlPath must be set. An
            // UnsupportedEncodingException is rethrown as dbexcpException with the argument
            // "UTF8".
            sqlPath_Str = new String(this.getSqlPath().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        // The size is the string's byte length plus its length prefix. For example, a 4-byte
        // path adds 4 plus the prefix size.
        alloc_size_ = new bufferRange(sqlPath_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// sqlPath Allocation
        //////////// countryCode Allocation
        // Get the actual string.
        try
        {
            // Same sizing as sqlPath. For example, a two-character ASCII code adds 2 plus the
            // prefix for length 2.
            countryCode_Str = new String(this.getCountryCode().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        alloc_size_ = new bufferRange(countryCode_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// countryCode Allocation
        //////////// languageCode Allocation
        // Get the actual string.
        try
        {
            languageCode_Str = new String(this.getLanguageCode().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        alloc_size_ = new bufferRange(languageCode_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// languageCode Allocation
        tmpbuffer_ = new byte[array_size_];
        bufferRange range = new bufferRange(tmpbuffer_);
        bufferOutputStream ostrm = new bufferOutputStream(range);
        /* schemaId */
        ostrm.putInt(getSchemaId());
        // Cannot be null
        dtDateTime $xxcreation = getCreation();
        bufferRange rangecreation =
            $xxcreation.getBufferRange();
        ostrm.putBufferWithLength(rangecreation);
        String $xxsqlPath = sqlPath_Str;
        if ($xxsqlPath == null)
            $xxsqlPath = "";
        bufferRange rangesqlPath =
            new bufferRange($xxsqlPath);
        ostrm.putBufferWithLength(rangesqlPath);
        String $xxcountryCode = countryCode_Str;
        if ($xxcountryCode == null)
            $xxcountryCode = "";
        bufferRange rangecountryCode =
            new bufferRange($xxcountryCode);
        ostrm.putBufferWithLength(rangecountryCode);
        String $xxlanguageCode = languageCode_Str;
        if ($xxlanguageCode == null)
            $xxlanguageCode = "";
        bufferRange rangelanguageCode =
            new bufferRange($xxlanguageCode);
        ostrm.putBufferWithLength(rangelanguageCode);

        return range;
    }

    /**
     * Reads only the descriptive fields. schemaName and ownerId are not in this buffer and come
     * from extractKeyFlds.
     */
    public final void extractDataFromBuffer(bufferRange dataRange)
        throws dbexcpException
    {
        bufferInputStream istrm = new bufferInputStream(dataRange);
        this.putSchemaId(istrm.getInt());
        // A new dtDateTime is filled from the next length-prefixed range, so the object previously
        // held in m_creation is replaced, not changed.
        dtDateTime $xxcreation = new dtDateTime();
        $xxcreation.setBufferRange(istrm.getBufferWithLength());
        this.putCreation($xxcreation);
        this.putSqlPath(istrm.getBufferWithLength().convertToString());
        this.putCountryCode(istrm.getBufferWithLength().convertToString());
        this.putLanguageCode(istrm.getBufferWithLength().convertToString());

    }

    public final void extractKeyFlds(btreeKey key) throws dbexcpException
    {

        this.putSchemaName(key.getStringElement(0));
        this.putOwnerId(key.getIntElement(1));
    }

    /**
     * Produces seven strings in _POS order. The creation date is converted with toString, so
     * m_creation must be set; the three string fields are added as they are.
     */
    public collxnVector genValueVector()
    {
        collxnVector cvec = new collxnVector();
        cvec.addElement(m_schemaName);
        cvec.addElement(Integer.toString(m_ownerId));
        cvec.addElement(Integer.toString(m_schemaId));
        cvec.addElement(m_creation.toString());
        cvec.addElement(m_sqlPath);
        cvec.addElement(m_countryCode);
        cvec.addElement(m_languageCode);
        return cvec;
    }

    public String genCSVString() throws dbexcpException
    {
        // Passes the value vector to the shared CSV formatter, so the column order follows
        // genValueVector.
        return syscatStatic.genCSVString(this.genValueVector());
    } // end of genCSVString()

} // end of syscatSchemata.java
