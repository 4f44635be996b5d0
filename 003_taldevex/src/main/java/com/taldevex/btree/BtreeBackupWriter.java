/*
 * Writes a backup of one B-tree table to the output stream: the backup header first, then the
 * table's first page, then every leaf page, then a trailing page image. The first page is found
 * from the table's storage id. Its next link gives the node where the walk starts. From there the
 * walk follows child 0 down to the leftmost leaf. It then writes each leaf along the next links
 * until a leaf's next link points back at the first page. Pages are pinned through the cache
 * manager and released in the finally block, and an IOException is rethrown as a dbexcpException.
 */
package com.taldevex.btree;

import com.taldevex.backup.BackupHeader;
import com.taldevex.backup.BackupTableWriter;
import com.taldevex.backup.backupTables;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDef;
import com.taldevex.file.PageAddress;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.io.OutputStream;

public class BtreeBackupWriter extends BackupTableWriter {

    public BtreeBackupWriter(BackupHeader header, 
            TableDef table, OutputStream stream, backupTables backupTables){
        super(header,table,stream,backupTables);
    }

    public void run() throws dbexcpException {
        cacheManager dbCacheManager = sessionManager.getCurrentDatabase();
        BtreePageUpdate allocationPage = null;
        BtreePage allocMapMark = null;
        BtreePage btreeLeaf = null;
        try {
            header.writeHeader(stream);    

            /*
             * Lock the table's first page and write it.
             */
            int allocationPageId = table.getStorageId();
            allocationPage = (BtreePageUpdate)dbCacheManager.getPage( 
                allocationPageId, BackupHeader.btreeSpec);
            allocationPage.lockPage(1);
            writeBytes(allocationPage.getData());
        
            /*
             * Start from the page linked as that page's next page.
             */
            int nodePageId = allocationPage.getNext();
            btreeLeaf = (BtreePage)dbCacheManager.getPage( 
                nodePageId, BackupHeader.treeSpec);

            /*
             * Descend through the first child until a leaf is reached.
             */
            while(!btreeLeaf.isLeaf()){
                BtreePage parent = btreeLeaf;
                // Child 0 keeps the descent on the leftmost path. The child is fetched before its
                // parent is unpinned.
                nodePageId = parent.getChildPage(0);
                btreeLeaf = (BtreePage)dbCacheManager.getPage(
                            nodePageId,BackupHeader.treeSpec);
                parent.unpin();
            }
            int pageId = btreeLeaf.getPageId();

            /*
             * Write the leaf chain until it links back to the first page.
             */
            while(true){
                btreeLeaf.lockPage(1);
                writeBytes(btreeLeaf.getData());
                allocMapMark = btreeLeaf;
                // The leaf chain ends when a leaf's next link equals the first page id. That final
                // leaf is written before the chain stops.
                if( allocMapMark.getNext() == allocationPageId){

                    /*
                     * Finish with a new page image for the first page's address.
                     */
                    CachePage allocMapMarker = 
                        new CachePage(PageAddress.pageAddressOf(
                        allocationPage.getPageId()),true);
                    writeBytes(allocMapMarker.getData());
                    
                    stream.flush();
                    break;
                }
                else{
                    pageId = allocMapMark.getNext();
                    btreeLeaf = (BtreePage)dbCacheManager.getPage( 
                        pageId, BackupHeader.treeSpec);
                    // The old leaf is unpinned only after the next one is fetched. Clearing
                    // allocMapMark stops the finally block from unpinning that leaf a second time.
                    allocMapMark.unpin();
                    allocMapMark = null;
                }
            }
        }
        catch(IOException e){
            String[] strings = { "Error writting table " + 
                table.getQualifiedName().getTableName().getStringValue() +
                " with IOException: " +  e.getMessage() };
            // Error 75000 carries the table name and the IO message. Other exceptions pass through
            // unchanged after the finally block runs.
            throw new dbexcpException(75000,strings);
        }
        finally{
            if(allocationPage!=null){
                allocationPage.unpin();
            }
            
            if(btreeLeaf!=null){
                btreeLeaf.unpin();
            }

            // After the break, allocMapMark and btreeLeaf are the same page, so that page is
            // unpinned only once.
            if(allocMapMark!=null && allocMapMark!=btreeLeaf){
                allocMapMark.unpin();
            }
        }
    }
}
