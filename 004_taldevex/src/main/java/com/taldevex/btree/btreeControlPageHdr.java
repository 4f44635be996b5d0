/*
 * Holds the fixed part of a btree control page header as in-memory fields: the index level and the
 * total and leaf page counts, plus two variable-length buffers stored after them.
 * synchronizeDataBlock moves these values between the fields and the page range. A read decodes
 * them, a write encodes them in the same order, and the new-page selector only zeroes the three
 * counters. Setters change only the fields, so a write sync is needed before changes reach the
 * page.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Header structure of a btree control page.
 */
class btreeControlPageHdr
    implements bufferIStructure, cacheConstants {
    // index level, pages and leaf pages as three ints
    private final static int m_sizeofStruct = 12;

    /**
     * Page bytes that reads and writes go through; each sync opens a new stream over this range.
     */
    private bufferRange m_range;

    /* structure */
    private int m_indexlevel;
    private int m_pages;
    private int m_leafPages;
    /**
     * Length-prefixed buffer stored after the three ints; it stays null until a read or a subclass
     * fills it.
     */
    private bufferRange m_countryAndLanguageBr;
    private bufferRange m_selFactAndTypeBr;

    public btreeControlPageHdr(byte[] bufPage, int offset)
        throws dbexcpException {
        m_range = new bufferRange(bufPage, offset, m_sizeofStruct);
    }

    public btreeControlPageHdr(bufferRange range)
        throws dbexcpException {
        m_range = range.duplicate();
    }

    public int getIndexlevel() {
        return m_indexlevel;
    }

    public void putIndexlevel(int indexlevel) {
        m_indexlevel = indexlevel;
    }

    public int getPages() {
        return m_pages;
    }

    public void putPages(int pages) {
        m_pages = pages;
    }

    public int getLeafPages() {
        return m_leafPages;
    }

    public void putLeafPages(int leafPages) {
        m_leafPages = leafPages;
    }

    public bufferRange getCountryAndLanguageBr() {
        return m_countryAndLanguageBr;
    }

    public void putCountryAndLanguageBr(bufferRange countryAndLanguageBr) {
        m_countryAndLanguageBr = countryAndLanguageBr;
    }

    public bufferRange getSelFactAndTypeBr() {
        return m_selFactAndTypeBr;
    }

    public void putSelFactAndTypeBr(bufferRange selFactAndTypeBr) {
        m_selFactAndTypeBr = selFactAndTypeBr;
    }

    static public int sizeOf() {
        return m_sizeofStruct;
    }


    /**
     * Zeroes only the three counters; the two buffers keep whatever they held.
     */
    public void initialize()
        throws dbexcpException {
        m_indexlevel = 0;
        m_pages = 0;
        m_leafPages = 0;
    }

    public String toString() {

        String str = "btreeControlPageHdr(";

        str += "indexlevel=" + m_indexlevel;
        str += ", pages=" + m_pages;
        str += ", leafPages=" + m_leafPages;
        str += ")";
        return (str);

    }

    /**
     * @param direction 0 reads the fields from the buffer, 1 writes them
     * to it, 2 initializes them.
     * @exception dbexcpException
     */
    public void synchronizeDataBlock(int direction)
        throws dbexcpException {
        // Read and write must walk the fields in the same order, three ints and then the two
        // length-prefixed buffers, or decoded values would land in the wrong fields.
        switch (direction) {

            case cacheSyncRead:
            {
                bufferInputStream bis = new bufferInputStream(m_range);

                m_indexlevel = bis.getInt();
                m_pages = bis.getInt();
                m_leafPages = bis.getInt();

                m_countryAndLanguageBr = bis.getBufferWithLength();

                m_selFactAndTypeBr = bis.getBufferWithLength();
            }
            break;

            case cacheSyncWrite:
            {
                bufferOutputStream bos = new bufferOutputStream(m_range);

                bos.putInt(m_indexlevel);
                bos.putInt(m_pages);
                bos.putInt(m_leafPages);
                bos.putBufferWithLength(m_countryAndLanguageBr);
                bos.putBufferWithLength(m_selFactAndTypeBr);
            }
            break;

            case cacheSyncNew:
            {
                initialize();
            }
            break;

            // Any other selector leaves both the fields and the page unchanged.
            default:
                break;
        }
    }
}
