/*
 * Holds the fixed header at the front of every page: page id, txn id, log file number and log
 * offset at 4 bytes each, then version and type at 1 byte each. The values live in fields, and
 * ensureCapacity copies them between those fields and the byte view. MODE_READ fills the fields
 * from the bytes, MODE_WRITE stores the fields into the bytes, and MODE_UPDATE_TYPE takes the type
 * from the page factory. The setters change only the fields, so a change reaches the page bytes
 * only after a MODE_WRITE, and stored bytes show up in the getters only after a MODE_READ.
 */
package com.taldevex.cache;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.Persistable;
import com.taldevex.buffer.ValueBuffer;
import com.taldevex.dbexcp.dbexcpException;

/**
*cacheCorePageHeader encodes the common elements of every page stored in the cache.
*After construction, the header must be filled by calling ensureCapacity(MODE_READ).
*The static method getHeaderSize() returns the size of the serialized class.
*
*
*/
class PageHeader implements Persistable, Cacheable 
{
    /**
     * Four ints and two bytes make 18 bytes, which must match the layout that ensureCapacity reads
     * and writes.
     */
    private final static int HEADER_SIZE = 4 * 4 + 2;
    private ValueBuffer buffer;
    private int pageId = 0;
    private int txnId = 0;
    private int lsnFile = 0;
    private int lsnOffset = 0;
    private byte version = 0;
    private byte type = 0;
    private cacheIPageFactory pageFactory = null;
    
    public PageHeader(byte[] bytes, int offset) throws dbexcpException 
    {
        // The view covers only the HEADER_SIZE bytes starting at offset within the page array.
        this.buffer = new ValueBuffer(bytes, offset, HEADER_SIZE);
    }
    
    public PageHeader(ValueBuffer b) throws dbexcpException 
    {
        // The range is cloned first, then trimmed to the header size, so only the leading 18 bytes
        // of b's range are covered.
        this.buffer = b.cloneRange();
        buffer.setLength(HEADER_SIZE);
    }
    
    public final int getPageId() 
    {
        return pageId;
    }
    
    public final void setPageId(int pageId) 
    {
        this.pageId = pageId;
    }
    
    public final int getTxnId() 
    {
        return txnId;
    }
    
    public final void setTxnId(int tid) 
    {
        txnId = tid;
    }
    
    public final byte getVersion() 
    {
        return version;
    }
    
    public final void setVersion(byte version) 
    {
        this.version = version;
    }
    
    public final byte getType() 
    {
        return type;
    }
    
    public void setType(byte type) 
    {
        this.type = type;
    }
    
    public int getLsnFile() 
    {
        return lsnFile;
    }
    
    public void setLsnFile(int lsnFile) 
    {
        this.lsnFile = lsnFile;
    }
    
    public int getLsnOffset() 
    {
        return lsnOffset;
    }
    
    public void setLsnOffset(int lsnOffset) 
    {
        this.lsnOffset = lsnOffset;
    }
    
    public static final int getHeaderSize() 
    {
        return HEADER_SIZE;
    }
    
    public void updateType() 
    {
        // Needs setPageFactory to have been called first; with a null factory this throws a
        // NullPointerException.
        type = (byte) pageFactory.getPageType();
    }
    
    public String toString() 
    {
        String result = "cacheCorePageHeader(";
        result += "pageId=" + pageId;
        result += ", txnId=" + txnId;
        result += ", version=" + version;
        result += ", type=" + type;
        result += ", lsn=" + lsnFile + ":" + lsnOffset;
        result += ")";
        
        return result;
    }
    
    public void setPageFactory(cacheIPageFactory f) 
    {
        // The factory is stored only here and used later by updateType in MODE_UPDATE_TYPE.
        pageFactory = f;
    }
    
    /**
    * Writes and reads cacheCorePageHeader.  The following modes are supported:
    *
    *D  mode              operation
    *D  ----------------- --------------------------------------------
    *D  MODE_READ         from buffer to class fields.
    *D  MODE_WRITE        from class fields to buffer.
    *D  MODE_UPDATE_TYPE  type taken from the page factory.
    *D
    *
    *D @see cacheCorePage
    */
    public void ensureCapacity(int mode) throws dbexcpException 
    {
        BufferReader   input;
        BufferWriter   output;
        
                switch (mode) 
                {
                    // The fields are read at byte offsets 0, 4, 8, 12, 16 and 17, the same order
                    // MODE_WRITE uses.
                    case MODE_READ:
                        input = new BufferReader(buffer);
                        pageId = input.readInt();
                        txnId = input.readInt();
                        lsnFile = input.readInt();
                        lsnOffset = input.readInt();
                        version = input.readByte();
                        type = input.readByte();
                        break;
                    // The write order must stay the same as MODE_READ's, or pages written now
                    // would decode into shifted fields.
                    case MODE_WRITE:
                        output = new BufferWriter(buffer);
                        output.writeInt(pageId);
                        output.writeInt(txnId);
                        output.writeInt(lsnFile);
                        output.writeInt(lsnOffset);
                        output.writeByte(version);
                        output.writeByte(type);
                        break;
                    // Only the in-memory type changes here; a MODE_WRITE is still needed to store
                    // it in the bytes.
                    case MODE_UPDATE_TYPE:
                        updateType();
                        break;
                    // no default
                }
        
    }
}
