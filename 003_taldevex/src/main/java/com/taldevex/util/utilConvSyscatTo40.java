/*
 * Rewrites each key of one system catalog B-tree so that buffer element 4 moves ahead of elements
 * 2 and 3. main connects over JDBC to the database named by its single argument, turns off
 * auto-commit, starts a transaction, runs convSyscatTo40 and then commits. convSyscatTo40 reaches
 * the catalog through the cache manager, not through the connection. It moves the keys out into a
 * temporary B-tree, copies them back, and then drops the temporary tree.
 */
package com.taldevex.util;

import com.taldevex.btree.btreeCreate;
import com.taldevex.btree.btreeIndex;
import com.taldevex.btree.btreeKey;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.syscatHeaderPage;
import com.taldevex.syscat.syscatHeaderPageFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class utilConvSyscatTo40
{

    /**
     * Takes the database name as argument.
     */
    public static void main(String[] args)
        throws Exception
    {
        // Without a database name the tool prints its usage line and exits with status 1 before it
        // connects.
        if (args.length < 1)
        {
            System.out.println("Syntax: utilConvSyscatTo40 dbname");
            System.exit(1);
        }
        String dbName = args[0];
        String driver = "com.taldevex.jdbc.jdbcUniversalDriver";
        String jdbcUrl = new StringBuffer().append("jdbc:pointbase:").append(dbName).toString();
        // Loading the driver class by name registers it with DriverManager, so getConnection can
        // resolve the URL.
        Class.forName(driver);
        Connection conn = DriverManager.getConnection(jdbcUrl, "public", "public");
        System.out.println("Connected");
        conn.setAutoCommit(false);
        Statement st = conn.createStatement();
        st.execute("start transaction");

        // With auto-commit off, the catalog changes become durable only at the commit below, and
        // an exception thrown here skips that commit.
        convSyscatTo40();
        // commit migration
        conn.commit();
    }

    public static void convSyscatTo40()
        throws dbexcpException
    {
        // fetch the page id from the header page
        int pageId = ((syscatHeaderPage)
            cacheManager.getCacheManager().getPage(3, new syscatHeaderPageFactory())).getSystemCatalogInternalPageId(16);
        // open the old catalog table
        btreeIndex oldTable = new btreeIndex(pageId);
        btreeCreate newTableCreator = null;
        btreeIndex newTable = null;
        // for each key, convert and insert into new table
        collxnIEnumerator iter = oldTable.elements(null);
        while (iter.hasMoreElements())
        {
            btreeKey oldKey = (btreeKey) iter.nextElement();
            // Each key is removed from the old tree as it is read, and its rebuilt form goes only
            // to the temporary tree during this pass.
            oldTable.deleteKey(oldKey);
            // build the new key with reordered items
            btreeKey newKey = new btreeKey();
            // The data part is copied unchanged, and the buffer elements go in the order 0, 1, 4,
            // 2, 3.
            newKey.addData(oldKey.getData());
            newKey.addBufferElement(oldKey.getBufferElement(0));
            newKey.addBufferElement(oldKey.getBufferElement(1));
            newKey.addBufferElement(oldKey.getBufferElement(4));
            newKey.addBufferElement(oldKey.getBufferElement(2));
            newKey.addBufferElement(oldKey.getBufferElement(3));
            // insert the new key
            if (newTableCreator == null)
            {
                // The temporary tree is created at the first key, so an empty catalog creates no
                // tree.
                newTableCreator = new btreeCreate();
                newTableCreator.create();
                newTable = new btreeIndex(newTableCreator.getPageId());
            }
            newTable.insertKey(newKey);
        }
        // If no key was read, there is nothing to copy back or drop.
        if (newTableCreator == null)
            return;
        // copy the new keys back into the old table
        collxnIEnumerator it = newTable.elements(null);
        while (it.hasMoreElements())
        {
            btreeKey key = (btreeKey) it.nextElement();
            oldTable.insertKey(key);
        }
        newTableCreator.drop();
    }
}
