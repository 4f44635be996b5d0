package com.taldevex.util;

import com.taldevex.btree.BTreeCreator;
import com.taldevex.btree.BtreeKey;
import com.taldevex.btree.KeyMatcher;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.SyscatHeaderPage;
import com.taldevex.syscat.SyscatPageFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

public class SyscatConverter
{

    /**
     * Takes the database name as argument.
     */
    public static void main(String[] args)
        throws Exception
    {
        if (args.length < 1)
        {
            System.out.println("Syntax: utilConvSyscatTo40 dbname");
            System.exit(1);
        }
        String dbName = args[0];
        String driver = "com.taldevex.jdbc.jdbcUniversalDriver";
        String jdbcUrl = new StringBuffer().append("jdbc:pointbase:").append(dbName).toString();
        Class.forName(driver);
        Connection conn = DriverManager.getConnection(jdbcUrl, "public", "public");
        System.out.println("Connected");
        conn.setAutoCommit(false);
        Statement st = conn.createStatement();
        st.execute("start transaction");

        migrateSyscat();
        // commit migration
        conn.commit();
    }

    public static void migrateSyscat()
        throws dbexcpException
    {
        // fetch the page id from the header page
        int pageId = ((SyscatHeaderPage)
            cacheManager.getCacheManager().getPage(3, new SyscatPageFactory())).getPageIdAt(16);
        // open the old catalog table
        KeyMatcher oldTable = new KeyMatcher(pageId);
        BTreeCreator newTableCreator = null;
        KeyMatcher newTable = null;
        // for each key, convert and insert into new table
        collxnIEnumerator iter = oldTable.openScan(null);
        while (iter.hasMoreElements())
        {
            BtreeKey oldKey = (BtreeKey) iter.nextElement();
            oldTable.insert(oldKey);
            // build the new key with reordered items
            BtreeKey newKey = new BtreeKey();
            newKey.setData(oldKey.getData());
            newKey.addItem(oldKey.getItem(0));
            newKey.addItem(oldKey.getItem(1));
            newKey.addItem(oldKey.getItem(4));
            newKey.addItem(oldKey.getItem(2));
            newKey.addItem(oldKey.getItem(3));
            // insert the new key
            if (newTableCreator == null)
            {
                newTableCreator = new BTreeCreator();
                newTableCreator.createEmpty();
                newTable = new KeyMatcher(newTableCreator.getId());
            }
            newTable.insertNew(newKey);
        }
        if (newTableCreator == null)
            return;
        // copy the new keys back into the old table
        collxnIEnumerator it = newTable.openScan(null);
        while (it.hasMoreElements())
        {
            BtreeKey key = (BtreeKey) it.nextElement();
            oldTable.insertNew(key);
        }
        newTableCreator.truncate();
    }
}
