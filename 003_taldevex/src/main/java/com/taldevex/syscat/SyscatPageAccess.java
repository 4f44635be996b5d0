/*
 * Gives static access to the catalog header page, fetched from the cache as page 3 with one shared
 * HeaderPageFactory as the key. Apart from getHeaderPage, each method takes the page, reads or
 * changes slots and releases it; the changing ones are synchronized so updates to the shared page
 * do not interleave.
 */
package com.taldevex.syscat;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sprel.SprelManager;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 * Static access to the values kept on the System Catalog header page.
 */
public class SyscatPageAccess {

  public static SyscatHeaderPage getHeaderPage() throws dbexcpException {
    // The caller gets the page and must call release when done, as the methods below do.
    return (SyscatHeaderPage) cacheManager.getCacheManager().getPage(3, pageKey);
  }

  public static int getHeaderValue(int pos) throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    int value = headerPage.getPageIdAt(pos);
    headerPage.release();
    return value;
  }

  public static synchronized int nextObjectId() throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    int result = headerPage.incrementNextId();
    // Force-written before the id is returned, so the raised counter is written out at once rather
    // than left to the cache.
    cacheManager.getCacheManager().forceWrite(headerPage);
    headerPage.release();

    return result;
  }

  public static synchronized void ensureBootstrapped() throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    int rootPageId = headerPage.getPageIdAt(29);
    // 0 means slot 29 was never filled, either at creation or because its lookup failed then.
    if (rootPageId == 0) {
      // slot 29 not set yet: fill it in within its own transaction
      transxnManager.getTxnManager().startTransaction();
      headerPage.markDirty();
      headerPage.refreshPageId(29);
      cacheManager.getCacheManager().forceWrite(headerPage);
      new transxnCommit().execute();
      headerPage.release();
      // SprelManager is marked initialized only on this path, after the commit.
      SprelManager.getInstance().setInitialized(true);
    } else {
      headerPage.release();
    }
  }

  public static synchronized void markSlots30And31() throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    // These mark the page dirty but force no write; the refreshed ids reach the page on disk when
    // the cache writes it.
    headerPage.markDirty();
    headerPage.refreshPageId(30);
    headerPage.refreshPageId(31);
    headerPage.release();
  }

  public static synchronized void markSlot32() throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    headerPage.markDirty();
    headerPage.refreshPageId(32);
    headerPage.release();
  }

  public static synchronized void markSlot33() throws dbexcpException {
    SyscatHeaderPage headerPage = getHeaderPage();
    headerPage.markDirty();
    headerPage.refreshPageId(33);
    headerPage.release();
  }

  static HeaderPageFactory pageKey = new HeaderPageFactory();
}
