package com.taldevex.table;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
* tableFieldFactory is used to map a bufferRange class to a tableField. It
* allows a range to access the fields in this table.
*
*/
class tableFieldFactory implements bufferIRangeFactory {

public bufferRange makeRange(byte[] storage, int offset, int length)
   throws dbexcpException {
   // Builds tableField instances so ranges made by the buffer layer can be read as fields.
   return new tableField(storage, offset, length);
}
} // End of class tableFieldFactory
