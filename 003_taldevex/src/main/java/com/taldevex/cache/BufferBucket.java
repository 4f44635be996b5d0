package com.taldevex.cache;

import java.util.Vector;

/**
 * BufferBucket is the Vector of byte[]s that are of a common size.  Bytes are kept
 * in a vector that is accessed using the last element.  This has the nice
 * side benefit of only truncating or shrinking the vector.
 *
 */
class BufferBucket 
{
    private Vector buffers = new Vector();
    private int bucketSize;
    
    BufferBucket(int bucket) 
    {
        bucketSize = bucket;
    }
    
    /**
     * Buffers come off the end of the vector, last in first out. Returns null when the bucket is
     * empty, which tells BufferPool.allocate to create a new array.
     */
    byte[] pop() 
    {
        byte[] result = null;
        int size = buffers.size();
        
        if (size > 0) 
        {
            result = (byte[]) buffers.lastElement();
            buffers.removeElementAt(size - 1);
        }
        
        return result;
    }
    
    void push(byte[] b1) 
    {
        buffers.addElement(b1);
    }
    
    void truncate(int limit) 
    {
        // limit is the number of buffers kept, not the number removed.
        buffers.setSize(limit);
    }
    
    int size() 
    {
        return buffers.size();
    }
}
