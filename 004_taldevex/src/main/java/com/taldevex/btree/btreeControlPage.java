/*
 * Keeps a btree index's control statistics on a data page: the tree level, the total and leaf page
 * counts, per-column selectivity factors, per-column types and a locale. The page's usable range
 * is handed to an extended header object that holds these values as fields, and every accessor
 * here delegates to it. The fields reach the page bytes only through synchronizeDataBlock, which
 * runs the base page step before the header step. The package-level incrementers adjust counts
 * relative to their current values, while the setters overwrite them.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;

import java.util.Locale;

/**
 * Control page of a btree index, holding level, page counts, selectivity
 * factors, column types and locale.
 */
public class btreeControlPage extends dpageDataPage {
    private btreeControlPageHdrX m_ControlPageHeader = null;

    /**
     * @param pageId The pageId of this page.
     * @exception dbexcpException
     */
    public btreeControlPage(int pageId)
        throws dbexcpException {
        super(pageId);
        // The header covers only the range the base page reports as usable, not the whole page.
        bufferRange usableRange = super.getUsableRange();

        m_ControlPageHeader = new btreeControlPageHdrX(usableRange);
    }

    public void initialize()
        throws dbexcpException {
        m_ControlPageHeader.initialize();
    }

    public bufferRange getHeaderRange() {
        return null;
    }

    public void redoInitialize()
        throws dbexcpException {
        // Marks the page for modification before the header is reset, the same order btreeCreate
        // uses before calling initialize.
        prepareForModify();

        initialize();
    }

    public void synchronizeDataBlock(int selector)
        throws dbexcpException {
        super.synchronizeDataBlock(selector);

        m_ControlPageHeader.synchronizeDataBlock(selector);
    }

    public int getIndexLevel() {
        return m_ControlPageHeader.getIndexlevel();
    }

    public int getPages() {
        return m_ControlPageHeader.getPages();
    }

    public int getLeafPages() {
        return m_ControlPageHeader.getLeafPages();
    }

    public int[] getSFList() {
        return m_ControlPageHeader.getSFList();
    }

    public int getSFSize() {
        return m_ControlPageHeader.getSFSize();
    }

    public void setSF(int sf, int col) {
        m_ControlPageHeader.setSF(sf, col);
    }

    public void setType(int type, int col) {
        m_ControlPageHeader.setType(type, col);
    }

    public void setLocale(Locale locale) {
        m_ControlPageHeader.setLocale(locale);
    }

    public Locale getLocale() {
        return m_ControlPageHeader.getLocale();
    }

    public int[] getTypeList() {
        return m_ControlPageHeader.getTypeList();
    }

    public void setSFColCount(int colCount) {
        m_ControlPageHeader.setSFColCount(colCount);
    }

    public void setTypeColCount(int colCount) {
        m_ControlPageHeader.setTypeColCount(colCount);
    }


    public String toString() {
        return "\n\tBtree CONTROL PAGE: PageId=" + getPageId() + "\n\t\t" +
                m_ControlPageHeader;
    }

    void incUpdSF(int col, int sf) {
        m_ControlPageHeader.incUpdSF(col, sf);
    }

    void incUpdPageCount(int page, int leafPage) {
        // Adds deltas rather than setting totals: from 0 and 0, the call with (1, 1) in
        // btreeCreate leaves one page, which is also a leaf page, and negative deltas subtract.
        m_ControlPageHeader.putPages(m_ControlPageHeader.getPages() + page);
        m_ControlPageHeader.putLeafPages(m_ControlPageHeader.getLeafPages() +
                                         leafPage);
    }

    void incIndexLevel() {
        m_ControlPageHeader.putIndexlevel(m_ControlPageHeader.getIndexlevel() +
                                          1);
    }

    /**
     * Overwrites the total outright, unlike incUpdPageCount.
     */
    void setPage(int count) {
        m_ControlPageHeader.putPages(count);
    }

    void setLeafPage(int count) {
        m_ControlPageHeader.putLeafPages(count);
    }

    void setIndexlevel(int count) {
        m_ControlPageHeader.putIndexlevel(count);
    }

}
