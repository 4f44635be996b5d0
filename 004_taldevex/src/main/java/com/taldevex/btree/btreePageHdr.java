/*
 * Keeps a btree page's header fields in memory and moves them to or from a seven-byte range of the
 * page buffer. The get and put pairs touch only the in-memory copy. synchronizeDataBlock loads the
 * fields from the range on a read, stores them on a write, and resets them to defaults on a new
 * page. The layout is the control page id as an int, then a byte holding five flag bits, then a
 * short key count (4 + 1 + 2 = 7 bytes).
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
* Page Header structure
*/
class btreePageHdr implements bufferIStructure, cacheConstants
{

  // Data layout

	private final int m_EndPageFlagPos    = 0;
	/**
	 * These are bit indices within the shared flag byte, passed to getBit and putBit; each flag
	 * must keep a distinct position or two flags would overwrite each other.
	 */
	private final int m_IncludeDataFlagPos= 1;
	private final int m_LeafPageFlagPos   = 2;
	private final int m_RootPageFlagPos   = 3;
	private final int m_TreeModFlagPos    = 4;

	// Data layout ends

	private static final int m_sizeofStruct = 7;

	/**
	 * This is the window that every read and write goes through; the fields below differ from it
	 * until synchronizeDataBlock copies them in either direction.
	 */
	private   bufferRange		m_range             = null;
	private   int 			m_controlPageId           = 0;
	private   boolean 		m_EndPageFlag		  = false;
	private   boolean 		m_IncludeDataFlag         = false;
       	private   boolean 		m_LeafPageFlag            = false;
	private   boolean 		m_RootPageFlag		= false;
	private   boolean 		m_TreeModFlag         = false;
	private   short  		m_NumberOfKeys        = 0;

	public btreePageHdr(byte dataBlock[], int offset) throws dbexcpException
	{
	        m_range = new bufferRange(dataBlock, offset, 
			m_sizeofStruct);
	}

	/**
	 * setLength is applied to the range returned by duplicate, not to the one passed in, so the
	 * header limits its own view to seven bytes.
	 */
	public btreePageHdr(bufferRange dataBlock) throws dbexcpException
	{
			m_range = dataBlock.duplicate();
			m_range.setLength(m_sizeofStruct);
	}

        public int getControlPageId(){ return m_controlPageId;}
        public void putControlPageId(int controlPageId){
                m_controlPageId = controlPageId;
        }

        public boolean getEndPageFlag(){ return m_EndPageFlag;}
        public void putEndPageFlag(boolean EndPageFlag){
                m_EndPageFlag = EndPageFlag;
        }


        public boolean getIncludeDataFlag(){ return m_IncludeDataFlag;}
        public void putIncludeDataFlag(boolean IncludeDataFlag){
                m_IncludeDataFlag = IncludeDataFlag;
        }

        public boolean getLeafPageFlag(){ return m_LeafPageFlag;}
        public void putLeafPageFlag(boolean LeafPageFlag){
                m_LeafPageFlag = LeafPageFlag;
        }

        public boolean getRootPageFlag(){ return m_RootPageFlag;}
        public void putRootPageFlag(boolean RootPageFlag){
                m_RootPageFlag = RootPageFlag;
        }

        public boolean getTreeModFlag(){ return m_TreeModFlag;}
        public void putTreeModFlag(boolean TreeModFlag){
                m_TreeModFlag = TreeModFlag;
        }

         public short getNumberOfKeys(){ return m_NumberOfKeys;}
         /**
          * The count is stored as a short, so it can hold at most 32767 keys.
          */
         public void putNumberOfKeys(short NumberOfKeys){
                m_NumberOfKeys = NumberOfKeys;
        }

        // Data layout
        public static int sizeOf(){ return m_sizeofStruct;}

	/**
	 * The defaults leave IncludeDataFlag true and every other flag false; only the in-memory
	 * fields change here.
	 */
	public void initialize() throws dbexcpException
	{
	       m_controlPageId = 0;
	       m_EndPageFlag = false;
	       m_IncludeDataFlag = true;
	       m_LeafPageFlag = false;
	       m_RootPageFlag = false;
	       m_TreeModFlag = false;
	       m_NumberOfKeys = 0;
	}

	public String toString()
	{
		String str = "btreePageHdr(";

		str += "controlPageId=" + m_controlPageId;
		str += ", EndPageFlag=" + m_EndPageFlag;
		str += ", IncludeDataFlag=" + m_IncludeDataFlag;
		str += ", LeafPageFlag=" + m_LeafPageFlag;
		str += ", RootPageFlag=" + m_RootPageFlag;
		str += ", TreeModFlag=" + m_TreeModFlag;
		str += ", NumberOfKeys=" + m_NumberOfKeys;

        	return str + ")";
    	}

	public void synchronizeDataBlock(int action) throws dbexcpException
	{
	        bufferInputStream is;
	        bufferOutputStream os;
	        switch (action)
	        {
	            // read
	            case cacheSyncRead:
	                is = new bufferInputStream(m_range);
			m_controlPageId = is.getInt();
			m_EndPageFlag    = is.getBit(m_EndPageFlagPos);
                        m_IncludeDataFlag  = is.getBit(m_IncludeDataFlagPos);
			m_LeafPageFlag    = is.getBit(m_LeafPageFlagPos);
			m_RootPageFlag    = is.getBit(m_RootPageFlagPos);
			m_TreeModFlag  = is.getBit(m_TreeModFlagPos);
			// skipByte moves past the byte the five bits share, so the short is read from the last
			// two bytes; the write branch must keep the same order.
			is.skipByte();
			m_NumberOfKeys  = is.getShort();
	            break;

	            // write
	            case cacheSyncWrite:
		    	os = new bufferOutputStream(m_range);
			os.putInt(m_controlPageId);
			os.putBit(m_EndPageFlagPos, m_EndPageFlag);
			os.putBit(m_IncludeDataFlagPos, m_IncludeDataFlag);
			os.putBit(m_LeafPageFlagPos,m_LeafPageFlag);
			os.putBit(m_RootPageFlagPos,m_RootPageFlag);
			os.putBit(m_TreeModFlagPos,m_TreeModFlag);
			os.skipByte();
			os.putShort(m_NumberOfKeys);
	            break;

	            // initialize
	            case cacheSyncNew:
	                // A new page only gets its defaults in memory; the range holds them after a
	                // later write action.
	                initialize();
	            break;

	            // Any other action leaves both the fields and the range untouched.
	            default:
	                break;
	        }
    }
}
