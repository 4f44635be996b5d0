/*
 * Holds the catalog header as 34 ints kept in the page buffer from offset 136: slot 0 is a counter
 * for new object ids and slots 1 to 33 hold page ids found by b-tree lookups. handleEvent moves
 * the array between memory and the buffer and fills it on creation, so pageIds is only current
 * after one of those events has run. SyscatPageAccess reaches this page through the cache as page
 * 3, reads slots with getPageIdAt and changes them with incrementNextId and refreshPageId.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeCursor;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

/**
 * The System Catalog Header Page.
 */
public class SyscatHeaderPage extends DataPage
    implements CatalogPage, Cacheable {

  /**
   * Slot 0 is the next-object-id counter; slots 1 to 33 are page ids, 0 where the lookup failed.
   */
  private int[] pageIds;
  private ByteStream buffer = super.allocateBuffer();
  private static final int HEADER_OFFSET = 136;

  public SyscatHeaderPage(int pageId)
      throws dbexcpException {
    super(pageId);
    // The slot ints are read and written from HEADER_OFFSET onward, past the part of the page the
    // superclass uses.
    this.buffer.setPosition(HEADER_OFFSET);
    pageIds = new int[34];
    super.setLinks(getPageId(),
        getPageId());
  }

  public void handleEvent(int event)
      throws dbexcpException {
    super.handleEvent(event);

    int idx;
    // Event 0 copies 34 ints from the buffer into pageIds, event 1 copies them back out, and event
    // 2 sets initial values; any other event is left to the superclass alone.
    switch (event) {
      case 0:
        // read the slots from the page buffer
        BufferReader reader = new BufferReader(this.buffer);
        for (idx = 0; idx < 34; ++idx) {
          pageIds[idx] = reader.readInt();
        }
        break;
      case 1:
        // write the slots into the page buffer
        BufferWriter writer = new BufferWriter(this.buffer);
        for (idx = 0; idx < 34; ++idx) {
          writer.writeInt(pageIds[idx]);
        }
        break;
      case 2:
        // fill in the initial values
        try {
          // The counter starts at 1000, so the first incrementNextId after creation returns 1001.
          pageIds[0] = 1000;
          for (idx = 1; idx < 34; ++idx) {
            // fetchPageId returns 0 when a lookup throws, so creation goes on with such slots at
            // 0, which ensureBootstrapped later reads as unset for slot 29.
            pageIds[idx] = fetchPageId(idx);
          }
        }
        catch (dbexcpException e) {
          System.out.println("dbexcpException when force writing System Catalog Header page on creation:" + e);
        }
        break;
      default:
        break;
    }
  }

  public String toString() {
    // Only some slots are labelled here; the others are not printed.
    return "\tPage id:" + this.getPageId() +
        "\n\tnext object id:" + pageIds[0] +
        "\n\tSys_Users page id:" + pageIds[7] +
        "\n\tSys_Schemata page id:" + pageIds[1] +
        "\n\tSys_Tables page id:" + pageIds[2] +
        "\n\tSys_TablePrivileges page id:" +
        pageIds[8] +
        "\n\tSys_TableStatistics page id:" +
        pageIds[23] +
        "\n\tSys_Indexes page id:" +
        pageIds[4] +
        "\n\tSys_IndexStatistics page id:" +
        pageIds[5] +
        "\n\tSys_IndexKeys page id:" +
        pageIds[6] +
        "\n\tSys_Columns page id:" +
        pageIds[3] +
        "\n\tSys_ColumnPrivileges page id:" +
        pageIds[13];
  }

  public static void printHeader(String[] args) {
    try {
      // Fetching page 3 and incrementing means running this raises the stored next id as a side
      // effect.
      HeaderPageFactory cacheKey = new HeaderPageFactory();
      SyscatHeaderPage headerPage = (SyscatHeaderPage)
          cacheManager.getCacheManager().getPage(3, cacheKey);
      headerPage.incrementNextId();
      System.out.println("System Catalog Header page after increment of next id values is: " +
          headerPage.toString());
    }
    catch (dbexcpException e) {
      System.err.println("dbexcpException raised in main of syscatHeaderPage.Raised:" + e);
    }
  }

  //***************** Start SyscatHeaderPage Specific Public Interface *********/

  /**
   * The Value stored at the given position.
   */
  public int getPageIdAt(int pos) {
    // pos must lie in 0 to 33; any other value throws ArrayIndexOutOfBoundsException. Reading does
    // not mark the page dirty.
    return pageIds[pos];
  }

  /**
   * Increment the next id by one and return the new value.
   */
  synchronized int incrementNextId() throws dbexcpException {
    // Marked dirty before the change so the cache writes the new counter; synchronized so callers
    // on this page object each get a distinct value.
    markDirty();
    pageIds[0]++;

    return pageIds[0];
  }

  /**
   * Need to be called by SyscatPageAccess to refresh a particular
   * page id.
   */
  void refreshPageId(int pos) throws dbexcpException {
    // Unlike incrementNextId this does not mark the page dirty; the callers in SyscatPageAccess
    // call markDirty first.
    pageIds[pos] = fetchPageId(pos);
  }

  protected ByteStream allocateBuffer()
      throws dbexcpException {
    ByteStream bytes = super.allocateBuffer();
    bytes.setOffset(HEADER_OFFSET);
    return bytes;
  }

  //***************** End SyscatHeaderPage Specific Public Interface *********/

  /**
   * Look up the page id for the given position; 0 if the lookup fails.
   */
  private int fetchPageId(int pos) throws dbexcpException {
    try {
      BtreeCursor manager = new BtreeCursor();
      // The cursor is placed on the catalog key for this slot, and the page id it lands on becomes
      // the slot value.
      manager.locate(PasswordHasher.getCatalogKey(pos), 0);

      return manager.getCurrentPageId();
    }
    catch (dbexcpException ignore) {
      return 0;
    }
  }
}
