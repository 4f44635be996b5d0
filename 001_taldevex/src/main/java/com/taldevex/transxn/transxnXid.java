package com.taldevex.transxn;

import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * transactionId with Format
 *
 * Format of XID:
 * format ID
 * global tran ID
 * branch qualifier
 */
public class transxnXid {

    private int formatId;
    private byte[] globalTransactionId;
    private byte[] branchQualifier;
    
    // maximum lengths of global tran ID and branch qualifer.
    private static int MAX_GTRID_LENGTH = 128;
    /**
     * The 128-byte limits are checked only in the validating constructor; readFields accepts any
     * length.
     */
    private static int MAX_BQUAL_LENGTH = 128;
    
    public transxnXid() {
    }
    
    /**
     * Constructor
     *
     * @param formatId
     * @param globalTransactionId
     * @param branchQualifier
     */
    public transxnXid(int formatId, byte[] globalTransactionId, 
                                    byte[] branchQualifier) throws dbexcpException 
    {
        this.formatId = formatId;
        
        if ((globalTransactionId == null) || (branchQualifier == null)) {
            dbexcpException e = new dbexcpException(dbexcpException.dbexcpXAER_NOTA, "null parameters given");
            throw e;
        }
        
        if ((globalTransactionId.length > MAX_GTRID_LENGTH) || 
            (branchQualifier.length > MAX_BQUAL_LENGTH)){
            dbexcpException e = new dbexcpException(dbexcpException.dbexcpXAER_NOTA);
            throw e;
        }
        
        // The arrays are defensively copied here, but the copy constructor and the getters share
        // them.
        this.globalTransactionId = new byte[globalTransactionId.length];
        System.arraycopy(globalTransactionId, 0, this.globalTransactionId,
                         0, this.globalTransactionId.length);
        this.branchQualifier = new byte[branchQualifier.length];
        System.arraycopy(branchQualifier, 0, this.branchQualifier, 
                         0, this.branchQualifier.length);
    }

    /**
     * Constructor
     *
     * @param xid to be cloned
     */
    public transxnXid(transxnXid xid)
    {
        this.formatId = xid.formatId;
        this.globalTransactionId = xid.globalTransactionId;
        this.branchQualifier = xid.branchQualifier;
    }
    
    /**
     * Get format id
     *
     * @return format id
     */
    public int getFormatId() 
    {
        return formatId;
    }

    /**
     * Get global transaction id
     *
     * @return global transaction id
     */
    public byte[] getGlobalTransactionId() 
    {
        return globalTransactionId;
    }

    /**
     * Get branch qualifier
     *
     * @return branch qualifier
     */
    public byte[] getBranchQualifier()
    {
        return branchQualifier;
    }

    /**
     * Check to see if obj is equal to this instance
     *
     * @param obj to check equality
     */
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof transxnXid) {
            transxnXid thatXid = (transxnXid)obj;
            return this.formatId == thatXid.getFormatId() &&
                bytesEqual(this.globalTransactionId, thatXid.getGlobalTransactionId()) &&
                bytesEqual(this.branchQualifier, thatXid.getBranchQualifier());
        }
        return false;
    }

    /**
     * Get hash code
     *
     * @return hash code
     */
    public int hashCode() {
        // The hash is the sum of the format id and every byte, so XIDs that are equal under equals
        // always get equal hashes.
        int hash = formatId;
        for (int i = 0; i < globalTransactionId.length; i++)
            hash += globalTransactionId[i];
        for (int i = 0; i < branchQualifier.length; i++)
            hash += branchQualifier[i];
        return hash;
    }
    
    /**
     * Gets xid from a byte array
     *
     * @param    bytes
     * exception dbexcpException
     */
    public void bytesToXid(byte[] bytes) throws dbexcpException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        DataInputStream dataIn = new DataInputStream(is);
        
        try {
            readFields(dataIn);
        } catch (IOException ie){
            throw new dbexcpException(dbexcpException.dbexcpIOException, new String[] {"XA", ie.getMessage()});
        }
    }
        
    /**
     * Gets byte array from xid
     *
     * @return   bytes
     * exception dbexcpException
     */
    public byte[] xidToBytes() throws dbexcpException {
        // 132 is only an initial capacity; the stream grows as needed.
        ByteArrayOutputStream os = new ByteArrayOutputStream(132);
        DataOutputStream dataOut = new DataOutputStream(os);
        
        try {
            writeFields(dataOut);
            dataOut.flush();
            dataOut.close();
        } catch (IOException ie){
            throw new dbexcpException(dbexcpException.dbexcpIOException, new String[] {"XA", ie.getMessage()});
        }
        
        return os.toByteArray();
    }
    
    /**
     * Gets byte array from xid array
     *
     * @return   bytes
     */
    public static byte[] xidArrayToBytes(Object[] arrayInput) throws dbexcpException {
        transxnXid[] array = (transxnXid[]) arrayInput;
        // Each entry is at most 12 bytes of ints plus both maximum arrays, and 4 bytes are added
        // for the count. This is only a capacity hint.
        ByteArrayOutputStream os = new ByteArrayOutputStream(4 + (array.length *(12+MAX_GTRID_LENGTH+MAX_BQUAL_LENGTH)));
        DataOutputStream dataOut = new DataOutputStream(os);
        
        try {
            dataOut.writeInt(array.length);
            for (int i = 0; i<array.length; i++) {
                array[i].writeFields(dataOut);
            }
            dataOut.flush();
            dataOut.close();
        } catch (IOException ie){
            throw new dbexcpException(dbexcpException.dbexcpIOException, new String[] {"XA", ie.getMessage()});
        }
        
        return os.toByteArray();
    }
    
    /**
     * Gets xid array from byte array
     *
     * @return   xid array
     * exception dbexcpException
     */
    public static transxnXid[] bytesToXidArray(byte[] bytes) throws dbexcpException {
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        DataInputStream dataIn = new DataInputStream(is);
        int arrayLength;
        transxnXid[] xaToRecover = null;
        
        try {
            arrayLength = dataIn.readInt();
            // The count is taken from the bytes as stored. A negative count throws
            // NegativeArraySizeException, which is not an IOException.
            xaToRecover = new transxnXid[arrayLength];
            for (int i = 0; i<arrayLength; i++) {
                xaToRecover[i] = new transxnXid();
                xaToRecover[i].readFields(dataIn);
            }

        } catch (IOException ie){
            throw new dbexcpException(dbexcpException.dbexcpIOException, new String[] {"XA", ie.getMessage()});
        }
        
        return xaToRecover;
    }
    
    /**
     * Gets transaction Id
     *
     * @return   String
     */
    public String toString() {
        String s = "FormatId=" + formatId + " GlobalTransactionId='";
        for (int i = 0; i < globalTransactionId.length; i++)
            s += globalTransactionId[i];
        s += "' BranchQulifier='";
        for (int i = 0; i < branchQualifier.length; i++)
            s += branchQualifier[i];
        s += "'";
        return s;
    }
    
    /**
    * Compares two byte arrays.
    */

    private boolean bytesEqual(byte[] bytes1, byte[] bytes2) {
  	    if ( bytes1.length != bytes2.length )
  		    return false;
  		    
  		for (int i = 0; i < bytes1.length; i++) {
	        if (bytes1[i] != bytes2[i])
		        return false;
        }
        return true;
    }    
       
    /**
     * Used to create an xid instance from one previously output to a 
     * data input stream
     *
     *  @param in   The DataInputStream to retrieve the xid instance from 
     *  @throws IOException is thrown if an I/O error occurs          
     */
    void readFields(DataInputStream in) throws IOException {
        formatId = in.readInt();
        
        int numBytes = in.readInt();
        this.globalTransactionId = new byte[numBytes];
        // read() may return fewer bytes than requested without failing, which would leave the
        // array partly filled.
        in.read(globalTransactionId, 0, globalTransactionId.length);
        
        numBytes = in.readInt();
        this.branchQualifier = new byte[numBytes];
        in.read(branchQualifier, 0, branchQualifier.length);
    }

    /**
     * Outputs the xid instance to DataOutputStream
     *
     * @param out   The DataOutputStream to output to 
     * @throws IOException is thrown if an I/O error occurs          
     */
    void writeFields(DataOutputStream out) throws IOException {
        // The layout is the format id, then each array preceded by an int length, all big-endian
        // as with DataOutputStream. readFields must read it back in the same order.
        out.writeInt(formatId);
        out.writeInt(globalTransactionId.length);
        out.write(globalTransactionId, 0, globalTransactionId.length);
        out.writeInt(branchQualifier.length);
        out.write(branchQualifier, 0, branchQualifier.length);
    }
}
