package com.taldevex.btree;

import com.taldevex.backup.BackupHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.DefContextManager;
import com.taldevex.dpage.DataPage;
import com.taldevex.file.PageAddress;
import com.taldevex.restore.TableRestoreTask;
import com.taldevex.restore.restoreTables;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.syscat.SysColumnDef;
import com.taldevex.syscat.SysTableRef;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation for task to be used to restore
 * to restore btrees
 *
 */
public class BtreeRestorer extends TableRestoreTask {

    /**
     * Construct a new BtreeRestorer to restore
     * the btree specified
     *
     */
    public BtreeRestorer(
        BackupHeader header,
        String schema,
        String table,
        InputStream is,
        restoreTables rtables)
    {
        super(header, schema, table, is, rtables);
    }

    /**
     * Restore the btree pages
     *
     * @return int - page id of the root page of the
     * the btree index returned here.
     *
     * @exception dbexcpException - exception thrown
     */
    protected int getPageCount() throws dbexcpException {

        // The table page size read from the backup is used as the page number of the root page.
        int numBtreePages = super.getTablePageSize();

        SpaceManager sMgr =
            sessionManager.getCurrentDatabase().
                getSpaceManager();

        // Get the root page first
        BtreePageUpdate rootPage =
            (BtreePageUpdate) sMgr.fetchPage(BackupHeader.btreeSpec, numBtreePages, false);

        DataPage sourcePage = new DataPage(rootPage.getPageId(), true);
        BTreeLoader loader = new BTreeLoader(rootPage);

        try {
            // restore the the root page.
            restorePages(sourcePage.readNextPageNo());

            // copy the data from the source page to the destination page.
            copyPageData(sourcePage, rootPage);

            DataPage previousPage = rootPage;


            while (true) {

                // Read the position so which we can load next page..
                int destPageNo =
                    sourcePage.readNextPageNo();

                // Check if this is a self ref page;
                // and if yes then no more pages to restore
                if (destPageNo ==
                    PageAddress.resolve(sourcePage.getPageId())) {
                    loader.finish();
                    return rootPage.getPageId();
                }

                // allocate the next page after the previous one
                BtreePage destinationPage =
                    (BtreePage)sMgr.allocateAfter(
                        previousPage,
                        BackupHeader.treeSpec);

                copyPageData(sourcePage, destinationPage);

                loader.linkPage(destinationPage);
                previousPage = destinationPage;

            } // while
        } catch (IOException ex) {
            String[] args = new String[1];
            args[0] =
                "Error reading btree pages for table " +
                    super.getTableName() +
                    " with IOException: " + ex.getMessage();
            throw new dbexcpException(75000, args);
        } finally {
            // The root page and loader are released on every exit, including the normal return.
            rootPage.release();
            loader.release();
        }
    }

    /**
     * Replace the table's btree with the one rooted at the given page
     *
     * @exception dbexcpException - exception thrown
     */
    protected void restorePages(int destPageNo) throws dbexcpException {
        // look up the catalog column holding the btree id
        SysColumnDef column =
            PasswordHasher.findColumn(super.getTableId(),
                super.getTableName());
        // truncate the btree
        BTreeCreator btreeCreator= new BTreeCreator(column.getScale());
        btreeCreator.truncate();
        // Update the scale to the new destination page address.
        column.setScale(destPageNo);
        // update the column
        column.update();
        //update the flags for the table.
        SysTableRef table1 = PasswordHasher.findTableRef(column.getTableId());
        table1.setFlags(destPageNo);
        table1.update();
        // The cached definition is evicted so the next lookup reads the updated catalog.
        DefContextManager.getCurrent().removeById(column.getTableId(), column.getPosition());
    }

}
