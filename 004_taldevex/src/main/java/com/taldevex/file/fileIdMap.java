package com.taldevex.file;

/**
 *  This class supports the naming of a file. It translates a fileId as seen by the 
 *  cache into a fileName as seen by the file system. The database supports multiple
 *  page sizes. Each page size has a pageSizeId which is used to construct the fileName.
 */
public class fileIdMap{

    /**
     * Maximum number of pagesizes supported
     */
    static int MAX_PAGESIZES = 16;

    /**
     * Array to store the pageSize, index into this array
     * will give you the pageSizeId
     */
    private static int[] m_PageSizeTable = new int[MAX_PAGESIZES]; 

    /**
     * Current Index into the page table
     */
    private static int m_PageTableIndex = 0;
    
    /**
     * pageSizeId
     */
    private int m_PageSizeId;

    /**
     * Relative fileId
     */
    private int m_RelativeFileId;

    /**
     * pageSizeId in the bits above bit 6, relative fileId in the low 7 bits.
     */
     private int m_FileId;

    static {
        for(int i = 0; i < MAX_PAGESIZES; i++)
            m_PageSizeTable[0] = 0;
    }

    /**
     * This method receives m_PageSizeId and m_RelativeFileId to
     * build the fileId and initializes the m_FileId variable.
     */
     private void buildFileId()
     {            
        // fileId layout is pageSizeId << 7 plus the relative id, for example 2 and 5 give 261. The
        // relative id must stay in 0..127, or it spills into the pageSizeId bits.
        m_FileId = m_PageSizeId << 7;
        m_FileId += m_RelativeFileId;
     }

    /**
     * This method receives the m_FileId as input and extracts the
     * m_PageSizeId and m_RelativeFileId out of it.
     */
     private void decodeFileId()
     {
         // Inverse of buildFileId: 261 gives pageSizeId 2 and relative id 5.
         m_PageSizeId = m_FileId >> 7;
         m_RelativeFileId = m_FileId & 0x7F;
     }

    /**
     * Constructor which is used to find for fileId - called by the cache
     */
    public fileIdMap(int fileId){
        // The argument is a pageId; the fileId is taken from its bits above 19.
        m_FileId = findFileId(fileId);
        decodeFileId();
    }

    /**
     * Constructor that builds the fileId
     */
     fileIdMap(int pageSizeId, int relativeFileId){
        m_PageSizeId = pageSizeId;
        m_RelativeFileId = relativeFileId;
        buildFileId(); 
    }

    /**
     * This method returns a string to be used as the fileExtName.
     * For normal files, returns an empty string.
     * For group-files, returns $XXR (XX = pageSizeId, R = relative fileId if non-zero)
     */
    public final String getFileExtName(){
        // Page size id 0 gives no extension, whatever the relative id.
        if(m_PageSizeId == 0)    
            return "";
        String fileExtName = "";
        if(m_PageSizeId > 0) 
            fileExtName = "$" + Integer.toString(m_PageSizeId);
        // A zero relative id is left out, so pageSizeId 2 gives "$2", and with relative id 5
        // "$25".
        if(m_RelativeFileId > 0)
            fileExtName += Integer.toString(m_RelativeFileId);
        return fileExtName;
    }

    /**
     * This function returns the fileId used by the cache for only this
     * instance
     */
    public int getFileId(){
        return m_FileId;
    }

    /**
     * Static method that returns the fileId associated with the pageId
     */
    public static int getFileId(int pageId){
        return findFileId(pageId);
    }

    /**
     * This method extracts the fileId from the bits above bit 19 of the pageId.
     */
     private static int findFileId(int pageId){
        // A pageId carries the fileId above bit 19 and the page number in the low 20 bits, so one
        // file holds up to 0x100000 pages. With pageSizeIds below 16 the value fits a positive
        // int.
        return pageId >> 20;
    }

    // The fileId occupies the bits above bit 19 of a pageId
    private int buildPageZeroIdForPSGroup() {
        // For fileId 261 this is 261 << 20 = 273678336.
        return m_FileId << 20;
    }

    // Returns the pageId of the given page within this file
    public int constructPSGroupPageIdFor(int pageId)
    {
        // pageId here is the page number inside this file and must stay below 0x100000 to remain
        // in it.
        return this.buildPageZeroIdForPSGroup() + pageId;
    }

    // Return the pageId of page 0 given the a file
    // in the group-file.
    private int buildPageZeroId(int fileId)     {
        return fileId << 20;
    }

    /**
     * Returns the pageId of page 0 of the file holding pageId
     */
    public static int getPageZeroId(int pageId){
        return findFileId(pageId) << 20;
    }

    /**
     * Returns the pageId of page 0 of relative file 0 of the page-size group holding pageId:
     * the pageSizeId bits alone (above bit 26).
     */
    public static int getFileZeroPageZeroId(int pageId){
        // Clears the relative file id (bits 20-26) and the page number, keeping only the
        // pageSizeId.
        return (pageId >> 27) << 27;
    }

    /**
     * True when pageId is the last page a file can hold (its low 20 bits are all set)
     */
    public static boolean checkForMaxPageNumber(int pageId){
        return (pageId & 0xFFFFF) == 0xFFFFF;
    }

    /**
     * True when the relative fileId of pageId is the last one (0x7F)
     */
    public static boolean checkForMaxFileId(int pageId){
        return (findFileId(pageId) & 0x7F) == 0x7F;
    }

    /**
     * Returns pageSizeId
     */
    public final int getPageSizeId(){
        return m_PageSizeId;
    }

    /**
     * Returns relFileId
     */
    public int getRelativeFileId(){
        return m_RelativeFileId;
    }
}
