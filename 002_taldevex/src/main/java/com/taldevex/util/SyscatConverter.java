/*
 * Rewrites the system catalog tree in place, reordering the columns of each tuple. runConversion
 * connects to the named database over JDBC with autocommit off, starts a transaction, runs
 * convertSyscatCatalog and then commits. convertSyscatCatalog opens the catalog tree at the page
 * number read with getInt(16) from page 3. It moves each tuple out, with its columns reordered,
 * into a tree held in temporary storage, then copies them all back and releases that storage.
 */
package com.taldevex.util;

import com.taldevex.btree.BTree;
import com.taldevex.btree.BTreeTuple;
import com.taldevex.btree.TempStorage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.syscat.CatalogPageFactory;
import com.taldevex.syscat.CatalogPage;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Convert between standard Syscat format to 4.0 format.<br> 
 */

public class SyscatConverter
{
    public static void runConversion(String[] argv) throws Exception
    {
	String          dbName, dd, dr, dd2, un, pwd, dburl;
	Connection      con;
	Statement       stmt;

	// With no database name, prints the usage line and exits with status 1.
	if (argv.length < 1) {
	    System.out.println("Syntax: utilConvSyscatTo40 dbname");
	    System.exit(1);
	}

	dbName  = argv[0];
	dd      = "com.taldevex.jdbc";
	dr      = ".jdbcUniversalDriver";
	dd2     = dd + dr;
	dburl   = "jdbc:pointbase:" + dbName;
	un      = "public";
	pwd     = "public";

	Class.forName(dd2);
	con = DriverManager.getConnection(dburl, un , pwd);

	System.out.println("Connected");
  
	// With autocommit off, the catalog rewrite is committed only by the commit at the end.
	con.setAutoCommit(false);
	stmt = con.createStatement();
	stmt.execute("start transaction");

	convertSyscatCatalog();

	con.commit();
 
    } // runConversion


    /**
     * convert catalog syscat.
     * to 4.0 syscat format.
     */
    public static void convertSyscatCatalog() 
	throws com.taldevex.dbexcp.dbexcpException
    {
	int sysCatPageSize =
	    ((CatalogPage)cacheManager.getCacheManager().getPage(
		3,
		new CatalogPageFactory())).getInt(16);

	BTree btree_10 = new BTree(sysCatPageSize);

	TempStorage temp_storage = null;
	BTree btree_40 = null;
	collxnIEnumerator iter = btree_10.getEnumerator(null);
	while(iter.hasMoreElements()) {
	    BTreeTuple tuple = (BTreeTuple)iter.nextElement();
	    btree_10.delete(tuple);

	    // Copy the tuple with its columns reordered.
	    BTreeTuple return_tuple = new BTreeTuple();
	    return_tuple.setId(tuple.getId());

	    // The new column order is old columns 0, 1, 4, 2, 3, so old column 4 becomes the third
	    // column.
	    return_tuple.addColumn(tuple.getColumn(0));
	    return_tuple.addColumn(tuple.getColumn(1));
	    return_tuple.addColumn(tuple.getColumn(4));
	    return_tuple.addColumn(tuple.getColumn(2));
	    return_tuple.addColumn(tuple.getColumn(3));

	    // Temporary storage is created on the first tuple only, so an empty catalog never
	    // allocates it and takes the early return below.
	    if (temp_storage == null) {
		// Create temporary storage.
		temp_storage = new TempStorage();
		temp_storage.create();
		btree_40 = new BTree(temp_storage.getPageNumber());
	    }
	    btree_40.insert(return_tuple);
	}

	if (temp_storage == null) {
	    return;
	}
	//
	// Now reinsert into the current page.
	//

	iter = btree_40.getEnumerator(null);
	// The reordered tuples go back into the original tree, so the catalog stays where it was
	// found.
	while(iter.hasMoreElements()) {
	    BTreeTuple tupleBTree_30 = (BTreeTuple)iter.nextElement();
	    btree_10.insert(tupleBTree_30);
	}

	// Released only after the copy-back, since btree_40 lives in this storage.
	temp_storage.release();
    } // convertSyscatCatalog()

} // class SyscatConverter

// end of file SyscatConverter.java
