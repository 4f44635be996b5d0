/*
 * Extends the control page header with per-column selectivity factors, per-column types and an
 * optional locale, kept as int arrays and a Locale field. Before a write, the arrays and the
 * locale are encoded into the two buffers the base header stores. After a read, those buffers are
 * decoded back into them. setSFColCount and setTypeColCount size the arrays, replacing an array
 * only when its length changes, and the per-column setters ignore columns beyond the current size.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

import java.util.Locale;

/**
 * Control page header extended with per-column selectivity factors, column
 * types and a locale.
 */
public class btreeControlPageHdrX extends btreeControlPageHdr {

    /**
     * Both arrays start with one zero column, so a header never sized or read reports one
     * selectivity factor and one type.
     */
    int[] m_SFArray = {0};
    int[] m_typeArray = {0};
    Locale m_Locale = null;

    public btreeControlPageHdrX(bufferRange pageRange)
        throws dbexcpException {
        super(pageRange);
    }

    /**
     * Only column 0 is zeroed and the array lengths are kept; the buffers are then rebuilt from
     * the current values before the counters are reset.
     */
    public void initialize()
        throws dbexcpException {
        setSF(0, 0);
        setType(0, 0);
        putSelFactAndTypeBr(constructBuf());
        putCountryAndLanguageBr(constructLocale());
        super.initialize();
    }

    public void synchronizeDataBlock(int direction)
        throws dbexcpException {
        switch (direction) {

            case cacheSyncRead: {
                // The base read must run first, since it fills the two buffers that are parsed
                // below.
                super.synchronizeDataBlock(direction);
                extractData(getSelFactAndTypeBr());
                extractLocale(getCountryAndLanguageBr());
            }
            break;

            case cacheSyncWrite: {
                // The buffers are rebuilt first so the base write stores the current arrays and
                // locale, not the ones from the last read.
                putSelFactAndTypeBr(constructBuf());
                putCountryAndLanguageBr(constructLocale());
                super.synchronizeDataBlock(direction);
            }
            break;

            case cacheSyncNew: {
                initialize();
            }
            break;

            default:
                break;
        }
    }

    public String toString() {

        String str = super.toString() + "( SF = ";

        for (int i = 0; i < m_SFArray.length; i++) {

            if (i > 0) {
                str += " , ";
            }

            str += Integer.toString(m_SFArray[i]);
        }

        str += "), ( Type = ";

        for (int i = 0; i < m_typeArray.length; i++) {
            if (i > 0) {
                str += " , ";
            }

            str += Integer.toString(m_typeArray[i]);
        }

        str += ") Locale: " + (m_Locale == null ? "null" : m_Locale.toString());

        return (str);
    }

    /**
     * Builds the selectivity factor buffer: a short column count followed by
     * one int per column.
     */
    public bufferRange constructBuf()
        throws dbexcpException {
        short colCount = (short) m_SFArray.length;
        // Two bytes of count plus four per factor: three columns need 2 + 12 = 14 bytes.
        byte[] buffer = new byte[2 + (4 * m_SFArray.length)];
        bufferRange logRange = new bufferRange(buffer);
        bufferOutputStream bos = new bufferOutputStream(logRange);
        bos.putShort(colCount);

        for (int i = 0; i < colCount; i++) {
            bos.putInt(m_SFArray[i]);
        }

        return (logRange);
    }

    /**
     * Builds the type and locale buffer: a short column count, one byte per
     * column type, then the language and country as a length-prefixed buffer.
     */
    public bufferRange constructLocale()
        throws dbexcpException {
        short colCount = (short) m_typeArray.length;
        // A null locale is stored as an empty name, which extractLocale skips when decoding.
        bufferRange nameBr = (m_Locale == null) ? new bufferRange() : new bufferRange(m_Locale.getLanguage() + m_Locale.getCountry());

        byte[] buffer = new byte[2 + (1 * (m_typeArray.length + nameBr.getVarLenStorageSize()))];
        bufferRange logRange = new bufferRange(buffer);
        bufferOutputStream bos = new bufferOutputStream(logRange);
        bos.putShort(colCount);

        for (int i = 0; i < colCount; i++) {
            // Each type is cast to a byte, so bits above the lowest eight are dropped.
            bos.putByte((byte) m_typeArray[i]);
        }

        bos.putBufferWithLength(nameBr);

        return (logRange);
    }

    public void extractData(bufferRange selFactBr)
        throws dbexcpException {
        short colCount = 1;
        bufferInputStream bis = new bufferInputStream(selFactBr);

        if (bis.getRemaining() > 0) {
            colCount = bis.getShort();
        }

        // When the count is unchanged, the existing array is reused and the loop overwrites each
        // slot.
        setSFColCount(colCount);

        for (short i = 0; i < colCount; i++) {
            m_SFArray[i] = bis.getInt();
        }

    }

    public void extractLocale(bufferRange langAndCountryBr)
        throws dbexcpException {
        short colCount = 1;
        bufferInputStream bis = new bufferInputStream(langAndCountryBr);

        if (bis.getRemaining() > 0) {
            colCount = bis.getShort();
        }

        setTypeColCount(colCount);

        for (short i = 0; i < colCount; i++) {
            m_typeArray[i] = bis.getByte();
        }

        // an empty name buffer means no locale was stored
        bufferRange nameBr = bis.getBufferWithLength();

        // An empty name leaves m_Locale as it was rather than setting it to null.
        if (nameBr.getLength() > 0) {
            String nameString = nameBr.convertToString();
            // Two characters for language, then two for country; a locale without a country
            // is stored as the language alone.
            m_Locale = (nameString.length() < 4) ? new Locale(nameString)
                : new Locale(nameString.substring(0, 2), nameString.substring(2, 4));
        }

    }

    public int getSFSize() {
        return m_SFArray.length;
    }

    /**
     * Returns a copy, so callers cannot alter the stored factors through it; getTypeList, by
     * contrast, hands out the live array.
     */
    public int[] getSFList() {
        int[] sfList = new int[m_SFArray.length];
        System.arraycopy(m_SFArray, 0, sfList, 0, m_SFArray.length);

        return (sfList);
    }

    /**
     * A column at or past the current count is ignored, so the count must be set first; a negative
     * column throws ArrayIndexOutOfBoundsException.
     */
    public void setSF(int selFact, int colNo) {
        if (colNo < m_SFArray.length) {
            m_SFArray[colNo] = selFact;
        }
    }

    public void setType(int type, int colNo) {
        if (colNo < m_typeArray.length) {
            m_typeArray[colNo] = type;
        }
    }

    public void setLocale(Locale locale) {
        m_Locale = locale;
    }

    public Locale getLocale() {
        return m_Locale;
    }

    public int[] getTypeList() {
        return m_typeArray;
    }

    public void setSFColCount(int colCount) {

        // A new array is all zeros, so changing the count discards every stored factor.
        if (m_SFArray.length != colCount) {
            m_SFArray = new int[colCount];
        }
    }

    public void setTypeColCount(int colCount) {

        if (m_typeArray.length != colCount) {
            m_typeArray = new int[colCount];
        }
    }

    /**
     * Adds inc to the given column and every later one: {5, 7, 9} with col 1 and inc 2 becomes {5,
     * 9, 11}.
     */
    void incUpdSF(int col, int inc) {

        for (int i = col; i < m_SFArray.length; i++) {
            m_SFArray[i] += inc;
        }
    }
}
