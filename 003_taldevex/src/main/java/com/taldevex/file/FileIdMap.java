package com.taldevex.file;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.SysColumnRow;
import com.taldevex.syscat.SysFileMapRow;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilUpgrade;

/**
 * Maps the file ids of the current database to their columns, so that pages
 * can be assigned to the correct file.
 */
public class FileIdMap
{
    /**
     * File ids above this limit are kept in the map but never raise maxId.
     */
    private final int          maxIdLimit      = 32;
    private int                maxId;
    private int[]              fileIds         = null;
    /**
     * At most this many file ids can be registered; one more raises error 10029.
     */
    private static int         capacity        = 16;

    /**
     * if it is being recovered or not.
     */
    public boolean             recovering      = false;
    
    /**
     * Constructor for class FileIdMap.
     */
    public FileIdMap()
    {
        initSlots();
    }
    
    /**
     * FileIdMap belongs to the session manager current database.
     */
    public static FileIdMap getCurrent()
    {
        return sessionManager.getCurrentDatabase().getFileIdMapManager();
    }

    /**
     * Sets the maxId.
     */
    public final void setMaxId(int maxId)
    {
        // Slot 0 holds the maximum id, so persistLastId stores it as the entry for column 0.
        fileIds[0] = maxId;
        this.maxId = maxId;
    }

    /**
     * persist the entry of the first column
     */
    public final synchronized void persistLastId() throws dbexcpException
    {
        persistEntry(0, fileIds[0], 0);
    }
    
    /**
     * register a file id and persist it
     */
    public void releaseFileId(int listId) throws dbexcpException
    {
        // Registers the id as persistent; an id that is already present is left as is.
        registerFileId(listId, true);
    }

    /**
     * register a file id. It would tolerate the file id already registered. 
     */
    public final synchronized void registerFileId(int listId, boolean persistent) 
            throws dbexcpException
    {
        // File id 0 is never registered; indexOf always maps it to column 0.
        if (listId == 0)
        {
            return;
        }

        int column = indexOf(listId);

        if (column >= 0)
        {
            // already registered
            return;
        }

        // indexOf returned a negative value here, so a free slot is always looked for.
        if (column != 0)
        {
            // otherwise find a spot to record it
            column = findFreeSlot();
        }

        // if we couldn't find a place
        if (column < 0)
        {
            // its an error, no room!
            String[] args =
            {
                Integer.toString(listId), Integer.toString(capacity)
            };
            // Arguments are the rejected file id and the slot capacity.
            throw new dbexcpException(10029, args);
        }
        else
        {
            // if persistent
            if (persistent)
            {
                // persist it
                persistEntry(column, listId, 0);
            }

            // register for optimized access
            fileIds[column] = listId;

            // compute the maximum registered file id
            if (listId > maxId && listId <= maxIdLimit)
            {
                maxId = listId;
            }
        }
    }

    // map a file and page id into a page id
    public int toPageId(int fileId, int fileOrdinal)
    {
        // compute the column
        int column = indexOf(fileId);

        // formulate id
        return new PageLocation(column, 0).getPageId(fileOrdinal);
    }

    /**
     * This returns the file id from column number.
     */
    public final int getFileId(int column)
    {
        try
        {
            // if it is being recovered and the file ids are not loaded yet
            if (recovering && fileIds[column] == 0)
            {
                // load them at this point
                loadFileIds();
            }
        }
        catch (dbexcpException e)
        {
            // A load failure during recovery is printed and passed on to the caller.
            System.out.println(" Exception during recovery " + e);
            throw new IllegalStateException(" Exception during recovery " + e, e);
        }

        // return file id at column
        return fileIds[column];
    }

    /**
     * Gets the maxId.
     */
    public final int getMaxId()
    {
        return maxId;
    }

    public final boolean isRecovering()
    {
        return recovering;
    }

    /**
     * Sets the recovering.
     */
    public final void setRecovering(boolean recovering)
    {
        this.recovering = recovering;
    }

    public synchronized void loadFileIds() throws dbexcpException
    {
        // get the list
        collxnIEnumerator e = new SysFileMapRow().fetchAll(0).elements();

        // collect it into the map
        while (e.hasMoreElements())
        {
            // get current entry
            SysFileMapRow row = (SysFileMapRow) e.nextElement();

            // register it
            int fileId = row.getFileId();
            // Catalog rows are written straight into their recorded columns, overwriting whatever
            // the slot held.
            fileIds[row.getColumn()] = fileId;

            // compute the maximum used id
            if (fileId > maxId && fileId <= maxIdLimit)
            {
                maxId = fileId;
            }
        }
    }

    // list all known page ids
    public collxnIEnumerator listPageIds() throws dbexcpException
    {
        // collect all the page ids
        collxnVector list = new collxnVector();

        // get the list
        collxnIEnumerator e = new SysFileMapRow().fetchAll(0).elements();

        // collect it into the map
        while (e.hasMoreElements())
        {
            // get current entry
            SysFileMapRow row = (SysFileMapRow) e.nextElement();

            // get column
            int column = row.getColumn();

            // determine physically how many pages
            int phyPages = row.getPageCount();
            // The loop includes phyPages itself, so a row with a page count of 2 yields three
            // locations, 0 to 2.
            for (int index = 0; index <= phyPages; index++)
            {
                // compute page id
                list.addElement(new PageLocation(column, index));
            }
        }

        return list.elements();
    }

    // create the table file
    public void initialize(String tablePath) throws dbexcpException
    {
        // we are manually defining a table
        utilUpgrade manual = new utilUpgrade(tablePath);

        // start the manual definition
        manual.start();

        // create a catalog row for the definition
        SysColumnRow tableDef = new SysColumnRow();

        // define the system table id
        tableDef.setTableId(26);

        // name the column
        tableDef.setColumnName("MAXFILEID");

        // map id column
        tableDef.setColumnId(2);

        // type of maximum id
        tableDef.setDataType(2);

        // define 4-byte integer for max id
        tableDef.setLength(4);

        // define precision
        tableDef.setPrecision(10);

        // define scale
        tableDef.setScale(0);

        // nullable flag
        tableDef.setNullable((byte) 1);

        // default value
        tableDef.setDefaultValue("0");

        // store the definition
        tableDef.insert();

        // end the definition
        manual.end();
    }

    private synchronized int indexOf(int fileId)
    {
        // scan through first
        if (fileId == 0)
        {
            return 0;
        }

        // Only the first matching slot is returned; duplicates are prevented by registerFileId
        // checking this first.
        for (int i = 0; i < capacity; i++)
        {
            if (fileIds[i] == fileId)
            {
                return i;
            }
        }

        return -1;
    }

    private synchronized int findFreeSlot()
    {
        for (int i = 0; i < capacity; i++)
        {
            if (fileIds[i] == 0)
            {
                return i;
            }
        }

        return -1;
    }

    private synchronized void persistEntry(int column, int fileId, int pagesCnt) 
            throws dbexcpException
    {
        // create a row
        SysFileMapRow row = new SysFileMapRow();

        // set it up
        row.setColumn(column);
        row.setFileId(fileId);
        row.setPageCount(pagesCnt);

        // insert it
        sessionManager.getSessionManager();
        // The insert runs as a top action of the current transaction so the map entry is kept
        // apart from the caller's work.
        transxnBase top = sessionManager.getCurrentSession().getTransaction();

        top.setTopAction();

        row.insert();

        top.endTopAction();
    }

    private synchronized void removeEntry(int column, int fileId, int pageNo) 
            throws dbexcpException
    {
        // create a row
        SysFileMapRow row = new SysFileMapRow();

        // set it up
        row.setColumn(column);
        row.setFileId(fileId);
        row.setPageCount(pageNo);

        // update it
        row.update();
    }

    /**
     * get nextpageid in the chain
     */
    public final synchronized int nextPageId(int pageId) throws dbexcpException
    {
        // discover its file and page id
        PageLocation locator = new PageLocation(pageId);

        // get file id
        int column = locator.getColumn();

        // get its file id
        int fileId = getFileId(column);

        // compute the next page
        int nextPage = locator.getPageNumber() + 1;

        // record the new page count
        removeEntry(column, fileId, nextPage);

        // compute the new page id
        return (new PageLocation(column, nextPage)).getPageId(0);
    }

    // init
    private void initSlots()
    {
        // get new mapping
        fileIds = new int[capacity];

        // erase mapping
        for (int i = 0; i < capacity; i++)
        {
            // Slots start at 0, which marks them free for findFreeSlot.
            fileIds[i] = 0;
        }
    }
}
