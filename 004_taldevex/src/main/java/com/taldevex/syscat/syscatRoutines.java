/*
 * Maps one row of the routines catalog between its fields and its stored form. constructKey builds
 * a B-tree key from schemaId, routineName and routineId, in that order. constructData packs the
 * other eleven fields into a byte array sized in advance. extractKeyFlds and extractDataFromBuffer
 * read the key and the data back in the same orders, so the write and read sequences must be
 * changed together. genValueVector and genCSVString render all fourteen fields as text in _POS
 * order.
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
 * syscatRoutines acts as a data mapper for
 * each server-side row of the routines system catalog.
 * <p>
 * <strong>Key Fields</strong>:<pre>
 * m_schemaId
 * m_routineName
 * m_routineId
 * </pre>
 * <strong>Descriptive Fields</strong>: <pre>
 * m_routineType
 * m_language
 * m_specificSchemaId
 * m_specificName
 * m_isDeterministic
 * m_dataAccess
 * m_externalSchemaId
 * m_externalName
 * m_parameterStyle
 * m_returnType
 * m_routineCreation
 * </pre>
 * <p><p>
 */
public class syscatRoutines extends syscatCatalog
{
    private bufferRange m_range;
    /**
     * The first three fields (schemaId, routineName, routineId) make up the B-tree key and are
     * never written by constructData.
     */
    int m_schemaId;
    String m_routineName;
    int m_routineId;
    /**
     * The fields from here on are the descriptive fields; constructData and extractDataFromBuffer
     * store and read them in this declaration order.
     */
    int m_routineType;
    int m_language;
    int m_specificSchemaId;
    String m_specificName;
    byte m_isDeterministic;
    int m_dataAccess;
    int m_externalSchemaId;
    String m_externalName;
    int m_parameterStyle;
    int m_returnType;
    dtDateTime m_routineCreation;

    // Structural Constants: these appear in every derived class.
    /**
     * KEYS is the number
     * of fields (columns) used in the user-specified
     * keys.
     */
    public final int KEYS = 3;
    /**
     * FIELDS is the number
     * of declared fields (columns).
     */
    public final int FIELDS = 14;
    // Meta Constants
    public final int schemaId_POS = 0;
    /**
     * Positions number the columns in declaration order, from schemaId_POS at 0 to
     * routineCreation_POS at 13. They match the element order of genValueVector, and the first
     * three also set the order in which constructKey(int) appends key elements.
     */
    public final int routineName_POS = 1;
    public final int routineId_POS = 2;
    public final int routineType_POS = 3;
    public final int language_POS = 4;
    public final int specificSchemaId_POS = 5;
    public final int specificName_POS = 6;
    public final int isDeterministic_POS = 7;
    public final int dataAccess_POS = 8;
    public final int externalSchemaId_POS = 9;
    public final int externalName_POS = 10;
    public final int parameterStyle_POS = 11;
    public final int returnType_POS = 12;
    public final int routineCreation_POS = 13;

    /**
     * Constructs a syscatRoutines data mapper for method calls.
     */
    public syscatRoutines()
    {
        super();
    }

    /**
     * Constructs a syscatRoutines holding the values of a complete table row.
     */
    public syscatRoutines(
        int schemaId,
        String routineName,
        int routineId,
        int routineType,
        int language,
        int specificSchemaId,
        String specificName,
        byte isDeterministic,
        int dataAccess,
        int externalSchemaId,
        String externalName,
        int parameterStyle,
        int returnType,
        dtDateTime routineCreation)
    {
        // Stores each argument as given, with no checks, so a null name or date only fails later
        // when constructData dereferences it.
        super();
        m_schemaId = schemaId;
        m_routineName = routineName;
        m_routineId = routineId;
        m_routineType = routineType;
        m_language = language;
        m_specificSchemaId = specificSchemaId;
        m_specificName = specificName;
        m_isDeterministic = isDeterministic;
        m_dataAccess = dataAccess;
        m_externalSchemaId = externalSchemaId;
        m_externalName = externalName;
        m_parameterStyle = parameterStyle;
        m_returnType = returnType;
        m_routineCreation = routineCreation;
    }

    /**
     * Returns the parent catalog's internal page ID.
     */
    public int getInternalPageId() throws dbexcpException
    {
        // Delegates to the header-page helper with the fixed argument 14; the result does not
        // depend on any field of this row.
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId(14);
    }

    public final int getSchemaId()
    {
        return m_schemaId;
    }
    public final void putSchemaId(int i)
    {
        m_schemaId = i;
    }
    public final String getRoutineName()
    {
        return m_routineName;
    }
    public final void putRoutineName(String s)
    {
        m_routineName = s;
    }
    public final int getRoutineId()
    {
        return m_routineId;
    }
    public final void putRoutineId(int i)
    {
        m_routineId = i;
    }
    public final int getRoutineType()
    {
        return m_routineType;
    }
    public final void putRoutineType(int i)
    {
        m_routineType = i;
    }
    public final int getLanguage()
    {
        return m_language;
    }
    public final void putLanguage(int i)
    {
        m_language = i;
    }
    public final int getSpecificSchemaId()
    {
        return m_specificSchemaId;
    }
    public final void putSpecificSchemaId(int i)
    {
        m_specificSchemaId = i;
    }
    public final String getSpecificName()
    {
        return m_specificName;
    }
    public final void putSpecificName(String s)
    {
        m_specificName = s;
    }
    /**
     * Holds a byte flag; genValueVector renders 0 as FALSE and any other value as TRUE.
     */
    public final byte getIsDeterministic()
    {
        return m_isDeterministic;
    }
    public final void putIsDeterministic(byte b)
    {
        m_isDeterministic = b;
    }
    public final int getDataAccess()
    {
        return m_dataAccess;
    }
    public final void putDataAccess(int i)
    {
        m_dataAccess = i;
    }
    public final int getExternalSchemaId()
    {
        return m_externalSchemaId;
    }
    public final void putExternalSchemaId(int i)
    {
        m_externalSchemaId = i;
    }
    public final String getExternalName()
    {
        return m_externalName;
    }
    public final void putExternalName(String s)
    {
        m_externalName = s;
    }
    public final int getParameterStyle()
    {
        return m_parameterStyle;
    }
    public final void putParameterStyle(int i)
    {
        m_parameterStyle = i;
    }
    public final int getReturnType()
    {
        return m_returnType;
    }
    public final void putReturnType(int i)
    {
        m_returnType = i;
    }
    public final dtDateTime getRoutineCreation()
    {
        return m_routineCreation;
    }
    public final void putRoutineCreation(dtDateTime dt)
    {
        m_routineCreation = dt;
    }

    /**
     * Builds the full three-element key. extractKeyFlds reads elements 0, 1 and 2 with the same
     * int, string, int types, so the order and types here must stay in step with it.
     */
    public final btreeKey constructKey() throws dbexcpException
    {
        btreeKey key = new btreeKey();
        key.addIntElement(m_schemaId);
        key.addStringElement(m_routineName);
        key.addIntElement(m_routineId);
        return key;
    }

    /**
     * Builds a prefix of the key holding the first keyCount columns. For example, keyCount 2
     * becomes 1 after the decrement; schemaId is added (currKey 0, no match), then routineName
     * (currKey 1, match), so a two-element key is returned.
     */
    public final btreeKey constructKey(int keyCount) throws dbexcpException
    {
        btreeKey key = new btreeKey();
        // A count of zero or less means the whole key rather than an empty one.
        if (keyCount <= 0)
             return this.constructKey();
        int currKey = 0;
        // Turns the count into the _POS index of the last column to include, so it can be compared
        // with currKey after each append.
        --keyCount;

        currKey = schemaId_POS;
        key.addIntElement(m_schemaId);
        if (keyCount == currKey)
             return key;

        currKey = routineName_POS;
        key.addStringElement(m_routineName);
        if (keyCount == currKey)
             return key;

        currKey = routineId_POS;
        key.addIntElement(m_routineId);
        if (keyCount == currKey)
             return key;

        // Reached only when keyCount exceeds 3; every key column has already been added, so the
        // full key is returned.
        return key;
    }

    /**
     * Works in two passes. The first adds each variable field's encoded length and length prefix
     * to the 29 fixed bytes. The second writes into an array of exactly that size, so any field
     * added to the write sequence must also be counted in the first pass.
     */
    public final bufferRange constructData() throws dbexcpException
    {

        byte[] tmpbuffer_ = null;
        String specificName_Str = null;
        String externalName_Str = null;
        // Fixed-size fields: routineType + language + specificSchemaId +
        // isDeterministic + dataAccess + externalSchemaId +
        // parameterStyle + returnType (seven ints and one byte).
        int array_size_ = 29;
        int alloc_size_ = 0;

        //////////// specificName Allocation
        // Get the actual string.
        try
        {
            // Calls getSpecificName() directly, so the name must be set before this method runs.
            // An UnsupportedEncodingException is rethrown as dbexcpException with the argument
            // "UTF8".
            specificName_Str = new String(this.getSpecificName().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        // The size is the string's byte length plus the size of its length prefix. For example,
        // a 10-byte name adds 10 plus the prefix size.
        alloc_size_ = new bufferRange(specificName_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// specificName Allocation
        //////////// externalName Allocation
        // Get the actual string.
        try
        {
            externalName_Str = new String(this.getExternalName().getBytes("UTF8"), "UTF8");
        } catch (UnsupportedEncodingException uee)
        {
            throw new dbexcpException(
                dbexcpException.dbexcpUnsupportedEncodingException,
                new Object[] { "UTF8" });
        }

        alloc_size_ = new bufferRange(externalName_Str).getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// externalName Allocation
        //////////// creationDate Allocation
        alloc_size_ = getRoutineCreation().getBufferRange().getLength();
        alloc_size_ += bufferRange.sizeofVariableShort(alloc_size_);
        array_size_ += alloc_size_;
        //////////// creationDate Allocation
        tmpbuffer_ = new byte[array_size_];
        bufferRange range = new bufferRange(tmpbuffer_);
        bufferOutputStream ostrm = new bufferOutputStream(range);
        // Write order: three ints, the length-prefixed specific name, one byte, two ints, the
        // length-prefixed external name, two ints, then the length-prefixed date.
        ostrm.putInt(getRoutineType());
        ostrm.putInt(getLanguage());
        ostrm.putInt(getSpecificSchemaId());
        String specificName = specificName_Str;
        if (specificName == null)
            specificName = "";
        bufferRange rangespecificName =
            new bufferRange(specificName);
        ostrm.putBufferWithLength(rangespecificName);
        // The single-byte flag is the only fixed field that is not a four-byte int, which is why
        // the fixed size is 29 and not a multiple of 4.
        ostrm.putByte(getIsDeterministic());
        ostrm.putInt(getDataAccess());
        ostrm.putInt(getExternalSchemaId());
        String externalName = externalName_Str;
        if (externalName == null)
            externalName = "";
        bufferRange rangeexternalName =
            new bufferRange(externalName);
        ostrm.putBufferWithLength(rangeexternalName);
        ostrm.putInt(getParameterStyle());
        ostrm.putInt(getReturnType());
        // Cannot be null
        dtDateTime routineCreation = getRoutineCreation();
        bufferRange rangeroutineCreation =
            routineCreation.getBufferRange();
        ostrm.putBufferWithLength(rangeroutineCreation);

        // Returns the range over the whole array; the first pass sized it to match exactly what
        // was written.
        return range;
    }

    /**
     * Reads only the descriptive fields, in the order constructData wrote them. The three key
     * fields are not in this buffer and come from extractKeyFlds.
     */
    public final void extractDataFromBuffer(bufferRange dataRange)
        throws dbexcpException
    {
        bufferInputStream istrm = new bufferInputStream(dataRange);
        this.putRoutineType(istrm.getInt());
        this.putLanguage(istrm.getInt());
        this.putSpecificSchemaId(istrm.getInt());
        this.putSpecificName(istrm.getBufferWithLength().convertToString());
        this.putIsDeterministic(istrm.getByte());
        this.putDataAccess(istrm.getInt());
        this.putExternalSchemaId(istrm.getInt());
        this.putExternalName(istrm.getBufferWithLength().convertToString());
        this.putParameterStyle(istrm.getInt());
        this.putReturnType(istrm.getInt());
        // A fresh dtDateTime is filled for each call, so the object previously held in
        // m_routineCreation is replaced, not modified.
        dtDateTime routineCreation = new dtDateTime();
        routineCreation.setBufferRange(istrm.getBufferWithLength());
        this.putRoutineCreation(routineCreation);

    }

    /**
     * Reads key elements by index with the same types constructKey used: int at 0, string at 1,
     * int at 2.
     */
    public final void extractKeyFlds(btreeKey key) throws dbexcpException
    {

        this.putSchemaId(key.getIntElement(0));
        this.putRoutineName(key.getStringElement(1));
        this.putRoutineId(key.getIntElement(2));
    }

    /**
     * Produces fourteen strings in _POS order. Ints use Integer.toString, and string fields are
     * added as they are, which may include null.
     */
    public collxnVector genValueVector()
    {
        collxnVector cvec = new collxnVector();
        cvec.addElement(Integer.toString(m_schemaId));
        cvec.addElement(m_routineName);
        cvec.addElement(Integer.toString(m_routineId));
        cvec.addElement(Integer.toString(m_routineType));
        cvec.addElement(Integer.toString(m_language));
        cvec.addElement(Integer.toString(m_specificSchemaId));
        cvec.addElement(m_specificName);
        cvec.addElement(
            (m_isDeterministic == 0 ? "FALSE" : "TRUE"));
        cvec.addElement(Integer.toString(m_dataAccess));
        cvec.addElement(Integer.toString(m_externalSchemaId));
        cvec.addElement(m_externalName);
        cvec.addElement(Integer.toString(m_parameterStyle));
        cvec.addElement(Integer.toString(m_returnType));

        cvec.addElement(m_routineCreation.toString());

        return cvec;
    }

    /**
     * Hands the value vector to the shared CSV formatter, so the column order follows
     * genValueVector.
     */
    public String genCSVString() throws dbexcpException
    {
        return syscatStatic.genCSVString(this.genValueVector());
    } // end of genCSVString()

} // end of syscatRoutines.java
