package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Implementations cover bytes s up to s+len-1 of temp.
 */
public interface BufferFactory
{
        
    /**
    * Make a buffer over the input byte array beginning at start index s and 
    * extending for len bytes.
    */    
        public ValueBuffer createBuffer(byte temp[], int s, int len) 
                throws dbexcpException;
}
