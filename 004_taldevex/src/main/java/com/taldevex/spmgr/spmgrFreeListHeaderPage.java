package com.taldevex.spmgr;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;

/**
 * Class spmgrFreeListHeaderPage <br>
 *
 */
public class spmgrFreeListHeaderPage extends dpageDataPage {
    //==============================
    // InstanceMember-variables
    //=============================

    private int m_NextUnallocatedPageId;

    /**
     * Holds the next unallocated page id as one int, just after the skipped block.
     */
    private bufferRange m_range;

    private static final int flhpage_block_size = 4;

    private bufferInputStream bis;

    private bufferOutputStream bos;

    //=============================
    // Methods
    //=============================

    /**
     * ctor
     */
    spmgrFreeListHeaderPage(int pageId) throws dbexcpException {
        // Taken from the overriding getUsableRange, so it already starts four bytes in; it is
        // reused for every read and write.
        super(pageId);
        m_range = getUsableRange();

        initialize(getPageId(), getPageId());
    }

    /**
     * When the next unallocated page is requested, it checks whether the
     * page number limit of the current file has been reached.  If so, a
     * new file is added to the fileId map.  If the file id limit has been
     * reached as well, an exception is thrown.
     * @return m_nextUnallocatedPageId the next unallocated page
     * @exception dbexcpException if operation fails to complete
     */
    int incrementNextUnallocatedPageId() throws dbexcpException {
        prepareForModify();

        // At a file's page limit the id jumps to a new file; with no file id left, 90004 is thrown
        // and the id stays as it was.
        if (fileIdMap.checkForMaxPageNumber(m_NextUnallocatedPageId)) {
            if (fileIdMap.checkForMaxFileId(m_NextUnallocatedPageId)) {
                throw new dbexcpException(dbexcpException.dbexcpMaxDBSizeReached);
            } else {
                m_NextUnallocatedPageId =
                        fileIdMapManager.getFileIdMapManager().addNewFileToPageSize(m_NextUnallocatedPageId);
            }
        }

        // Runs after any file switch; a stored 100 becomes 101, and 101 is returned.
        m_NextUnallocatedPageId++;
        return m_NextUnallocatedPageId;
    }

    /**
     * Does not call prepareForModify; redoAllocatedPageId prepares the page before calling this.
     */
    public void setUnallocatedPageId(int nextUnallocatedPageId) {
        m_NextUnallocatedPageId = nextUnallocatedPageId;
    }

    /**
     * Action 0 loads the id, 1 stores it, 2 resets it to the default; other actions reach only the
     * superclass.
     */
    public void synchronizeDataBlock(int action) throws dbexcpException {
        super.synchronizeDataBlock(action);
        switch (action) {
            case cacheConstants.cacheSyncRead:
                if (bis == null) {
                    bis = new bufferInputStream(m_range);
                } else {
                    bis.init(m_range);
                }
                m_NextUnallocatedPageId = bis.getInt();
                break;
            case cacheConstants.cacheSyncNew:
                m_NextUnallocatedPageId = getDefaultSCBPageId();
                break;
            case cacheConstants.cacheSyncWrite:
                if (bos == null) {
                    bos = new bufferOutputStream(m_range);
                } else {
                    bos.init(m_range);
                }
                bos.putInt(m_NextUnallocatedPageId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns a String representation of this object.
     * @return the <code>String</code> representation.
     */
    public String toString() {
        return "\tPage id: " + getPageId() + ", Next Unallocated Page Id: " + m_NextUnallocatedPageId;
    }

    protected bufferRange getUsableRange() throws dbexcpException {
        bufferRange range = super.getUsableRange();
        range.seekRelative(flhpage_block_size);
        return range;
    }
}
