package com.taldevex.file;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatPageSizeMap;
import com.taldevex.util.utilUpgrade;

/**
 *  This class performs the canonical conversions for the normal files belonging to
 *  pages of pageSize PS to those belonging to group file equivalent
 */

public class fileIdMapManager{

    // Maximum number of pagesizes supported
    private static int MAX_PAGESIZES = 16;

    // Array to store the pageSize, index into this array
    // will give you the pageSizeId
    private static int[] m_PageSizeTable = null; 

    // Handle to the self
    private static fileIdMapManager m_CurrentFileIdMapManager = null;
    
    /** 
     * Flag to indicate that recovery is in progress.
     */
     public static boolean m_RecoveryInProgress = false;
        
    // Add default pageSize to catalog
    public final synchronized void addDefaultPageSizeToCatalog() throws dbexcpException{
        // The default page size always has pageSizeId 0.
        insertIntoCatalog(0, m_PageSizeTable[0]);
    }

    // This method adds the pageSize to the catalog
    public final synchronized void addPageSizeToCatalog(int pageSize) throws dbexcpException{
        int newPageSizeId = 0;
        // 0 is not stored, since 0 marks a free slot in the table.
        if(pageSize == 0)   return;
        if((newPageSizeId = getPageSizeId(pageSize)) >= 0)   return;
        // Reached only when the size is unknown (-1), so a free slot is looked up.
        if(newPageSizeId != 0)
            newPageSizeId = getFreeEntry();
        if(newPageSizeId < 0){
            // All 16 slots are in use. The message carries the size and the limit.
            String params[] = {
                Integer.toString(pageSize),
                Integer.toString(MAX_PAGESIZES)
            };
            throw new dbexcpException(
                            dbexcpException.dbexcpTooManyPageSizes,
                            params);
        }
        // The catalog row is written before the table entry, so a failed insert leaves the table
        // unchanged.
        insertIntoCatalog(newPageSizeId, pageSize);
        m_PageSizeTable[newPageSizeId] = pageSize;
    }

    /** This method initializes the page size table to size of pages
     *  stored in the system catalog
     */
    public synchronized void initialize() throws dbexcpException {
        syscatPageSizeMap pageSizeMap = new syscatPageSizeMap();
        collxnIEnumerator e = pageSizeMap.selectRowArray(0).elements();
        while(e.hasMoreElements()){
            syscatPageSizeMap rowPageSizeMap = (syscatPageSizeMap)e.nextElement();
            // Each catalog row fills its own slot, so its pageSizeId must be below MAX_PAGESIZES.
            // Slots without a row keep their value.
            m_PageSizeTable[rowPageSizeMap.getPageSizeId()] = rowPageSizeMap.getPageSize();
        }
    }

    /**
     * This method inserts the pageSizeId, pageSize info into the system
     * catalog
     */
    private synchronized void insertIntoCatalog(int pageSizeId, int pageSize)
    throws dbexcpException
    {
        syscatPageSizeMap pageSizeMap = new syscatPageSizeMap();
        pageSizeMap.putPageSizeId(pageSizeId);
        pageSizeMap.putPageSize(pageSize);
        pageSizeMap.insertRow(); 
    }
    /**
     *  Constructor for fileIdMapManager. Initializes the
     *  m_PageSizeTable for the current database.
     */
    public fileIdMapManager(){
        // The table is static, so every new instance resets the table that all instances share.
        m_PageSizeTable = new int[MAX_PAGESIZES];
        for(int i = 0; i < MAX_PAGESIZES; i++)
            m_PageSizeTable[i] = 0;
    }

    /**
     * Static method to get the fileIdManager for the current database.
     */
    public static fileIdMapManager getFileIdMapManager(){
        if(m_CurrentFileIdMapManager == null)
            m_CurrentFileIdMapManager = new fileIdMapManager();
        return m_CurrentFileIdMapManager;
    }

    /**
     *  This method returns the pageSize as a factor of 1024. For example,
     *  24K page returns 24.
     *  Recovery might require initialization of the pageinfo table
     */
    public final int getPageSizeInK(int pageSizeId) {
		//during recovery the entry may be missing, so
		//reload the table from the catalog
		try 
		{
			// The table is reloaded only during recovery and only for an empty slot. A failed
			// reload yields 0.
			if(m_RecoveryInProgress && m_PageSizeTable[pageSizeId] == 0) 
				initialize();
		}
		catch(dbexcpException de) {
			System.out.println(" Exception during recovery "+de);
			return 0;
		}
		return m_PageSizeTable[pageSizeId]; 
	}


    // This method returns the group pageId of pageId in the file of the given page size
    public int constructPSGroupPageIdFor(int pageSize, int pageId) { 
        // Page size 0 maps to id 0. The result is the pageId inside relative file 0 of that size's
        // group.
        int id = getPageSizeId(pageSize);
        return new fileIdMap(id, 0).constructPSGroupPageIdFor(pageId);
    }

    // This method is used to add the pageSize to the table
    public final void addDefaultPageSize(int pageSize){
        // Sets slot 0 in memory only; addDefaultPageSizeToCatalog writes it to the catalog.
        m_PageSizeTable[0] = pageSize; 
    }

    /**
     * This method return the pageSizeId given the pageSize. If
     * pageSizeId doesn't exist, it returns a negative number
     */
    private synchronized int getPageSizeId(int pageSize){
        // 0 stands for the default page size, because a 0 slot otherwise means free.
        if(pageSize == 0) return 0; 
        for(int i = 0; i < MAX_PAGESIZES; i++){
            if(m_PageSizeTable[i] == pageSize)
                return i;
        }
        return -1;
    }

    /**
     * This method returns the first free entry in the 
     * pageSize array. If no such index exists, then it returns
     * -1;
     */
    private synchronized int getFreeEntry(){
        for(int i = 0; i < MAX_PAGESIZES; i++){
            if(m_PageSizeTable[i] == 0)
                return i;
        }
        return -1;
    }

    /**
     *  This method sets the recovery flag
     */
    public final void setRecovery(boolean val){
        m_RecoveryInProgress = val;
    }

    /**
     *  This method returns the recovery flag
     */
    public final boolean getRecovery(){
        return m_RecoveryInProgress;
    }

    /**
     * Returns the largest page size (in K) in the page size table
     */
    public final synchronized int getMaxPageSize(){
        // An empty table gives 0.
        int max = 0;
        for(int i = 0; i < MAX_PAGESIZES; i++){
            if(m_PageSizeTable[i] > max)
                max = m_PageSizeTable[i];
        }
        return max;
    }

    /**
     * Adds the next relative file to the page-size group of the file holding pageId: records
     * it as the group's last file in the catalog and returns the pageId of its page 0.
     */
    public final synchronized int addNewFileToPageSize(int pageId) throws dbexcpException{
        fileIdMap current = new fileIdMap(pageId);
        int pageSizeId = current.getPageSizeId();
        // One past the file holding pageId, so the caller passes a page of the group's last file.
        // checkForMaxFileId tells when 0x7F is reached. For example, group 2, file 5 gives file 6
        // and returns 262 << 20 = 274726912.
        int newRelativeFileId = current.getRelativeFileId() + 1;
        syscatPageSizeMap pageSizeMap = new syscatPageSizeMap();
        pageSizeMap.putPageSizeId(pageSizeId);
        pageSizeMap.putPageSize(m_PageSizeTable[pageSizeId]);
        pageSizeMap.putMaxFileId(newRelativeFileId);
        // Updates the group's catalog row with its size and new last file id.
        pageSizeMap.updateRow();
        fileIdMap newFile = new fileIdMap(pageSizeId, newRelativeFileId);
        return newFile.constructPSGroupPageIdFor(0);
    }

    /**
     * Upgrades a database older than 4.1: its page size catalog gets the MAXFILEID column.
     */
    public void upgradeTo4_1(String dbName) throws dbexcpException{
        utilUpgrade upgrade = new utilUpgrade(dbName);
        // The column insert sits between start and end. If insertRow throws, end is not reached.
        upgrade.start();
        syscatColumns column = new syscatColumns();
        column.putTableId(26);
        column.putColumnName("MAXFILEID");
        column.putColumnId(2);
        column.putPosition(2);
        column.putColumnType(4);
        column.putColumnLength(10);
        column.putColumnScale(0);
        column.putNullType((byte)1);
        column.putDefValue("0");
        column.insertRow();
        upgrade.end();
    }

    /**
     * Forgets the page sizes of the database whose files are closed, but the default one, so
     * the next database opened reads its own from its catalog.
     */
    public final synchronized void close(){
        // Slot 0 is kept and the recovery flag is cleared.
        for(int i = 1; i < MAX_PAGESIZES; i++)
            m_PageSizeTable[i] = 0;
        m_RecoveryInProgress = false;
    }
}
